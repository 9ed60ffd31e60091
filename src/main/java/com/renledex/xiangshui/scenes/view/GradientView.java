/*
 * Draws a large circle centred in the view and filled with a vertical colour gradient, plus a
 * small ring marker that follows the finger but stays inside the circle. onMeasure fixes the
 * circle centre and the vertical range Min..Max. onTouchEvent ignores gestures that start outside
 * the circle and moves the marker through proofLeft and drawCircle. It reports to the listener the
 * touch height as 255..0 through getW, and the marker position. setCenterRadusRate sets the radii,
 * setNewCenterColor swaps the gradient shader, and lastTime throttles redraws during movement.
 */
package com.renledex.xiangshui.scenes.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.os.Build;
import android.util.AttributeSet;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import com.renledex.xiangshui.R;

public class GradientView extends View
{

  /**
   * Centre of the small marker ring; it starts at (mCenterRadus, mCenterRadus) from init and then
   * follows touches.
   */
  private int mCircleX;
  private int mCircleY;
  private Paint mCirclePaintIn;
  private Paint mCenterNewPaint;
  private Paint mCenterOutSidePaint;
  /**
   * Centre of the large circle, set to the middle of the view in onMeasure.
   */
  private int mPointX;
  private int mPointY;
  /**
   * Minimum gap in milliseconds between redraws while the marker moves.
   */
  private final long DIVIDE_TIME = 5;
  /**
   * Vertical touch range that getW maps onto 255..0, set in onMeasure; both stay 0 until the view
   * is measured.
   */
  private float Min;
  private float Max;

  private float scale;
  private int width;
  private int height;
  private int oldChangedListenerColor;
  private int mCenterOldColor;
  private int mColor;
  private int mCircleClor = 0;
  public float mCenterRadus = 280;
  private float mCircleRadus = 24;
  private float mCircleRadusIn = 22;
  private long lastTime;
  private OnColorChangedListener onColorChangedListener;

  public interface OnColorChangedListener
  {
    void onColorChanged(int[] point);

    void onBeginGetHeight(float w);

    void onEndGetHeight(float w);

    void getHeight(float w);
  }

  public GradientView(Context context) {
    super(context);
    init(null, 0);
  }

  public GradientView(Context context, AttributeSet attrs) {
    super(context, attrs);
    init(attrs, 0);
  }

  public GradientView(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
    init(attrs, defStyle);
  }

  private void init(AttributeSet attrs, int defStyle) {
    WindowManager w = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
    Display d = w.getDefaultDisplay();
    // These are the display's size, not the view's; height positions the gradient shaders.
    width = d.getWidth();
    height = d.getHeight();
    mColor = Color.rgb(255, 100, 0);
    mCirclePaintIn = new Paint(Paint.ANTI_ALIAS_FLAG);
    mCirclePaintIn.setColor(getResources().getColor(R.color.COLOR_5));
    mCirclePaintIn.setStrokeWidth(5);
    mCirclePaintIn.setStyle(Paint.Style.STROKE);

    mCenterOutSidePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    mCenterOutSidePaint.setColor(getResources().getColor(R.color.COLOR_5));
    mCenterOutSidePaint.setStrokeWidth(1);
    mCenterOutSidePaint.setStyle(Paint.Style.STROKE);
    mCenterNewPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    // The first fill fades from orange to fully transparent (colour 0) along the gradient line;
    // setNewCenterColor replaces it.
    int[] colors = { mColor, 0 };
    LinearGradient linearGradient = new LinearGradient(200, height / 4 - mCircleRadus, 200,
        mCircleRadus * 2 + 30, colors, null, Shader.TileMode.CLAMP);
    mCenterNewPaint.setShader(linearGradient);
    mCenterNewPaint.setStyle(Paint.Style.FILL);
    mCircleX = (int) mCenterRadus;
    mCircleY = (int) mCenterRadus;
  }

  @Override
  protected void onDraw(Canvas canvas) {
    super.onDraw(canvas);
    canvas.drawCircle(mPointX, mPointY, mCenterRadus + 1, mCenterOutSidePaint);
    canvas.drawCircle(mPointX, mPointY, mCenterRadus, mCenterNewPaint);
    canvas.drawCircle(mCircleX, mCircleY, mCircleRadusIn, mCirclePaintIn);
  }

  /**
   * The radii scale against fixed bases: 180 on the MI NOTE Pro model and 195 otherwise, so scale
   * 2 gives 390 elsewhere. Call this before layout, since onMeasure derives Min and Max from these
   * radii.
   */
  public void setCenterRadusRate(float scale) {
    if(Build.MODEL.equals("MI NOTE Pro")){
      this.mCenterRadus = 180 * scale;
    }else{
      this.mCenterRadus = 195 * scale;
    }
    this.scale = scale;
    mCircleRadus = 20 * scale;
    mCircleRadusIn = 18 * scale;
  }

  public void setNewCenterColor(int color) {
    this.mColor = color;
    mCenterNewPaint.setColor(mColor);
    // mCenterOldColor keeps the first colour set while it is still 0.
    if (mCenterOldColor == 0) {
      mCenterOldColor = color;
    }
    if (onColorChangedListener != null) {
      if (color != oldChangedListenerColor) {
        oldChangedListenerColor = color;
      }
    }
    // For the fill, the shader takes the place of the plain colour set above; the gradient runs
    // from the new colour to white along a vertical line at x 200.
    int[] colors = { color, Color.WHITE };
    LinearGradient linearGradient = new LinearGradient(200, height / 4 - mCircleRadus, 200,
        mCircleRadus * 2 - 40, colors, null, Shader.TileMode.CLAMP);
    mCenterNewPaint.setShader(linearGradient);
    invalidate();
  }



