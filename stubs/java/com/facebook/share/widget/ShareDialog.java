// Stand-in for the Facebook share dialog (which can't be had here): nothing is posted; as the dialog does, it opens the SDK's screen for result, which brings the share back done (the link as its post id) to the activity's onActivityResult.
package com.facebook.share.widget;

import android.app.Activity;
import android.content.Intent;

import com.facebook.CallbackManager;
import com.facebook.FacebookActivity;
import com.facebook.FacebookCallback;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareLinkContent;

public class ShareDialog {

    /** the SDK's request code for a share */
    static final int REQUEST_CODE = 0xface + 1;
    private final Activity activity;

    public ShareDialog(Activity activity) {
        this.activity = activity;
    }

    /** The SDK tells the callback through CallbackManager.onActivityResult; this stand-in's CallbackManager takes no result, so it is not called. */
    public void registerCallback(CallbackManager callbackManager, FacebookCallback<Sharer.Result> callback) {
    }

    public void show(ShareLinkContent content) {
        activity.startActivityForResult(new Intent(activity, FacebookActivity.class)
                .putExtra(FacebookActivity.EXTRA_POST_ID, String.valueOf(content.contentUrl)), REQUEST_CODE);
    }
}
