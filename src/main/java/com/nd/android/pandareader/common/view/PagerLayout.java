/*
 * Stacks a full-size PagerView and a wrap-content PagerIndicator in one frame and keeps the
 * indicator's count and index in step with the pager. setAdapter reads the item count, resets to
 * item 0 and hides the indicator when there is at most one item. previousItem and nextItem wrap
 * around at both ends and go through setCurrentItem.
 */
package com.nd.android.pandareader.common.view;

import android.content.Context;
import android.graphics.ColorFilter;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import nd.android.support.v4.view.ak;
import nd.android.support.v4.view.k;

public class PagerLayout extends FrameLayout {
	
	OnPageSelectedListener pagerChangedListener;
	
    private ak pageChangeListener = new PagerPageListener(this);   
    
    int currentItem = 0;  
    
    private int itemCount = 0;
    
 
    private PagerView pagerView = null;
    PagerIndicator  indicator = null;
    
    public PagerLayout(Context context) {
        this(context, null);
    }

    public PagerLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PagerLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        pagerView = new PagerView(getContext());
        pagerView.setOnPageChangeListener(pageChangeListener);
        // -1 and -2 are the LayoutParams values MATCH_PARENT and WRAP_CONTENT.
        addView(pagerView, new LayoutParams(-1, -1));
        
        indicator = new PagerIndicator(getContext());
        LayoutParams lp = new LayoutParams(-2, -2);
        addView(indicator, lp);  
 
    }
    
    public final void previousItem() {
        int index = currentItem - 1;
        // Stepping back from item 0 goes to the last item; with no items this gives -1.
        setCurrentItem(index < 0 ? itemCount - 1 : index);
    }

    public final void nextItem() {
        int index = currentItem + 1;
        setCurrentItem(index >= itemCount ? 0 : index);
    }
    
    public final PagerView getPagerView()
    {
    	return pagerView;
    }

    public void setAdapter(k adapter) {
        itemCount = adapter.c();
        currentItem = 0;
        indicator.setCount(itemCount);
        indicator.setIndex(currentItem);
        // A single page gets no indicator.
        indicator.setVisibility(itemCount > 1 ? View.VISIBLE : View.GONE);
        pagerView.setAdapter(adapter);
        pagerView.setCurrentItem(currentItem);
    }

    public void setColorFilter(ColorFilter colorFilter) {
        if (indicator != null) {
            // Applies the filter to the indicator's paint, then calls the adapter's a() if an
            // adapter is set.
            indicator.setColorFilter(colorFilter);
        }
        if (pagerView != null) {
            k adapter = pagerView.a();
            if (adapter != null) {
                adapter.a();   
            }
        }
    }

    public void setCurrentItem(int item) {
        // Records the index and moves the pager; the indicator is not updated here.
        currentItem = item;
        pagerView.setCurrentItem(item, 300);
    }

    public void setDampingSupport(boolean dampingSupport) {
        if (pagerView != null) {
        	pagerView.setDampingSupport(dampingSupport);
        }
    }

    public void setOnPagerChangedListener(OnPageSelectedListener pagerChangedListener) {
        this.pagerChangedListener = pagerChangedListener;
    }
}
