/*
 * Hosts a sidebar screen for a book. It either shows a server-driven style page for a known book
 * id or runs AppraiseBookTask on a local file's path, chapters and summary. Two PageController
 * panels share its views: a search panel, created hidden in onCreate over the whole root view, and
 * a "guess you like" panel, created lazily inside the container. The activity passes its lifecycle
 * steps, results and skin changes on to whichever panels exist, and the back key closes the search
 * panel before anything else happens. Package-level static helpers let other classes drive these
 * panels.
 */
package com.nd.android.pandareader.bookread.text;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import com.nd.android.pandareader.common.cache.DrawableCache;
import com.nd.android.pandareader.common.cache.NdDataLoader;
import com.nd.android.pandareader.page.PageController;
import com.nd.android.pandareader.page.PageFactory;
import com.nd.android.pandareader.util.ReaderUtils;
import com.nd.android.pandareader.skin.SkinManager;
import com.nd.android.pandareader.zone.search.SearchPanel;
import com.nd.android.pandareader.zone.style.BaseStyleActivity;
import com.nd.android.pandareader.zone.style.FormViewPool;
import com.nd.android.pandareader.zone.style.view.StyleClickListener;
import com.nd.android.pandareader.zone.style.view.StyleFormCallback;
import com.nd.android.pandareader.zone.style.view.StyleLayout;
import com.nd.android.pandareader_ssj.R;

public class SidebarActivity extends BaseStyleActivity {

	private ViewGroup rootView;
	
	ViewGroup container;

	private StyleLayout styleLayout; 
	
	private TextView titleView;
	
	private ImageButton backButton;
	
	private ImageButton searchButton;

	PageController guessYouLikeHelper;
	
	PageController searchHelper;

	// Shows the search panel on top of the sidebar
	static void showSearch(SidebarActivity activity) {
		if (activity.searchHelper != null) {
			activity.searchHelper.showView();
			activity.searchHelper.refresh();
		}
	}

	/**
	 * Gives package code a way to reach the private showBookStyle.
	 */
	static void loadBookStyle(SidebarActivity activity, String id, int type) {
		activity.showBookStyle(id, type);
	}
	
	final void setTitle(String title) {
		if (titleView != null) {
			titleView.setText(title);
			// The skin is applied again after each text change, so the title follows the current
			// skin.
			SkinManager.getInstance().applySkin(titleView, false);
		}
	}
	
	private void showBookStyle(String id, int type) {
		
		if (container != null) {
			
			// The style layout is built once and added so that it fills the container; later calls
			// reuse it and only load a new URL.
			if (styleLayout == null) {
				NdDataLoader loader = new NdDataLoader();
				// The same loader that receives the zone config here becomes the layout's data
				// source below.
				FormViewPool.loadZoneConfig(loader, null);
				styleLayout = new StyleLayout(this) ;
				styleLayout.setStyleViewBuilder(new FormViewPool());
				styleLayout.setStyleUpdateListener(styleViewListener);
				styleLayout.setDataPullover(loader);
				styleLayout.setDrawablePullover(new DrawableCache()) ;
				styleLayout.setOnStyleClickListener(styleClickListener);
				styleLayout.setModelCode(1);
				ViewGroup.LayoutParams styleParam = new ViewGroup.LayoutParams(
						ViewGroup.LayoutParams.FILL_PARENT,
						ViewGroup.LayoutParams.FILL_PARENT) ;
				container.addView(styleLayout,styleParam) ;
			}
			
			String url = ReaderUtils.buildReadUrl(type, id);
			this.styleLayout.loadByUrlWithFlag(url, false) ;
		}
	}

	// Creates the "guess you like" panel on first use, otherwise shows it again
	static void showGuessYouLike(SidebarActivity activity) {
		if (activity.container != null) {
			if (activity.guessYouLikeHelper == null) {
				activity.guessYouLikeHelper = PageFactory.createAndAttach(RecommendSignPanel.class, activity,
						activity.getIntent().getExtras(), activity.container);
			} else {
				activity.guessYouLikeHelper.showView();
			}
			// The title is set whether the panel was just created or only shown again.
			activity.setTitle(activity.getString(R.string.label_guessyoulike));
		}
	}
	
