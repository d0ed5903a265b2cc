/*
 * Renders a text watermark to an output canvas at a given scale, using a snapshot of the text
 * view's style. The rect and text size are multiplied by scaleFactor, the canvas is moved to the
 * rect's top-left and rotated around its center, and then background, filled text and optional
 * outline are drawn in that order. update swaps placeholders in the kept template text for a given
 * file name.
 */
package com.pellevan.watermarkme.Item;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;

import com.pellevan.watermarkme.Helper;
import com.pellevan.watermarkme.ViewFragment;

public class TextItem extends Item {
    private String mText;
    /**
     * Unchanged template, so each update call substitutes placeholders from it rather than from an
     * already substituted text.
     */
    private String mOrgText;
    private TouchItemTextView.Params mParams;
    private float mAngle;

    public TextItem(RectF rect, float angle, TouchItemTextView.Params params) {
        super(rect);

        mParams = params;
        mAngle = angle;
    }

    public void setText(String text) {
        mText = text;
        mOrgText = text;
    }

    @Override
    public void update(String filename) {
        mText = ViewFragment.getPlaceHolder(filename, mOrgText);
    }

    @Override
    public void draw(Context context, Canvas canvas, Paint paint, float scaleFactor) {
        float rectWidth = (mRect.right - mRect.left) * scaleFactor;
        float rectHeight = (mRect.bottom - mRect.top) * scaleFactor;

        paint.setAntiAlias(true);
        paint.setFilterBitmap(true);
        paint.setTextAlign(Paint.Align.LEFT);

        canvas.save();

        // Translate the item to the correct position and draw it
        canvas.translate(mRect.left * scaleFactor, mRect.top * scaleFactor);
        // Rotation pivots on the center of the scaled rect, in the coordinates set up by the
        // translate above.
        canvas.rotate(mAngle, rectWidth / 2, rectHeight / 2);

        // get font info
        if (mParams.mTypeFace != null)
            paint.setTypeface(mParams.mTypeFace);

        Rect bounds = new Rect();
        paint.setTextSize(mParams.mTextSize * scaleFactor);

        // need recalculate - bounds is not exactly
        bounds = Helper.computeMultilineTextBounds(mText, paint);

        // background
        if (mParams.mBackUse) {
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(mParams.mBackColor);
            // setAlpha must follow setColor, since setColor also replaces the paint's alpha.
            paint.setAlpha((int) (mParams.mBackOpacity * 255.f));
            canvas.drawRect(bounds, paint);
        }

        // text
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(mParams.mColor);
        paint.setAlpha((int) (mParams.mOpacity * 255.f));
        Helper.drawMultilineText(mText, 0, 0, bounds, paint, canvas);

        // border
        if (mParams.mBorderSize > 0) {
            paint.setStyle(Paint.Style.STROKE);
            // TouchItemTextView.get already scaled the border by the view's own factor; like the
            // text size, it is multiplied by scaleFactor for the output.
            paint.setStrokeWidth(mParams.mBorderSize * scaleFactor);
            paint.setColor(mParams.mBorderColor);
            paint.setAlpha((int) (mParams.mBorderOpacity * 255.f));
            // A second pass with the stroke style over the filled text draws the outline on top of
            // it.
            Helper.drawMultilineText(mText, 0, 0, bounds, paint, canvas);
        }

        canvas.restore();
    }
}
