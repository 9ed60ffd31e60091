/*
 * Helpers that return a Bitmap, either downloaded over HTTP with NetUtils' connection and
 * timeouts, or drawn from a view's current content.
 */
package com.renledex.xiangshui.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.view.View;

import java.io.InputStream;
import java.net.HttpURLConnection;

/**
 * Bitmaps from a URL or from a view.
 */
public class BitmapDrawableIdTranslateUitls {

    /** downloads a picture (call off the UI thread); null when it fails */
    public static Bitmap getBitmap(String url) {
        try {
            HttpURLConnection con = NetUtils.getConnection(url, true);
            con.setConnectTimeout(NetUtils.CONNECT_TIMEOUT);
            con.setReadTimeout(NetUtils.READ_TIMEOUT);
            InputStream is = con.getInputStream();
            // decodeStream returns null for data that is not a picture, so a null result can mean
            // a bad download as well as a failed connection.
            Bitmap bitmap = BitmapFactory.decodeStream(is);
            is.close();
            con.disconnect();
            return bitmap;
        } catch (Exception e) {
            LogUtil.log("getBitmap " + url + " fail: " + e);
            return null;
        }
    }

    /** what view shows now; null when it has no size yet */
    public static Bitmap viewShot(View view) {
        // Before layout a view has no size, and createBitmap would throw for a zero size, so null
        // is returned instead.
        if (view.getWidth() <= 0 || view.getHeight() <= 0) return null;
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }
}
