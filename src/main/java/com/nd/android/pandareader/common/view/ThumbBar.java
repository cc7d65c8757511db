/*
 * A SeekBar that responds only to gestures that begin on its thumb and reports pressed-state
 * changes to CaptionTextHelper. When the view is attached, it reads the thumb drawable's bounds by
 * reflection from AbsSeekBar. On each ACTION_DOWN, onTouchEvent tests the touch against those
 * bounds to decide whether SeekBar sees the gesture at all. Touches away from the thumb are
 * consumed without moving the progress.
 */
package com.nd.android.pandareader.common.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.widget.AbsSeekBar;
import android.widget.ProgressBar;
import android.widget.SeekBar;

import com.nd.android.pandareader.common.BitmapUtils;
import com.nd.android.pandareader_ssj.R;

import java.lang.reflect.Field;

public class ThumbBar extends SeekBar
{
    /**
     * Half the thumb resource's width in pixels, via a right shift; the inset at each end of the
     * bar where new presses are ignored.
     */
    private int halfThumbWidth;
    
    /**
     * Decided at ACTION_DOWN and kept for the rest of the gesture.
     */
    private boolean touchOnThumb;
    
    /**
     * Stays null if the field can't be read; touchOnThumb then stays false and every touch is
     * consumed with no effect.
     */
    private Rect thumbBounds;
    
    public ThumbBar(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        halfThumbWidth = BitmapUtils.getResourceSize(R.drawable.thumb).width >> 1;
    }
    
    public ThumbBar(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        halfThumbWidth = BitmapUtils.getResourceSize(R.drawable.thumb).width >> 1;
    }
    
    public ThumbBar(Context context)
    {
        super(context);
        halfThumbWidth = BitmapUtils.getResourceSize(R.drawable.thumb).width >> 1;
    }
    
    @Override
    protected void onAttachedToWindow()
    {
        super.onAttachedToWindow();
        
        try
        {
            // 在onAttachedToWindow时获取滑钮Drawable的bounds
            Field field = AbsSeekBar.class.getDeclaredField("mThumb");
            field.setAccessible(true);
            Object value = field.get(this);
            if (value != null && value instanceof Drawable)
                thumbBounds = ((Drawable) value).getBounds();
        }
        catch (Exception e)
        {
            Log.e("View", e.getMessage(), e);
        }
    }
    
    @Override
    protected synchronized void onDraw(Canvas canvas)
    {
        super.onDraw(canvas);
    }
    
    @Override
    public boolean onTouchEvent(MotionEvent event)
    {
        // true consumes every event, including those that miss the thumb.
        boolean result = true;
        
        final int action = (event.getAction() & MotionEvent.ACTION_MASK);
        if (action == MotionEvent.ACTION_DOWN && thumbBounds != null)
        {
            Rect newRect = new Rect(thumbBounds);
            // Translate bounds
            int deltaX = getPaddingLeft() - getThumbOffset();
            newRect.left = thumbBounds.left + deltaX;
            newRect.right = thumbBounds.right + deltaX;
            touchOnThumb = newRect.contains((int) event.getX(), (int) event.getY());
        }
        if (touchOnThumb)
        {
            int x = (int) event.getX();
            int rightMargin = this.getWidth() - halfThumbWidth;
            // 点中位置超出可滑动范围
            if (x < halfThumbWidth || x > rightMargin)
            {
                if (!isPressed())
                {
                    return result;
                }
            }
            else
            {
                // 按钮是否被按下
                if (action == MotionEvent.ACTION_DOWN)
                {
                    setPressed(true);
                    CaptionTextHelper.onPressedStateChanged((ProgressBar) this);
                }
                else if (action == MotionEvent.ACTION_MOVE)
                {
                    if (!isPressed())
                    {
                        setPressed(true);
                        CaptionTextHelper.onPressedStateChanged((ProgressBar) this);
                    }
                }
                // stop drag operation
                else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL)
                {
                    if (isPressed())
                    {
                        setPressed(false);
                        CaptionTextHelper.onPressedStateChanged((ProgressBar) this);
                    }
                }
            }
        }

        // Only gestures that began on the thumb reach SeekBar's own handling.
        if (touchOnThumb)
            result = super.onTouchEvent(event);

        return result;
    }
}
