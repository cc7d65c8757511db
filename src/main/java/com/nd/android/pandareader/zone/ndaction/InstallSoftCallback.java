/*
 * Callback run after network use is asked for. The url is read from the "software_url" parameter
 * of the link given at construction, and only when the answer arrives.
 */
package com.nd.android.pandareader.zone.ndaction;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.nd.android.pandareaderlib.parser.ndb.Callback;

/**
 * Once network use is confirmed, hands the software's url to the system to fetch and install.
 */
final class InstallSoftCallback extends Callback {
	final InstallSoftNdAction action;
	private final NdActionLink ndAction;

	InstallSoftCallback(InstallSoftNdAction action, NdActionLink ndAction) {
		this.action = action;
		this.ndAction = ndAction;
	}

	@Override
	public final void onSuccess(Object result) {
		Activity activity = action.getActivity();
		String url = ndAction.getParam("software_url");
		// Nothing happens unless the answer is Boolean.TRUE, the activity is still there and the
		// url is not empty. The ACTION_VIEW intent leaves the choice of app to the system.
		if (Boolean.TRUE.equals(result) && activity != null && !TextUtils.isEmpty(url)) {
			activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
		}
	}
}
