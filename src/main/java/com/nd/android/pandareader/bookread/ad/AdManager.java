/*
 * Runs the banner ad slot of a host activity, choosing between server image ads and AdMob banners.
 * load starts AdLoadTask while serverAdsLoaded is false, and otherwise calls refreshAd. refreshAd
 * looks up the adView, adLayout and adDelete views the first time, then calls showAd. showAd picks
 * a random AdItem and either shows its bitmap or goes through loadAdmob. AdRequestListener reports
 * each banner request back: it shows and caches the banner, switches to showServerAd when the
 * screen is narrower than adWidth, or retries showAd under AdRetryCounter. adList, serverAdsLoaded
 * and mxRequestFailed are static, so every instance shares them.
 */
package com.nd.android.pandareader.bookread.ad;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.google.ads.AdRequest;
import com.google.ads.AdSize;
import com.google.ads.AdView;
import com.nd.android.pandareader.AdaptConfig;
import com.nd.android.pandareader.bookshelf.BookShelfActivity;
import com.nd.android.pandareader.common.PageSize;
import com.nd.android.pandareader.download.DownloadClient;
import com.nd.android.pandareader.util.ReaderUtils;
import com.nd.android.pandareader_ssj.R;
import com.nd.android.pandareaderlib.util.LogUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Random;

public final class AdManager {
	/**
	 * One reusable view for server ads. showAd and showServerAd rebind its bitmap and click
	 * listener on each use, and recreate it if destroy has dropped it.
	 */
	public ImageView serverImageView;
	/**
	 * Banners that were shown before, keyed by unit id, so picking the same id again re-adds the
	 * banner without a new request.
	 */
	public HashMap admobViewMap;
	LinearLayout adLayout;
	View adView;
	ImageView deleteButton;
	Activity activity;
	Context context;
	/**
	 * Once checkTimeout sets it, every loadAdmob call for an uncached id shows a server ad instead
	 * of creating a banner, until reset clears it.
	 */
	private static boolean mxRequestFailed = false;
	/**
	 * True from creating a banner until any AdRequestListener callback. checkTimeout acts only
	 * while it is set, and success or retry handling needs it too.
	 */
	boolean admobPending = false;
	/**
	 * Created by the first constructor that finds it null, filled by AdLoadTask, and set to null
	 * by reset.
	 */
	public static List adList = null;
	public static boolean serverAdsLoaded = false;
	AdRetryCounter retryCounter;

