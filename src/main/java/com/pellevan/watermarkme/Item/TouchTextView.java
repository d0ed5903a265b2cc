/*
 * Draws one text string that the user moves, scales and rotates with touch gestures. onTouch
 * passes each event to a scale, a rotate and a move detector, whose listeners change mScaleFactor,
 * mRotationDegrees and mFocusX/mFocusY. onDraw builds a scale, then rotate, then translate matrix
 * from those values, and getTextMatrix gives the same transform divided by the measured size. Once
 * setSize has given a bitmap size, onMeasure sizes the view to that bitmap's aspect ratio. When a
 * gesture changes any of the four values, the text-changed listener is told.
 */
package com.pellevan.watermarkme.Item;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.Build;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

import com.pellevan.watermarkme.Helper;

public class TouchTextView extends View implements View.OnTouchListener
{
    private int mColor = Color.WHITE;
    private float mOpacity = 1.0f;
    private Paint mPaint = new Paint();
    private Typeface mTypeFace;
    private ScaleGestureDetector mScaleDetector;
    private RotateGestureDetector mRotateDetector;
    private MoveGestureDetector mMoveDetector;
    /**
     * Zero means no bitmap size has been given, and onMeasure then measures as a plain View.
     */
    private int mBitmapWidth = 0;
    private int mBitmapHeight;
    private String mText = "";             
    private Matrix mMatrix = new Matrix();
    private float mScaleFactor = 1.0f;
    private float mRotationDegrees = 0.f;
    private float mFocusX = 0.f;
    private float mFocusY = 0.f;
    private OnTextChangedListener mOnTextChangedListener;
    private int mAlpha = 255;
    
    public interface OnTextChangedListener
    {
        public void OnTextChanged();
    }
    
    public TouchTextView(Context context)
    {
        this(context, null);
    }
    
    public TouchTextView(Context context, AttributeSet attrs) 
    {
        super(context, attrs);     
        init();
    }
    
    private void init()
    {
        setOnTouchListener(this);
        mScaleDetector = new ScaleGestureDetector(getContext(), new ScaleListener());
        mRotateDetector = new RotateGestureDetector(getContext(), new RotateListener());
        mMoveDetector = new MoveGestureDetector(getContext(), new MoveListener());
    }
    
    public void setSize(int w, int h)
    {
        mBitmapWidth = w;
        mBitmapHeight = h;
    }
    
    public void setColor(int color)
    {
        mColor = color;
        invalidate();
    }
    
    public void setTypeface(Typeface font)
    {
        mTypeFace = font;
        invalidate();
    }
    
    public void setText(String text)
    {
        getHeight();

        // Only while there is no text yet is the focus put at the view centre, so later text
        // changes keep the position the user chose. The halves use integer division.
        if(mText == null || mText.equals(""))
        {
            mFocusX = (getWidth()/2);
            mFocusY = getHeight()/2;
            Log.d("PelleVan", "start : " + mFocusX + " " + mFocusY + " " + (getHeight()/2));
        }
        mText = text;
        invalidate();       
    }
    
    public String getText()
    {
        return mText;
    }
    
    public Matrix getTextMatrix()
    {
        Matrix matrix = new Matrix();
        matrix.postScale(mScaleFactor, mScaleFactor);
        matrix.postRotate(mRotationDegrees, 0.f, 0.f);
        matrix.postTranslate(mFocusX, mFocusY);
        float w = getMeasuredWidth();
        float h = getMeasuredHeight();
        // Dividing by the measured size gives the translation as fractions of the view: focus
        // (540,360) in a 1080x720 view becomes (0.5,0.5). It is meant to be called after
        // measurement, since a zero size here gives infinite values.
        matrix.postScale(1.f/w, 1.f/h);
        return matrix;
    }

