/*
 * Shows a dialog near the top of the window, offset down by yPos, where the user picks a day, week
 * or month report. Call show(type) to open it with the current type highlighted. Tapping a choice
 * highlights it, passes its code (1 day, 2 week, 3 month) to the registered listener, and closes
 * the dialog. The TextViews are bound in onCreate, so they are only usable once the dialog has
 * been shown.
 */
package com.renledex.xiangshui.reports.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import com.renledex.xiangshui.R;

public class ReportTypeDialog extends Dialog {

    /**
     * Vertical offset written to the window's layout y in onCreate; with TOP gravity it is
     * measured down from the top edge.
     */
    private int yPos;

    @InjectView(R.id.tv_day_report)
    TextView dayReport;

    @InjectView(R.id.tv_week_report)
    TextView weekReport;

    @InjectView(R.id.tv_month_report)
    TextView monthReport;

    private ReportTypeChangedListener typeChangedListener;

    /**
     * Applies the reportTypeDialog theme and keeps the offset until onCreate positions the window.
     */
    public ReportTypeDialog(Context context, int yPos) {
        super(context, R.style.reportTypeDialog);
        this.yPos = yPos;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_select_date);
        // Must come after setContentView, because the annotated views are looked up in the content
        // that was just inflated.
        ButterKnife.inject(this);
        Window window = getWindow();
        // Anchoring to the top makes lp.y a distance from the top edge, so yPos = 200 places the
        // dialog 200 pixels down.
        window.setGravity(Gravity.TOP);
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.x=0;
        lp.y=yPos;
        // The height wraps the three options instead of filling the screen.
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(lp);


        // Back or an outside touch closes the dialog without calling the listener, so the report
        // type stays as it was.
        setCancelable(true);
        setCanceledOnTouchOutside(true);
    }

    /**
     * Each branch highlights the tapped item, reports its code and dismisses the dialog; the
     * highlight is reset by show(type) the next time the dialog opens.
     */
    @OnClick({R.id.tv_day_report, R.id.tv_week_report, R.id.tv_month_report})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_day_report:
                dayReport.setBackgroundResource(R.drawable.list_item_select_date_press);
                weekReport.setBackgroundResource(R.drawable.list_item_select_date_nor);
                monthReport.setBackgroundResource(R.drawable.list_item_select_date_nor);

                // A listener is optional; without one, a tap only closes the dialog.
                if(typeChangedListener != null){
                    typeChangedListener.onTypeChanged(1);
                }

                dismiss();
                break;

            case R.id.tv_week_report:
                dayReport.setBackgroundResource(R.drawable.list_item_select_date_nor);
                weekReport.setBackgroundResource(R.drawable.list_item_select_date_press);
                monthReport.setBackgroundResource(R.drawable.list_item_select_date_nor);
                if(typeChangedListener != null){
                    typeChangedListener.onTypeChanged(2);
                }

                dismiss();
                break;

            case R.id.tv_month_report:
                dayReport.setBackgroundResource(R.drawable.list_item_select_date_nor);
                weekReport.setBackgroundResource(R.drawable.list_item_select_date_nor);
                monthReport.setBackgroundResource(R.drawable.list_item_select_date_press);
                if(typeChangedListener != null){
                    typeChangedListener.onTypeChanged(3);
                }
                dismiss();
                break;

            default:
                break;

        }
    }

    /**
     * 显示对话框 并设置选中项背景图片
     * @param type 当前图表的数据类型 （1代表天，2代表周，3代表月）
     */
    public void show(int type) {
        // show() comes first because the first show runs onCreate, which binds the TextViews;
        // highlighting first on a new dialog would reach unbound fields.
        show();
        initItemViewBg(type);
    }

    /**
     * Only 1, 2 and 3 change the backgrounds; any other value, such as 0, leaves the last
     * highlight in place.
     */
    public void initItemViewBg(int type) {
        switch (type) {
            case 1:
                dayReport.setBackgroundResource(R.drawable.list_item_select_date_press);
                weekReport.setBackgroundResource(R.drawable.list_item_select_date_nor);
                monthReport.setBackgroundResource(R.drawable.list_item_select_date_nor);
                break;
            case 2:
                dayReport.setBackgroundResource(R.drawable.list_item_select_date_nor);
                weekReport.setBackgroundResource(R.drawable.list_item_select_date_press);
                monthReport.setBackgroundResource(R.drawable.list_item_select_date_nor);
                break;
            case 3:
                dayReport.setBackgroundResource(R.drawable.list_item_select_date_nor);
                weekReport.setBackgroundResource(R.drawable.list_item_select_date_nor);
                monthReport.setBackgroundResource(R.drawable.list_item_select_date_press);
                break;
        }
    }


    /**
     * Receives 1 for day, 2 for week or 3 for month after a tap.
     */
    public interface ReportTypeChangedListener {
        public void onTypeChanged(int type);
    }

    /**
     * Replaces any earlier listener; passing null stops notifications.
     */
    public void setReportTypeChangedListener(ReportTypeChangedListener typeChangedListener) {
        this.typeChangedListener = typeChangedListener;
    }
}
