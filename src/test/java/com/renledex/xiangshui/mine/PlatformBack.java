/*
 * Used through @Config shadows by the tests that press back, so each back ends in
 * realActivity.finish() and the previous screen returns.
 */
package com.renledex.xiangshui.mine;

import android.app.Activity;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;

/** Back as the platform does it: Activity.onBackPressed ends in the activity's own finish() (Robolectric's shadow finishes it past any override). */
@Implements(Activity.class)
public class PlatformBack extends ShadowActivity {
    @Implementation
    protected void onBackPressed() {
        realActivity.finish();
    }
}
