/*
 * Hosts a bookmark list page under a title bar. onCreate shows the "showName" extra as the title,
 * then builds a BookMarkListFragment page through PageFactory with the same extras and adds its
 * view full-size to the frame container. The activity passes resume, destroy and options-menu
 * calls on to that page controller. If the intent has no extras, the screen finishes at once.
 */
package com.nd.android.pandareader.favorite;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.FrameLayout;
import android.widget.FrameLayout.LayoutParams;
import android.widget.TextView;

import com.nd.android.pandareader.BaseActivity;
import com.nd.android.pandareader.page.PageController;
import com.nd.android.pandareader.page.PageFactory;
import com.nd.android.pandareader_ssj.R;

public class BookMarkDetailActivity extends BaseActivity {

	private TextView titleView;
	private FrameLayout container;

	private PageController fragment;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature must be called before setContentView, or the platform throws, so
		// these two calls cannot swap.
		this.requestWindowFeature(getWindow().FEATURE_NO_TITLE);
		setContentView(R.layout.label_layout);

		TextView tabBack = (TextView) findViewById(R.id.common_back);
		TextView tabMenu = (TextView) findViewById(R.id.right_view);
		tabBack.setBackgroundResource(R.drawable.btn_topbar_back_selector);
		tabBack.setText("");

		tabBack.setOnClickListener(new BackClickListener(this));
		tabMenu.setOnClickListener(new RightViewClickListener(this));

		// for title
		titleView = (TextView) this.findViewById(R.id.name_label);

		// for content
		container = (FrameLayout) this.findViewById(R.id.frame);

		Bundle args = getIntent().getExtras();
		if (args != null) {
			if (titleView != null) {
				String showName = args.getString("showName");
				titleView.setText(showName);
			}

			if (fragment == null) {
				fragment = PageFactory.create(BookMarkListFragment.class, this, args);
				// The page view is added and shown only when the factory returned a controller
				// that has a content view and the layout has the frame. Otherwise the screen stays
				// empty below the title bar.
				if (fragment != null
						&& fragment.getContentView() != null
						&& container != null) {
					LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT,
						LayoutParams.MATCH_PARENT);
					container.addView(fragment.getContentView(), lp);
					fragment.showView();
				}
			} else {
				fragment.onStart();
				fragment.showView();
			}
		} else {
			finish();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// When the activity is destroyed, the page receives onStop and then onDestroy, in that
		// order.
		if (fragment != null) {
			fragment.onStop();
			fragment.onDestroy();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back finishes the activity but still passes the key to the superclass, and its result is
		// returned.
		switch(keyCode) {
			case KeyEvent.KEYCODE_BACK:
				finish();
				break;
		}
		return super.onKeyDown(keyCode, event);
	}

	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handle = false;
		// Menu selection goes to the page only while its view is shown. When the page returns
		// false, the superclass handles the item.
		if (fragment != null && fragment.isViewShown()) {
			handle = fragment.onOptionsItemSelected(item);
		}
		return handle || super.onOptionsItemSelected(item);
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		boolean handle = false;
		// If the page returns true, the short-circuit skips the superclass and the menu uses the
		// page's items.
		if (fragment != null && fragment.isViewShown()) {
			handle = fragment.onCreateOptionsMenu(menu);
		}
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
