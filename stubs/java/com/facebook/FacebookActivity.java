// Stand-in for the Facebook SDK's own screen, which its share dialog opens for result (the Facebook SDK can't be had): nothing is posted; it answers at once that the share is done, with the link as its post id.
package com.facebook;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class FacebookActivity extends Activity {

    public static final String EXTRA_POST_ID = "postId";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setResult(RESULT_OK, new Intent().putExtra(EXTRA_POST_ID, getIntent().getStringExtra(EXTRA_POST_ID)));
        finish();
    }
}
