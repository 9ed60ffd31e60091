/*
 * Shows a portrait clipped to a circle, with a progress ring drawn over its edge. reset loads the
 * image, sets max and zeroes progress, and setProgress stores a value and redraws. onDraw clips,
 * stretches the bitmap, draws the background ring, then draws the arc for progress/max. The
 * circle's centre and radius come from half the width alone.
 */
package com.renledex.xiangshui.scenes.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import com.renledex.xiangshui.R;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

public class PortraitProgressView extends View {
	//最大值
	private int max = 100;
	//当前进度
	private int progress;
	//弧形宽度
	private int progressCircleWidth = 15;
	//弧形颜色
	private int progressCircleColor = 0xFF0000FF;
	//弧形背景颜色
	private int progressCircleBgColor = 0xFFFFFFFF;
	private Bitmap mPortrait;
	private Paint mPaint;
	private float angle;
	/**
	 * Held in a field because Picasso keeps targets only weakly; without it the target could be
	 * collected before the image arrives.
	 */
	private Target mPortraitTarget;
	
	public PortraitProgressView(Context context) {
		super(context);
		init();
	}

	public PortraitProgressView(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.PortraitProgressView);
		max = typedArray.getInteger(4, max);
		progress = typedArray.getInteger(0, 0);
		// getDimension returns pixels, truncated to int here.
		progressCircleWidth = (int)typedArray.getDimension(3, progressCircleWidth);
		progressCircleColor = typedArray.getColor(2, progressCircleColor);
		progressCircleBgColor = typedArray.getColor(1, progressCircleBgColor);
		typedArray.recycle();
		
		// init calls reset(null, max), which keeps the max read above but sets progress back to 0.
		init();
	}	

	private void init(){
		mPaint = new Paint();
		mPaint.setAntiAlias(true);
		reset(null,max);
	}
	
	/**
	 * Loads a portrait from an http URL through Picasso, or otherwise from a local file. A null
	 * path keeps the current image. The asynchronous load invalidates once the image arrives.
	 */
	public void reset(String portraitPath, int max){
		if(portraitPath != null){
			if(portraitPath.startsWith("http://")){
				mPortraitTarget = new Target() {
					  @Override public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
						  if(bitmap != null){
							  mPortrait = bitmap;
							  invalidate();
						  }
					  }
					  @Override public void onBitmapFailed(Drawable errorDrawable) {
					  }
					  @Override public void onPrepareLoad(Drawable placeHolderDrawable) {
					  }
				};
				// Picasso delivers the bitmap on the main thread, so the callback can call
				// invalidate directly.
				Picasso.with(getContext()).load(portraitPath).into(mPortraitTarget);
			}else{
				  // Decoded synchronously on the calling thread. A file that fails to decode
				  // leaves mPortrait null, and then no image is drawn.
				  mPortrait =  BitmapFactory.decodeFile(portraitPath);
			}
		}
		this.max = max;
		progress = 0;
		invalidate();
	}
	
	@Override
	protected void onDraw(Canvas canvas) {

		int hw = this.getWidth()/2;
		Path path = new Path();
		path.addCircle(hw, hw, hw, Path.Direction.CW);
		// Everything after this, the rings included, is clipped to the circle whose radius is half
		// the width.
		canvas.clipPath(path);
		
		if(mPortrait != null){
			Rect src = new Rect(0,0, mPortrait.getWidth(), mPortrait.getHeight());
			// The whole bitmap is scaled to the view's bounds, so its aspect ratio is not kept.
			Rect dis = new Rect(0,0, this.getWidth(), this.getHeight());
			canvas.drawBitmap(mPortrait, src, dis, mPaint);  
		}		
				
		//绘制进度条背景
		mPaint.setColor(progressCircleBgColor);
		mPaint.setStrokeWidth(progressCircleWidth);
		mPaint.setStyle(Paint.Style.STROKE);
		// The stroke is centred on the clip edge, so only its inner half shows: a width of 15
		// leaves 7.5 pixels visible.
		canvas.drawCircle(hw, hw, hw, mPaint);
		
		//绘制进度条进度
		mPaint.setColor(progressCircleColor);

		if(max != 0){
			// Integer arithmetic; a full bar (progress == max) gives 360 degrees.
			// Example: 50 of 100 gives 180. When max is 0, the previous angle is kept.
			angle  = progress == max ? 360 : (progress * 360/max) % 360;
		
		}

		// The arc starts at 270 (12 o'clock). Its bounds span the view's own width and height.
		canvas.drawArc(new RectF(0, 0, getWidth(), getHeight()),270,angle, false, mPaint);
	}
	
	public int getMax() {
		return max;
	}

	public void setMax(int max) {
		this.max = max;
	}

	public int getProgress() {
		return progress;
	}

	/**
	 * No clamping is done: progress 150 of 100 gives 540 % 360 = 180 degrees, and a negative value
	 * gives a negative, counter-clockwise sweep.
	 */
	public void setProgress(int progress) {
		this.progress = progress;
		invalidate();
	}
	
	public float getProgressCircleWidth() {
		return progressCircleWidth;
	}

	/**
	 * The width and colour setters only store the value; it shows at the next redraw.
	 */
	public void setProgressCircleWidth(int progressCircleWidth) {
		this.progressCircleWidth = progressCircleWidth;
	}

	public int getProgressCircleColor() {
		return progressCircleColor;
	}

	public void setProgressCircleColor(int progressCircleColor) {
		this.progressCircleColor = progressCircleColor;
	}

	
}
