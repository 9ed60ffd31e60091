/*
 * Builds a title bar from an inflated layout with a left text, a right image, a right text and a
 * centred title. Each constructor first fills the fields with defaults or XML attribute values.
 * Then init inflates the layout, binds the children through ButterKnife and pushes those fields
 * onto them. Taps on the left text and on both right views all come back to onClick, which
 * forwards them to the left or right listener. The public setters write to the bound children
 * directly, so they rely on init having run inside the constructor.
 */
package com.renledex.xiangshui.common.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.renledex.xiangshui.R;

/**
 * 列表头部控件
 *
 */
public class HeaderView extends RelativeLayout implements View.OnClickListener {

	/**
	 * Receives taps on the left text; while null those taps do nothing.
	 */
	private onClickLeftListener leftListener;

	/**
	 * Shared by the right image and the right text, so one callback handles both; while null their
	 * taps are dropped.
	 */
	private onClickRightListener rightListener;

	/**
	 * When null, init sets three spaces as the left text.
	 */
	private String leftText;

	/**
	 * When no attribute supplies it, init falls back to a ColorDrawable of COLOR_2.
	 */
	private Drawable headerBg;

	/**
	 * Drawable resource id drawn to the left of the left text, and only while leftViewVisible is
	 * true; 0 means none.
	 */
	private int leftIcon;

	private int rightIcon;

	private String rightText;

	private CharSequence title;

	/**
	 * Kept in pixels and applied with COMPLEX_UNIT_PX, so the dimension is not scaled a second
	 * time.
	 */
	private float titleTextSize;

	private int titleColor;
	/**
	 * These four fields stay null until ButterKnife.inject runs in init.
	 */
	@InjectView(R.id.header_tv_left)
	TextView tv_left;

	@InjectView(R.id.header_im_right)
	ImageView im_right;

	@InjectView(R.id.header_tv_right)
	TextView tv_right;

	@InjectView(R.id.header_tv_title)
	TextView tv_title;
	
	/**
	 * When false, init hides the left text and skips its icon.
	 */
	private boolean leftViewVisible;

	private String TAG = getClass().getSimpleName();
	
	public onClickRightListener getRightListener() {
		return rightListener;
	}

	/**
	 * A null listener is ignored instead of clearing the current one; title taps go straight to l,
	 * not through onClick.
	 */
	public void setTitleClickListener(OnClickListener l){
		if(tv_title!=null){
			if(l!=null){
				tv_title.setOnClickListener(l);
			}
		}
	}
	
	public void setRightListener(onClickRightListener rightListener) {
		this.rightListener = rightListener;
	}

	public onClickLeftListener getLeftListener() {
		return leftListener;
	}

	public void setLeftListener(onClickLeftListener leftListener) {
		this.leftListener = leftListener;
	}

	/**
	 * 设置右边文本颜色的资源id
	 * 
	 * @param resourceId
	 *            文本颜色的资源id
	 */
	public void setRightTextResColor(int resourceId) {
		tv_right.setTextColor(getResources().getColor(resourceId));
	}

	/**
	 * 设置右边文本可点击状态
	 * 
	 * @param enable
	 *            true为可编辑，false不可编辑
	 */
	public void setRightTextEnable(boolean enable) {
		tv_right.setEnabled(enable);
	}

	/**
	 * 设置右边文本颜色
	 * 
	 * @param color
	 *            文本颜色
	 */
	public void setRightTextColor(int color) {
		tv_right.setTextColor(color);
	}

	@Override
	public void onClick(View v) {
		// Dispatches by child id, and both right views reach the same rightListener; other ids
		// fall through with no effect.
		switch (v.getId()) {
		case R.id.header_tv_left:

			if (leftListener != null) {
				leftListener.onLeftClick(v);
			}
			break;
		case R.id.header_im_right:
			if (rightListener != null) {
				rightListener.onRightClick(v);
			}
			break;
		case R.id.header_tv_right:
			if (rightListener != null) {
				rightListener.onRightClick(v);
			}
			break;
		}
	}

	public interface onClickLeftListener {
		public void onLeftClick(View v);
	}

	public interface onClickRightListener {
		public void onRightClick(View v);
	}

	/**
	 * Without attributes the left text is visible, there are no icons or texts, and the title size
	 * and colour come from resources.
	 */
	public HeaderView(Context context) {
		super(context);
		leftViewVisible = true;
		titleTextSize = getResources().getDimension(R.dimen.Title_1);
		titleColor = getResources().getColor(R.color.COLOR_5);
		init(context);
	}

