/*
 * Two static pass-throughs to BookFileUtils: one builds the delete question for a file, the other
 * hands the file on for sending.
 */
package com.nd.android.pandareader.bookshelf;

import com.nd.android.pandareader.BaseActivity;

import java.io.File;

/**
 * The question before deleting an entry of the shelf's file browser, and the action on a file.
 */
final class FileOperationHelper {

	static String getDeleteHint(File file, BaseActivity activity) {
		return BookFileUtils.getDeleteMessage(file, activity);
	}

	/** Hands the file to the apps that can send it. */
	static void applyFileAction(BaseActivity activity, File file) {
		BookFileUtils.sendFile(activity, file);
	}
}
