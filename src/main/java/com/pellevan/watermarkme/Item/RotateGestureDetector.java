package com.pellevan.watermarkme.Item;

import android.content.Context;
import android.view.MotionEvent;

/**
 * Follows the line between the first two pointers and reports how far it turned since the last
 * event, in degrees, positive for a counter-clockwise turn on screen.
 */
public class RotateGestureDetector {

    public static class SimpleOnRotateGestureListener {
        public boolean onRotate(RotateGestureDetector detector) {
            return false;
        }
    }

    private final SimpleOnRotateGestureListener mListener;
    private Float mAngle;
    private float mDelta;

    public RotateGestureDetector(Context context, SimpleOnRotateGestureListener listener) {
        mListener = listener;
    }

    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getActionMasked();
        if (event.getPointerCount() < 2 || action == MotionEvent.ACTION_POINTER_UP
                || action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            mAngle = null;
            return true;
        }
        float angle = (float) Math.toDegrees(Math.atan2(event.getY(1) - event.getY(0), event.getX(1) - event.getX(0)));
        if (action != MotionEvent.ACTION_MOVE || mAngle == null) {
            mAngle = angle;
            return true;
        }
        mDelta = mAngle - angle;
        // the shorter way round, so crossing +/-180 degrees is a small turn
        if (mDelta > 180)
            mDelta -= 360;
        else if (mDelta < -180)
            mDelta += 360;
        mAngle = angle;
        return mListener.onRotate(this);
    }

    public float getRotationDegreesDelta() {
        return mDelta;
    }
}
