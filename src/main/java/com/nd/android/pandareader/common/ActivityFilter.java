/*
 * Predicate that FilterActivityTask tests each activity against, from the top of the stack down.
 */
package com.nd.android.pandareader.common;

import com.nd.android.pandareader.BaseActivity;

/**
 * Picks activities out of the activity stack.
 */
public interface ActivityFilter {

	boolean accept(BaseActivity activity);
}
