/*
 * Page-change callback for a PagerLayout. On a selection it stores the new index in the layout,
 * moves the layout's indicator and notifies its OnPageSelectedListener. Scroll and state events
 * are ignored.
 */
package com.nd.android.pandareader.common.view;

final class PagerPageListener implements nd.android.support.v4.view.ak
{
	final PagerLayout owner;
	
	PagerPageListener(PagerLayout layout)
	{
		owner = layout;
	}

	/** @see nd.android.support.v4.view.ak#a(int, float) */
	@Override
	public final void a(int position, float offset)
	{
	}

	/** @see nd.android.support.v4.view.ak#a(int) */
	@Override
	public final void a(int index)
	{
		owner.currentItem = index;
        if (owner.indicator != null)
        {
        	owner.indicator.setIndex(owner.currentItem);
        }
        if (owner.pagerChangedListener != null)
        {
            owner.pagerChangedListener.onIndexChanged(owner.currentItem);
        }
	}

	/** @see nd.android.support.v4.view.ak#b(int) */
	@Override
	public final void b(int state)
	{
	}
}
