/*
 * Draws a download button as a centred background bitmap, ringed by a grey circle and a progress
 * arc that sweeps clockwise from 12 o'clock. The constructor loads the bitmap and colours and
 * prepares both paints. setProgress stores a clamped value and posts a redraw, and onDraw turns
 * progress/max into the arc's sweep.
 */
package com.renledex.xiangshui.scenes.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.renledex.xiangshui.R;

public class DownloadButton extends View {
    private static final String TAG = "DownloadButton";
    private Paint bgPaint;
    private Paint progressPaint;
    private Bitmap bg;
    /**
     * Stroke width in pixels of both rings; onDraw also takes half of it off the radius so the
     * stroke stays inside the view.
     */
    private float roundWidth = 6;
    private int max = 100;
    private int progress;
    private int progressColor;

    private String from;
    private Context context;

    public DownloadButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        TypedArray typedArray = context.obtainStyledAttributes(attrs,R.styleable.DownloadButton);
        from = typedArray.getString(0);

        bg = BitmapFactory.decodeResource(getResources(), R.drawable.w_u1_btn_downloadmusic_nor);
        progressColor = context.getResources().getColor(R.color.COLOR_2);

        bgPaint = new Paint();
        bgPaint.setAntiAlias(true);
        progressPaint = new Paint();
        progressPaint.setAntiAlias(true);
        progressPaint.setStyle(Paint.Style.STROKE);
        progressPaint.setStrokeWidth(roundWidth);
        progressPaint.setColor(progressColor);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Integer centring: a view 100 pixels wide and a bitmap 60 wide give x = 20.
        int x = (getWidth() - bg.getWidth()) / 2;
        int y = (getHeight() - bg.getHeight()) / 2;

        //绘制下载按钮背景图
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        canvas.drawBitmap(bg, x, y, paint);

        // Centre and radius come from the width alone and serve both axes. Example: width 60 gives
        // centre 30, radius 27, and an oval from 3 to 55 that is 52 wide.
        float centre = getWidth() / 2;
        float radius = centre - roundWidth/2;
        RectF oval = new RectF(centre - radius, centre - radius, centre + radius - 2, centre + radius - 2);

        bgPaint.setColor(getResources().getColor(R.color.COLOR_10_50));
        bgPaint.setStyle(Paint.Style.STROKE);
        bgPaint.setStrokeWidth(roundWidth);
        // The grey ring lies under the progress arc: same centre and radius as its oval.
        canvas.drawCircle(oval.centerX(), oval.centerY(), oval.width() / 2, bgPaint);

        // The sweep is the fraction of max times 360: progress 25 of 100 gives 90 degrees.
        canvas.drawArc(oval, -90, progress / (float)max * 360, false, progressPaint);     //按照进度更新弧线

        super.onDraw(canvas);
    }

    public synchronized int getProgress() {
        return progress;
    }

    /**
     * Negative values are ignored and values above max are clamped to max. postInvalidate allows
     * calls from a worker thread, and synchronized pairs this with getProgress.
     */
    public synchronized void setProgress(int progress) {
        if(progress < 0) {
            return;
        }
        if(progress > max) {
            progress = max;
        }
        if(progress <= max) {
            this.progress = progress;
            this.postInvalidate();
        }
    }
}
