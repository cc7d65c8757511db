/*
 * Defines a single callback method that takes a Bundle of arguments and returns any object as its
 * result.
 */
package com.nd.android.pandareader.common;

import android.os.Bundle;

/**
 * Receives the result of an action registered with ResultCallbackManager.
 */
public interface ResultCallback {

	Object onResult(Bundle arguments);
}
