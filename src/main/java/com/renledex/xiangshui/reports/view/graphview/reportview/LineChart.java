/*
 * Draws score lines over an x axis. setXAxisText and setIsWeekData feed the shared XAxisData.
 * setDataList builds one LineRender per line and starts an 800 ms animation that drives rate from
 * 0 to 1. onDraw recomputes both axis scales from the current size, flips the canvas so y points
 * up from the bottom-left, and draws the axis and the lines. The axis objects are shared by
 * reference, so the renderers always see the scales from the latest draw.
 */
package com.renledex.xiangshui.reports.view.graphview.reportview;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;

import com.renledex.xiangshui.reports.view.graphview.interfs.ILineData;
import com.renledex.xiangshui.scenes.utils.FlowConfigUtils;

import java.util.ArrayList;

/**
 * Brief Description: 周/月评分折线图.
 * 数据点 x 为 0..3(周: 每天 0.5, 月: 每天 0.1), y 为评分 × FlowConfigUtils.ratio, 即评分 100 在顶部.
 * x 轴文字每 0.5 一个, 由 XAxisRender 画在轴下.
 */
public class LineChart extends View {

    private static final float LABEL_INTERVAL = 0.5f;
    /**
     * A score of 100 times ratio maps to the full plot height.
     */
    private static final float Y_MAX = 100 * FlowConfigUtils.ratio;

    private final XAxisData xAxisData = new XAxisData();
    private final YAxisData yAxisData = new YAxisData();
    private final XAxisRender xAxisRender = new XAxisRender(xAxisData);
    private final ArrayList<LineRender> lineRenders = new ArrayList<>();
    private float rate = 1;
    private ValueAnimator animator;

    public LineChart(Context context, AttributeSet attrs) {
        super(context, attrs);
        xAxisData.setInterval(LABEL_INTERVAL);
    }

    public void setXAxisText(String[] data) {
        xAxisData.setTextViewStr(data);
        invalidate();
    }

    public void setIsWeekData(boolean isWeek) {
        xAxisData.setIsWeekData(isWeek);
        invalidate();
    }

    /** 设置折线并播放一次动画; 列表中每条数据画一条线 */
    public void setDataList(ArrayList<ILineData> dataList) {
        lineRenders.clear();
        for (ILineData data : dataList) {
            lineRenders.add(new LineRender(data, xAxisData, yAxisData));
        }
        if (animator != null) {
            animator.cancel();
        }
        // Cancelling the old animator first stops two animations from writing rate at the same
        // time. Each new data set replays from 0.
        animator = ValueAnimator.ofFloat(0, 1).setDuration(800);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // Each frame stores the progress and redraws, so LineRender receives values
                // between 0 and 1.
                rate = (Float) animation.getAnimatedValue();
                invalidate();
            }
        });
        animator.start();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Without an exact height, the chart takes 160 dp, which is 320 px at density 2.
        int height = MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.EXACTLY
                ? MeasureSpec.getSize(heightMeasureSpec)
                : (int) (160 * getResources().getDisplayMetrics().density);
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec), height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // 左右各留半个刻度文字宽, 下方留刻度文字高度
        float side = 40, bottom = 60, top = 20;
        // These margins are raw pixels, not dp: a 720 × 320 view leaves a 640 × 240 plot area.
        float width = getWidth() - 2 * side, height = getHeight() - bottom - top;
        int labels = xAxisData.getTextViewStr().length;
        // 7 labels give an x range of 3.0, so a 640 px width makes 213 px per unit. With fewer
        // than two labels the range is 1, which avoids division by zero.
        float xMax = labels > 1 ? (labels - 1) * LABEL_INTERVAL : 1;
        xAxisData.setAxisLength(width);
        xAxisData.setAxisScale(width / xMax);
        yAxisData.setAxisLength(height);
        // With ratio r, a score of s maps to s·r·240/(100·r), so a score of 50 lands at 120 px in
        // a 240 px plot.
        yAxisData.setAxisScale(height / Y_MAX);

        canvas.save();
        // The origin moves to the bottom-left of the plot and the y axis is flipped, so the
        // renderers can use data y directly as height above the axis.
        canvas.translate(side, getHeight() - bottom);
        canvas.scale(1, -1);
        xAxisRender.drawGraph(canvas);
        for (LineRender render : lineRenders) {
            render.drawGraph(canvas, rate);
        }
        canvas.restore();
    }
}
