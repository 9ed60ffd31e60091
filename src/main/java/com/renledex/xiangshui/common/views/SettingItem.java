/*
 * Compound settings row inflated from views1_setting_item and configured from the si* XML
 * attributes. Read-only rows intercept every touch, so the row itself gets the clicks. Editable
 * rows let the subtitle EditText take focus and input.
 */
package com.renledex.xiangshui.common.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.InputFilter;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renledex.xiangshui.R;

/**
 * 设置行: 左图标, 标题, 右侧副标题(可带小图标)和附件图标(默认为箭头).
 * siEditable 为 true 时副标题可直接编辑(如好友备注名), 否则整行接收点击.
 */
public class SettingItem extends RelativeLayout {

    private final ImageView mIcon;
    private final ImageView mSubIcon;
    private final ImageView mAccessory;
    private final TextView mTitle;
    private final EditText mSubTitle;
    /**
     * Fixed at construction from siEditable. It decides both whether the subtitle is focusable and
     * whether touches are intercepted.
     */
    private final boolean mEditable;

    public SettingItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.views1_setting_item, this);
        mIcon = (ImageView) findViewById(R.id.views1_si_icon);
        mSubIcon = (ImageView) findViewById(R.id.views1_si_subicon);
        mAccessory = (ImageView) findViewById(R.id.views1_si_accessory);
        mTitle = (TextView) findViewById(R.id.views1_si_title);
        mSubTitle = (EditText) findViewById(R.id.views1_si_subtitle);

        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.SettingItem);
        setTitle(a.getString(R.styleable.SettingItem_siTitle));
        setSubTitle(a.getString(R.styleable.SettingItem_siSubTitle));
        setImage(mIcon, a.getResourceId(R.styleable.SettingItem_siIcon, 0));
        setImage(mSubIcon, a.getResourceId(R.styleable.SettingItem_siSubIcon, 0));
        // The accessory defaults to icon_more, and setting siAccessory to 0 hides it. An absent
        // siIcon or siSubIcon likewise resolves to 0 and hides that image.
        setAccessory(a.getResourceId(R.styleable.SettingItem_siAccessory, R.drawable.icon_more));
        // The color is set only when the attribute is present; otherwise the layout's color stays.
        if (a.hasValue(R.styleable.SettingItem_siSubTitleTextColor)) {
            setSubTitleTextColor(a.getColor(R.styleable.SettingItem_siSubTitleTextColor, 0));
        }
        // A length limit applies only when siSubTitleMaxLength is positive. A value of 0, or no
        // attribute, means no limit.
        int max = a.getInt(R.styleable.SettingItem_siSubTitleMaxLength, 0);
        if (max > 0) {
            setSubTitleTextLimit(max);
        }
        mEditable = a.getBoolean(R.styleable.SettingItem_siEditable, false);
        // recycle returns the TypedArray, so no attribute may be read after this call.
        a.recycle();
        // A non-focusable EditText cannot take keyboard input, so read-only rows behave like a
        // plain label.
        mSubTitle.setFocusable(mEditable);
        mSubTitle.setFocusableInTouchMode(mEditable);
        // Converts 50 dp to pixels; a density of 2.0 gives a minimum height of 100 px.
        setMinimumHeight((int) (50 * getResources().getDisplayMetrics().density));
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // 不可编辑时触摸都交给整行
        return !mEditable || super.onInterceptTouchEvent(ev);
    }

    public void setTitle(String title) {
        mTitle.setText(title);
    }

    public void setSubTitle(CharSequence subTitle) {
        mSubTitle.setText(subTitle);
    }

    public String getSubTitle() {
        return mSubTitle.getText().toString();
    }

    /** 右侧附件图标, 0 为不显示 */
    public void setAccessory(int resId) {
        setImage(mAccessory, resId);
    }

    public void setSubTitleTextColor(int color) {
        mSubTitle.setTextColor(color);
    }

    /** 副标题最多显示/输入 limit 个字符 */
    public void setSubTitleTextLimit(int limit) {
        // Replaces every filter on the subtitle with this single length filter. With a limit of 4,
        // existing text "abcdef" becomes "abcd".
        mSubTitle.setFilters(new InputFilter[]{new InputFilter.LengthFilter(limit)});
        mSubTitle.setText(mSubTitle.getText().toString()); // 过滤器也作用于已有文字
    }

    private static void setImage(ImageView view, int resId) {
        // Resource id 0 means no image, so the view is removed from the layout with GONE instead
        // of showing an empty slot.
        if (resId == 0) {
            view.setVisibility(View.GONE);
        } else {
            view.setImageResource(resId);
            view.setVisibility(View.VISIBLE);
        }
    }
}
