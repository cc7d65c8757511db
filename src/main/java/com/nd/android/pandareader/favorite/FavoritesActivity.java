/*
 * Combines reading history and bookmarks under two tabs that share one frame container. showTab
 * clears the selected state of both tab labels and marks the chosen one. On first use it creates
 * that tab's page through PageFactory, FavoriteController for history or BookmarkFragment for
 * bookmarks, both from the intent extras; on later visits it restarts the kept page, and it hides
 * the other page. Once a page exists, menu, option and resume calls go to whichever page reports
 * its view shown, with history checked first.
 */
package com.nd.android.pandareader.favorite;

import android.content.res.Configuration;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.FrameLayout.LayoutParams;
import android.widget.TextView;

import com.nd.android.pandareader.BaseActivity;
import com.nd.android.pandareader.page.PageController;
import com.nd.android.pandareader.page.PageFactory;
import com.nd.android.pandareader_ssj.R;

/**
 * 书签和历史记录合并界面
 * 
 */
public class FavoritesActivity extends BaseActivity {

	/**
	 * Each page is created the first time its tab is shown and kept for the life of the activity.
	 */
	private PageController historyFragment;
	private PageController bookmarkFragment;

	private FrameLayout container;

	/**
	 * One listener serves the back button, the menu button and both tab labels. It is made in a
	 * field initializer, so it already exists when onCreate assigns it.
	 */
	private View.OnClickListener tabClickListener = new TabClickListener(this);

	public FavoritesActivity() {
		super();
	}

	/**
	 * position 0 selects history and 1 selects bookmarks. Any other value leaves both labels
	 * unselected and does not show or hide any page.
	 */
	final void showTab(int position) {
		TextView tagTxv = (TextView) findViewById(R.id.history);
		if (tagTxv != null) {
			tagTxv.setSelected(false);
		}
		tagTxv = (TextView) findViewById(R.id.bookmark);
		if (tagTxv != null) {
			tagTxv.setSelected(false);
		}

		switch(position) {
			case 0:
				tagTxv = (TextView) findViewById(R.id.history);
				if (tagTxv != null) {
					tagTxv.setSelected(true);
				}
				// On the first visit the page is created and added to the container; later visits
				// only call onStart and showView on the kept page.
				if (historyFragment == null) {
					Bundle args = getIntent().getExtras();
					historyFragment = PageFactory.create(FavoriteController.class, this, args);
					if (historyFragment != null
							&& historyFragment.getContentView() != null
							&& container != null) {
						LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT,
							LayoutParams.MATCH_PARENT);
						container.addView(historyFragment.getContentView(), lp);
						historyFragment.showView();
					}
				} else {
					historyFragment.onStart();
					historyFragment.showView();
				}
				// History has just been shown, so only the bookmark page needs hiding. In case 1,
				// the history page is hidden before the bookmark page is created or shown.
				if (bookmarkFragment != null) {
					bookmarkFragment.hideView();
				}
				break;

			case 1:
				tagTxv = (TextView) findViewById(R.id.bookmark);
				if (tagTxv != null) {
					tagTxv.setSelected(true);
				}
				if (historyFragment != null) {
					historyFragment.hideView();
				}
				if (bookmarkFragment == null) {
					Bundle args = getIntent().getExtras();
					bookmarkFragment = PageFactory.create(BookmarkFragment.class, this, args);
					if (bookmarkFragment != null
							&& bookmarkFragment.getContentView() != null
							&& container != null) {
						LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT,
							LayoutParams.MATCH_PARENT);
						container.addView(bookmarkFragment.getContentView(), lp);
						bookmarkFragment.showView();
					}
				} else {
					bookmarkFragment.onStart();
					bookmarkFragment.showView();
				}
				break;
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(getWindow().FEATURE_NO_TITLE);
		setContentView(R.layout.favorites_layout);

		TextView tabBack = (TextView) findViewById(R.id.common_back);
		tabBack.setBackgroundResource(R.drawable.btn_topbar_back_selector);
		tabBack.setText("");
		tabBack.setOnClickListener(tabClickListener);

		TextView tabMenu = (TextView) findViewById(R.id.right_view);
		tabMenu.setBackgroundResource(R.drawable.shelf_menu_selector);
		tabMenu.setText("");
		tabMenu.setOnClickListener(tabClickListener);
		// The menu button gets the shared listener but is hidden, so only back and the two tab
		// labels can be tapped.
		tabMenu.setVisibility(View.GONE);

		((TextView) findViewById(R.id.history)).setOnClickListener(tabClickListener);
		((TextView) findViewById(R.id.bookmark)).setOnClickListener(tabClickListener);

		container = (FrameLayout) this.findViewById(R.id.frame);
		// The "show_view" extra picks the first tab and defaults to 0, which is history. For
		// example, show_view=1 opens directly on bookmarks.
		showTab(getIntent().getIntExtra("show_view", 0));
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (historyFragment != null) {
			historyFragment.onStop();
		}
		if (bookmarkFragment != null) {
			bookmarkFragment.onStop();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean onKeyDowned = false;
		switch(keyCode) {
			// Back finishes the activity and reports the key as consumed, so the superclass never
			// receives it.
			case KeyEvent.KEYCODE_BACK:
				finish();
				onKeyDowned = true;
				break;
		}
		return onKeyDowned || super.onKeyDown(keyCode, event);
	}

	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handle = false;
		// History is checked first, so the bookmark page is asked only when the history page is
		// missing or not shown.
		if (historyFragment != null && historyFragment.isViewShown()) {
			handle = historyFragment.onOptionsItemSelected(item);
		} else if (bookmarkFragment != null && bookmarkFragment.isViewShown()) {
			handle = bookmarkFragment.onOptionsItemSelected(item);
		}
		return handle || super.onOptionsItemSelected(item);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Every page that exists receives onDestroy on each pause, whether it is shown or hidden.
		if (historyFragment != null) {
			historyFragment.onDestroy();
		}
		if (bookmarkFragment != null) {
			bookmarkFragment.onDestroy();
		}
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// Clearing first removes items left by the previous tab, so switching tabs does not stack
		// both pages' items.
		menu.clear();
		boolean handle = false;
		if (historyFragment != null && historyFragment.isViewShown()) {
			handle = historyFragment.onCreateOptionsMenu(menu);
		} else if (bookmarkFragment != null && bookmarkFragment.isViewShown()) {
			handle = bookmarkFragment.onCreateOptionsMenu(menu);
		}
		return handle || super.onPrepareOptionsMenu(menu);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Only the shown page is resumed; a hidden page gets onStart again when showTab next
		// selects it.
		if (historyFragment != null && historyFragment.isViewShown()) {
			historyFragment.onResume();
		} else if (bookmarkFragment != null && bookmarkFragment.isViewShown()) {
			bookmarkFragment.onResume();
		}
	}

	@Override
	public void onSkinChanged(boolean genuine) {
		super.onSkinChanged(genuine);
	}

	@Override
	protected void onStop() {
		super.onStop();
		if (historyFragment != null) {
			PageController history = historyFragment;
		}
		if (bookmarkFragment != null) {
			PageController bookmark = bookmarkFragment;
		}
	}

}
