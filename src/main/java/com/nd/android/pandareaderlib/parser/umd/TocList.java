/*
 * List of a book's chapter entries, which the exporter reads as TextLabel.
 */
package com.nd.android.pandareaderlib.parser.umd;

import java.util.ArrayList;

public final class TocList extends ArrayList {
	@Override
	public final void clear() {
		int i;
		for (i = 0; i < this.size(); i++) {
			this.get(i);
		}
		super.clear();
	}
}
