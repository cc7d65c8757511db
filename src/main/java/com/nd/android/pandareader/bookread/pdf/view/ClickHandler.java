/*
 * Dispatches menu clicks by view id to PdfViewActivity actions. The forward and back buttons ask
 * the activity's page navigator for a page, and a shared tail then moves the reader view, the
 * progress bar and the page to it; every other button acts at once and skips that tail.
 */
package com.nd.android.pandareader.bookread.pdf.view;

import android.content.Intent;
import android.view.View;

import com.nd.android.pandareader_ssj.R;

/**
 * Clicks of the menu: back, bookmark, outline (the contents screen), the page indicator (jump
 * dialog) and the history buttons. Clicks on the panels themselves are only swallowed.
 */
final class ClickHandler implements View.OnClickListener {
	final PdfViewActivity activity;

	ClickHandler(PdfViewActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(View v) {
		// Stays null for every button except the two history ones, which keeps the shared jump
		// below from running.
		Integer page = null;
		switch (v.getId()) {
		case R.id.top_back:
			activity.finish();
			break;
		case R.id.txt_bookmark:
			activity.saveBookmark();
			break;
		case R.id.txt_content:
			// The outline data is refreshed before the contents screen opens, so it shows the
			// current document.
			activity.updateOutlineData();
			activity.hideMenu();
			// The result comes back to the activity's onActivityResult with request code 5300.
			activity.startActivityForResult(new Intent(activity, PdfInfoActivity.class), 5300);
			break;
		case R.id.tv_percent:
			activity.showDialog(2100);
			break;
		case R.id.button_forware:
			page = activity.pageNavigator.goForward();
			break;
		case R.id.button_backwark:
			page = activity.pageNavigator.goBack();
			break;
		default:
			break;
		}
		// A null page from the navigator, or a reader view not yet created, skips the jump;
		// sectionIndex is updated first so the following calls all use the new page.
		if (page != null && activity.readerView != null) {
			activity.sectionIndex = page.intValue();
			activity.readerView.setDisplayedViewIndex(activity.sectionIndex);
			activity.progressBar.setProgress(activity.sectionIndex);
			activity.refreshPage(activity.sectionIndex);
		}
	}
}
