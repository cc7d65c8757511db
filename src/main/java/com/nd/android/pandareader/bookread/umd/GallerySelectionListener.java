/*
 * Animates the gallery thumbnails as the selection moves. The newly selected view floats up and
 * keeps its end state, and the previously selected one floats down. The browser's selectedView and
 * selectedPosition are then updated for the next call.
 */
package com.nd.android.pandareader.bookread.umd;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;

import com.nd.android.pandareader_ssj.R;

final class GallerySelectionListener 
	implements	AdapterView.OnItemSelectedListener {
	
	final ImageBrowser browser;
	private String label = null;
	
	GallerySelectionListener( ImageBrowser browser ) {
		this.browser = browser;
	}

	@Override
	public final void onItemSelected( AdapterView adapterView, View view,
		int selectedPosition, long id ) {
		Animation effectUp = AnimationUtils.loadAnimation( browser, 
			R.anim.float_up );
		Animation effectDown = AnimationUtils.loadAnimation( browser, R.anim.float_down);
    
		effectUp.setFillAfter( true );
		view.startAnimation( effectUp );
			
		// On the first selection there is no previous view, so only the float-up runs.
		if ( browser.selectedView != null )
			browser.selectedView.startAnimation( effectDown );
		
		view.startAnimation( effectUp );

		browser.selectedView = view;
		browser.selectedPosition = selectedPosition;
	}
	
	@Override
	public final void onNothingSelected( AdapterView adapter ) {
		
	}
}
