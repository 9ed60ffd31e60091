/*
 * Shows a guide overlay. The constructor makes a full-screen translucent dialog. showDialog fills
 * it with an image and a caption placed relative to the screen centre. The first completed touch
 * dismisses it and calls back. Each showDialog call replaces the dialog's content view, so the
 * same instance can show several steps.
 */
package com.renledex.xiangshui.utils;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 新手引导: 全屏半透明蒙层上显示一张引导图和一段说明, 触摸任意处关闭并回调 Callback。
 */
public class GuideDialogUtils {

    public interface Callback {
        void OnTouchCallback();
    }

    private final Dialog dialog;
    private final Callback callback;

    public GuideDialogUtils(Activity activity, Callback callback) {
        this.callback = callback;
        // The translucent full-screen theme lets the activity show through behind the dimmed
        // backdrop.
        dialog = new Dialog(activity, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
    }

    /**
     * @param x        引导内容相对屏幕中心的水平偏移 (px)
     * @param y        引导内容相对屏幕中心的竖直偏移 (px)
     * @param textPos  说明文字的位置: 1 在图片上方, 2 在图片下方
     */
    public void showDialog(Activity activity, int x, int y, String text, int drawableRes, int textPos) {
        ImageView iv = new ImageView(activity);
        iv.setImageResource(drawableRes);
        TextView tv = new TextView(activity);
        tv.setText(text);
        tv.setTextColor(Color.WHITE);
        tv.setGravity(Gravity.CENTER);
        LinearLayout content = new LinearLayout(activity);
        content.setOrientation(LinearLayout.VERTICAL);
        content.setGravity(Gravity.CENTER_HORIZONTAL);
        // textPos 1 puts the text first, above the image. Any other value, not only 2, puts the
        // image first.
        content.addView(textPos == 1 ? tv : iv);
        content.addView(textPos == 1 ? iv : tv);
        // Translation shifts the centred block after layout, so x and y are pixel offsets from the
        // screen centre. For example, y = -200 moves it 200 px up.
        content.setTranslationX(x);
        content.setTranslationY(y);

        FrameLayout root = new FrameLayout(activity);
        // The dark see-through backdrop covers the whole screen and also receives the touches.
        root.setBackgroundColor(0x99000000);
        root.addView(content, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        // The listener sits on the whole backdrop, so a touch anywhere, the image included, closes
        // the guide. Returning true for every event, the down event included, is what makes the
        // later up event arrive.
        root.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    dialog.dismiss();
                    // The dialog is already dismissed when the callback runs, so the callback may
                    // call showDialog again for a next step.
                    callback.OnTouchCallback();
                }
                return true;
            }
        });
        dialog.setContentView(root);
        dialog.show();
    }
}
