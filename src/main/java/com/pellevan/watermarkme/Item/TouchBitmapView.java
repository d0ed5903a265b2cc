/*
 * On-screen, touch-editable view of an image or drawable watermark. Each setImage or setDrawable
 * variant builds the item rect and calls beginScaling so later scaling starts from that rect;
 * onDraw draws the source with a 5% inset, rotated by mAngle, plus a grey frame while editing. get
 * and getFinalMatrix turn the same inner area into a matrix that centers the source at the origin,
 * scales it to the inner width and rotates it, for the output.
 */
package com.pellevan.watermarkme.Item;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.util.AttributeSet;
import android.util.Log;

import com.pellevan.watermarkme.ImageTools;

public class TouchBitmapView extends TouchItemView {
    Bitmap mImage;
    private float  mOpacity = 1.f;
    private Drawable mDrawable;
    private Uri mUri;

    public TouchBitmapView(Context context) {
        super(context);
    }

    public TouchBitmapView(Context context, Uri uri) {
        super(context);
        mUri = uri;
    }

    public TouchBitmapView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TouchBitmapView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Keeps the rect's left, top and height and sets its width to height times half the bitmap's
     * aspect ratio; a 400x200 bitmap in a 100-high rect gives a width of 100. The bitmap must not
     * be null.
     */
    public void setImage(Bitmap bitmap) {
        mImage = bitmap;

        // fixup size
        float norm = 2;
        float aspectRatio = ((float)mImage.getWidth() / (float)mImage.getHeight()) / norm;

        mItemRect = new RectF(mItemRect.left, mItemRect.top,
                              mItemRect.left + mItemRect.height() * aspectRatio,
                              mItemRect.top + mItemRect.height());

        beginScaling(); // to fix scaling next time
        invalidate();
    }

    /**
     * Centers a rect of exactly width by height on (x, y); integer halving puts odd sizes half a
     * pixel right of or below the center.
     */
    public void setImage(Bitmap bitmap, int width, int height, int x, int y) {
        mImage = bitmap;
        mItemRect = new RectF(x - width / 2, y - height / 2,
                              x - width / 2 + width, y - height / 2 + height);

        beginScaling(); // to fix scaling next time
        invalidate();
    }

    /**
     * Sizes the rect to half the drawable's minimum size, centered on (x, y): a 200x100 drawable
     * at (500, 500) gives left 450, top 475, right 550, bottom 525.
     */
    public void setDrawable(Drawable drawable, int x, int y) {
        mDrawable = drawable;
        mItemRect = new RectF(x - drawable.getMinimumWidth() / 4, y - drawable.getMinimumHeight() / 4,
                                    x - drawable.getMinimumWidth() / 4 + drawable.getMinimumWidth() / 2,
                                    y - drawable.getMinimumHeight() / 4 + drawable.getMinimumHeight() / 2);

        beginScaling(); // to fix scaling next time
        invalidate();
    }

    public void setOpacity(float opacity) {
        mOpacity = opacity;
        invalidate();
    }

    public void flipV() {
        mImage = ImageTools.flipH(mImage, true);
        invalidate();
    }

    public void flipH() {
        mImage = ImageTools.flipV(mImage, true);
        invalidate();
    }

