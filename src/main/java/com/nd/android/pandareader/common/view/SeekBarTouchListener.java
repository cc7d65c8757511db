/*
 * Touch listener for a seek bar. A touch within half a thumb width of either end triggers a forced
 * progress redraw. Example: a 40-pixel thumb on a 300-wide bar reacts to x below 20 or above 280.
 * Returning false lets the bar handle the touch as usual.
 */
package com.nd.android.pandareader.common.view;

import android.view.MotionEvent;
import android.view.View;
import android.widget.SeekBar;

import com.nd.android.pandareader.common.BitmapUtils;
import com.nd.android.pandareader_ssj.R;

final class SeekBarTouchListener implements View.OnTouchListener
{
	private final SeekBar seekBar;
	private int thumbHalfWidth;
	
	SeekBarTouchListener(SeekBar slider)
	{
		this.seekBar = slider;
		int thumbWidth = BitmapUtils.getResourceSize(R.drawable.thumb).width;  
		this.thumbHalfWidth = (thumbWidth >> 1);
	}

	/** @see View.OnTouchListener#onTouch(View, MotionEvent) */
	@Override
	public final boolean onTouch(View view, MotionEvent event)
	{
		int x = (int)event.getX();
		int end = seekBar.getWidth() - thumbHalfWidth;
		if ((x < thumbHalfWidth) || (x > end))
        {
        	CaptionTextHelper.forceRefreshProgress(seekBar);
        }
        return false;
	}

}
