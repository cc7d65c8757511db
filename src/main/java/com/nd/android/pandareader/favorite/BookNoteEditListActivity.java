/*
 * Shows book notes in edit mode. onCreate sets the note title and the back button, then builds a
 * BookNoteEditFragment page from a bundle holding the intent's "booknoteids" string under "ids"
 * and editMode set to true. It places that page full-size in the frame container. Activity events
 * are passed to the page: finish sends it onPause, a pause sends onDestroy, resume sends onResume
 * and destroy sends onStop.
 */
package com.nd.android.pandareader.favorite;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.FrameLayout;
import android.widget.FrameLayout.LayoutParams;
import android.widget.TextView;

import com.nd.android.pandareader.BaseActivity;
import com.nd.android.pandareader.page.PageController;
import com.nd.android.pandareader.page.PageFactory;
import com.nd.android.pandareader_ssj.R;

public class BookNoteEditListActivity extends BaseActivity {

	private FrameLayout container;
	private PageController fragment;

	@Override
	public void finish() {
		super.finish();
		if (fragment != null) {
			fragment.onPause();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(getWindow().FEATURE_NO_TITLE);
		setContentView(R.layout.label_nddata);
	
		TextView titleView = (TextView) findViewById(R.id.name_label);
		titleView.setText(R.string.book_note);
		
		TextView tabBack = (TextView) findViewById(R.id.common_back);
		tabBack.setBackgroundResource(R.drawable.btn_topbar_back_selector);
		tabBack.setText("");
		tabBack.setOnClickListener(new NoteEditBackListener(this));
		
		// for content
		container = (FrameLayout) this.findViewById(R.id.frame);
				
		if (fragment == null) {
			Bundle args = new Bundle();
			// A missing "booknoteids" extra puts null under "ids"; the page still receives the
			// bundle.
			args.putString("ids", getIntent().getStringExtra("booknoteids"));
			args.putBoolean("editMode", true);
			fragment = PageFactory.create(BookNoteEditFragment.class, this, args);
			// The page is attached and shown only when the factory returned it with a content view
			// and the layout supplied the frame.
			if (fragment != null
					&& fragment.getContentView() != null
					&& container != null) {
				LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT,
					LayoutParams.MATCH_PARENT);
				container.addView(fragment.getContentView(), lp);
				fragment.showView();
			}
		} else {
			Bundle args = new Bundle();
			args.putString("ids", getIntent().getStringExtra("booknoteids"));
			args.putBoolean("editMode", true);
			fragment.onSaveInstanceState(args);

			fragment.onStart();
			fragment.showView();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		if (fragment != null) {
			fragment.onStop();
		}
	}

	public boolean onOptionsItemSelected(MenuItem item) {
		// handle is never set, so the result is always whatever the superclass returns; the page
		// never sees menu items.
		boolean handle = false;
		return handle || super.onOptionsItemSelected(item);
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (fragment != null) {
			fragment.onDestroy();
		}
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// As with item selection, the menu is built by the superclass alone.
		boolean handle = false;
		return handle || super.onPrepareOptionsMenu(menu);
	}

	@Override
	protected void onResume() {
		super.onResume();

		if (fragment != null) {
			fragment.onResume();
		}
	}

	@Override
	public void onSkinChanged(boolean genuine) {
		super.onSkinChanged(genuine);
	}

	@Override
	protected void onStop() {
		super.onStop();
		if (fragment != null) {
			PageController current = fragment;
		}
	}
}
