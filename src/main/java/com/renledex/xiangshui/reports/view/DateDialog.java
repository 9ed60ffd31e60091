/*
 * Builds a month calendar in code and places it as a dialog near the top of the window. The
 * constructor reads all summaries of the current member into reportDays, keyed by day. onCreate
 * builds a title row, a weekday row, a 6×7 grid of day cells and a today button, then positions
 * the window. showMonth fills the grid for the current month. onClick either moves the month by
 * the arrow's tag or passes the tapped day's report start time to the listener and dismisses. If
 * no listener is set, taps only dismiss.
 */
package com.renledex.xiangshui.reports.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renledex.xiangshui.R;
import com.renledex.xiangshui.SleepaceApplication;
import com.renledex.xiangshui.common.bean.Summary;
import com.renledex.xiangshui.common.db.SummaryDao;
import com.renledex.xiangshui.utils.TimeUtill;

import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 日报告日历: 按月显示, 有报告的日期可点, 点击回调该日报告的开始时间; "今天"回到最新页.
 * 报告按开始时间减6小时归日(与日报告标题一致), 在 yPos 处从顶部弹出, 同 ReportTypeDialog.
 */
public class DateDialog extends Dialog implements View.OnClickListener {

    /**
     * Monday comes first, which must match the column order that showMonth computes from
     * TimeUtill.getWeekIndex.
     */
    private static final int[] WEEK_NAMES = {R.string.mon_1, R.string.tue_1, R.string.wed_1,
            R.string.thu_1, R.string.fri_1, R.string.sat_1, R.string.sun_1};

    /**
     * The vertical pixel offset from the top of the window, applied in onCreate.
     */
    private final int yPos;
    /** yyyyMMdd -> 当日报告开始时间(同日多条取最后一条) */
    private final Map<Integer, Integer> reportDays = new HashMap<>();
    /**
     * The month on screen. Only its year and month matter to the grid, because showMonth works on
     * a clone, and the arrows change it by whole months.
     */
    private final Calendar month = TimeUtill.getCalendar(-100.0F);
    /**
     * The day key of the report that was open when the dialog was created. It is highlighted
     * whenever the shown month contains that day.
     */
    private int selectedDay;
    private TextView tvMonth;
    /**
     * Six rows of seven cell views cover any month: even with the 1st in the last column (offset
     * 6), a 31-day month ends in cell 36.
     */
    private final TextView[] dayViews = new TextView[42];
    private DateSelectListener listener;

    /**
     * @param startTime 当前显示报告的开始时间(秒, 已减6小时), 决定打开的月份和选中日; 0 表示今天
     */
    public DateDialog(Context context, int yPos, int startTime) {
        super(context, R.style.DateDialog);
        this.yPos = yPos;
        if (startTime > 0) {
            // The multiplication is in long because seconds times 1000 overflows int.
            month.setTimeInMillis(startTime * 1000L);
        }
        // With startTime 0, month keeps the time getCalendar gave it, so the selected day is
        // derived from that.
        selectedDay = dayKey(month);
        List<Summary> summs = new SummaryDao().getAllSummary(SleepaceApplication.getInstance().getCurrentUserMemberID(), true);
        if (summs != null) {
            for (Summary summ : summs) {
                Calendar c = TimeUtill.getCalendar(summ.getTimezone());
                // Subtracting 21600 seconds (6 hours) puts a report that starts at 02:00 on the
                // previous day, at 20:00. The map still stores the unshifted start time, so
                // listeners get Summary.getStartTime() values back.
                c.setTimeInMillis((summ.getStartTime() - 21600) * 1000L);
                // Each summary is placed in its own timezone, so two summaries can share a day
                // even if they were recorded in different zones.
                reportDays.put(dayKey(c), summ.getStartTime());
            }
        }
    }

    private static int dayKey(Calendar c) {
        // Packs the date as year*10000 + month*100 + day. Calendar months are 0-based, hence the
        // +1, so the 5th of the third month gives Y*10000+305.
        return c.get(Calendar.YEAR) * 10000 + (c.get(Calendar.MONTH) + 1) * 100 + c.get(Calendar.DAY_OF_MONTH);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Context ctx = getContext();
        int textColor = ctx.getResources().getColor(R.color.COLOR_2);
        LinearLayout root = new LinearLayout(ctx);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(ctx.getResources().getColor(R.color.COLOR_5));

        LinearLayout title = row(ctx);
        TextView pre = cell(ctx, "<", textColor);
        tvMonth = cell(ctx, "", textColor);
        TextView next = cell(ctx, ">", textColor);
        // The tags are the month deltas that onClick adds, -1 for back and +1 for forward.
        pre.setTag(-1);
        next.setTag(1);
        pre.setOnClickListener(this);
        next.setOnClickListener(this);
        title.addView(pre);
        // With weight 5 against the arrows' weight 1, the month text takes 5/7 of the row width.
        title.addView(tvMonth, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 5));
        title.addView(next);
        root.addView(title);

