/*
 * Passes the pulled zone config's auto-panda flag on to the owner button.
 */
package com.nd.android.pandareader.zone.chapter;

import com.nd.android.pandareader.common.cache.PullListener;
import com.nd.android.pandareader.common.cache.RequestFlag;
import com.nd.netprotocol.NdZoneConfigData;

final class ChapterPullListener implements PullListener {
	
	final BatchDownloadButton owner;
	
	ChapterPullListener(BatchDownloadButton button) {
		owner = button;
	}

	@Override
	public final void onError(int type, int errorCode, RequestFlag flag) {
		
	}

	@Override
	public final void onPulled(int type, Object o, RequestFlag flag) {
		// Assumes every pulled object is an NdZoneConfigData.
		NdZoneConfigData data = (NdZoneConfigData)o;
		BatchDownloadButton.updateAutoPanda(owner, data.isAutoPandaMulityWML);
	}
}
