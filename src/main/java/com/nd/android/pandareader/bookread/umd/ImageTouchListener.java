/*
 * Turns horizontal drags on the image switcher into next or previous steps. Down records the start
 * point, move sets the browser's swipeDirection, and up applies it to the gallery selection.
 */
package com.nd.android.pandareader.bookread.umd;

import android.view.MotionEvent;
import android.view.View;

final class ImageTouchListener 
	implements	View.OnTouchListener {
	
	final ImageBrowser browser;

	ImageTouchListener( ImageBrowser browser ) {
		this.browser = browser;
	}
	
	@Override
	public final boolean onTouch ( View view, MotionEvent event ) {
		boolean handled = true;
	
		if ( event.getAction() == event.ACTION_DOWN ) {
    			browser.downX = event.getX();
    			browser.downY = event.getY();
    		}
    		else if ( event.getAction() == event.ACTION_MOVE ) {
    			// A move counts as a swipe once it passes 40 pixels horizontally and goes further
    			// across than vertically. A leftward drag means next (1) and a rightward drag
    			// means previous (-1).
    			if ( browser.downX - event.getX() > 40 && 
    					Math.abs( browser.downY - event.getY() ) < ( browser.downX - event.getX() ) ) {
    				browser.swipeDirection = 1;
    				return true;
    			}
    			else if ( event.getX() - browser.downX > 40 &&
    					Math.abs( browser.downY - event.getY() ) < ( event.getX() - browser.downX ) ) {
    				browser.swipeDirection = -1;
    				return true;
    			}
    			handled = false;
    		}
    		else if ( event.getAction() == event.ACTION_UP ) {
    			// On the last image a next swipe is dropped. With 5 files and currentIndex 4, 4 +
    			// 2 exceeds 5, so the direction becomes 0 and the selection stays put.
    			if ( browser.currentIndex + 2 > browser.filePaths.length && browser.swipeDirection == 1 )
    				browser.swipeDirection = 0;
    			
    			if ( browser.swipeDirection > 0 ) {
    				browser.switcher.setInAnimation( browser.slideInRight );
    				browser.switcher.setOutAnimation( browser.slideOutLeft );
    			}
    			if ( browser.swipeDirection < 0 ) {
    				browser.switcher.setInAnimation( browser.slideInLeft );
    				browser.switcher.setOutAnimation( browser.slideOutRight );
    			}
    			browser.gallery.setSelection( browser.currentIndex + browser.swipeDirection );
    			browser.swipeDirection = 0;
    		}
    		else
    			handled = false;
		
		return handled;
	}
}
