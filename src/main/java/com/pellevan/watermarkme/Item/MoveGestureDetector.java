package com.pellevan.watermarkme.Item;

import android.content.Context;
import android.graphics.PointF;
import android.view.MotionEvent;

/**
 * Follows the focus point (the mean of the pointers down) and reports how far it moved since the
 * last event. A pointer going down or up restarts from the new focus, so the count of fingers
 * changing makes no jump.
 */
public class MoveGestureDetector {

    public static class SimpleOnMoveGestureListener {
        public boolean onMove(MoveGestureDetector detector) {
            return false;
        }
    }

    private final SimpleOnMoveGestureListener mListener;
    private PointF mFocus;
    private final PointF mFocusDelta = new PointF();

    public MoveGestureDetector(Context context, SimpleOnMoveGestureListener listener) {
        mListener = listener;
    }

    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_POINTER_DOWN:
            case MotionEvent.ACTION_POINTER_UP:
                mFocus = focus(event);
                return true;
            case MotionEvent.ACTION_MOVE:
                if (mFocus == null)
                    mFocus = focus(event);
                PointF focus = focus(event);
                mFocusDelta.set(focus.x - mFocus.x, focus.y - mFocus.y);
                mFocus = focus;
                return mListener.onMove(this);
            default:
                mFocus = null;
                return true;
        }
    }

    /** The mean of the pointers that stay down. */
    private static PointF focus(MotionEvent event) {
        int skip = event.getActionMasked() == MotionEvent.ACTION_POINTER_UP ? event.getActionIndex() : -1;
        float x = 0, y = 0;
        int count = 0;
        for (int i = 0; i < event.getPointerCount(); i++) {
            if (i == skip)
                continue;
            x += event.getX(i);
            y += event.getY(i);
            count++;
        }
        return new PointF(x / count, y / count);
    }

    public PointF getFocusDelta() {
        return mFocusDelta;
    }
}
