/*
 * Holds one placed bitmap for final rendering: its rect, source Uri, bitmap, opacity and a matrix
 * that already centers, scales and rotates the bitmap around the origin. draw copies that matrix,
 * moves it to the rect's center, applies the output scale factor and opacity, then draws.
 */
package com.pellevan.watermarkme.Item;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.net.Uri;

import com.pellevan.watermarkme.ImageTools;

public class BitmapItem extends Item {
    private Uri mUri;
    private Bitmap mBitmap;
    private float mOpacity = 1.f;
    private Matrix mMatrix;

    BitmapItem(RectF rect, Uri uri, Bitmap bitmap, float opacity, Matrix matrix) {
        super(rect);

        mUri = uri;
        mBitmap = bitmap;
        mOpacity = opacity;
        // modify local copy
        mMatrix = new Matrix(matrix);
    }

    public void draw(Context context, Canvas canvas, Paint paint, float scaleFactor) {
        // Works on a copy so the stored matrix is not shifted again by each draw call.
        Matrix m = new Matrix(mMatrix);

        // apply postion
        m.postTranslate(mRect.centerX(), mRect.centerY());

        // apply scale factor
        m.postScale(scaleFactor, scaleFactor);

        // apply opacity
        paint.setAlpha((int)(mOpacity * 255.f));

        if (mBitmap != null) {
            canvas.drawBitmap(mBitmap, m, paint);
        } else if (mUri != null) {
            // load bitmap on the fly -> very slow for final output (max 300x300 -> filtered)
            Bitmap b = ImageTools.loadBitmap(context, mUri, 300, 300, true);
            b.recycle();
        }
    }
}
