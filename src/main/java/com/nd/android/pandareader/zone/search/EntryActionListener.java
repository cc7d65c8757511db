/*
 * Callback through which SearchLoader delivers a keyword together with its non-empty suggestion
 * list.
 */
package com.nd.android.pandareader.zone.search;

import java.util.ArrayList;

public interface EntryActionListener {
	void onResults(String str, ArrayList items);
}
