/*
 * Holds movable bitmap and text items on a FrameLayout, lets the user select, drag, pinch-scale,
 * rotate and place them, and later paints them onto an output canvas. Each onTouch call resets the
 * shared scratch fields mScaleFactor, mRotationDegrees and mCenter. The gesture listeners then
 * write into those fields, and moveCurrentItem applies them to mCurrentItem and moves the resize
 * button to the item's bottom corner. A drag that starts on the resize button bypasses the
 * detectors and sets an absolute scale and rotation from the finger's distance and angle to a
 * pivot near the item's center. mItems sets both hit-test and drawing order, and drawItems maps
 * view coordinates into a canvas of a different size.
 */
package com.pellevan.watermarkme.Item;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.util.AttributeSet;
import android.util.Log;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.pellevan.watermarkme.ImageTools;
import com.pellevan.watermarkme.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Only one item, mCurrentItem, is edited at a time, and only it shows the resize button.
 */
public class TouchView extends FrameLayout implements View.OnTouchListener {

    /**
     * Reset to 1 at the start of each onTouch, so an event with no gesture means no scale change.
     * It is passed to setScaleDelta in incremental mode and to setScaleFactor otherwise.
     */
    private float mScaleFactor = 1.f;
    private float mRotationDegrees = 0.f;
    private float mStartX;
    /**
     * Reloaded from the current item's center on every touch. MoveListener adds focus deltas to it
     * in place.
     */
    private PointF mCenter = new PointF(0, 0);

    /**
     * Ordered bottom to top: a newly selected item is moved to the end, hit-testing walks from the
     * end, and drawItems paints from the start.
     */
    private ArrayList<TouchItemView> mItems;
    private TouchItemView mCurrentItem;

    private ScaleGestureDetector mScaleDetector;
    private RotateGestureDetector mRotateDetector;
    private MoveGestureDetector mMoveDetector;
    private GestureDetector mGestureDetector;

    /**
     * Set only by the scale and rotate listeners during a single event. MoveListener does not set
     * it, so a one-finger drag still reaches the tap-selection step at ACTION_UP.
     */
    private boolean mHasEvent;
    /**
     * Latches once an ACTION_MOVE carried a scale or rotation, which suppresses tap selection
     * until the ACTION_UP that clears it.
     */
    private boolean mTouchEvent = false;

    /**
     * Positions 0 to 8 form a 3x3 grid in row order. POSITION_FREE marks a user-placed item, and
     * updatePosition computes nothing for it.
     */
    public static final int POSITION_TOP_LEFT = 0;
    public static final int POSITION_TOP_CENTER = 1;
    public static final int POSITION_TOP_RIGHT = 2;
    public static final int POSITION_CENTER_LEFT = 3;
    public static final int POSITION_CENTER_CENTER = 4;
    public static final int POSITION_CENTER_RIGHT = 5;
    public static final int POSITION_BOTTOM_LEFT = 6;
    public static final int POSITION_BOTTOM_CENTER = 7;
    public static final int POSITION_BOTTOM_RIGHT = 8;
    public static final int POSITION_FREE = -1;

    private OnItemChangedListener mOnItemChangedListener;

    public interface OnItemChangedListener {
        void OnItemSelect(TouchItemView item);
        void OnItemUnselect();
        void OnItemChanged();
        void OnItemAdded(TouchItemView item);
        void OnItemRemoved(TouchItemView item);
        void OnItemScaled(TouchItemView item, float scale);
        void OnItemDoubleTap(TouchItemView item);
    }

    public TouchView(Context context) {
        this(context, null);
    }

    public TouchView(Context context, AttributeSet attrs) {
        super(context, attrs);

        init();
    }

