/*
 * Keeps an item's box (mItemRect) and a rotation angle (mAngle) about the box centre, and turns
 * them into the view's measured size, hit tests, a rotated corner point and move, scale and rotate
 * edits that each call invalidate(). Scaling works either step by step through setScaleDelta or
 * against a snapshot taken by beginScaling and read by setScaleFactor. mItemRect must be non-null
 * before any method here that reads it runs, onMeasure included.
 */
package com.pellevan.watermarkme.Item;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

public class TouchItemView extends View
{       
    public int mId;
    protected RectF         mItemRect;
    protected float         mAngle;
    protected Paint         mPaint;
    protected boolean       mIsEditing;
    protected RectF         mOrgItemRect;
    
    private int mMargin = 0;
    /**
     * Starts as TouchView.POSITION_FREE with margin 0; setPosition only stores the pair for
     * getPosition and getPositionMargin to return.
     */
    private int mPosition = TouchView.POSITION_FREE;
   
    public TouchItemView(Context context)
    {
        super(context);
        init();
    }
    
    public TouchItemView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        init();
    } 
    
    public TouchItemView(Context context, AttributeSet attrs, int defStyle) 
    {
        super(context, attrs, defStyle);    
        init();
    }
    
    private void init()
    {
        mPaint = new Paint();   
        setFocusable(true);     
    }
    
    public void setPosition(int position, int margin)
    {
        mPosition = position;
        mMargin = margin;
    }
    
    public int getPosition()
    {
        return mPosition;
    }
    
    public int getPositionMargin()
    {
        return mMargin;
    }
    
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) 
    {        
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        Matrix matrix = new Matrix();
        matrix.setRotate(mAngle, mItemRect.centerX(), mItemRect.centerY());
        RectF rrect  = new RectF();  
        matrix.mapRect(rrect, mItemRect);   
        // Measures to the axis-aligned bounds of the rotated box, with fractions cut off; a 100x50
        // box at 90 degrees gives 50x100, and at 45 degrees both sides become (100+50)*0.7071,
        // about 106.
        super.onMeasure(MeasureSpec.makeMeasureSpec((int)(rrect.right-rrect.left), MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec((int)(rrect.bottom-rrect.top), MeasureSpec.EXACTLY));
    }    
    
    public float getRectWidth()
    {
        return mItemRect.width();
    } 
    
    public float getRectHeight()
    {
        return mItemRect.height();
    }
    
    public Point getBottomCorner()
    {
        Matrix matrix = new Matrix();
        matrix.setRotate(mAngle, mItemRect.centerX(), mItemRect.centerY());
        float[] c = new float[]{ mItemRect.right, mItemRect.bottom };       
        // The bottom-right corner is turned about the box centre, so the point it returns matches
        // where that corner is drawn.
        matrix.mapPoints(c);        
        return new Point((int)c[0], (int)c[1]);
    }
           
    public boolean pointIsInside(Point p)
    {    
        Matrix matrix = new Matrix();
        matrix.setRotate(mAngle, mItemRect.centerX(), mItemRect.centerY());
        Matrix inv = new Matrix();
        // A pure rotation can always be inverted; turning the point back into the unrotated frame
        // lets the plain RectF.contains test stand in for a rotated-box test.
        matrix.invert(inv);        
        float[] pt = new float[]{ p.x, p.y };      
        inv.mapPoints(pt);     
        return mItemRect.contains(pt[0], pt[1]);
    }
    
    public void setCenter(PointF point)
    {
        float w = mItemRect.width();
        mItemRect.left = point.x-mItemRect.width()/2;
        // The size is read before left moves, because width() after that assignment would be
        // wrong; a 100x40 box centred at (50,50) becomes left 0, right 100, top 30, bottom 70.
        mItemRect.right = mItemRect.left+w;
        float h = mItemRect.height();
        mItemRect.top = point.y - mItemRect.height()/2;
        mItemRect.bottom = mItemRect.top+h;
        
        invalidate();
    }
    
    public void setScaleDelta(float delta)
    {
        // Multiplies the current size, so calls compound: 1.1 applied twice gives 1.21 times the
        // size, still about the same centre.
        float w = mItemRect.width()*delta;
        float h = mItemRect.height()*delta;
        float cx = mItemRect.centerX();
        float cy = mItemRect.centerY();
        
        mItemRect.left = cx-w/2.0f;
        mItemRect.right = mItemRect.left+w;
        mItemRect.top = cy-h/2.0f;
        mItemRect.bottom = mItemRect.top+h;
        invalidate();
    }
    
    public void beginScaling()
    {
        // Copies the box so that setScaleFactor has a fixed base; setScaleFactor reads this copy
        // and fails on null until this has run.
        mOrgItemRect = new RectF(mItemRect);
    }
    
    public void setScaleFactor(float factor)
    {
        // The factor is always taken from the snapshot and never compounds: with a 100-wide
        // snapshot, factor 1.5 and then factor 2 give 200, not 300.
        float w = mOrgItemRect.width()*factor;
        float h = mOrgItemRect.height()*factor;
        float cx = mOrgItemRect.centerX();
        float cy = mOrgItemRect.centerY();
        
        mItemRect.left = cx-w/2.0f;
        mItemRect.right = mItemRect.left+w;
        mItemRect.top = cy-h/2.0f;
        mItemRect.bottom = mItemRect.top+h;
        invalidate();
    }
    
    public PointF getCenterF()
    {
        return new PointF(mItemRect.centerX(), mItemRect.centerY());
    }
    
    public Point getCenter()
    {
        return new Point((int)mItemRect.centerX(), (int)mItemRect.centerY());
    }
    
    public void setRotationDelta(float delta)
    {
        // Subtracts, so the stored angle moves in the sign opposite to delta.
        mAngle -= delta;
        invalidate();
    }
    
    @Override
    public void setRotation(float angle)
    {
        // The angle is kept in mAngle for this class's own matrices and is not passed to
        // View.setRotation.
        mAngle = angle;
        invalidate();
    }
    
    @Override
    public float getRotation()
    {
        return mAngle;
    } 
               
    public boolean isEditing()
    {
        return mIsEditing;
    }
    
    public void endScaling()
    {
    }
    
    public float getScale()
    {
        return 1.0f;
    }
    
    public void setEditing(boolean edit)
    {
        mIsEditing = edit;
        invalidate();
    }
}