	public AdManager(Activity activity) {
		this.activity = activity;
		context = activity.getApplicationContext();
		if (adList == null) {
			adList = new ArrayList();
		}
		if (admobViewMap == null) {
			admobViewMap = new HashMap();
		}
		if (serverImageView == null) {
			serverImageView = new ImageView(context);
			serverImageView.setScaleType(ImageView.ScaleType.FIT_XY);
			LinearLayout.LayoutParams imageParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT);
			serverImageView.setLayoutParams(imageParams);
		}
		retryCounter = new AdRetryCounter(this);
		// Screen width in px, compared with adWidth to place the delete button and to decide
		// between a banner and a server ad.
		widthPixels = activity.getResources().getDisplayMetrics().widthPixels;
	}

	private void loadAdmob(String admobPid) {
		LogUtils.debug("initAdmobView--------------");

		// Three cases. A cached banner for this id is re-added and shown at once. After a timeout,
		// a server ad is shown instead. Otherwise a new AdView for this id is created and added,
		// and adView stays hidden until AdRequestListener makes it visible.
		if (admobViewMap != null && admobViewMap.containsKey(admobPid)) {
			LogUtils.debug("admobViewMap has admobPid: " + admobPid);
			AdView cachedAdmobView = (AdView) admobViewMap.get(admobPid);
			adLayout.addView(cachedAdmobView);

			int adWidth = AdSize.b.a(context);
			if (deleteButton != null && widthPixels >= adWidth) {
				FrameLayout.LayoutParams deleteParams = (FrameLayout.LayoutParams) deleteButton.getLayoutParams();
				// Moves the delete button in from the right edge by half the spare width. For
				// example, widthPixels 720 and adWidth 640 give a 40 px right margin. The step is
				// skipped when the screen is narrower than adWidth.
				deleteParams.rightMargin = (widthPixels - adWidth) / 2;
				deleteButton.setLayoutParams(deleteParams);
			}
			updateBottomMargin();
			adView.setVisibility(View.VISIBLE);

			if (retryCounter != null) {
				retryCounter.reset();
			}

		} else if (mxRequestFailed) {
			LogUtils.debug("isMXRequestFail");
			clearAd();
			showServerAd();
		} else {
			LogUtils.debug("new admobView with admobPid: " + admobPid);
			AdView admobView = new AdView(activity, AdSize.b, admobPid);
			admobView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
			admobView.setAdListener(new AdRequestListener(this, "admob", admobPid));
			admobView.a(new AdRequest());
			adLayout.addView(admobView);
			admobPending = true;
		}
	}

	/**
	 * Empties and drops the shared list and clears both static flags, so the next load fetches
	 * again and new banners are allowed. Until a new AdManager creates the list again, showAd and
	 * showServerAd return early.
	 */
	public static void reset() {
		if (adList != null) {
			adList.clear();
			adList = null;
		}
		serverAdsLoaded = false;
		mxRequestFailed = false;
	}

	final void showAd() {
		// Does nothing before refreshAd has found the views, or while adList is null.
		if (adView == null || adLayout == null || adList == null) {
			return;
		}
		LogUtils.debug("showAd---------------");

		resetMargin();
		// The old ad is removed first, so the slot is empty even when the pick lands in the
		// other-ad branch.
		clearAd();
		int size = adList.size();
		if (size > 0) {
			adLayout.removeAllViews();
			Random rand = new Random();
			// Uniform pick. With 3 items, each is chosen about a third of the time.
			int idx = rand.nextInt(size);

			AdItem item = (AdItem) adList.get(idx);

			String source = item.getSource();
			if ("server".equals(source)) {

				LogUtils.debug("AD_SOURCE_SERVER--------------");
				if (serverImageView == null) {
					serverImageView = new ImageView(context);
					serverImageView.setScaleType(ImageView.ScaleType.FIT_XY);
					LinearLayout.LayoutParams imageParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT);
					serverImageView.setLayoutParams(imageParams);
				}
				serverImageView.setImageBitmap(item.getBitmap());
				serverImageView.setOnClickListener(new AdLinkClickListener(this, item.getClickUrl()));
				adLayout.addView(serverImageView);
				updateBottomMargin();
				adView.setVisibility(View.VISIBLE);

				if (retryCounter != null) {
					retryCounter.reset();
				}

			} else if ("admob".equals(source)) {
				// For AdMob items, the click URL field holds the unit id.
				loadAdmob(item.getClickUrl());
			} else {
				LogUtils.debug("other ad--------------");
			}

		} else {
			loadAdmob("");
		}

	}

	int widthPixels = 0;
	/**
	 * Puts the delete button back at the right edge before a new ad, since banner placement may
	 * have moved it.
	 */
	private void resetMargin() {

		if (deleteButton != null) {
			FrameLayout.LayoutParams deleteParams = (FrameLayout.LayoutParams) deleteButton.getLayoutParams();
			deleteParams.rightMargin = 0;
			deleteButton.setLayoutParams(deleteParams);
		}

	}

	/**
	 * Only for BookShelfActivity: the slot sits 50 dp up while the shelf is being edited, and at 0
	 * otherwise.
	 */
	public final void updateBottomMargin() {
		if (adView == null || activity == null || !(activity instanceof BookShelfActivity))
			return;
		if (BookShelfActivity.isShelfEditing()) {
			FrameLayout.LayoutParams adParams = (FrameLayout.LayoutParams) adView.getLayoutParams();
			adParams.bottomMargin = ReaderUtils.dpToPixels(50.0F);
			adView.setLayoutParams(adParams);
		} else {
			FrameLayout.LayoutParams adParams = (FrameLayout.LayoutParams) adView.getLayoutParams();
			adParams.bottomMargin = 0;
			adView.setLayoutParams(adParams);
		}
	}

	/** Takes the ad off the screen for a while; resume() shows one again. */
	public final void pause() {
		clearAd();
	}

	public final void resume() {
		refreshAd();
	}

	/**
	 * Removes the shown ad views and hides the slot. Banners cached in admobViewMap are kept for
	 * reuse.
	 */
	final void clearAd() {

		LogUtils.debug("clear---------------");

		if (adLayout != null) {
			adLayout.removeAllViews();
		}
		if (adView != null) {
			adView.setVisibility(View.GONE);
		}

	}

	final void refreshAd() {
		boolean show = true;
		int state = 0; // 0=show; 1=ad view disabled; 2=no network; 3=PageSize enabled; 4=views not bound yet; 5=adview visible; 
		
		if (!AdaptConfig.getInstance().isAdViewEnabled())
			state = 1;
		else if (!DownloadClient.isNetworkAvailable())
			state = 2;
		else if (PageSize.getInstance().enabled)
			state = 3;
		else if (adView == null)
			state = 4;
		else if (adView.getVisibility() == View.VISIBLE)
			state = 5;
		
		// State 4 is the only non-zero state that goes on, because the views still have to be
		// looked up. State 5 leaves an ad that is already on screen alone.
		if (state == 1 || state == 2 || state == 3 || state == 5) {
			show = false;
		}
		
		if (!show)
			return;
		
		if (state == 4) {
			if (AdaptConfig.getInstance().isAdViewEnabled()) {
				// Looked up in the host activity's layout. Any of them can be null if the layout
				// lacks it, and then showAd returns early for a missing adView or adLayout.
				adView = activity.findViewById(R.id.adView);
				adLayout = (LinearLayout) activity.findViewById(R.id.adLayout);
				deleteButton = (ImageView) activity.findViewById(R.id.adDelete);

				if (adLayout != null) {
					adLayout.setOnClickListener(new AdPlaceholderClickListener(this));
				}
				if (deleteButton != null) {
					deleteButton.setOnClickListener(new AdCloseListener(this));
				}
			}

			showAd();
		} else {
			showAd();
		}
	}

	final void showServerAd() {
		LogUtils.debug("showServerAd---------------");
		if (adList == null || adLayout == null || adView == null) {
			return;
		}

		resetMargin();
		int size = adList.size();
		if (size > 0) {
			// Shows the first "server" item in list order, not a random one. Callers clear the
			// slot first, and with no server item the slot stays empty. The retry counter is reset
			// either way.
			for (int i = 0; i < size; i++) {
				AdItem item = (AdItem) adList.get(i);
				String source = item.getSource();
				if ("server".equals(source)) {
					if (serverImageView == null) {
						serverImageView = new ImageView(context);
						serverImageView.setScaleType(ImageView.ScaleType.FIT_XY);
						LinearLayout.LayoutParams imageParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT);
						serverImageView.setLayoutParams(imageParams);
					}
					serverImageView.setImageBitmap(item.getBitmap());
					serverImageView.setOnClickListener(new AdLinkClickListener(this, item.getClickUrl()));
					adLayout.addView(serverImageView);
					updateBottomMargin();
					adView.setVisibility(View.VISIBLE);
					break;
				}
			}
		}
		if (retryCounter != null) {
			retryCounter.reset();
		}
	}

	public final void checkTimeout() {
		LogUtils.debug("checkRequest");
		if (admobPending && Build.MODEL.equals("")) {
			// Acts only once, because the flag blocks repeats. Setting it also sends later
			// uncached loadAdmob calls to server ads.
			if (!mxRequestFailed) {
				LogUtils.debug("M032 request for more than 5 seconds");
				mxRequestFailed = true;
				clearAd();
				showServerAd();
				admobPending = false;
			}
		}
	}

	/**
	 * Drops the banner cache and the server image view, but keeps adList and the static flags for
	 * other instances. If the object is used again, showAd recreates the image view, while
	 * admobViewMap stays null until AdRequestListener recreates it.
	 */
	public final void destroy() {
		LogUtils.debug("destory---------------");

		if (adLayout != null) {
			adLayout.removeAllViews();
		}
		if (adView != null) {
			adView.setVisibility(View.GONE);
		}
		if (admobViewMap != null) {
			admobViewMap.clear();
			admobViewMap = null;
		}
		if (serverImageView != null) {
			serverImageView = null;
		}
	}
	
	/**
	 * serverAdsLoaded is set only after AdLoadTask finds ads enabled and the network up, so until
	 * then each call starts a new task.
	 */
	public final void load() {
		if (!serverAdsLoaded) {
			new AdLoadTask(this).execute(new Void[0]);
		} else {
			refreshAd();
		}
	}


}
