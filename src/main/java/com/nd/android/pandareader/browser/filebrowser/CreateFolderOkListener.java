/*
 * Handles the confirm button: after hiding the keyboard and closing the dialog, it trims the typed
 * name and creates it as a single directory directly under browser.currentDir.
 */
package com.nd.android.pandareader.browser.filebrowser;

import android.content.DialogInterface;
import android.text.TextUtils;
import android.widget.EditText;

import com.nd.android.pandareader.common.ToastUtil;
import com.nd.android.pandareader.util.ReaderUtils;
import com.nd.android.pandareader_ssj.R;

import java.io.File;

/**
 * Makes the folder typed in the current folder and lists it again.
 */
final class CreateFolderOkListener implements DialogInterface.OnClickListener {
	final FileBrowser browser;
	private final EditText editText;

	CreateFolderOkListener(FileBrowser browser, EditText editText) {
		this.browser = browser;
		this.editText = editText;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		ReaderUtils.hideSoftKeyboard(editText);
		dialog.dismiss();
		String name = editText.getText().toString().trim();
		File folder = new File(browser.currentDir, name);
		// An empty name, an existing entry of that name, or a failed mkdir shows operation_error
		// and skips the refresh. Because of the short-circuit, mkdir runs only when the first two
		// checks pass.
		if (TextUtils.isEmpty(name) || folder.exists() || !folder.mkdir()) {
			ToastUtil.show(R.string.operation_error);
			return;
		}
		browser.handler.sendEmptyMessage(7030);
	}
}
