/*
 * Builds a list row by inflating view_music_item into this RelativeLayout and binding its child
 * views with ButterKnife. The constructor reads the SettingItem attributes first, then inflates,
 * then fills in the title, subtitle and icon. The views are null until init has run, so that order
 * must hold.
 */
package com.renledex.xiangshui.scenes.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.renledex.xiangshui.R;

public class MusicItem extends RelativeLayout implements View.OnClickListener
{

    @InjectView(R.id.music_item_iv)
    ImageView iv_left;

    @InjectView(R.id.music_item_tv_title)
    TextView tv_title;

    @InjectView(R.id.music_item_tv_subtitle)
    TextView tv_subTitle;

    @InjectView(R.id.iv_selected_music)
    ImageView iv_selected;

    @InjectView(R.id.iv_select_music_more)
    ImageView iv_more;

    private String title = "";
    private String subTitle = "";
    private int icon = 0;
    /**
     * Default accessory drawable, kept when the attribute is absent.
     */
    private int accessory = R.drawable.scene_btn_more_nor;
    private int subicon = 0;
    private int subTitleTextColor;

    /**
     * Inflates with this layout as parent so the row's children attach here, then injects the
     * annotated fields and wires the listeners.
     */
    private void init(Context context)
    {
        LayoutInflater.from(context).inflate(R.layout.view_music_item, this);
        ButterKnife.inject(this);
        initEvent();
    }

    private void initEvent()
    {
        // Clicks on the left image and on the more icon both arrive at onClick, which tells them
        // apart by view id.
        iv_left.setOnClickListener(this);
        iv_more.setOnClickListener(this);
    }

    public MusicItem(Context context, AttributeSet attrs)
    {
        super(context, attrs);

        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.SettingItem);
        title = typedArray.getString(7);
        subTitle = typedArray.getString(3);
        icon = typedArray.getResourceId(2, 0);
        accessory = typedArray.getInt(0, R.drawable.scene_btn_more_nor);
        subicon = typedArray.getResourceId(6, 0);
        // Falls back to COLOR_4 when no colour attribute is given.
        subTitleTextColor = typedArray.getColor(5, getResources().getColor(R.color.COLOR_4));
        // The values read here are stored in fields. The title, subtitle and icon are applied to
        // the injected views once they are inflated.
        typedArray.recycle();

        init(context);
        tv_title.setText(title);
        tv_subTitle.setText(subTitle);
        // An icon id of 0 means the attribute was not set, which leaves the image from the layout.
        if (icon != 0)
        {
            iv_left.setImageResource(icon);
        }
    }

    @Override
    public void onClick(View v)
    {
        switch(v.getId()){
            case R.id.music_item_iv:

                break;
            case R.id.iv_select_music_more:

                break;
        }
    }
}