	public HeaderView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Values are read by index in R.styleable.HeaderView, and the second arguments apply when
		// an attribute is absent; for example, index 3 defaults to a visible left text.
		TypedArray typedArray = context.obtainStyledAttributes(attrs,
				R.styleable.HeaderView);
		leftViewVisible = typedArray.getBoolean(3, true);
		leftText = typedArray.getString(2);
		leftIcon = typedArray.getResourceId(1, 0);
		rightIcon = typedArray.getResourceId(4,0);
		title = typedArray.getString(6);
		rightText = typedArray.getString(5);
		titleTextSize = typedArray.getDimension(8, getResources()
				.getDimension(R.dimen.Title_1));
		titleColor = typedArray.getColor(7, getResources().getColor(R.color.COLOR_5));
		headerBg = typedArray.getDrawable(0);
		// Recycled before init, which only needs the copied field values.
		typedArray.recycle();
		init(context);
	}

	public void setTitle(CharSequence title) {
		this.title = title;
		tv_title.setText(title);
	}
	
	/**
	 * Resolves the string resource and delegates, so both the field and the view get the text.
	 */
	public void setTitle(int title) {
		this.title = getResources().getString(title);
		setTitle(this.title);
	}

	public void setRightTitle(String title) {
		this.rightText = title;
		tv_right.setText(title);
	}

	public void setBackground(int resId) {

	}

	private void init(Context context) {
		// With this as root, the children attach to this layout and the returned view is the
		// layout itself, so the background set below covers the whole header.
		View view = View.inflate(context, R.layout.view_common_header, this);
		// Must come before every child access below, or those fields are still null.
		ButterKnife.inject(view);
		if(headerBg==null){
			headerBg = new ColorDrawable(getResources().getColor(R.color.COLOR_2));
		}
		view.setBackground(headerBg);
		tv_left.setOnClickListener(this);
		im_right.setOnClickListener(this);
		tv_right.setOnClickListener(this);
		if (leftText == null) {
			tv_left.setText("   ");
		} else {
			tv_left.setText(leftText);
		}
		// Non-empty right text replaces the right image.
		if (!TextUtils.isEmpty(rightText)) {
			tv_right.setText(rightText);
			tv_right.setVisibility(View.VISIBLE);
			im_right.setVisibility(View.GONE);
		}
		if(leftViewVisible){
			if (leftIcon != 0) {
				Drawable drawable = getResources().getDrawable(leftIcon);
				tv_left.setCompoundDrawablesWithIntrinsicBounds(drawable, null,
						null, null);
			}
		}else{
			setLeftViewVisible(false);
		}
		// Runs after the text check, so when both a right text and a right icon are set, the icon
		// stays and the text is hidden.
		if (rightIcon != 0) {
			im_right.setImageResource(rightIcon);
			tv_right.setVisibility(View.GONE);
		}
		tv_title.setText(title);
		tv_title.setTextSize(TypedValue.COMPLEX_UNIT_PX, titleTextSize);
		tv_title.setTextColor(titleColor);
	}
	
	/**
	 * Only takes effect while the image is visible; otherwise the call does nothing.
	 */
	public void setRightIconPadding(int left, int top, int right, int bottom){
		if(im_right.getVisibility() == View.VISIBLE)
			im_right.setPadding(left, top, right, bottom);
	}
	/**
	 * 根据资源id设置不同的图标
	 * @param resId 资源id
	 */
	public void setRightIcon(int resId){
		im_right.setImageResource(resId);
	}
	/**
	 * 设置是否显示左侧文本
	 * @param show true显示，false隐藏
	 */
	public void setLeftViewVisible(boolean show){
		if(show){
			tv_left.setVisibility(View.VISIBLE);
		}else{
			tv_left.setVisibility(View.GONE);
		}
	}
	/**
	 * 设置是否显示右侧文本
	 * @param show true显示，false隐藏
	 */
	public void setRightViewVisible(boolean show){
		if(show){
			tv_right.setVisibility(View.VISIBLE);
		}else{
			tv_right.setVisibility(View.GONE);
		}
	}
	/**
	 * 设置是否显示右侧图片
	 * @param show true显示，false隐藏
	 */
	public void setRightImgVisible(boolean show){
		if(show){
			im_right.setVisibility(View.VISIBLE);
		}else{
			im_right.setVisibility(View.GONE);
		}
	}
	

}
