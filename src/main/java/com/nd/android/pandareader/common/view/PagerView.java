/*
 * A ViewPager that adds only the two standard constructors, usable from code or from layout XML.
 */
package com.nd.android.pandareader.common.view;

import android.content.Context;
import android.util.AttributeSet;

import nd.android.support.v4.view.ViewPager;

public class PagerView extends ViewPager {

	public PagerView(Context context) {
		super(context);
		
	}
	public PagerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        
    }

}
