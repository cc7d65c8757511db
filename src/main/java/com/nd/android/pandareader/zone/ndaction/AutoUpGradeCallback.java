/*
 * Receives a Boolean result and, only when it is non-null and true, asks AppUpdater to check for
 * an update using the action's activity; any other result is ignored.
 */
package com.nd.android.pandareader.zone.ndaction;

import com.nd.android.pandareader.util.AppUpdater;
import com.nd.android.pandareaderlib.parser.ndb.Callback;

final class AutoUpGradeCallback extends Callback {
	final AutoUpGradeNdAction action;
	
    AutoUpGradeCallback(AutoUpGradeNdAction action) {
		this.action = action;
	}

	@Override
    public final void onSuccess(Object object) {
        Boolean newVersion = (Boolean) object;
        if (newVersion != null && newVersion) {
        	AppUpdater.checkUpdate(action.getActivity());
        }
    }
}
