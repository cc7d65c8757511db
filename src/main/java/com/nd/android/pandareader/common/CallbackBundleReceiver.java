/*
 * Adapter interface: the default onResult passes the bundle unchanged to onCommandResult, so an
 * implementer writes only onCommandResult, and its return value becomes the result.
 */
package com.nd.android.pandareader.common;

import android.os.Bundle;

/**
 * Receives the result bundle of a command run for a view or an action. It is a ResultCallback
 * too, so it can be registered with ResultCallbackManager: the result goes to onCommandResult.
 */
public interface CallbackBundleReceiver extends ResultCallback {

	Object onCommandResult(Bundle data);

	@Override
	default Object onResult(Bundle arguments) {
		return onCommandResult(arguments);
	}
}