    private ImageView mResizeButton;
    private int mResizeButtonHeight;
    /**
     * The resize button is the first child and starts hidden. Its square size comes from a
     * dimension resource and is kept for placing it before it has been laid out.
     */
    private void init() {
        setOnTouchListener(this);
        mScaleDetector = new ScaleGestureDetector(getContext(), new ScaleListener());
        mRotateDetector = new RotateGestureDetector(getContext(), new RotateListener());
        mMoveDetector = new MoveGestureDetector(getContext(), new MoveListener());
        mGestureDetector = new GestureDetector(getContext(), new GestureListener());
        mItems = new ArrayList<TouchItemView>();

        mResizeButtonHeight = (int) getResources().getDimension(R.dimen.resize_button);
        mResizeButton = new ImageView(getContext());
        mResizeButton.setImageResource(R.drawable.resize);
        mResizeButton.setVisibility(View.GONE);
        LayoutParams lp = new LayoutParams(mResizeButtonHeight, mResizeButtonHeight, Gravity.NO_GRAVITY);
        addView(mResizeButton, lp);
    }

    public void setOnItemChangedListener(OnItemChangedListener l) {
        mOnItemChangedListener = l;
    }

    /**
     * Items added before layout get center (0, 0), because getWidth and getHeight are still 0.
     */
    public TouchBitmapView addBitmapItem(int resid) {
        TouchBitmapView tv = new TouchBitmapView(getContext());
        Drawable drawable = getResources().getDrawable(resid);
        // newDrawable gives the item its own Drawable instance instead of the one shared through
        // the resource's constant state.
        tv.setDrawable(drawable.getConstantState().newDrawable(), getWidth() / 2, getHeight() / 2);
        // drawItems decodes this resource id again when painting the output.
        tv.mId = resid;
        mItems.add(tv);
        if (mCurrentItem != null)
            mCurrentItem.setEditing(false);
        mCurrentItem = tv;

        LayoutParams lp = new LayoutParams(drawable.getMinimumWidth(), drawable.getMinimumHeight(), Gravity.NO_GRAVITY);
        // Lets items draw outside their own layout bounds, for example when they are rotated or
        // scaled.
        setClipChildren(false);
        addView(tv, lp);
        tv.setEditing(true);

        if (mOnItemChangedListener != null)
            mOnItemChangedListener.OnItemAdded(tv);

        updateResizeButton();
        return tv;
    }

    public TouchBitmapView addBitmapItem(Bitmap bitmap) {
        TouchBitmapView tv = new TouchBitmapView(getContext());
        Drawable drawable = new BitmapDrawable(bitmap);
        // Display width is fixed at 200 px and the height keeps the aspect ratio: a 400x300 bitmap
        // gives 200x150.
        tv.setImage(bitmap, 200, (200 * bitmap.getHeight()) / bitmap.getWidth(), getWidth() / 2, getHeight() / 2);
        tv.mId = -1;
        mItems.add(tv);
        if (mCurrentItem != null)
            mCurrentItem.setEditing(false);
        mCurrentItem = tv;

        LayoutParams lp = new LayoutParams(drawable.getMinimumWidth(), drawable.getMinimumHeight(), Gravity.NO_GRAVITY);
        setClipChildren(false);
        addView(tv, lp);
        tv.setEditing(true);

        if (mOnItemChangedListener != null)
            mOnItemChangedListener.OnItemAdded(tv);

        updateResizeButton();
        return tv;
    }

