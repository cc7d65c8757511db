/*
 * clean takes the window's decor view only if one already exists and hands it to release. release
 * walks the tree depth-first: for each view it clears the background's callback and an ImageView's
 * drawable callback, then handles the children before emptying their group.
 */
package com.nd.android.pandareaderlib.util;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;

/**
 * Lets go of what a finished activity's views hold: their drawables' callbacks to the views and
 * the views under each group, so that the activity can be collected.
 */
public final class ActivityCleaner {

	public static void clean(Activity activity) {
		// An activity with no window has no views to release, so the call does nothing.
		if (activity == null || activity.getWindow() == null) {
			return;
		}
		// peekDecorView returns null instead of creating a decor view, so a window that never
		// showed content is left alone.
		View root = activity.getWindow().peekDecorView();
		if (root != null) {
			release(root);
		}
	}

	private static void release(View view) {
		Drawable background = view.getBackground();
		if (background != null) {
			background.setCallback(null);
		}
		if (view instanceof ImageView) {
			Drawable d = ((ImageView) view).getDrawable();
			if (d != null) {
				d.setCallback(null);
			}
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			// Children are released before the group is emptied; after removeAllViews
			// getChildCount would be 0 and they would be skipped.
			for (int i = 0; i < group.getChildCount(); i++) {
				release(group.getChildAt(i));
			}
			// AdapterView throws UnsupportedOperationException from removeAllViews, so its
			// children keep their place and only their drawables are released.
			if (!(group instanceof AdapterView)) {
				group.removeAllViews();
			}
		}
	}
}