  @Override
  public boolean onTouchEvent(MotionEvent event) {
    final float x = event.getX();
    final float y = event.getY();

    // touches that start outside the big circle are not handled
    if (event.getAction() == MotionEvent.ACTION_DOWN
        && mCenterRadus < Math.sqrt(dist2(x - mPointX, y - mPointY))) {
      return false;
    }
    switch (event.getAction()) {
    // Down and up move the marker only when a listener is set, while move always does. Each height
    // report passes getW of the touch y, which is 255 at the top.
    case MotionEvent.ACTION_DOWN:
      if (onColorChangedListener != null) {
        onColorChangedListener.onBeginGetHeight(this.getW(event.getY()));
        onColorChangedListener.getHeight(this.getW(event.getY()));
        lastTime = System.currentTimeMillis();
        DrawCircle(event.getX(), event.getY(), false);
      }
      break;
    case MotionEvent.ACTION_MOVE:
      if (onColorChangedListener != null) {
        onColorChangedListener.getHeight(this.getW(event.getY()));
      }
      DrawCircle(event.getX(), event.getY(), true);
      if (onColorChangedListener != null) {
        onColorChangedListener.onColorChanged(new int[] { mCircleX, mCircleY });
      }
      break;
    case MotionEvent.ACTION_UP:
      if (onColorChangedListener != null) {
        onColorChangedListener.onEndGetHeight(this.getW(event.getY()));
        DrawCircle(event.getX(), event.getY(), false);
        // Clears the throttle timestamp after the final redraw check.
        lastTime = 0;
        onColorChangedListener.onColorChanged(new int[] { mCircleX, mCircleY });
      }
      break;
    }
    return true;
  }

  /**
   * Clamps the point into the big circle, then stores it and asks for a throttled redraw.
   */
  private void DrawCircle(float x, float y, boolean isLimit) {
    proofLeft(x, y);
    drawCircle(mCircleX, mCircleY, isLimit);
  }

  private void proofLeft(float x, float y) {
    // Points beyond mCenterRadus - mCircleRadus are pulled back along the ray from the centre.
    // Example: centre (200, 200), radii 195 and 20, touch (400, 200): distance 200 exceeds 175, so
    // the marker goes to (375, 200).
    double distance = Math.sqrt(dist2(x - mPointX, y - mPointY));
    if (distance > mCenterRadus - mCircleRadus) {
      mCircleX = (int) (mPointX + (x - mPointX) * (mCenterRadus - mCircleRadus) / distance);
      mCircleY = (int) (mPointY + (y - mPointY) * (mCenterRadus - mCircleRadus) / distance);
    } else {
      mCircleX = (int) x;
      mCircleY = (int) y;
    }

  }

  /**
   * Maps y linearly from Min..Max onto 255..0, so the top gives 255 and the bottom gives 0.
   * Example: Min 100, Max 300, y 200 gives 127.5.
   */
  public float getW(float y) {
    float H = Max - Min;
    float hy = y - Min;
    // A y equal to Max fails every test and reaches the last branch, giving 0.
    if (y >= Min && y < Max) {
      float result = 255 - 255 * hy / H;
      if (result > 255) {
        return 255;
      }
      return result > 0 ? result : 0;
    } else if(y < Min){
      return 255;
    }else if(y > Max){
      return 0;
    }else{
        return 0;
    }

  }

  private void drawCircle(float x, float y, boolean isLimit) {
    mCircleX = (int) x;
    mCircleY = (int) y;
    long nowTime = System.currentTimeMillis();
    long dif = nowTime - lastTime;
    // Redraws only if more than DIVIDE_TIME ms have passed since the last redraw; on ACTION_DOWN
    // lastTime was set just before, so that redraw is usually skipped.
    if (dif > DIVIDE_TIME) {
      invalidate();
      lastTime = nowTime;
    }

  }

  public void setCircleColor(int color) {
    this.mCircleClor = color;
  }

  /**
   * Integer division of the distance from h to the bottom by the view height: bottom 500, height
   * 400 and h 100 give 1.
   */
  public int getColor(int value, int h) {
    int hight = this.getBottom() - this.getTop();
    int bottom2y = getBottom() - h;
    int num = bottom2y / hight;
    return num;
  }

  /**
   * Moves the marker without asking for a redraw.
   */
  public void setCircleLocation(int x, int y) {
    this.mCircleX = x;
    this.mCircleY = y;
  }

  private float dist2(float dx, float dy) {
    return dx * dx + dy * dy;
  }

  public void setOnColorChangedListener(OnColorChangedListener onColorChangedListener) {
    this.onColorChangedListener = onColorChangedListener;
  }

  public OnColorChangedListener getOnColorChangedListener() {
    return this.onColorChangedListener;
  }

  /**
   * Recomputes the circle centre and the touch range on every measure pass, using the current
   * radii.
   */
  @Override
  protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    int width = this.getMeasuredWidth();
    int height = this.getMeasuredHeight();
    mPointX = width / 2;
    mPointY = height / 2;
    Min = mPointY - mCenterRadus + mCircleRadus;
    Max = mPointY + mCenterRadus - mCircleRadus;
  }

  public float getCenterRadus() {
    return this.mCenterRadus;
  }
}
