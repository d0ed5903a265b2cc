// Stand-in for the colour picker library com.flask.colorpicker, which no registry here serves:
// only the members ColorView calls.
package com.flask.colorpicker;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;

/**
 * A colour wheel of round cells: hue goes round, saturation grows outward over `density` rings.
 * A touch picks the cell under the finger.
 */
public class ColorPickerView extends View {
    /**
     * Only CIRCLE exists in this stub, whereas the library's enum also offers FLOWER.
     */
    public enum WHEEL_TYPE { CIRCLE }

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int mDensity = 10;
    private int mSelectedColor;
    private OnColorSelectedListener mListener;

    public ColorPickerView(Context context) {
        super(context);
    }

    public void setDensity(int density) {
        mDensity = density;
        invalidate();
    }

    public void setSelectedColor(int color) {
        mSelectedColor = color;
    }

    public int getSelectedColor() {
        return mSelectedColor;
    }

    public void setOnColorSelectedListener(OnColorSelectedListener listener) {
        mListener = listener;
    }

    private float ringWidth() {
        return Math.min(getWidth(), getHeight()) / 2f / mDensity;
    }

    private int cellsIn(int ring) {
        return Math.max(1, ring * 6);
    }

    /** The colour of cell `cell` of ring `ring` (ring 0 is the white centre). */
    private int color(int ring, int cell) {
        return Color.HSVToColor(new float[]{360f * cell / cellsIn(ring), (float) ring / (mDensity - 1), 1f});
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int size = MeasureSpec.getSize(widthMeasureSpec);
        setMeasuredDimension(size, size);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float r = ringWidth();
        for (int ring = 0; ring < mDensity; ring++) {
            for (int cell = 0; cell < cellsIn(ring); cell++) {
                double a = 2 * Math.PI * cell / cellsIn(ring);
                mPaint.setColor(color(ring, cell));
                canvas.drawCircle(getWidth() / 2f + (float) Math.cos(a) * r * ring,
                        getHeight() / 2f + (float) Math.sin(a) * r * ring, r * 0.45f, mPaint);
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float dx = event.getX() - getWidth() / 2f;
        float dy = event.getY() - getHeight() / 2f;
        int ring = Math.min(mDensity - 1, Math.round((float) Math.hypot(dx, dy) / ringWidth()));
        double a = Math.atan2(dy, dx);
        int cell = (int) Math.round((a < 0 ? a + 2 * Math.PI : a) / (2 * Math.PI) * cellsIn(ring)) % cellsIn(ring);
        mSelectedColor = color(ring, cell);
        if (mListener != null)
            mListener.onColorSelected(mSelectedColor);
        return true;
    }
}
