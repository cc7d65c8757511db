/*
 * Draws a single line of text and can scroll it horizontally as a looping marquee. The
 * package-private fields scrollX, scrollStart, scrollGap, textWidth and scrolling are shared with
 * ScrollHandler, which shifts scrollX and calls invalidate; onDraw then paints at the new offset.
 * Measuring sizes the view to the text width and 1.5 times the text size. onSizeChanged records
 * the width that onDraw compares the text against.
 */
package com.nd.android.pandareader.browser.iconifiedText;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;

public class ScrollTextView extends View
{
	private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private boolean overflowing = false;
	float textWidth = 0.0F;
	
	private String text = "";
	private int textSize = 15;
	float scrollStart = 0.0F;
	private int textColor = -1;

	private float viewWidth = 0.0F;
	float scrollX = scrollStart;
	private float baselineY = textSize;
	boolean scrolling = false;
	/**
	 * The gap between the end of one copy of the text and the start of the next is five times the
	 * text size: 75 at the default size of 15, and setTextSize recomputes it.
	 */
	float scrollGap = this.textSize * 5;
	private boolean keep = true;
	private Handler scrollHandler = new ScrollHandler(this);
	private Handler restartHandler = new RestartHandler(this);
	
	public ScrollTextView(Context context)
	{
		super(context);
	}

	public ScrollTextView(Context context, AttributeSet attrs)
    {
        super(context,attrs);
        // Read as a plain int from the android namespace URI, falling back to 18 when absent.
        this.textSize = attrs.getAttributeIntValue("http://schemas.android.com/apk/res/android", "textSize",18);
        this.textColor = attrs.getAttributeIntValue("http://schemas.android.com/apk/res/android", "textColor",-1);
    }

	protected void onDraw(Canvas canvas)
	{
		if(this.text != null)
		{
			this.paint.setTextSize(this.textSize);
			this.paint.setColor(this.textColor);
			this.textWidth = this.paint.measureText(this.text);
			if(this.textWidth > this.viewWidth )
			{
				overflowing = true;
			}
			this.baselineY = (paint.getTextSize()+2);
			if(!this.scrolling && keep)
			{
				scrollX = scrollStart;
				canvas.drawText(text, scrollX, baselineY, paint);
			}else{
				canvas.drawText(text, scrollX, baselineY, paint);
				canvas.drawText(text, scrollX+scrollGap+textWidth, baselineY, paint);
			}
			
		}
	}
	
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{
		int widthMode = View.MeasureSpec.getMode(widthMeasureSpec);
		int width = View.MeasureSpec.getSize(widthMeasureSpec);

		if (widthMode == MeasureSpec.EXACTLY)
			width = View.MeasureSpec.getSize(widthMeasureSpec);
		else
		{
			int desiredWidth = ((int)this.paint.measureText(this.text))+ getPaddingLeft() + getPaddingRight();
			// AT_MOST caps the text width at the parent's limit; UNSPECIFIED takes the full text
			// width plus padding.
			if (widthMode == MeasureSpec.AT_MOST)
			{
				width = Math.min(desiredWidth, width);
			}else{
				width = desiredWidth;
			}
		}
		int heightMode = View.MeasureSpec.getMode(heightMeasureSpec);
		int height = View.MeasureSpec.getSize(heightMeasureSpec);
		if (heightMode == MeasureSpec.EXACTLY)
		{
			height = View.MeasureSpec.getSize(heightMeasureSpec);
		}else{
			// Height is one and a half text sizes plus vertical padding; with textSize 18 and no
			// padding that is 18 + 9 = 27.
			int desiredHeight = textSize + textSize/2 + getPaddingTop() + getPaddingBottom();

			if (heightMode == MeasureSpec.AT_MOST)
			{
				height = Math.min(desiredHeight, height);
			}
			else
			{
				height = desiredHeight;
			}
		}
		setMeasuredDimension(width, height);
	}

	protected void onSizeChanged(int w, int h, int oldw, int oldh)
	{
		super.onSizeChanged(w, h, oldw, oldh);

		this.viewWidth = getMeasuredWidth();
	}

	public void setColor(int color)
	{
	    textColor = color;
	}
	
	public void setIsKeep(boolean isKeep)
	{
	    keep = isKeep;
	}
	
	public void setText(String value)
	{
		this.text = value.trim();
	}

	public void setTextSize(int size)
	{
		textSize = size;
		scrollGap = size*5;
	}
}
