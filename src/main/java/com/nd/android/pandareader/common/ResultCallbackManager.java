/*
 * Holds one-shot ResultCallbacks in a process-wide singleton. Callbacks registered with an empty
 * key go on a stack and are answered last-in, first-out; keyed ones go in a map. takeResult() with
 * a key runs and removes that entry, and with an empty key it pops the top of the stack.
 */
package com.nd.android.pandareader.common;

import android.os.Bundle;
import android.text.TextUtils;

import java.util.HashMap;
import java.util.Stack;

public class ResultCallbackManager {

	private Stack resultStack;
	private HashMap keyedCallbacks;
	private static ResultCallbackManager instance;

	private ResultCallbackManager() {
		this.resultStack = new Stack();
		this.keyedCallbacks = new HashMap();
	}

	public static ResultCallbackManager getInstance() {
		if (instance == null) {
			synchronized (ResultCallbackManager.class) {
				if (instance == null) {
					instance = new ResultCallbackManager();
				}
			}
		}
		return instance;
	}

	public final Object popResult(Bundle arguments) {
		Object ret = null;
		if (this.resultStack.size() > 0) {
			ResultCallback callback = (ResultCallback) this.resultStack.peek();
			if (callback != null) {
				ret = callback.onResult(arguments);
				// Popped only after onResult() returns, so a callback that throws stays on the
				// stack.
				this.resultStack.pop();
			}
		}
		return ret;
	}

	public final Object takeResult(String key, Bundle arguments) {
		Object ret = null;
		if (TextUtils.isEmpty(key)) {
			ret = popResult(arguments);
		} else {
			ResultCallback callback = (ResultCallback) this.keyedCallbacks
					.get(key);
			if (callback != null) {
				ret = callback.onResult(arguments);
				this.keyedCallbacks.remove(key);
			}
		}
		return ret;
	}

	public final void register(String key, ResultCallback callback) {
		if (TextUtils.isEmpty(key)) {
			this.resultStack.push(callback);
		} else {
			// A second callback registered under the same key replaces the first.
			this.keyedCallbacks.put(key, callback);
		}
	}
}