    protected void onDraw(Canvas canvas) {
        float rectWidth = mItemRect.right - mItemRect.left;
        float rectHeight = mItemRect.bottom - mItemRect.top;

        mPaint.setAntiAlias(true);
        mPaint.setStrokeJoin(Paint.Join.ROUND);
        mPaint.setStrokeWidth(5f);

        canvas.save();

        // Translate the item to the correct position and draw it
        canvas.translate(mItemRect.left, mItemRect.top);
        canvas.rotate(mAngle, rectWidth/2, rectHeight/2);

        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setColor(Color.parseColor("#CCCCCC"));
        mPaint.setStrokeWidth(1f);

        if (isEditing())
            canvas.drawRect(0f, 0f, rectWidth, rectHeight, mPaint);

        // This alpha also applies to the bitmap drawn below; the drawable draws with its own
        // state, not with mPaint.
        mPaint.setAlpha((int)(mOpacity * 255));
        Log.d("Xn", " " + mOpacity);

        if (mImage != null) {
            Rect src = new Rect(0, 0, mImage.getWidth(), mImage.getHeight());
            // Bitmap fills the middle 90% of the rect, leaving 5% padding on each side, as get and
            // getFinalMatrix place it in the output.
            Rect dst = new Rect((int) (rectWidth * 0.05), (int) (rectHeight * 0.05),
                                (int) (rectWidth * 0.95), (int) (rectHeight * 0.95));
            canvas.drawBitmap(mImage, src, dst, mPaint);
        }

        if (mDrawable != null) {
            // Drawable uses the same 5% inset.
            mDrawable.setBounds((int) (rectWidth * 0.05), (int) (rectHeight * 0.05),
                                (int) (rectWidth * 0.95), (int) (rectHeight * 0.95));
            mDrawable.draw(canvas);
        }

        canvas.restore();
    }

    /**
     * Output scale of the source is inner width over source width: a 220-wide rect has a 198-wide
     * inner area, so a 99-wide bitmap gives 2. With neither bitmap nor drawable set, the divisor
     * is 0.
     */
    public float getScale() {
        // 10 % border
        RectF inner = new RectF(mItemRect.left + mItemRect.width() * 0.05f,
                                mItemRect.top + mItemRect.height() * 0.05f,
                                mItemRect.right - mItemRect.width() * 0.05f,
                                mItemRect.bottom - mItemRect.height() * 0.05f);
        return inner.width() / getOriginalWidth();
    }

    public BitmapItem get() {
        RectF inner = new RectF(mItemRect.left + mItemRect.width() * 0.05f,
                                mItemRect.top + mItemRect.height() * 0.05f,
                                mItemRect.right - mItemRect.width() * 0.05f,
                                mItemRect.bottom - mItemRect.height() * 0.05f);

        // build matrix with R,T,S
        Matrix m = new Matrix();
        float scale = inner.width() / getOriginalWidth();
        // Centering first makes the scale and rotation act around the source's middle;
        // BitmapItem.draw later translates it to the rect center, which equals the inner center
        // because the inset is symmetric.
        m.postTranslate(-getOriginalWidth() / 2, -getOriginalHeight() / 2);
        // Scale comes from width alone, so the drawn height follows the source's aspect rather
        // than the rect's.
        m.postScale(scale, scale);
        m.postRotate(mAngle);

        BitmapItem item = new BitmapItem(mItemRect, mUri, mImage, mOpacity, m);
        item.setPosition(getPosition(), getPositionMargin());
        return item;
    }

    public Matrix getFinalMatrix(float xPos, float yPos, float scaleFactor) {
        // 10 % border
        RectF inner = new RectF(mItemRect.left + mItemRect.width() * 0.05f,
                                mItemRect.top + mItemRect.height() * 0.05f,
                                mItemRect.right - mItemRect.width() * 0.05f,
                                mItemRect.bottom - mItemRect.height() * 0.05f);

        // build matrix with R,T,S
        Matrix m = new Matrix();
        float scale = inner.width() / getOriginalWidth();
        m.postTranslate(-getOriginalWidth() / 2, -getOriginalHeight() / 2);
        m.postScale(scale, scale);
        m.postRotate(mAngle);
        // Places the center relative to (xPos, yPos), then applies the output scale: inner center
        // (300, 200), position (100, 50) and factor 2 put it at (400, 300).
        m.postTranslate(inner.centerX() -  xPos, inner.centerY() - yPos);
        m.postScale(scaleFactor, scaleFactor);
        return m;
    }


    /**
     * Bitmap size wins over the drawable's minimum size; with neither set the result is 0.
     */
    public float getOriginalWidth() {
        float w = 0;
        if (mImage != null)
            w = mImage.getWidth();
        else if (mDrawable != null)
            w = mDrawable.getMinimumWidth();
        return w;
    }

    public float getOriginalHeight() {
        float h = 0;
        if (mImage != null)
            h = mImage.getHeight();
        else if (mDrawable != null)
            h = mDrawable.getMinimumHeight();
        return h;
    }
}
