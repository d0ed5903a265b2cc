/*
 * On-screen, touch-editable text watermark whose style lives in a Params bundle. Setting text or
 * font resizes the rect around its current center to the measured text bounds; scaling changes the
 * text size and mScaleFactor, which also widens the border. Scaling either multiplies in deltas
 * through setScaleDelta or sets an absolute factor through setScaleFactor against the base
 * captured by beginScaling. get snapshots the style into a TextItem for output, and draw renders
 * the same text to another canvas at a given scale.
 */
package com.pellevan.watermarkme.Item;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.util.AttributeSet;

import com.pellevan.watermarkme.Helper;

public class TouchItemTextView extends TouchItemView {
    private String mText;
    /**
     * Text size captured by beginScaling; setScaleFactor multiplies from it instead of from the
     * current size.
     */
    private float  mTextOrgSize;
    private float  mScaleOrgFactor = 1.f;
    /**
     * Running product of all scale changes; new text starts at 54 times this, and border widths
     * are multiplied by it.
     */
    public float   mScaleFactor = 1.f;

    /**
     * Style values for one text item; the copy constructor lets get hand an independent snapshot
     * to TextItem, though the Typeface object is shared by reference.
     */
    class Params {
        public int   mColor = Color.WHITE;
        public float mOpacity = 1.f;
        public int   mBorderSize = 0;
        public int   mBorderColor = Color.WHITE;
        public float mBorderOpacity = 1.f;
        public boolean mBackUse = false;
        public int   mBackColor = 0xFFfff;
        public float mBackOpacity = 1.f;
        public Typeface mTypeFace;
        public float mTextSize;

        Params() {}

        Params(Params copy) {
            mColor = copy.mColor;
            mTypeFace = copy.mTypeFace;
            mOpacity = copy.mOpacity;
            mBorderSize = copy.mBorderSize;
            mBorderColor = copy.mBorderColor;
            mBorderOpacity = copy.mBorderOpacity;
            mBackUse = copy.mBackUse;
            mBackColor = copy.mBackColor;
            mBackOpacity = copy.mBackOpacity;
            mTextSize = copy.mTextSize;
        }
    };

    private Params mParams = new Params();

    public TouchItemTextView(Context context) {
        super(context);
    }

    public TouchItemTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TouchItemTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setColor(int color) {
        mParams.mColor = color;
        invalidate();
    }

    /**
     * A font change alters glyph sizes, so the rect is re-fitted; the color and opacity setters
     * only redraw.
     */
    public void setTypeface(Typeface font) {
        mParams.mTypeFace = font;
        recomputeBounds();
        invalidate();
    }

    public void setOpacity(float opacity) {
        mParams.mOpacity = opacity;
        invalidate();
    }

    public float getOpacity() {
        return mParams.mOpacity;
    }

    public void setBorderSize(int size) {
        mParams.mBorderSize = size;
        invalidate();
    }

    public void setBorderColor(int color) {
        mParams.mBorderColor = color;
        invalidate();
    }

    public void setBorderOpacity(float opacity) {
        mParams.mBorderOpacity = opacity;
        invalidate();
    }

    public float getBorderOpacity() {
        return mParams.mBorderOpacity;
    }

    public void setBackColor(boolean use, int color) {
        mParams.mBackUse = use;
        mParams.mBackColor = color;
        invalidate();
    }

    public void setBackOpacity(float opacity) {
        mParams.mBackOpacity = opacity;
        invalidate();
    }

    public float getBackOpacity() {
        return mParams.mBackOpacity;
    }

    /**
     * Starts from a 2x2 rect around (x, y) that recomputeBounds then grows to the text's bounds
     * around the same center; beginScaling runs first so the 54-based size becomes the scaling
     * base.
     */
    public void setText(String text, int x, int y) {
        mText = text;
        mItemRect = new RectF(x - 1, y - 1, x + 1, y + 1);
        mParams.mTextSize = 54f * mScaleFactor;

        beginScaling(); // to fix scaling next time
        recomputeBounds();
        invalidate();
    }

    /**
     * Keeps the current center and re-fits the rect to the new text without moving it.
     */
    public void setText(String text) {
        mText = text;

        recomputeBounds();
        invalidate();
    }

    public String getText() {
        return mText;
    }

    public TextItem get() {
        Params p = new Params(mParams);
        // mBorderSize is an int, so the compound assignment truncates: border 3 at scale 1.5
        // becomes 4.
        p.mBorderSize *= mScaleFactor;

        TextItem item = new TextItem(mItemRect, mAngle, p);
        item.setPosition(getPosition(), getPositionMargin());
        return item;
    }

    /**
     * Keeps the rect's center and replaces its size with the text's multiline bounds, halved with
     * integer division, so a 101-wide text gives a 100-wide rect. The parent TouchView, if there
     * is one, moves its resize button to the new rect. Returns early while no text is set.
     */
    public void recomputeBounds() {
        if (mText == null)
            return;

        if (mParams.mTypeFace != null)
            mPaint.setTypeface(mParams.mTypeFace);


        mPaint.setTextSize(mParams.mTextSize);
        // need recalculate - bounds is not excat

        Rect bounds = new Rect();
        bounds = Helper.computeMultilineTextBounds(mText, mPaint);

        mItemRect = new RectF(
            mItemRect.centerX() - bounds.width() / 2,
            mItemRect.centerY() - bounds.height() / 2,
            mItemRect.centerX() + bounds.width() / 2,
            mItemRect.centerY() + bounds.height() / 2);

        if (getParent() instanceof  TouchView)
            ((TouchView)getParent()).updateResizeButton();
    }

