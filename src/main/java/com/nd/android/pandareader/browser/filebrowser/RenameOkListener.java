/*
 * OK button of the rename dialog, working on the entry at browser.contextPosition that the long
 * press set.
 */
package com.nd.android.pandareader.browser.filebrowser;

import android.content.DialogInterface;
import android.text.TextUtils;
import android.widget.EditText;

import com.nd.android.pandareader.browser.iconifiedText.FileEntry;
import com.nd.android.pandareader.common.ToastUtil;
import com.nd.android.pandareader.util.ReaderUtils;
import com.nd.android.pandareader_ssj.R;

import java.io.File;

/**
 * Renames the long-pressed entry to the typed name, keeping its extension, and lists the folder
 * again.
 */
final class RenameOkListener implements DialogInterface.OnClickListener {
	final FileBrowser browser;
	private final EditText editText;

	RenameOkListener(FileBrowser browser, EditText editText) {
		this.browser = browser;
		this.editText = editText;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		ReaderUtils.hideSoftKeyboard(editText);
		dialog.dismiss();
		FileEntry item = (FileEntry) browser.listItems.get(browser.contextPosition);
		File file = new File(item.getPath());
		// Spaces at both ends are dropped before any check.
		String name = editText.getText().toString().trim();
		String oldName = file.getName();
		// Only a file whose name has a dot keeps its old extension: renaming notes.txt to draft
		// gives draft.txt, while a folder, or a file without a dot, takes the name exactly as
		// typed.
		int dot = oldName.lastIndexOf('.');
		if (dot != -1 && file.isFile() && !TextUtils.isEmpty(name)) {
			name = name + oldName.substring(dot);
		}
		File renamed = new File(file.getParentFile(), name);
		// An empty name, a name already taken in the folder, or a failed rename shows the error
		// toast and leaves the list as it was; renameTo runs only after both earlier checks pass.
		if (TextUtils.isEmpty(name) || renamed.exists() || !file.renameTo(renamed)) {
			ToastUtil.show(R.string.operation_error);
			return;
		}
		// Only a successful rename lists the folder again.
		browser.handler.sendEmptyMessage(7030);
	}
}
