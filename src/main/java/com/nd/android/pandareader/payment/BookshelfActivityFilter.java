/*
 * Matches activities of type bookshelf and rejects null; PurchaseHintActivity.onPause uses it to
 * search the activity stack, and accept never reads the stored activity.
 */
package com.nd.android.pandareader.payment;

import com.nd.android.pandareader.ActivityType;
import com.nd.android.pandareader.BaseActivity;
import com.nd.android.pandareader.common.ActivityFilter;

final class BookshelfActivityFilter implements ActivityFilter {

    final PurchaseHintActivity activity;
    
    BookshelfActivityFilter(PurchaseHintActivity act) { this.activity = act; }

	@Override
	public final boolean accept(BaseActivity trans) {
		return (trans != null) && (trans.getActivityType() == ActivityType.bookshelf);
	}
}
