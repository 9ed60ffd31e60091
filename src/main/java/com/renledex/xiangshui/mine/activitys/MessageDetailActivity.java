/*
 * Shows one message passed in the intent extra extra_message; the screen is filled once in init
 * and has no actions.
 */
package com.renledex.xiangshui.mine.activitys;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.renledex.xiangshui.R;
import com.renledex.xiangshui.common.activitys.BaseActivity;
import com.renledex.xiangshui.common.bean.Message;
import com.renledex.xiangshui.common.views.HeaderView;
import com.squareup.picasso.Picasso;

/**
 * 一条消息的内容（extra_message）：类型、时间、图片，正文为 content，没有时为 description。
 */
public class MessageDetailActivity extends BaseActivity {

    @Override
    public void init(Bundle savedInstanceState) {
        setContentView(R.layout.activity_mine_message_detail);
        mHeaderView = (HeaderView) findViewById(R.id.header);
        mHeaderView.setTitle(R.string.message_detail);
        Message message = (Message) getIntent().getSerializableExtra("extra_message");
        ((TextView) findViewById(R.id.message_detail_tv_title)).setText(message.getType() == 100 ? R.string.message_type_system : R.string.message_type_knowledge);
        ((TextView) findViewById(R.id.message_detail_tv_time)).setText(message.getCreateTime());
        ((TextView) findViewById(R.id.message_detail_tv_content)).setText(TextUtils.isEmpty(message.getContent()) ? message.getDescription() : message.getContent());
        ImageView pic = (ImageView) findViewById(R.id.message_detail_im_pic);
        // A missing picture address hides the image view instead of leaving an empty slot.
        if (TextUtils.isEmpty(message.getPic())) {
            pic.setVisibility(View.GONE);
        } else {
            Picasso.with(this).load(message.getPic()).into(pic);
        }
    }

    /**
     * Nothing here registers this activity as a listener, so the body stays empty.
     */
    @Override
    public void onClick(View v) {
    }
}
