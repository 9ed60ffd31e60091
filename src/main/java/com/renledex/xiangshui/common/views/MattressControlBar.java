/*
 * Draws a ring gauge: a grey 270-degree track, a coloured arc whose sweep follows the set
 * progress, and a thumb drawable on the ring. Touches in a band around the centre become an angle
 * measured clockwise from the bottom of the ring, then a progress value. That progress is passed
 * to the listener and, together with the thumb position, committed to the application's
 * SharedPreferences under keys suffixed by mCurrentType. setCurrentProgress goes the other way,
 * from progress to arc sweep and thumb position, and stores those too. onDraw reads the thumb
 * position back from those preferences, so the stored values, not only the fields, decide where
 * the thumb appears.
 */
package com.renledex.xiangshui.common.views;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.renledex.xiangshui.R;
import com.renledex.xiangshui.SleepaceApplication;
import com.renledex.xiangshui.utils.DensityUtil;

/**
 * 底盘控杆
 *
 */
@SuppressLint({ "DrawAllocation", "ClickableViewAccessibility" })
public class MattressControlBar extends View {
	/** 内环圆弧的颜色 */
	private int mArcColor;

	/** 内环圆弧的半径 */
	private int mRadius;

	/** 内环圆弧的画笔 */
	private Paint mArcPaint;

	/** 内环圆弧画笔的宽度 */
	private float mArcWidth;

	/** 弧线的开始绘制的角度 */
	private int mStartAngle;

	/** 弧线绘制的总角度 */
	private int mMaxAngle;

	/** 用于计算的起始角度 */
	private int mCalculateStartAngle;

	/** 圆中心的坐标 */
	private int PointX, PointY;

	/** 当前角度 */
	private float mCurrentAngle = 0;

	/** 进度条显示的最大值 */
	private int mMaxProgress;

	/** xml文件中设置的进度 */
	private int mCurrentProgerss;

	/** 灰色画笔 */
	private Paint mPP;

	/** 图标选中 */
	private Drawable mThumbDrawable = null;

	/** Thumb的高度 */
	private int mThumbHeight = 0;

	/** Thumb的宽度 */
	private int mThumbWidth = 0;

	/** 图标的坐标位置 */
	private float mPointX;
	private float mPointY;

	// Keys for the thumb position written by setCurrentProgress and read in onDraw while
	// mDrawStatus is set; each is suffixed with mCurrentType.
	private final String KEY_LAST_POINT_X = "the_last_postion_of_x";
	private final String KEY_LAST_POINT_Y = "the_last_postion_of_y";

	// Keys for the thumb position written after touches, only when a listener is set, and read on
	// every draw while mShowStatus is true.
	private final String KEY_DRAWABLE_LAST_POINT_X = "the_drawable_last_postion_of_x";
	private final String KEY_DRAWABLE_LAST_POINT_Y = "the_drawable_last_postion_of_y";
	// Application-wide preferences; each progress change is committed synchronously through
	// editor.
	private SharedPreferences mSp;
	private SharedPreferences.Editor editor;

	/** 区分左边和右边 */
	private int mCurrentType;

	private final int TYPE_LEFT = 1;

	private final int TYPE_RIGHT = 2;

	/** 是否显示位置（是否为命令操作） */
	private boolean mShowStatus = true;

	/** 是否为xml设置位置（马达操作） */
	private boolean mDrawStatus = false;

	/** 内环圆弧绘制的角度 */
	private float mTempAngle = 0;

	public MattressControlBar(Context context) {
		this(context, null);
	}

	public MattressControlBar(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	// Both shorter constructors delegate here.
	public MattressControlBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView(attrs, defStyle);
	}

	private void initView(AttributeSet attrs, int defStyle) {
		initAttrs(attrs, defStyle);
		initPaint();
	}

