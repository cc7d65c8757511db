/*
 * Measures the activity's thumbLayout once it has a width and stores its size and its touch and
 * position data in AdConstants and viewOffset.
 */
package com.nd.android.pandareader.zone.ndbzone;

import android.graphics.Rect;

import com.nd.android.pandareader.bookread.ndb.AdConstants;

final class ScreenRectSetup implements Runnable {
    final MagazineOnlineActivity activity;
ScreenRectSetup(MagazineOnlineActivity activity) {
    this.activity = activity;
}
@Override
public final void run() {
    int n = activity.thumbLayout.getWidth();
    if (n == 0) {
        // not laid out yet, try again later
        activity.postLayoutInit();
    } else {
        // Slot 2 holds the gap below the view. With screenHeight 1280, top 100 and height 1000 the
        // gap is 180; a 720 by 1000 view gets a touch rect from (25, 25) to (695, 975).
        activity.viewOffset = new int[3];
        activity.thumbLayout.getLocationOnScreen(activity.viewOffset);
        AdConstants.contentWidth = n;
        AdConstants.contentHeight = activity.thumbLayout.getHeight();
        AdConstants.contentRect = new Rect(0, 0, AdConstants.contentWidth, AdConstants.contentHeight);
        Rect innerRect = new Rect(AdConstants.contentRect);
        innerRect.inset(25, 25);
        AdConstants.touchRect = innerRect;
        // space between the bottom of the view and the bottom of the screen
        activity.viewOffset[2] = AdConstants.screenHeight - (activity.viewOffset[1] + AdConstants.contentHeight);
    }
	}
}
