/*
 * Draws a filled colour dot centred in the view, with a wider ring behind it that shows only while
 * the dot is marked as clicked. Sizes are given in dp and scaled by screen density in init. The
 * colour setters store the colour and its ARGB parts, and CircleClick reuses those parts to tint
 * the ring, so a colour setter must run before CircleClick(true).
 */
package com.renledex.xiangshui.control.view;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;

import com.renledex.xiangshui.R;

public class SmallCircleView extends View {
  private Paint mCenterOutSidePaint;
  private Paint mCenterNewPaint;
  private int mCenterOldColor;
  public float mCenterRadus= 20;
  public int changedRadius = 1;
  float scale;
  private boolean status = true;

  public SmallCircleView(Context context) {
    super(context);
    init(null, 0);
  }

  public SmallCircleView(Context context, AttributeSet attrs) {
    super(context, attrs);
    init(attrs, 0);
  }

  public SmallCircleView(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
    init(attrs, defStyle);
  }

  private void init(AttributeSet attrs, int defStyle) {
    Resources resources = getResources();
    DisplayMetrics dm = resources.getDisplayMetrics();
    scale = dm.density;
    // Converts the dp defaults to pixels: on a density-2 screen the dot radius becomes 40 px and
    // changedRadius becomes 2.
    changedRadius = (int) (changedRadius * scale);
    mCenterRadus = mCenterRadus * scale;

    mCenterOutSidePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    mCenterOutSidePaint.setColor(getResources().getColor(R.color.transparent));
    mCenterOutSidePaint.setStrokeWidth(changedRadius);
    mCenterOutSidePaint.setStyle(Paint.Style.FILL);

    mCenterNewPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    mCenterNewPaint.setColor(0);
    mCenterNewPaint.setStyle(Paint.Style.FILL);

  }

  @Override
  protected void onDraw(Canvas canvas) {
    super.onDraw(canvas);
    // The centre is half the canvas size, with integer division done first, so a width of 101 puts
    // the centre at x 50.
    int paddingLeft = canvas.getWidth();
    int paddingTop = canvas.getHeight();
    float xCoord = paddingLeft / 2;
    float yCoord = (float) (paddingTop / 2);

    // The outer ring radius adds 14 px and half of changedRadius, truncated. With a 40 px dot and
    // changedRadius 2 it is 55, and it becomes 54 once CircleClick(false) sets changedRadius to 1.
    canvas.drawCircle(xCoord, yCoord, mCenterRadus + 14 + changedRadius / 2,
        mCenterOutSidePaint);

    canvas.drawCircle(xCoord, yCoord, mCenterRadus, mCenterNewPaint);
  }

  public void setNewCenterColor(int color) {
    mCenterNewPaint.setColor(color);
    this.color = color;
    rgb = Int2ARGB(color);
    // Keeps the first nonzero colour ever set; later colours do not replace it.
    if (mCenterOldColor == 0) {
      mCenterOldColor = color;
    }
    invalidate();
  }

  public void setNewCenterColor30(int color, boolean statusColor) {
    mCenterNewPaint.setColor(color);
    this.color = color;
    rgb = Int2ARGB(color);
    if (mCenterOldColor == 0) {
      mCenterOldColor = color;
    }
    status=statusColor;
    invalidate();
  }

  int[] rgb;
  int color;

  public void CircleClick(boolean isClick) {
    if (isClick) {
      changedRadius = 2;
      mCenterOutSidePaint.setStrokeWidth(changedRadius * scale);
      // Reuses the stored red, green and blue with alpha 70 of 255, so the ring is a faint version
      // of the dot colour.
      int color = Color.argb(70, rgb[1], rgb[2], rgb[3]);
      mCenterOutSidePaint.setColor(color);
    } else {
      changedRadius = 1;
      mCenterOutSidePaint.setStrokeWidth(changedRadius * scale);
      mCenterOutSidePaint.setColor(0x00);

    }
    invalidate();
  }

  private int[] Int2RGB(int i) {
    Integer r = (i & 0xff0000) >> 16;
    Integer g = (i & 0xff00) >> 8;
    Integer b = (i & 0xff);
    return new int[]{r, g, b};
  }

  /**
   * The unsigned shift keeps alpha in 0..255, so 0x80FF4000 gives {128, 255, 64, 0}.
   */
  private int[] Int2ARGB(int i) {
    Integer A = (i & 0xff000000) >>> 24;
    Integer r = (i & 0xff0000) >> 16;
    Integer g = (i & 0xff00) >> 8;
    Integer b = (i & 0xff);
    return new int[]{A, r, g, b};
  }

}