    /**
     * Renders to an output canvas with the rect, text size and border multiplied by scaleFactor,
     * in the order background, fill, outline.
     */
    public void draw(Canvas canvas, Paint paint, float scaleFactor, float dstWidth, float dstHeight) {
        float rectWidth = (mItemRect.right - mItemRect.left) * scaleFactor;
        float rectHeight = (mItemRect.bottom - mItemRect.top) * scaleFactor;

        paint.setAntiAlias(true);
        paint.setFilterBitmap(true);
        paint.setTextAlign(Paint.Align.LEFT);

        canvas.save();

        // Translate the item to the correct position and draw it
        canvas.translate(mItemRect.left * scaleFactor, mItemRect.top * scaleFactor);
        canvas.rotate(mAngle, rectWidth / 2, rectHeight / 2);

        // get font info
        if (mParams.mTypeFace != null)
            paint.setTypeface(mParams.mTypeFace);

        Rect bounds = new Rect();
        // Text size scales with the output factor so the glyphs keep their size relative to the
        // scaled rect.
        paint.setTextSize(mParams.mTextSize * scaleFactor);

        // need recalculate - bounds is not exactly
        bounds = Helper.computeMultilineTextBounds(mText, paint);

        // background
        if (mParams.mBackUse) {
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(mParams.mBackColor);
            paint.setAlpha((int) (mParams.mBackOpacity * 255.f));
            canvas.drawRect(bounds, paint);
        }

        // text
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(mParams.mColor);
        // setAlpha follows setColor because setColor also replaces the alpha.
        paint.setAlpha((int) (mParams.mOpacity * 255.f));
        Helper.drawMultilineText(mText, 0, 0, bounds, paint, canvas);

        // border
        if (mParams.mBorderSize > 0) {
            paint.setStyle(Paint.Style.STROKE);
            // Border width follows the view scale and, like the text size, the output scale.
            paint.setStrokeWidth(mParams.mBorderSize * mScaleFactor * scaleFactor);
            paint.setColor(mParams.mBorderColor);
            paint.setAlpha((int) (mParams.mBorderOpacity * 255.f));
            Helper.drawMultilineText(mText, 0, 0, bounds, paint, canvas);
        }

        canvas.restore();
    }

    @Override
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

        // The grey frame shows only while editing and is not part of the get or draw output.
        if (isEditing())
            canvas.drawRect(0f, 0f, rectWidth, rectHeight, mPaint);

        // get font info
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setAntiAlias(true);

        if (mParams.mTypeFace != null)
            mPaint.setTypeface(mParams.mTypeFace);

        Rect bounds = new Rect();
        mPaint.setTextSize(mParams.mTextSize);

        // need recalculate - bounds is not exactly
        bounds = Helper.computeMultilineTextBounds(mText, mPaint);

        // background
        if (mParams.mBackUse) {
            mPaint.setStyle(Paint.Style.FILL);
            mPaint.setColor(mParams.mBackColor);
            mPaint.setAlpha((int) (mParams.mBackOpacity * 255.f));
            canvas.drawRect(bounds, mPaint);
        }

        // text
        mPaint.setColor(mParams.mColor);
        mPaint.setAlpha((int) (mParams.mOpacity * 255.f));
        Helper.drawMultilineText(mText, 0, 0, bounds, mPaint, canvas);

        // border
        if (mParams.mBorderSize > 0) {
            mPaint.setStyle(Paint.Style.STROKE);
            // Border width follows the accumulated view scale, matching get and draw.
            mPaint.setStrokeWidth(mParams.mBorderSize * mScaleFactor);
            mPaint.setColor(mParams.mBorderColor);
            mPaint.setAlpha((int) (mParams.mBorderOpacity * 255.f));
            Helper.drawMultilineText(mText, 0, 0, bounds, mPaint, canvas);
        }

        canvas.restore();
    }

    /**
     * Incremental scaling multiplies the current values, so text size 54 with delta 1.1 becomes
     * 59.4 and mScaleFactor grows by the same ratio.
     */
    public void setScaleDelta(float scaleDelta) {
        mScaleFactor *= scaleDelta;
        mParams.mTextSize *= scaleDelta;
        super.setScaleDelta(scaleDelta);
    }

    /**
     * Absolute scaling against the base from beginScaling: base size 54, base factor 1.5 and
     * scaleFactor 2 give text size 108 and mScaleFactor 3.
     */
    public void setScaleFactor(float scaleFactor) {
        mScaleFactor = mScaleOrgFactor * scaleFactor;
        mParams.mTextSize = mTextOrgSize * scaleFactor;
        super.setScaleFactor(scaleFactor);
    }

    /**
     * Captures the text size and scale as the base for setScaleFactor; call before a new gesture.
     */
    public void beginScaling() {
        mTextOrgSize = mParams.mTextSize;
        mScaleOrgFactor = mScaleFactor;
        super.beginScaling();
    }

    public void endScaling() {
        super.endScaling();
    }
}
