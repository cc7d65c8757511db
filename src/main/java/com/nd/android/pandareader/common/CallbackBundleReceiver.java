package com.nd.android.pandareader.common;

import android.os.Bundle;

/**
 * Receives the result bundle of a command run for a view or an action.
 */
public interface CallbackBundleReceiver {

	Object onCommandResult(Bundle data);
}
