// Stand-in for Umeng social's share image (the Umeng SDK can't be had): an image resource to go with a share.
package com.umeng.socialize.media;

import android.content.Context;

public class UMImage {

    final int resId;

    public UMImage(Context context, int resId) {
        this.resId = resId;
    }
}