	private void initAttrs(AttributeSet attrs, int defStyle) {
		mSp = SleepaceApplication.getInstance().mSp;
		editor = mSp.edit();
		TypedArray a = getContext().obtainStyledAttributes(attrs,
				R.styleable.MattressControlBar, defStyle, 0);
		// 设置画笔的宽度
		mArcWidth = a.getDimension(1,
				DensityUtil.px2dip(getContext(), 15));
		// 设置内圆圆弧的颜色
		mArcColor = a.getColor(0,
				getResources().getColor(R.color.COLOR_2));
		// 设置圆弧开始的起始位置
		mStartAngle = a.getInt(7, 135);
		// 设置总共绘制的弧度度数
		mMaxAngle = a.getInt(3, 270);
		// 设置绘制圆弧的进度
		mCurrentProgerss = a
				.getInt(2, 0);
		// 设置最大的进度
		mMaxProgress = a.getInt(4, 100);
		// The field is still null at this point, so the default slider image is loaded; its
		// intrinsic size is later used to centre its bounds on mPointX/mPointY.
		if (mThumbDrawable == null) {
			mThumbDrawable = getResources().getDrawable(
					R.drawable.pic_contro_mattress_slider);
		}
		mThumbWidth = mThumbDrawable.getIntrinsicWidth();
		mThumbHeight = mThumbDrawable.getIntrinsicHeight();
		a.recycle();

		// Shifts the start into the frame used by calculateAngle, where 0 is the bottom of the
		// ring; the default 135 gives 45.
		mCalculateStartAngle = mStartAngle % 90;

	}

	private void initPaint() {
		// 内圆画笔
		mArcPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		mArcPaint.setColor(mArcColor);
		// Both paints use a fixed 15 px stroke; mArcWidth only insets the arc rectangle and the
		// thumb's circle.
		mArcPaint.setStrokeWidth(15);
		mArcPaint.setStyle(Paint.Style.STROKE);
		mArcPaint.setStrokeCap(Paint.Cap.ROUND);

		// 灰色画笔
		mPP = new Paint(Paint.ANTI_ALIAS_FLAG);
		mPP.setStrokeWidth(15);
		mPP.setColor(getResources().getColor(R.color.COLOR_2_10));
		mPP.setStyle(Paint.Style.STROKE);
		mPP.setStrokeCap(Paint.Cap.ROUND);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);

		int width = measureWidth(widthMeasureSpec);
		int height = measureHeight(heightMeasureSpec);
		// The radius is half the smaller content side, while PointX/PointY are the centre of the
		// whole view including padding; isOn measures from that centre.
		int rectSize = Math.min(width - getPaddingLeft() - getPaddingRight(),
				height - getPaddingTop() - getPaddingBottom());
		mRadius = rectSize / 2;

		PointX = width / 2;
		PointY = height / 2;

