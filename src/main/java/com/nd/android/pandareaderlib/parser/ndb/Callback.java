/*
 * Base for callbacks of the background page tasks: subclasses supply onSuccess, onFailure only
 * logs, and a timeout plus a map of extras travel with the callback.
 */
package com.nd.android.pandareaderlib.parser.ndb;

import android.util.Log;

import java.util.HashMap;
import java.util.Map;

public abstract class Callback {
    private long timeout;
    private Map extras;

    public abstract void onSuccess(Object result);

    public void onFailure() {
        Log.e("[Callback]", "[onFailure]");
    }

    public void setTimeout(long milli) {
        this.timeout = milli;
    }

    public long getTimeout() {
        return this.timeout;
    }

    public Callback addExtra(String key, Object value) {
        // The map is created on the first addExtra, so getExtra returns null until then.
        if (this.extras == null) {
            this.extras = new HashMap();
        }
        this.extras.put(key, value);
        return this;
    }

    public Object getExtra(String key) {
        return extras == null ? null : this.extras.get(key);
    }
}
