/*
 * Shows one style page. onCreate builds the title bar and a StyleLayout, gives the layout its view
 * builder, data loader, drawable cache, title callback and click handler, and then loads the page
 * from the "code_visit_url" extra. Reloads from BaseStyleActivity go to the layout, and
 * StyleTitleCallback can set the title field and call updateTitle.
 */
package com.nd.android.pandareader.zone.style;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import com.nd.android.pandareader.common.cache.DrawableCache;
import com.nd.android.pandareader.common.cache.NdDataLoader;
import com.nd.android.pandareader.skin.SkinManager;
import com.nd.android.pandareader.zone.ndaction.ActionHandler;
import com.nd.android.pandareader.zone.style.view.StyleLayout;
import com.nd.android.pandareader_ssj.R;

/**
 * Shows the style page of the url given as "code_visit_url", with its title; "readbyte" links of
 * the store open here.
 */
public class StyleActivity extends BaseStyleActivity {

	/**
	 * The screen's whole view: an unattached inflated copy inside the activity group, or the
	 * content view when standing alone.
	 */
	private ViewGroup rootView;

	private StyleLayout styleLayout;

	private TextView titleView;

	private final ActionHandler ndActionHandler = new ActionHandler();

	FormViewPool styleBuilder;

	/**
	 * Shown by updateTitle; set through package access.
	 */
	String title;

	/**
	 * From the "param_key_from_usergrade" extra, false when it is absent.
	 */
	boolean fromUserGrade;

	/**
	 * Safe to call before onCreate, because it does nothing until the title view exists; the skin
	 * is reapplied after each new title.
	 */
	final void updateTitle() {
		if (titleView != null) {
			titleView.setText(title);
			SkinManager.getInstance().applySkin(titleView, false);
		}
	}

	public final ActionHandler getNdActionHandler() {
		return ndActionHandler;
	}

	public final StyleLayout getStyleLayout() {
		return styleLayout;
	}

	public View getRootView() {
		return rootView;
	}

	@Override
	public void onRefresh(boolean isManual, boolean retryFromError) {
		// super runs first, so the pending mark is cleared even when the layout does not exist
		// yet.
		super.onRefresh(isManual, retryFromError);
		if (styleLayout != null) {
			styleLayout.reload(isManual, retryFromError);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// in the shell, the shell's container shows the view: it is made unattached, as the store's
		if (isInPandareaderActivityGroup()) {
			// Inflated with no parent and not set as content view, because the group's container
			// attaches it.
			rootView = (ViewGroup) View.inflate(this, R.layout.layout_sidebar, null);
		} else {
			setContentView(R.layout.layout_sidebar);
			rootView = (ViewGroup) findViewById(R.id.root_view_id);
		}
		ViewGroup container = (ViewGroup) rootView.findViewById(R.id.container);
		titleView = (TextView) rootView.findViewById(R.id.style_title);
		ImageButton backButton = (ImageButton) rootView.findViewById(R.id.back);
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		fromUserGrade = getIntent().getBooleanExtra("param_key_from_usergrade", false);
		String url = getIntent().getStringExtra("code_visit_url");

		// The same loader serves the zone configuration and the layout's page data.
		NdDataLoader loader = new NdDataLoader();
		FormViewPool.loadZoneConfig(loader, null);
		styleBuilder = new FormViewPool();
		styleLayout = new StyleLayout(this);
		styleLayout.setStyleViewBuilder(styleBuilder);
		styleLayout.setStyleUpdateListener(new StyleTitleCallback(this));
		styleLayout.setDataPullover(loader);
		styleLayout.setDrawablePullover(new DrawableCache());
		styleLayout.setOnStyleClickListener(new StyleClickHandler(this));
		container.addView(styleLayout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		// Called last, so the builder, loaders and listeners are all in place for the first load.
		styleLayout.loadByUrlWithFlag(url, false);
	}
}