    public TouchBitmapView addBitmapItem(Uri uri) {
        int width = getResources().getDisplayMetrics().widthPixels;
        // Decoding is bounded by the screen width in both dimensions. A failed load returns null,
        // and in that case nothing is added and no listener is called.
        Bitmap bitmap = ImageTools.loadBitmap(getContext(), uri, width, width, true);
        if (bitmap == null) {
            return null;
        }
        TouchBitmapView tv = new TouchBitmapView(getContext(), uri);
        Drawable drawable = new BitmapDrawable(bitmap);
        // Display width is half the screen width. With a screen width of 1080 and an 800x600
        // bitmap, the height is (600*1080/2)/800 = 405.
        tv.setImage(bitmap, width / 2, (bitmap.getHeight() * width / 2) / bitmap.getWidth(), getWidth() / 2, getHeight() / 2);
        tv.mId = -1;
        mItems.add(tv);
        if (mCurrentItem != null)
            mCurrentItem.setEditing(false);
        mCurrentItem = tv;

        LayoutParams lp = new LayoutParams(drawable.getMinimumWidth(), drawable.getMinimumHeight(), Gravity.NO_GRAVITY);
        setClipChildren(false);
        addView(tv, lp);
        tv.setEditing(true);

        if (mOnItemChangedListener != null)
            mOnItemChangedListener.OnItemAdded(tv);

        // Reports the starting scale so the listener can show it before any gesture happens.
        if (mOnItemChangedListener != null)
            mOnItemChangedListener.OnItemScaled(tv, tv.getScale());

        updateResizeButton();
        return tv;
    }

    /**
     * Unlike the bitmap adds, this one reports OnItemSelect before the view is attached and
     * OnItemAdded after it.
     */
    public TouchItemTextView addTextItem(String text) {
        TouchItemTextView tv = new TouchItemTextView(getContext());
        tv.setText(text, getWidth() / 2, getHeight() / 2);
        mItems.add(tv);
        if (mCurrentItem != null)
            mCurrentItem.setEditing(false);
        mCurrentItem = tv;
        if (mOnItemChangedListener != null)
            mOnItemChangedListener.OnItemSelect(tv);

        LayoutParams lp = new LayoutParams(128, 32, Gravity.NO_GRAVITY);
        setClipChildren(false);
        addView(tv, lp);
        tv.setEditing(true);

        if (mOnItemChangedListener != null)
            mOnItemChangedListener.OnItemAdded(tv);

        updateResizeButton();
        return tv;
    }

    public TouchItemView getCurrentItem() {
        return mCurrentItem;
    }

    /**
     * Selects no other item afterwards. Does nothing when no item is selected.
     */
    public void removeCurrentItem() {
        if (mCurrentItem != null) {
            mItems.remove(mCurrentItem);
            removeView(mCurrentItem);
            mCurrentItem = null;
            if (mOnItemChangedListener != null)
                mOnItemChangedListener.OnItemUnselect();

            mResizeButton.setVisibility(View.GONE);
        }
    }

    public void resetCurrentItem() {
        if (mCurrentItem != null) {
            mRotationDegrees = 0.f;
            // The angle field is zeroed directly, so the incremental move below has no rotation of
            // its own to add.
            mCurrentItem.mAngle = 0.f;
            // With zero rotation and unit scale in incremental mode, this only re-applies the
            // item's own center and moves the resize button.
            mCenter = mCurrentItem.getCenterF();
            moveCurrentItem(new PointF(), true);
            // Marks the item as user-placed, so it is no longer anchored to a grid position.
            mCurrentItem.setPosition(POSITION_FREE, 0);
        }
    }

