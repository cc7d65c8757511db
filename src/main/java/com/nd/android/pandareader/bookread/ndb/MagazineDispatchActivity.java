/*
 * Works as a pass-through screen. It resolves a path, opens the NDB file to read its book type,
 * starts the matching reader with all original extras copied over, and then finishes itself so it
 * does not stay on the back stack.
 */
package com.nd.android.pandareader.bookread.ndb;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.nd.android.pandareader.ActivityType;
import com.nd.android.pandareader.BaseActivity;
import com.nd.android.pandareader.bookread.ndb.ui.DialogHelper;
import com.nd.android.pandareader.bookread.text.TextViewerActivity;
import com.nd.android.pandareader_ssj.R;
import com.nd.android.pandareaderlib.parser.ndb.NdbBookReader;

import java.io.File;

/**
 * Opens an NDB file (data uri or "absolutePath") in the reader of its kind: text books (type 1)
 * in the text reader, books of pictures (type 2) in the comic reader, magazines (type 3) in the
 * magazine reader; a file that cannot be read is reported.
 */
public class MagazineDispatchActivity extends BaseActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		// A data uri wins over the "absolutePath" extra when both are present.
		String path = intent.getData() != null ? intent.getData().getPath() : intent.getStringExtra("absolutePath");
		NdbBookReader book = path == null ? null : NdbBookReader.open(path);
		// A file that opens but is not cached is refused as well. In that case the activity stays
		// open behind the alert instead of finishing.
		if (book == null || !book.isCached()) {
			DialogHelper.showTitledAlert(this, getString(R.string.can_not_open_ndb), path);
			return;
		}
		Intent target;
		// Any type other than 1 or 2 goes to the magazine reader, so an unknown type is treated as
		// a magazine.
		if (book.getBookType() == 1) {
			target = new Intent(this, TextViewerActivity.class);
			// The text reader gets the path as an extra, while the other two readers get it as a
			// file uri.
			target.putExtra("absolutePath", path);
		} else if (book.getBookType() == 2) {
			target = new Intent(this, ComicActivity.class);
			target.setData(Uri.fromFile(new File(path)));
		} else {
			target = new Intent(this, MagazineActivity.class);
			target.setData(Uri.fromFile(new File(path)));
		}
		if (intent.getExtras() != null) {
			target.putExtras(intent.getExtras());
		}
		startActivity(target);
		finish();
	}

	@Override
	public ActivityType getActivityType() {
		return ActivityType.magazine;
	}
}