		setMeasuredDimension(width, height);
	}

	private int measureWidth(int measureSpec) {
		int specSize = View.MeasureSpec.getSize(measureSpec);
		int result = specSize;
		int specMode = View.MeasureSpec.getMode(measureSpec);
		// EXACTLY keeps the given size, AT_MOST caps it at 30 px, and UNSPECIFIED gives 30 px;
		// height follows the same rule.
		if (specMode == View.MeasureSpec.EXACTLY) {
			result = specSize;
		} else if (specMode == View.MeasureSpec.AT_MOST) {
			result = Math.min(30, specSize);
		} else {
			result = 30;
		}
		return result;
	}

	private int measureHeight(int measureSpec) {
		int result = measureWidth(measureSpec);

		return result;
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);

		// Keeps mRadius in step with the size the view finally gets after layout.
		int result = Math.min(w - getPaddingLeft() - getPaddingRight(), h
				- getPaddingTop() - getPaddingBottom());

		mRadius = result / 2;
	}

	public void setShowStatus(boolean show) {
		this.mShowStatus = show;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (mDrawStatus) {
			// Picks up the position stored by setCurrentProgress once per call, with a point on
			// the ring as the fallback; when mShowStatus is true, the read below replaces it.
			mPointX = mSp.getFloat(KEY_LAST_POINT_X + mCurrentType,
					calculatePointX(true, Math.sin(0.7853981633974483)));
			mPointY = mSp.getFloat(KEY_LAST_POINT_Y + mCurrentType,
					calculatePointY(Math.sin(0.7853981633974483)));
			mDrawStatus = false;
		}

		// The content square is inset by mArcWidth on every side, so both arcs lie inside the
		// padding.
		float right = getPaddingLeft() + mRadius * 2 - mArcWidth;
		float bottom = getPaddingTop() + mRadius * 2 - mArcWidth;
		RectF rectF = new RectF(getPaddingLeft() + mArcWidth, getPaddingTop()
				+ mArcWidth, right, bottom);

		// 绘制外环圆弧
		canvas.drawArc(rectF, mStartAngle, 270, false, mPP);
		// 绘制内环圆弧
		canvas.drawArc(rectF, mStartAngle, mTempAngle, false, mArcPaint);
		if (mThumbDrawable != null) {
			// After setShowStatus(false), one draw uses the fields as they are, and then reading
			// from preferences resumes.
			if (mShowStatus) {
				mPointX = mSp
						.getFloat(
								KEY_DRAWABLE_LAST_POINT_X + mCurrentType,
								calculatePointX(true,
										Math.sin(0.7853981633974483)));
				mPointY = mSp.getFloat(KEY_DRAWABLE_LAST_POINT_Y
						+ mCurrentType,
						calculatePointY(Math.sin(0.7853981633974483)));
			} else {
				mShowStatus = true;
			}
			// Centres the thumb on its point; integer halves drop an odd pixel.
			mThumbDrawable.setBounds((int) (mPointX - mThumbWidth / 2),
					(int) (mPointY - mThumbHeight / 2),
					(int) (mPointX + mThumbWidth / 2),
					(int) (mPointY + mThumbHeight / 2));
			mThumbDrawable.draw(canvas);
		}
	}

	// 通过触屏位置跟新角度
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// 获取到手指处的横坐标和纵坐标
		float x = event.getX();
		float y = event.getY();

		// Points outside the ring band are rejected for every action.
		if (!isOn(x, y))
			return false;
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// A down must also fall within mRadius of the content centre; returning false there
			// stops the rest of the gesture from reaching this view.
			if (isValid(x, y)) {
				calculateAngle(x, y);
				calculateProgress();
			} else {
				return false;
			}
			break;

		case MotionEvent.ACTION_MOVE:
			calculateAngle(x, y);
			calculateProgress();
			break;
		case MotionEvent.ACTION_UP:
			calculateAngle(x, y);
			// A release within 5 degrees of the start snaps to zero progress.
			if (mCurrentAngle <= 5) {
				mCurrentAngle = 0;
			}
			calculateProgress();
			break;
		}

		invalidate();
		return true;

	}

	// 判断是否滑动到指定地方
	private boolean isOn(float x, float y) {
		// Accepts distances between 0.6 and 1.2 radii from the view centre; with mRadius 100 that
		// is 60 to 120.
		double dist = mRadius * 1.2;
		double distSquared = dist2(x - PointX, y - PointY);
		return dist > Math.sqrt(distSquared)
				&& mRadius * 0.6 < Math.sqrt(dist2(x - PointX, y - PointY));
	}

	// 通过触屏点位置计算手指处的角度
	private void calculateAngle(float x, float y) {
		boolean isClockwise = false;
		// Cosine of the finger's angle from straight down, taking (mRadius, mRadius) as the
		// centre.
		double mCos = (y - (double) mRadius)
				/ Math.sqrt(Math.pow(x - (double) mRadius, 2)
						+ Math.pow(y - (double) mRadius, 2));
		isClockwise = ((x - mRadius) < 0);

		// This local shadows the field of the same name, so a touch never changes the drawn
		// coloured arc.
		float mTempAngle;
		float pointX;
		float pointY;
		if (isClockwise) {
			// 根据mCos求角度
			mTempAngle = (float) ((90) - Math.asin(mCos) * RADIAN);
			pointX = calculatePointX(isClockwise, mCos);
			pointY = calculatePointY(mCos);
		} else {
			// 根据mCos求角度
			mTempAngle = (float) (270 + Math.asin(mCos) * RADIAN);
			pointX = calculatePointX(isClockwise, mCos);
			pointY = calculatePointY(mCos);
		}
		// Outside the allowed span, the previous angle and thumb point are kept. With the defaults
		// the span is 45..315, so 90 gives mCurrentAngle 45.
		if (mTempAngle >= mCalculateStartAngle
				&& mTempAngle <= (mCalculateStartAngle + mMaxAngle)) {
			mCurrentAngle = Math.round(mTempAngle - mCalculateStartAngle);
			mPointX = pointX;
			mPointY = pointY;
		}
	}

	// 保证横坐标在圆弧的位置
	private float calculatePointX(boolean isClockwise, double mCos) {
		// The sine is never negative here, so isClockwise picks the left or right side; the thumb
		// runs on a circle of radius mRadius - mArcWidth.
		double mSin = Math.sqrt(1 - mCos * mCos);
		float x = 0;
		if (isClockwise) {
			x = (float) (mRadius - (mRadius - mArcWidth) * mSin)
					+ getPaddingLeft();
		} else {
			x = (float) (mRadius + (mRadius - mArcWidth) * mSin)
					+ getPaddingLeft();
		}
		return x;
	}

	// 保证纵坐标在圆弧的位置
	private float calculatePointY(double mCos) {
		float y = 0;
		y = (float) (mRadius + (mRadius - mArcWidth) * mCos)
				+ getPaddingTop();
		return y;
	}

	// 计算进度,并保存数据
	private void calculateProgress() {
		// Float division, since mCurrentAngle is a float; 45 / 270 * 100 rounds to 17.
		mCurrentProgerss = Math.round(mCurrentAngle / mMaxAngle
				* mMaxProgress);
		// Without a listener, nothing is stored either.
		if (mListener != null) {
			mListener.onProgress(mCurrentProgerss);
			editor.putInt("the_solft_of_" + mCurrentType, mCurrentProgerss);
			editor.putFloat(KEY_DRAWABLE_LAST_POINT_X + mCurrentType, mPointX);
			editor.putFloat(KEY_DRAWABLE_LAST_POINT_Y + mCurrentType, mPointY);
			editor.commit();
		}
	}

	// 判断触屏处是否在环里面
	private boolean isValid(float x, float y) {
		return Math.pow(x - mRadius - getPaddingLeft(), 2)
				+ Math.pow(y - mRadius - getPaddingTop(), 2) <= (mRadius * mRadius);
	}

	// 设置进度条进度
	public void setCurrentProgress(int mProgress, int type, boolean draw) {
		mDrawStatus = draw;
		mCurrentType = type;
		// Values above the maximum are clamped, so 150 of 100 becomes 100.
		if (mProgress > mMaxProgress) {
			mProgress = mMaxProgress;
		}
		if (mProgress > mMaxProgress) {
			throw new IllegalArgumentException(
					"progress must < mMaxProgress");
		}
		mCurrentProgerss = mProgress;
		// For example, 50 of 100 with mMaxAngle 270 gives a 135-degree sweep; adding 45 gives
		// angle 180.
		mTempAngle = ((float) mCurrentProgerss / (float) mMaxProgress)
				* mMaxAngle;
		float angle = mTempAngle + mCalculateStartAngle;
		boolean isClockwise = false;
		// Converts the angle from the bottom into the value calculatePointX/Y expect. 180 gives
		// sin(-90°) = -1, which puts the thumb at the top of the ring at x = mRadius plus left
		// padding.
		if (angle <= 180) {
			isClockwise = true;
			double mCos = (90 - angle) / RADIAN;
			mPointX = calculatePointX(isClockwise, Math.sin(mCos));
			mPointY = calculatePointY(Math.sin(mCos));
		} else {
			isClockwise = false;
			// Right half: 270 gives sin(0) = 0, placing the thumb at the right end of the
			// horizontal diameter.
			double mCos = ((angle - 180) - 90) / RADIAN;
			mPointX = calculatePointX(isClockwise, Math.sin(mCos));
			mPointY = calculatePointY(Math.sin(mCos));
		}
		// Stored before the redraw, so onDraw finds these values when draw is true.
		editor.putInt("the_solft_of_" + mCurrentType, mCurrentProgerss);
		editor.putFloat(KEY_LAST_POINT_X + type, mPointX);
		editor.putFloat(KEY_LAST_POINT_Y + type, mPointY);
		editor.commit();
		invalidate();
	}

	private OnProgressChangeListener mListener;

	public interface OnProgressChangeListener {
		void onProgress(int data);
	}

	public void setOnProgressChangeListener(OnProgressChangeListener listener) {
		mListener = listener;
	}

	/**
	 * Calculate the distance square between two points
	 */
	private float dist2(float dx, float dy) {
		return dx * dx + dy * dy;
	}

	// Degrees per radian, used to convert in both directions.
	private static final double RADIAN = 180 / Math.PI;

}
