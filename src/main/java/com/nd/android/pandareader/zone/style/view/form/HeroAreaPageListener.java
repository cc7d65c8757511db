/*
 * Stores the newly selected page index of a hero-area pager into the form's StyleView under the
 * key "item_page", and stores nothing when the form has no StyleView.
 */
package com.nd.android.pandareader.zone.style.view.form;

import com.nd.android.pandareader.common.view.OnPageSelectedListener;
import com.nd.android.pandareader.zone.style.view.StyleView;

final class HeroAreaPageListener implements OnPageSelectedListener
{
	HeroAreaPageListener(HeroAreaMoreFormView view) {
		heroAreaView = view;
	}
	
	final HeroAreaMoreFormView heroAreaView;

    @Override
    public final void onIndexChanged(int position) {
    	StyleView styleView = heroAreaView.getStyleView();
    	if (styleView != null) styleView.putInt("item_page", position);
    }
}
