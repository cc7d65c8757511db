/*
 * Builds a vertical layout of three text rows from the BookInfo extra "ndlfile". Without that
 * extra the page is empty but still closes when the root layout is tapped.
 */
package com.nd.android.pandareader.bookshelf.synopsis;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nd.android.pandareader.BaseActivity;
import com.nd.android.pandareader.bookread.ndlcache.BookInfo;

/**
 * The synopsis of a book (the BookInfo in "ndlfile"): its name, author and introduction. A tap
 * closes the page.
 */
public class SynopsisActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LinearLayout root = new LinearLayout(this);
		root.setOrientation(LinearLayout.VERTICAL);
		BookInfo info = (BookInfo) getIntent().getSerializableExtra("ndlfile");
		if (info != null) {
			addLine(root, info.getBookName());
			addLine(root, info.getAuthor());
			addLine(root, info.getIntroduction());
		}
		root.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				finish();
			}
		});
		setContentView(root);
	}

	/**
	 * Null text becomes an empty row, so with a BookInfo present there are always three rows, in
	 * the order name, author, introduction.
	 */
	private void addLine(LinearLayout root, String text) {
		TextView view = new TextView(this);
		view.setText(text == null ? "" : text);
		root.addView(view);
	}
}
