/*
 * Crops a bitmap to its centred square and draws that square through a circular mask into a new
 * bitmap, as a Picasso transformation. The input and the intermediate square are both recycled, so
 * only the returned bitmap stays usable.
 */
package com.renledex.xiangshui.control.view;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Shader;

import com.squareup.picasso.Transformation;

/**
 * Picasso 变换: 取图片中间的正方形裁成圆形
 */
public class CircleTransform implements Transformation {

    @Override
    public Bitmap transform(Bitmap source) {
        int size = Math.min(source.getWidth(), source.getHeight());
        // Centres the crop: a 300x200 image gives size 200, x 50 and y 0.
        int x = (source.getWidth() - size) / 2;
        int y = (source.getHeight() - size) / 2;
        Bitmap square = Bitmap.createBitmap(source, x, y, size, size);
        // createBitmap may return the source itself when the crop covers all of it, so the source
        // is recycled only when a new bitmap was made.
        if (square != source) {
            source.recycle();
        }
        // getConfig can be null for some bitmap formats, so ARGB_8888 is used instead, which also
        // keeps the corners transparent.
        Bitmap.Config config = square.getConfig() != null ? square.getConfig() : Bitmap.Config.ARGB_8888;
        Bitmap result = Bitmap.createBitmap(size, size, config);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setShader(new BitmapShader(square, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
        float r = size / 2f;
        new Canvas(result).drawCircle(r, r, r, paint);
        square.recycle();
        return result;
    }

    @Override
    public String key() {
        // Picasso uses this key to build its cache key, so every instance, including the subclass,
        // shares the same cached results.
        return "circle";
    }
}