	/**
	 * These listener fields are initialized with the instance, before onCreate runs, so they are
	 * ready when the buttons are wired.
	 */
	private View.OnClickListener clickListener = new SidebarClickListener(this);

	private StyleClickListener styleClickListener = new SidebarStyleClickListener(this);

	private StyleFormCallback styleViewListener = new SidebarStyleCallback(this);
	
	@Override
	public final void onRefresh (boolean isManual, boolean retryFromError) {
		
		super.onRefresh(isManual, retryFromError);
		
		// Only a style layout that has been created reloads; on the appraisal path only the base
		// refresh runs.
		if (styleLayout != null) {
			styleLayout.reload(isManual, retryFromError) ;
		}
	}
	
	@Override
	protected void enterAnimation() {
		super.enterAnimation();
	}
	
	@Override
	protected void exitAnimation() {
		super.exitAnimation();
	}

	@Override
	public void finish() {
		super.finish();
		// The panels are paused after the base finish call, and only those that were created.
		if (guessYouLikeHelper != null) {
			guessYouLikeHelper.onPause();
		}
		if (searchHelper != null) {
			searchHelper.onPause();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The guess-you-like panel gets the first chance at a result; the base class handles it
		// only when the panel is absent or returns false.
		if (guessYouLikeHelper == null || !guessYouLikeHelper.onActivityResult(requestCode, resultCode, data)) {
			super.onActivityResult(requestCode, resultCode, data);
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		setContentView(R.layout.layout_sidebar);
		
		container = (ViewGroup) findViewById(R.id.container);
		rootView = (ViewGroup) findViewById(R.id.root_view_id);
		
		backButton = (ImageButton) findViewById(R.id.back);
		backButton.setOnClickListener(clickListener);
		
		titleView = (TextView) findViewById(R.id.style_title);
		
		searchButton = (ImageButton) findViewById(R.id.search);
		searchButton.setVisibility(View.VISIBLE);
		searchButton.setOnClickListener(clickListener);
		
		String bookId = getIntent().getStringExtra("bookID");
		String chapters ;
		String summary ;
		if (!TextUtils.isEmpty(bookId)) {
			getIntent().getStringExtra("bookName");
			// With a book id present, the resource type defaults to 5 when the extra is missing.
			int resType = getIntent().getIntExtra("resType", 5);
			showBookStyle(bookId, resType);
		} else {
			String path = getIntent().getStringExtra("path");
			chapters = getIntent().getStringExtra("chapters");
			summary = getIntent().getStringExtra("summary");
			
			// Without a book id, the local file is appraised from the path, chapters and summary
			// extras.
			new AppraiseBookTask(this, path, chapters, summary).execute();
			
		}

		if (searchHelper == null) {
			// The search panel is attached to the root view rather than the container, so it
			// covers the whole screen, and it stays hidden until showSearch.
			searchHelper = PageFactory.createAndAttach(SearchPanel.class, this, getIntent().getExtras(), rootView);
			searchHelper.hideView();
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (guessYouLikeHelper != null) {
			guessYouLikeHelper.onStop();
		}
		if (searchHelper != null) {
			searchHelper.onStop();
		}
	}

	@Override
	public boolean onKeyDown (int keyCode, KeyEvent event) {
		
		boolean handled = false;

		switch (keyCode) {
		
            case KeyEvent.KEYCODE_BACK:
            	// Back is consumed only while the search panel is visible; otherwise the
            	// superclass handles the key.
            	if (searchHelper != null && searchHelper.isViewShown()) {
            		handled = true;
            		searchHelper.hideView();
            	}
                break;
		}
		
		return handled || super.onKeyDown(keyCode, event);
	}

	@Override
	public void onSkinChanged(boolean defaultColor) {
		super.onSkinChanged(defaultColor);
		// Both panels receive the same skin flag as the activity.
		if (guessYouLikeHelper != null) {
			guessYouLikeHelper.setActive(defaultColor);
		}
		if (searchHelper != null) {
			searchHelper.setActive(defaultColor);
		}
	}

}
