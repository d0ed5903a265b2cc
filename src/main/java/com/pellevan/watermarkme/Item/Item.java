/*
 * Base for placed watermark items: keeps its own copy of the item's rect and, unless the item is
 * free-placed, snaps that rect to one of nine anchor spots of a canvas with a margin. Subclasses
 * supply draw and may override update.
 */
package com.pellevan.watermarkme.Item;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

public abstract class Item {
    protected RectF mRect;
    private int     mPosition;
    private int     mMargin;

    Item(RectF rect) {
        mRect = new RectF(rect);
    }

    public void setPosition(int position, int margin) {
        mPosition = position;
        mMargin = margin;
    }

    /**
     * Moves the rect without resizing it; positions 1 to 8 run row by row over a 3x3 grid, and any
     * other value except POSITION_FREE falls to the default top-left spot.
     */
    public void updatePosition(int canvasWidth, int canvasHeight) {
        if (mPosition == TouchView.POSITION_FREE)
            return;

        int dx = 0;
        int dy = 0;
        int w = (int)mRect.width();
        int h = (int)mRect.height();
        // The margin is in thousandths of canvas height: margin 20 on an 800-pixel-high canvas
        // gives 20*800/10/100 = 16 pixels.
        int m = mMargin * canvasHeight / 10 / 100;
        switch (mPosition) {
            default:
                dx = m;
                dy = m;
                break;
            case 1:
                dx = canvasWidth / 2 - w / 2;
                dy = m;
                break;
            case 2:
                dx = canvasWidth - w - m;
                dy = m;
                break;
            case 3:
                dx = m;
                dy = canvasHeight / 2 - h / 2;
                break;
            case 4:
                // Centered case example: a 1000x800 canvas with a 200x100 rect gives dx 400 and dy
                // 350.
                dx = canvasWidth / 2 - w / 2;
                dy = canvasHeight / 2 - h / 2;
                break;
            case 5:
                dx = canvasWidth - w - m;
                dy = canvasHeight / 2 - h / 2;
                break;
            case 6:
                dx = m;
                dy = canvasHeight - h - m;
                break;
            case 7:
                dx = canvasWidth / 2 - w / 2;
                dy = canvasHeight - h - m;
                break;
            case 8:
                dx = canvasWidth - w - m;
                dy = canvasHeight - h - m;
                break;
        }
        mRect.left = dx;
        mRect.right = mRect.left + w;
        mRect.top = dy;
        mRect.bottom = mRect.top + h;
    }

    public void update(String filename) {
    }

    public abstract void draw(Context context, Canvas canvas, Paint paint, float scaleFactor);
}
