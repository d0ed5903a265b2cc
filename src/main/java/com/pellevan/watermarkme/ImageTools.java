package com.pellevan.watermarkme;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.net.Uri;
import android.widget.ImageView;

import java.io.InputStream;

/**
 * Bitmap helpers: reading sizes, decoding within a bound, copying, scaling and mirroring.
 */
public class ImageTools {

    public static class Info {
        public int width;
        public int height;
    }

    /**
     * Width and height from the file's bounds; null when the image cannot be read.
     */
    public static Info getInfo(Context context, Uri uri) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        try (InputStream in = context.getContentResolver().openInputStream(uri)) {
            BitmapFactory.decodeStream(in, null, options);
        } catch (Exception e) {
            return null;
        }
        if (options.outWidth <= 0 || options.outHeight <= 0)
            return null;
        Info info = new Info();
        info.width = options.outWidth;
        info.height = options.outHeight;
        return info;
    }

    /**
     * Decodes the file at full size when w and h are -1, otherwise fitted within w x h.
     */
    public static Bitmap loadBitmap(String path, int w, int h) {
        try {
            Bitmap bitmap = BitmapFactory.decodeFile(path);
            return w < 0 || h < 0 ? bitmap : fit(bitmap, w, h, true);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Decodes the uri fitted within maxW x maxH, keeping its aspect ratio.
     */
    public static Bitmap loadBitmap(Context context, Uri uri, int maxW, int maxH, boolean filter) {
        try (InputStream in = context.getContentResolver().openInputStream(uri)) {
            return fit(BitmapFactory.decodeStream(in), maxW, maxH, filter);
        } catch (Exception e) {
            return null;
        }
    }

    private static Bitmap fit(Bitmap bitmap, int maxW, int maxH, boolean filter) {
        if (bitmap == null || (bitmap.getWidth() <= maxW && bitmap.getHeight() <= maxH))
            return bitmap;
        float scale = Math.min((float) maxW / bitmap.getWidth(), (float) maxH / bitmap.getHeight());
        Bitmap scaled = Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(bitmap.getWidth() * scale)),
                Math.max(1, Math.round(bitmap.getHeight() * scale)), filter);
        if (scaled != bitmap)
            bitmap.recycle();
        return scaled;
    }

    public static Bitmap convertToMutable(Bitmap bitmap) {
        return bitmap.copy(Bitmap.Config.ARGB_8888, true);
    }

    /**
     * Draws src into a w x h bitmap filled with bgColor: CENTER_CROP fills it and crops the
     * overflow, any other type fits the whole image inside.
     */
    public static Bitmap scaleImage(Bitmap src, int w, int h, ImageView.ScaleType type, int bgColor, boolean recycle) {
        float sx = (float) w / src.getWidth();
        float sy = (float) h / src.getHeight();
        float scale = type == ImageView.ScaleType.CENTER_CROP ? Math.max(sx, sy) : Math.min(sx, sy);
        Bitmap dst = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(dst);
        canvas.drawColor(bgColor);
        Matrix m = new Matrix();
        m.postScale(scale, scale);
        m.postTranslate((w - src.getWidth() * scale) / 2, (h - src.getHeight() * scale) / 2);
        canvas.drawBitmap(src, m, new Paint(Paint.FILTER_BITMAP_FLAG));
        if (recycle)
            src.recycle();
        return dst;
    }

    /** Mirrors top to bottom. */
    public static Bitmap flipH(Bitmap src, boolean recycle) {
        return transform(src, 1, -1, recycle);
    }

    /** Mirrors left to right. */
    public static Bitmap flipV(Bitmap src, boolean recycle) {
        return transform(src, -1, 1, recycle);
    }

    private static Bitmap transform(Bitmap src, float sx, float sy, boolean recycle) {
        Matrix m = new Matrix();
        m.preScale(sx, sy);
        Bitmap dst = Bitmap.createBitmap(src, 0, 0, src.getWidth(), src.getHeight(), m, true);
        if (recycle && dst != src)
            src.recycle();
        return dst;
    }
}
