/*
 * Shows a dialog that cannot be cancelled, with a recommended aroma's name, tips, description and
 * an optional picture. The constructor fills every view and sends taps on both clickable views to
 * onClick. Tapping the underlined more label lifts the description's line limit and hides the
 * label. Tapping confirm stores the current time under a key per user and per device type, then
 * closes the dialog.
 */
package com.renledex.xiangshui.control.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Paint;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.renledex.xiangshui.R;
import com.renledex.xiangshui.utils.SPUtils;
import com.squareup.picasso.Picasso;

/**
 * 香薰提醒: 显示服务器推荐的香薰(名称, 图片, 介绍). 介绍先显示三行, 点下划线的"更多"展开;
 * 点确认记下提醒时间(与 DialogUtil 的无数据提醒同一个键), 三十天内不再弹出.
 */
public class AromaRemindDialog extends Dialog implements View.OnClickListener {

    /**
     * Used only to build the preference key in onClick, so each device type keeps its own reminder
     * time.
     */
    private final short deviceType;
    private final TextView tvContent;
    private final TextView tvMore;

    public AromaRemindDialog(Context context, String imageUrl, String content, String name,
                             String moreText, String tipsText, short deviceType) {
        super(context, R.style.myDialog);
        this.deviceType = deviceType;
        setContentView(R.layout.views2_dialog_aroma_remind);
        ((TextView) findViewById(R.id.aroma_remind_name)).setText(name);
        ((TextView) findViewById(R.id.aroma_remind_tips)).setText(tipsText);
        tvContent = (TextView) findViewById(R.id.aroma_remind_content);
        tvContent.setText(content);
        tvMore = (TextView) findViewById(R.id.aroma_remind_more);
        tvMore.setText(moreText);
        tvMore.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
        tvMore.setOnClickListener(this);
        ImageView ivPic = (ImageView) findViewById(R.id.aroma_remind_pic);
        // An empty or null URL hides the picture instead of leaving a blank slot; otherwise
        // Picasso loads the image into it asynchronously.
        if (TextUtils.isEmpty(imageUrl)) {
            ivPic.setVisibility(View.GONE);
        } else {
            Picasso.with(context).load(imageUrl).into(ivPic);
        }
        findViewById(R.id.aroma_remind_ok).setOnClickListener(this);
        // Back presses and outside taps do not close the dialog, so the user leaves through the
        // confirm button, which records the time.
        setCancelable(false);
        setCanceledOnTouchOutside(false);
    }

    @Override
    public void onClick(View v) {
        if (v == tvMore) {
            // Lifts any line limit on the description so the full text shows; once the label is
            // gone, this branch cannot run again.
            tvContent.setMaxLines(Integer.MAX_VALUE);
            tvMore.setVisibility(View.GONE);
        } else {
            // The key joins a fixed prefix with the numeric device type, so type 11 gives
            // aroma_remind_local_time11; the value is wall-clock milliseconds.
            SPUtils.saveWithUserId("aroma_remind_local_time" + deviceType, System.currentTimeMillis());
            dismiss();
        }
    }
}
