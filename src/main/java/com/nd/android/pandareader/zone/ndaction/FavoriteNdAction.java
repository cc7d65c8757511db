/*
 * Handles the "favorite" action by opening MetaDetail's favorite entry through MetaDetailHelper.
 */
package com.nd.android.pandareader.zone.ndaction;

import android.webkit.WebView;

import com.nd.android.pandareader.zone.personal.MetaDetail;
import com.nd.android.pandareader.zone.personal.MetaDetail.Meta;
import com.nd.android.pandareader.zone.personal.MetaDetailHelper;
import com.nd.netprotocol.NdPersonalData.Entry;

public class FavoriteNdAction extends NdAction {
	@Override
	protected final int execute(WebView webView, NdActionLink action,
			ActionHandler actionHandler) {
		// execute skips the base execute step and goes straight to startDownload with cacheable
		// false.
		return startDownload(action,actionHandler, false);
	}

	@Override
	protected final int startDownload(NdActionLink action, ActionHandler actionHandler,
			boolean cacheable) {
		// The link, handler and flag are not read, so every call opens the same entry.
		Entry entry = MetaDetail
				.getNdPersonalDataEntry(Meta.favorite);
		MetaDetailHelper.toMetaDeatil(getActivity(), entry, null);
		return 0;
	}

	@Override
	public final String getActionName() {
		return "favorite";
	}

}
