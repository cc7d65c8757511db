/*
 * Receives the store's zone configuration from the cache pull and builds the tabs from it; errors
 * are ignored.
 */
package com.nd.android.pandareader.zone;

import com.nd.android.pandareader.common.cache.PullListener;
import com.nd.android.pandareader.common.cache.RequestFlag;
import com.nd.netprotocol.NdZoneConfigData;

final class StoreEventListener implements PullListener {

	final BookStoreActivity activity;
	
	private StoreEventListener(BookStoreActivity activity) {
		this.activity = activity;
	}

	/**
	 * The byte argument is unused; this constructor only forwards to the private one.
	 */
	StoreEventListener(BookStoreActivity activity, byte unused) {
		this(activity);
	}

	@Override
	public final void onPulled(int event, Object data, RequestFlag flag) {
		// The stored config is replaced even with null, but tabs are built only for a non-null
		// config.
		activity.zoneConfig = (NdZoneConfigData) data;
		if (activity.zoneConfig != null) {
		    BookStoreActivity.initTabs(activity);
		}
	}

	@Override
	public final void onError(int error, int event, RequestFlag flag) {
	}

}
