/*
 * Hides the keyboard and closes the dialog, then checks that the long-pressed position still
 * indexes browser.entries. It builds the new name, renames through BookFileUtils, and posts 7030
 * so the browser lists the folder again.
 */
package com.nd.android.pandareader.bookshelf;

import android.content.DialogInterface;
import android.text.TextUtils;
import android.widget.EditText;

import com.nd.android.pandareader.browser.iconifiedText.FileEntry;
import com.nd.android.pandareader.common.ToastUtil;
import com.nd.android.pandareader.util.ReaderUtils;
import com.nd.android.pandareader_ssj.R;

import java.io.File;

/**
 * Renames the long-pressed entry, keeping a file's extension, with its shelf record.
 */
final class RenameConfirmListener implements DialogInterface.OnClickListener {
	final BookshelfFileBrowser browser;
	private final EditText nameInput;

	RenameConfirmListener(BookshelfFileBrowser browser, EditText nameInput) {
		this.browser = browser;
		this.nameInput = nameInput;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		ReaderUtils.hideSoftKeyboard(nameInput);
		dialog.dismiss();
		// The entries may have changed since the long press; a position out of range shows an
		// error instead of throwing.
		if (browser.longPressPosition < 0 || browser.longPressPosition >= browser.entries.size()) {
			ToastUtil.show(R.string.operation_error);
			return;
		}
		FileEntry entry = (FileEntry) browser.entries.get(browser.longPressPosition);
		File file = new File(browser.currentDir, entry.getName());
		String name = nameInput.getText().toString().trim();
		// Example: renaming a.txt with the input b gives b.txt. A folder, a file without a dot, or
		// an empty input keeps the name as typed.
		int dot = file.getName().lastIndexOf('.');
		if (dot != -1 && file.isFile() && !TextUtils.isEmpty(name)) {
			name = name + file.getName().substring(dot);
		}
		File renamed = new File(file.getParentFile(), name);
		// An empty name is refused before any rename is tried. null is passed where the drag
		// callback passes the activity's listeners.
		if (TextUtils.isEmpty(name) || BookFileUtils.renameFile(file, renamed.getAbsolutePath(), null) == BookFileUtils.RENAME_FAILED) {
			ToastUtil.show(R.string.operation_error);
			return;
		}
		browser.handler.sendEmptyMessage(7030);
	}
}
