/*
 * Confirm-button action used while the input has text: it runs a search for the current input, or
 * shows a hint toast if the input is empty.
 */
package com.nd.android.pandareader.zone.search;

import android.text.TextUtils;
import android.view.View;

import com.nd.android.pandareader.common.ToastUtil;
import com.nd.android.pandareader_ssj.R;

final class SearchClickHandler implements View.OnClickListener {
	final SearchPanel owner;
	
	SearchClickHandler(SearchPanel searchPanel) {
		owner = searchPanel;
	}

	@Override
	public final void onClick(View v) {
		if (owner.searchInput != null) {
			String kw = owner.searchInput.getText().toString();
			if (!TextUtils.isEmpty(kw)) {
				owner.search(kw);
			} else {
				// Reached when the input is empty or null, for example if this listener is still
				// attached after the text was cleared.
				ToastUtil.show(R.string.hite_search_empty);
			}
		}
	}
}
