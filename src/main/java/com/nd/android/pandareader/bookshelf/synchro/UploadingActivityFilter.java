/*
 * Accepts an activity that is a SynchroDialogActivity or a SynchroShelfActivity, subclasses
 * included, and rejects every other BaseActivity, null among them.
 */
package com.nd.android.pandareader.bookshelf.synchro;

import com.nd.android.pandareader.BaseActivity;
import com.nd.android.pandareader.common.ActivityFilter;

/**
 * Finds a sync dialog or sync shelf page, which is open while files are uploaded.
 */
final class UploadingActivityFilter implements ActivityFilter {

	@Override
	public final boolean accept(BaseActivity activity) {
		return activity instanceof SynchroDialogActivity || activity instanceof SynchroShelfActivity;
	}
}