    /**
     * The position is stored on the item even for POSITION_FREE, which returns before any
     * coordinates are computed. x and y are the top-left corner of the item's rect, and the item
     * is placed by its center.
     */
    public void updatePosition(final TouchItemView item, final int position, final int size) {
        if (item == null)
            return;

        item.setPosition(position, size);
        if (position == POSITION_FREE)
            return;
        int w = (int)item.getRectWidth();
        int h = (int)item.getRectHeight();

        int width = getWidth();
        int height = getHeight();

        int x = 0, y = 0;
        // The margin is a percentage of the view height, with size in tenths of a percent. For
        // example, height = 1000 and size = 50 gives 1000*50/10/100 = 50 px. Horizontal margins
        // also use the height.
        int margin = (height * size / 10) / 100;

        // Unknown positions fall to the default and land top-left. For example, with width 1000, w
        // 200 and margin 50, TOP_RIGHT gives x = 1000-200-50 = 750. Center cases ignore the margin
        // on their centered axis.
        switch (position) {
            case POSITION_TOP_LEFT:
            default:
                x = 0 + margin;
                y = 0 + margin;
                break;
            case POSITION_TOP_CENTER:
                x = width / 2 - w / 2;
                y = 0 + margin;
                break;
            case POSITION_TOP_RIGHT:
                x = width - w - margin;
                y = 0 + margin;
                break;
            case POSITION_CENTER_LEFT:
                x = 0 + margin;
                y = height / 2 - h / 2;
                break;
            case POSITION_CENTER_CENTER:
                x = width / 2 - w / 2;
                y = height / 2 - h / 2;
                break;
            case POSITION_CENTER_RIGHT:
                x = width - w - margin;
                y = height / 2 - h / 2;
                break;
            case POSITION_BOTTOM_LEFT:
                x = 0 + margin;
                y = height - h - margin;
                break;
            case POSITION_BOTTOM_CENTER:
                x = width / 2 - w / 2;
                y = height - h - margin;
                break;
            case POSITION_BOTTOM_RIGHT:
                x = width - w - margin;
                y = height - h - margin;
                break;
        }

        // The current item goes through moveCurrentItem so its resize button follows and listeners
        // are told. beginScaling and endScaling bracket the absolute setScaleFactor and
        // setRotation calls made there.
        if (mCurrentItem == item) {
            mCenter.x = x + w / 2;
            mCenter.y = y + h / 2;
            float d = mCurrentItem.getRotation();
            mCurrentItem.beginScaling();
            mRotationDegrees = d;
            moveCurrentItem(new PointF(), false); // apply the new center, keeping the rotation
            mCurrentItem.endScaling();
        } else {
            // A non-current item only has its center moved, and no listener is notified.
            item.setCenter(new PointF(x + w / 2, y + h / 2));
        }
    }

    public void setCurrentItemPosition(final int position, final int size) {
        updatePosition(mCurrentItem, position, size);
    }

    /**
     * Prefers the selected item. Otherwise returns the text item that comes first in mItems order,
     * or null if there is none.
     */
    public TouchItemTextView getFirstTextItem() {
        if (mCurrentItem != null && mCurrentItem instanceof TouchItemTextView)
            return (TouchItemTextView) mCurrentItem;

        for(int i = 0; i < mItems.size(); i++)
            if (mItems.get(i) instanceof TouchItemTextView)
                return (TouchItemTextView) mItems.get(i);
        return null;
    }

    public int itemsCount() {
        return mItems.size();
    }

    /**
     * Returns the backing list itself, so changes made by callers affect hit-testing and drawing
     * order.
     */
    public List<TouchItemView> getItems() {
        return mItems;
    }

    /**
     * Fits the canvas aspect ratio inside the view. The offsets are the view-pixel bands on the
     * longer side, and scale converts view pixels to canvas pixels.
     */
    public void drawItems(Resources res, Canvas canvas, Paint paint) {
        paint.setAntiAlias(true);
        paint.setFilterBitmap(true);

        int dx = canvas.getWidth();
        int dy = canvas.getHeight();

        float offsetX = 0;
        float offsetY = 0;

        // All operands are ints, so the offset is truncated. With a 1000x1500 view and a 2000x2000
        // canvas, offsetY = (1500-1000)/2 = 250, offsetX = (1000-1500)/2 is clamped to 0, and
        // scale = 2000/1000 = 2.
        offsetY = (getHeight() - getWidth() * dy / dx) / 2;
        if (offsetY < 0)
            offsetY = 0;

        offsetX = (getWidth() - getHeight() * dx / dy) / 2;
        if (offsetX < 0)
            offsetX = 0;

        float scale;
        // A vertical band means the canvas fills the view's width, so the scale comes from the
        // widths; otherwise it comes from the heights.
        if (offsetY > 0) {
            scale = (float) dx / getWidth();
        } else {
            scale = (float) dy / getHeight();
        }

        for (int i = 0; i < mItems.size(); i++) {
            if (mItems.get(i) instanceof TouchItemTextView) {
                TouchItemTextView it = (TouchItemTextView) mItems.get(i);
                it.draw(canvas, paint, scale, offsetX, offsetY);
            } else {
                // Every add method creates either a TouchItemTextView or a TouchBitmapView, so any
                // non-text item is treated as a bitmap item.
                TouchBitmapView tv = (TouchBitmapView) mItems.get(i);
                Matrix m = tv.getFinalMatrix(offsetX, offsetY, scale);
                // Bitmap items are re-decoded from their resource id at output resolution. Items
                // with mId -1 (from a Bitmap or Uri) draw the bitmap they show.
                Bitmap bitmap = tv.mId == -1 ? tv.mImage : BitmapFactory.decodeResource(res, tv.mId);
                if (bitmap != null)
                    canvas.drawBitmap(bitmap, m, paint);
            }
        }
    }

