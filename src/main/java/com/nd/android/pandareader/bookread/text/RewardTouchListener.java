/*
 * Keeps the reward scroll view from taking over gestures on the view this listener is attached to.
 * On ACTION_DOWN the panel_reward_scroll ScrollView is told not to intercept touches, and on
 * ACTION_UP interception is allowed again. Returning false leaves each event to the view's own
 * handling.
 */
package com.nd.android.pandareader.bookread.text;

import android.view.MotionEvent;
import android.view.View;
import android.widget.ScrollView;

import com.nd.android.pandareader_ssj.R;

final class RewardTouchListener implements android.view.View.OnTouchListener
{
	final HastenActivity activity;

    RewardTouchListener(HastenActivity activity)
    {
        this.activity = activity;
    }

	public final boolean onTouch(View view, MotionEvent motionEvent)
	{
        ScrollView scrollView ;
		// Masking with 255 drops the pointer-index bits and leaves the action code, where 0 is
		// ACTION_DOWN and 1 is ACTION_UP.
		switch (motionEvent.getAction() & 255)
		{
            case 0:
                scrollView = (ScrollView)activity.rootView.findViewById(R.id.panel_reward_scroll);
                scrollView.requestDisallowInterceptTouchEvent(true);
                break;
            case 1:
                scrollView = (ScrollView)activity.rootView.findViewById(R.id.panel_reward_scroll);
                scrollView.requestDisallowInterceptTouchEvent(false);
                break;
            default: break;

		}
		return false;
	}
}