    @Override
    protected void onDraw(Canvas canvas)
    {
        canvas.save();
        
        Matrix matrix = new Matrix();
        // Scale and rotation are applied about the origin, where the text is centred, before the
        // move to the focus; so the text grows and turns about its own middle.
        matrix.postScale(mScaleFactor, mScaleFactor);
        matrix.postRotate(mRotationDegrees, 0.f, 0.f);
        matrix.postTranslate(mFocusX, mFocusY);
        
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
        {           
            // Shifts the drawing by half the gap between the actual and the measured size, to
            // centre the measured area in the view.
            canvas.translate((this.getWidth()-this.getMeasuredWidth())/2, (this.getHeight()-this.getMeasuredHeight())/2);
            canvas.concat(matrix);
        }
        else
        {
            float[] matrixValues = new float[9];
            canvas.getMatrix().getValues(matrixValues);
            // setMatrix replaces the canvas's whole matrix, so the translation already on the
            // canvas is read and put into the new matrix first, or the view's own offset would be
            // lost.
            matrix.postTranslate(matrixValues[Matrix.MTRANS_X]+(this.getWidth()-this.getMeasuredWidth())/2,
                    matrixValues[Matrix.MTRANS_Y]+(this.getHeight()-this.getMeasuredHeight())/2);
            canvas.setMatrix(matrix);
        }
        
        Paint paint = mPaint;
        paint.setAntiAlias(true);
        paint.setColor(Color.BLUE);
        paint.setStyle(Paint.Style.FILL);
        if(mTypeFace != null)
            paint.setTypeface(mTypeFace);
        paint.setColor(mColor); 
        paint.setTextSize(54.f);
        
        Rect bounds = new Rect();        
        paint.getTextBounds(mText, 0, mText.length(), bounds);
        
        // The offsets are minus half of the measured text bounds, to put those bounds around the
        // origin and so around the focus point.
        Helper.drawMultilineText(mText,
                -bounds.width()/2,
                -bounds.height()/2,
                bounds, paint, canvas);
        
        canvas.restore();
    }
    
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) 
    {        
        // Until setSize has been called and a first default measure has given a nonzero width, the
        // view measures normally.
        if(mBitmapWidth == 0 || getMeasuredWidth() == 0)
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);      
        else
        {
            int ratio;
            int w = MeasureSpec.getSize(widthMeasureSpec);
            int h = MeasureSpec.getSize(heightMeasureSpec);
            if(mBitmapWidth > mBitmapHeight)
            {
                // In landscape the width is kept and the height follows the bitmap ratio: a
                // 4000x3000 bitmap and a width of 1080 give 3000*1080/4000 = 810.
                ratio = mBitmapHeight*w/mBitmapWidth;
                h = ratio;
            }
            else
            {                
                // A portrait or square bitmap keeps the height instead: 3000x4000 with a height of
                // 1600 gives a width of 1200.
                ratio = mBitmapWidth*h/mBitmapHeight;
                w = ratio;              
            }
            
            super.onMeasure(MeasureSpec.makeMeasureSpec(w, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(h, MeasureSpec.EXACTLY));
        }
    }  
    
    public void setOnTextChangedListener(
            OnTextChangedListener listener)
    {
        mOnTextChangedListener = listener;
    }
    
    private class ScaleListener
        extends ScaleGestureDetector.SimpleOnScaleGestureListener
    {
        @Override
        public boolean onScale(ScaleGestureDetector detector)
        {
            // Multiplies by the change in this event, so the gesture's scale compounds; with the
            // clamp below, 9 times 1.5 ends at 10.
            mScaleFactor *= detector.getScaleFactor();

            // Don't let the object get too small or too large.
            mScaleFactor = Math.max(0.1f, Math.min(mScaleFactor, 10.0f));

            return true;
        }
    }
    
    private class RotateListener
    extends RotateGestureDetector.SimpleOnRotateGestureListener
    {
        @Override
        public boolean onRotate(RotateGestureDetector detector)
        {
            // Subtracted, which turns the sign of the detector's delta around before it is stored.
            mRotationDegrees -= detector.getRotationDegreesDelta();
            Log.d("XnInstant", "d " + detector.getRotationDegreesDelta());
            return true;
        }
    }
    
    private class MoveListener
    extends MoveGestureDetector.SimpleOnMoveGestureListener
    {
        @Override
        public boolean onMove(MoveGestureDetector detector)
        {
            PointF d = detector.getFocusDelta();
            // The delta is in view pixels and goes straight into the focus, which onDraw then uses
            // as the text's centre.
            mFocusX += d.x;
            mFocusY += d.y;
            Log.d("PelleVan", " " + mFocusX + " " + mFocusY);

            return true;
        }
    }
    
    @Override
    public boolean onTouch(View view, MotionEvent event)
    {
        // With no text there is nothing to move; returning false leaves the event unused.
        if(mText != null && !mText.equals(""))
        {
            // The old values let the listener be told only when some value really changed.
            float old_scale = mScaleFactor;
            float old_rotate = mRotationDegrees;
            float old_focusX = mFocusX;
            float old_focusY = mFocusY;
            
            // Every detector sees every event, so one gesture can scale, rotate and move the text
            // at once.
            mScaleDetector.onTouchEvent(event);
            mRotateDetector.onTouchEvent(event);
            mMoveDetector.onTouchEvent(event);
            
            mMatrix.reset();
            mMatrix.postScale(mScaleFactor, mScaleFactor);
            mMatrix.postRotate(mRotationDegrees, 0.f, 0.f);
            mMatrix.postTranslate(mFocusX, mFocusY);
            
            // Changes of 0.0001 or less are not counted as changes.
            if(mOnTextChangedListener != null)
                if(        !equals(old_scale, mScaleFactor)
                        || !equals(old_rotate, mRotationDegrees)
                        || !equals(old_focusX, mFocusX)
                        || !equals(old_focusY, mFocusY))
                    mOnTextChangedListener.OnTextChanged();
            
            invalidate();
            // Returning true consumes the event, so this view keeps getting the rest of the
            // gesture.
            return true;
        }
        return false;
    }
    
    private boolean equals(float a, float b)
    {
        // Equal within 0.0001 either way: 1.00005 and 1.0 count as equal.
        return a >= b-0.0001f && a <= b+0.0001f;
    }
}