    /**
     * The detector's factor is the ratio since the previous event, which is why it is applied as a
     * delta. Each step is clamped to 0.1 to 10.
     */
    private class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {
        @Override
        public boolean onScale(ScaleGestureDetector detector) {
            mScaleFactor = detector.getScaleFactor();
            mScaleFactor = Math.max(0.1f, Math.min(mScaleFactor, 10.0f));
            mHasEvent = true;
            return true;
        }
    }

    /**
     * Stores the detector's delta for incremental application. This detector is only fed events
     * while two or more pointers are down.
     */
    private class RotateListener extends RotateGestureDetector.SimpleOnRotateGestureListener {
        @Override
        public boolean onRotate(RotateGestureDetector detector) {
            mRotationDegrees = detector.getRotationDegreesDelta();
            mHasEvent = true;

            Log.d("XnInstant", "d " + detector.getRotationDegreesDelta());
            return true;
        }
    }

    /**
     * Moves the selected item wherever the drag happens, even outside it. With no item selected
     * the change is never applied.
     */
    private class MoveListener extends MoveGestureDetector.SimpleOnMoveGestureListener {
        @Override
        public boolean onMove(MoveGestureDetector detector) {
            PointF d = detector.getFocusDelta();
            mCenter.x += d.x;
            mCenter.y += d.y;
            return true;
        }
    }

    /**
     * Reports a double tap only when it lands inside the already selected item.
     */
    private class GestureListener extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onDoubleTap(MotionEvent e) {
            Log.d("Double Tap", "Tapped at: (" + e.getX() + "," + e.getY() + ")");
            if (mCurrentItem != null) {
                Point p = new Point((int)e.getX(), (int)e.getY());
                if (mCurrentItem.pointIsInside(p)) {
                    if (mOnItemChangedListener != null)
                        mOnItemChangedListener.OnItemDoubleTap(mCurrentItem);
                }
            }
            return true;
        }

