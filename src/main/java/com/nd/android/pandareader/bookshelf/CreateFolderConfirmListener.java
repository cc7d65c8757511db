/*
 * Creates a folder under the browser's currentDir from the name typed in the new-folder dialog. It
 * first closes the keyboard and checks the name, then reloads the directory through navigateTo.
 */
package com.nd.android.pandareader.bookshelf;

import android.content.DialogInterface;
import android.widget.EditText;
import android.widget.Toast;

import com.nd.android.pandareader.common.ToastUtil;
import com.nd.android.pandareader.util.ReaderUtils;
import com.nd.android.pandareaderlib.util.LogUtils;
import com.nd.android.pandareader_ssj.R;

import java.io.File;

final class CreateFolderConfirmListener implements
		DialogInterface.OnClickListener {
	final BookshelfFileBrowser owner;
	private final EditText nameInput;

	CreateFolderConfirmListener(BookshelfFileBrowser bookshelfFileBrowser,
			EditText editText) {
		owner = bookshelfFileBrowser;
		nameInput = editText;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		ReaderUtils.hideKeyboard(nameInput);
		String fileName = nameInput.getText().toString();
		// A name that trims to nothing is rejected. A name with a quote, an asterisk or a leading
		// space is rejected next; e.g. " a" passes the trim check but fails there.
		if (fileName.trim().equals("")) {
			fileName = owner.activity.getString(R.string.Filenameempty);
			Toast.makeText(owner.activity, fileName, Toast.LENGTH_SHORT).show();
			return;
		}
		if (fileName.contains("\"") || fileName.contains("*")
				|| fileName.startsWith(" ")) {
			fileName = owner.activity
					.getString(R.string.filename_contain_special_word);
			Toast.makeText(owner.activity, fileName, Toast.LENGTH_SHORT)
					.show();
			return;
		}
		// A name over 50 characters only shows a warning; the folder is still created.
		if (fileName.length() > 50) {
			String message = owner.activity.getString(R.string.filename_over_length);
			Toast.makeText(owner.activity, message, Toast.LENGTH_SHORT).show();
		}
		String dirName = owner.currentDir + "/" + fileName;
		File dirFile = new File(dirName);
		// An existing entry with that name, or a failed mkdir, shows a toast and stops. An
		// exception is only logged, and the reload below still runs.
		try {
			if (dirFile.exists()) {
				fileName = owner.activity.getString(R.string.hite_file_exists);
				Toast.makeText(owner.activity, fileName, Toast.LENGTH_SHORT).show();
				return;
			}
			if (!dirFile.mkdir()) {
				ToastUtil.show(R.string.operate_fail);
				return;
			}
		} catch (Exception e) {
			LogUtils.error(e);
		}
		owner.navigateTo(owner.currentDir);
	}
}
