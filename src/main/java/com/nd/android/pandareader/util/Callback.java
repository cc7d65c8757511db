/*
 * Base for completion callbacks; onComplete does nothing unless overridden.
 */
package com.nd.android.pandareader.util;

public abstract class Callback {
    public void onComplete() {
    }
}
