package com.renledex.xiangshui.utils;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;

/**
 * Rounds corners of a bitmap.
 */
public class BitmapFillet {

    /** which corners are rounded */
    public enum ImageCutType {
        TOP
    }

    /** a copy of bitmap with the corners of type rounded by radius pixels */
    public static Bitmap fillet(ImageCutType type, Bitmap bitmap, int radius) {
        int w = bitmap.getWidth(), h = bitmap.getHeight();
        // ARGB_8888 keeps an alpha channel, so the cut-off corners stay transparent.
        Bitmap out = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(out);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // TOP: a rounded rect whose lower corners fall below the picture
        canvas.drawRoundRect(new RectF(0, 0, w, h + radius), radius, radius, paint);
        // SRC_IN keeps the picture only where the rounded rect was drawn. With w 100, h 50 and
        // radius 10, the rect reaches y 60, so only the two top corners come out rounded.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        // The whole source is drawn at the same size, so the output matches the input pixel for
        // pixel apart from the corners.
        canvas.drawBitmap(bitmap, new Rect(0, 0, w, h), new Rect(0, 0, w, h), paint);
        return out;
    }
}