        @Override
        public boolean onDown(MotionEvent e) {
            return true;
        }
    }

    /**
     * State for one resize drag. The pivot (startX, startY) is the item center shifted by the
     * finger's offset inside the button, so startR is the distance from the center to the button's
     * top-left. For example, with center (300,300), button at (380,360) and a finger at (390,370),
     * the pivot is (310,310) and startR is 100; moving to (470,430) gives r = 200 and s = 2 at the
     * same angle.
     */
    float startX, startY, startR, startA, startRotation, startScaling;

    private boolean mInResize = false;

    @Override
    public boolean onTouch(View v, MotionEvent ev) {
        // Neutral values make the moveCurrentItem call at the end change nothing unless a listener
        // or the resize branch sets them.
        mScaleFactor = 1.f;
        mRotationDegrees = 0.f;
        if (mCurrentItem != null)
            mCenter = mCurrentItem.getCenterF();

        // Copied so that in-place changes to mCenter by MoveListener do not alter the snapshot
        // used to detect a change.
        PointF lastCenter = new PointF(mCenter.x, mCenter.y);

        Point p = new Point((int)ev.getX(), (int)ev.getY());

        Rect rect = new Rect((int)mResizeButton.getX(), (int)mResizeButton.getY(),
                (int)mResizeButton.getX() + mResizeButton.getWidth(),
                (int)mResizeButton.getY() + mResizeButton.getHeight());
        // Once a resize drag has started, mInResize keeps routing events here even after the
        // finger leaves the button, until ACTION_UP or ACTION_CANCEL. The gesture detectors see
        // none of these events.
        if (mCurrentItem != null && (rect.contains(p.x, p.y) || mInResize)) {
            if (ev.getAction() == MotionEvent.ACTION_DOWN) {
                mStartX = ev.getX();

                startX = ev.getX() - mResizeButton.getX() + mCurrentItem.getCenterF().x;
                startY = ev.getY() - mResizeButton.getY() + mCurrentItem.getCenterF().y;
                startR = (float)Math.hypot(ev.getX() - startX, ev.getY() - startY);
                startA = (float)Math.toDegrees(Math.atan2(ev.getY() - startY, ev.getX() - startX));
                mInResize = true;
                startRotation = mCurrentItem.getRotation();
                startScaling = mCurrentItem.getScale();
                Log.d("Xn", "  up " + startRotation + " " + startScaling);
                mCurrentItem.beginScaling();
            } else if (mInResize && ev.getAction() == MotionEvent.ACTION_MOVE) {
                float r = (float)Math.hypot(ev.getX() - startX, ev.getY() - startY);
                float a = (float)Math.toDegrees(Math.atan2(ev.getY() - startY, ev.getX() - startX));

                // Both values are absolute for the drag: s is relative to the distance at
                // ACTION_DOWN, and the rotation adds the angle swept to the rotation at
                // ACTION_DOWN. For that reason they are applied in non-incremental mode.
                float s = r / startR;
                float rotation = a - startA + startRotation;

                Log.d("Xn", "  move " + r + " " + startR);

                // The ratio never drops below half.
                if (s < 0.5f)
                    s = 0.5f;

                mRotationDegrees = rotation;
                mScaleFactor = s;
                moveCurrentItem(lastCenter, false);
                mCurrentItem.setPosition(POSITION_FREE, 0);
            } else if (ev.getAction() == MotionEvent.ACTION_UP || ev.getAction() == MotionEvent.ACTION_CANCEL) {
                mInResize = false;
            }

            return true;
        }

        mHasEvent = false;
        mScaleDetector.onTouchEvent(ev);
        // Both listeners set mHasEvent, so the flag is cleared before the detectors run.
        if (ev.getPointerCount() > 1)
            mRotateDetector.onTouchEvent(ev);
        mMoveDetector.onTouchEvent(ev);
        mGestureDetector.onTouchEvent(ev);

        if (ev.getAction() == MotionEvent.ACTION_MOVE) {
            if (mHasEvent)
                mTouchEvent = true;
        }

        // getAction equals ACTION_UP only when the last pointer lifts, so this step runs once,
        // after the gesture has ended.
        if (!mTouchEvent) {
            if (ev.getAction() == MotionEvent.ACTION_UP) {
                int i;

                // Walking from the end finds the topmost item under the finger. A tap on the
                // already selected item changes nothing.
                for (i = mItems.size() - 1; i >= 0; i--) {
                    TouchItemView tv = mItems.get(i);
                    Log.d("Xn", "search " + i + " : " + p.x + " " + p.y + " -- " + tv.getCenter().x + " " + tv.getCenter().y);
                    if (tv.pointIsInside(p)) {
                        if (mCurrentItem != tv) {
                            if (mCurrentItem != null)
                                mCurrentItem.setEditing(false);
                            mCurrentItem = tv;
                            mCurrentItem.setEditing(true);
                            // Raises the item in the view's z-order and moves it to the end of
                            // mItems so both orders stay the same. The scratch values and
                            // lastCenter are reset so the trailing move does not apply this
                            // event's gesture to the newly selected item.
                            mCurrentItem.bringToFront();
                            mItems.remove(i);
                            mItems.add(tv);
                            mScaleFactor = 1.f;
                            mRotationDegrees = 0.f;
                            mCenter = mCurrentItem.getCenterF();
                            lastCenter = new PointF(mCenter.x, mCenter.y);

                            if (mOnItemChangedListener != null)
                                mOnItemChangedListener.OnItemSelect(mCurrentItem);

                            updateResizeButton();
                        }
                        break;
                    }
                }
                // i is -1 only when the loop found no item, so a tap on empty space deselects.
                if (i == -1) {
                    if (mCurrentItem != null)
                        mCurrentItem.setEditing(false);
                    mCurrentItem = null;
                    if (mOnItemChangedListener != null)
                        mOnItemChangedListener.OnItemUnselect();

                    mResizeButton.setVisibility(View.GONE);
                }
            }
        }

        // Cleared only after the selection step, so a gesture's own ACTION_UP cannot also select
        // an item.
        if (ev.getAction() == MotionEvent.ACTION_UP)
            mTouchEvent = false;

        // Runs for every event, including ACTION_DOWN and ACTION_UP. With neutral values it only
        // sets the center again and moves the button.
        moveCurrentItem(lastCenter, true);

        // Any move event detaches the item from its grid position, even if nothing changed.
        if (ev.getAction() == MotionEvent.ACTION_MOVE) {
            if (mCurrentItem != null)
                mCurrentItem.setPosition(POSITION_FREE, 0);
        }

        return true;
    }

    /**
     * Incremental mode applies scale and rotation as deltas. Absolute mode sets them outright and
     * then reports the resulting scale, for bitmap items only. OnItemChanged fires when any value
     * differs from neutral or the center moved, with a 0.0001 tolerance.
     */
    private void moveCurrentItem(PointF lastCenter, boolean incremental) {
        if (mCurrentItem != null) {
            if (incremental) {
                mCurrentItem.setScaleDelta(mScaleFactor);
                mCurrentItem.setRotationDelta(mRotationDegrees);
            } else {
                mCurrentItem.setScaleFactor(mScaleFactor);
                mCurrentItem.setRotation(mRotationDegrees);

                if (mCurrentItem != null) {
                    if (mOnItemChangedListener != null && mCurrentItem instanceof TouchBitmapView) {
                        mOnItemChangedListener.OnItemScaled(mCurrentItem, mCurrentItem.getScale());
                    }
                }
            }

            Log.d("Xn", "Center : " + mCenter.x + " " + mCenter.y);
            mCurrentItem.setCenter(mCenter);
            // Centers the button on the item's bottom corner using its measured size.
            mResizeButton.setX(mCurrentItem.getBottomCorner().x - mResizeButton.getWidth() / 2);
            mResizeButton.setY(mCurrentItem.getBottomCorner().y - mResizeButton.getHeight() / 2);

            if (mOnItemChangedListener != null) {
                if (!equals(1.f, mScaleFactor) || !equals(0.f, mRotationDegrees) ||
                    !equals(mCenter.x, lastCenter.x) || !equals(mCenter.y, lastCenter.y)) {
                    mOnItemChangedListener.OnItemChanged();
                }
            }
        }
    }

    /**
     * Uses the configured size instead of getWidth, which is still 0 before the button's first
     * layout. Brought to the front because selecting an item raises it too.
     */
    protected void updateResizeButton() {
        if (mCurrentItem == null)
            return;
        mResizeButton.setX(mCurrentItem.getBottomCorner().x - mResizeButtonHeight / 2);
        mResizeButton.setY(mCurrentItem.getBottomCorner().y - mResizeButtonHeight / 2);
        mResizeButton.setVisibility(View.VISIBLE);
        mResizeButton.bringToFront();
    }

    /**
     * Treats values within 0.0001 as equal; for example, 1.00005 counts as 1.
     */
    private boolean equals(float v1, float v2) {
        return v1 >= v2 - 0.0001f && v1 <= v2 + 0.0001f;
    }
}