        LinearLayout week = row(ctx);
        for (int name : WEEK_NAMES) {
            week.addView(cell(ctx, ctx.getString(name), textColor));
        }
        root.addView(week);
        for (int r = 0; r < 6; r++) {
            LinearLayout line = row(ctx);
            for (int c = 0; c < 7; c++) {
                TextView tv = cell(ctx, "", textColor);
                // Every cell gets the listener, but showMonth disables empty and report-less cells
                // and clears their tags, so only report days respond.
                tv.setOnClickListener(this);
                dayViews[r * 7 + c] = tv;
                line.addView(tv);
            }
            root.addView(line);
        }
        TextView today = cell(ctx, ctx.getString(R.string.label_today), textColor);
        // backToday lets the caller return to its newest page instead of choosing a date. The
        // dialog closes either way.
        today.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.backToday();
                }
                dismiss();
            }
        });
        root.addView(today);
        setContentView(root);

        Window window = getWindow();
        // With TOP gravity, lp.y is an offset from the top edge, so the dialog appears yPos pixels
        // down at full width.
        window.setGravity(Gravity.TOP);
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.x = 0;
        lp.y = yPos;
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(lp);
        setCanceledOnTouchOutside(true);
        // This runs last because it needs tvMonth and dayViews to exist.
        showMonth();
    }

    private static LinearLayout row(Context ctx) {
        LinearLayout row = new LinearLayout(ctx);
        row.setOrientation(LinearLayout.HORIZONTAL);
        return row;
    }

    private static TextView cell(Context ctx, String text, int color) {
        TextView tv = new TextView(ctx);
        tv.setText(text);
        tv.setTextColor(color);
        tv.setGravity(Gravity.CENTER);
        // The padding is 8 dp converted to pixels: 8 × density 2.0 gives 16 px above and below.
        int pad = (int) (8 * ctx.getResources().getDisplayMetrics().density);
        tv.setPadding(0, pad, 0, pad);
        // Width 0 with weight 1 splits each row into equal columns, seven per row.
        tv.setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        return tv;
    }

    /** 填充当前月: 周一为每行第一天, 有报告的日期可点, 当前报告日加背景 */
    private void showMonth() {
        // The clone keeps month unchanged while this method moves the day of month.
        Calendar c = (Calendar) month.clone();
        c.set(Calendar.DAY_OF_MONTH, 1);
        tvMonth.setText(c.get(Calendar.YEAR) + "/" + (c.get(Calendar.MONTH) + 1));
        // offset is the column of the 1st of the month. With offset 2, cells 0 and 1 stay blank
        // and cell 2 shows day 1.
        int offset = TimeUtill.getWeekIndex(c);
        int days = c.getActualMaximum(Calendar.DAY_OF_MONTH);
        int grey = getContext().getResources().getColor(R.color.COLOR_4);
        int color = getContext().getResources().getColor(R.color.COLOR_2);
        for (int i = 0; i < dayViews.length; i++) {
            TextView tv = dayViews[i];
            // Cell i shows day i - offset + 1. With offset 2, cell 0 gives -1 (blank) and cell 32
            // gives 31.
            int day = i - offset + 1;
            if (day < 1 || day > days) {
                tv.setText("");
                tv.setTag(null);
                tv.setEnabled(false);
                // Cells reused from a previous month would otherwise keep the selected-day
                // highlight.
                tv.setBackgroundColor(0);
                continue;
            }
            c.set(Calendar.DAY_OF_MONTH, day);
            int key = dayKey(c);
            boolean has = reportDays.containsKey(key);
            tv.setText(String.valueOf(day));
            // The tag carries the report's start time, which onClick hands to the listener. A null
            // tag means there is nothing to select.
            tv.setTag(has ? reportDays.get(key) : null);
            tv.setEnabled(has);
            tv.setTextColor(has ? color : grey);
            tv.setBackgroundResource(key == selectedDay ? R.drawable.list_item_select_date_press : 0);
        }
    }

    @Override
    public void onClick(View v) {
        Object tag = v.getTag();
        // Only the arrows share a parent with tvMonth, so this separates month changes from day
        // taps. tvMonth itself has no listener.
        if (v.getParent() == tvMonth.getParent()) {
            // Calendar carries the change across years, so one step forward from month 12 shows
            // month 1 of the next year.
            month.add(Calendar.MONTH, (Integer) tag);
            showMonth();
        } else if (tag != null) {
            if (listener != null) {
                listener.onDateSelected((Integer) tag);
            }
            dismiss();
        }
    }

    public void setDateSelectListener(DateSelectListener listener) {
        this.listener = listener;
    }

    public interface DateSelectListener {
        /** @param startTime 所选日期报告的开始时间(秒), 与 Summary.getStartTime() 相同 */
        void onDateSelected(int startTime);

        void backToday();
    }
}
