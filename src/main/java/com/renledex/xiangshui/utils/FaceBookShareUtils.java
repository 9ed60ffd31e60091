/*
 * Shares a link through the Facebook share dialog. The constructor binds a dialog to the activity
 * and registers the caller's callback. share builds the link content and shows the dialog, and one
 * instance can be used for several shares.
 */
package com.renledex.xiangshui.utils;

import android.app.Activity;
import android.net.Uri;
import android.text.TextUtils;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareDialog;

/**
 * 通过 Facebook 分享对话框分享一个链接 (标题、缩略图、描述), 结果交给调用者的回调。
 */
public class FaceBookShareUtils {
    private final ShareDialog shareDialog;

    public FaceBookShareUtils(Activity activity, FacebookCallback<Sharer.Result> callback) {
        shareDialog = new ShareDialog(activity);
        // The callback receives the success, cancel or error of every dialog this instance shows.
        shareDialog.registerCallback(CallbackManager.Factory.create(), callback);
    }

    public void share(String title, String imageUrl, String description, String url) {
        ShareLinkContent.Builder builder = new ShareLinkContent.Builder()
                .setContentTitle(title)
                .setContentDescription(description)
                .setContentUrl(Uri.parse(url));
        // The thumbnail is optional: a null or empty imageUrl leaves it unset.
        if (!TextUtils.isEmpty(imageUrl)) {
            builder.setImageUrl(Uri.parse(imageUrl));
        }
        shareDialog.show(builder.build());
    }
}
