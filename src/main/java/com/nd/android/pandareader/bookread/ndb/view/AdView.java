/*
 * Shows a random local ad page in a WebView layered over a reading view. Construction schedules
 * LOAD_AD 3000 ms ahead, and handleMessage builds the WebView for it; until then, and after
 * destroyWebView, loadRandomAd does nothing and hasAdFiles returns false. loadRandomAd picks an ad
 * file from the content directory, loads it and slides the panel in, while long horizontal swipes
 * are reported to the callback as results 4 and 5.
 */
package com.nd.android.pandareader.bookread.ndb.view;

import android.content.Context;
import android.graphics.Color;
import android.net.Uri;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.TranslateAnimation;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.FrameLayout;

import com.nd.android.pandareader.bookread.ndb.ui.GestureTracker;
import com.nd.android.pandareader.zone.AdManager;
import com.nd.android.pandareaderlib.parser.ndb.element.Layer;
import com.nd.android.pandareaderlib.util.LogUtils;
import com.nd.android.pandareaderlib.storage.StorageInfo;
import com.nd.android.pandareaderlib.storage.StoragePaths;

import java.io.File;

public class AdView extends BaseLayerView {
    public static final String DOWNLOAD_DIR = (File.separator + "download" + File.separator + "magazineAd" + File.separator);
    public static final String AD_ZIP_PATH = (DOWNLOAD_DIR + "ad.zip");
    public static final String CONTENT_DIR = (DOWNLOAD_DIR + "content" + File.separator);
    private static final int DEFAULT_FONT_SIZE = 15;
    private static final int LOAD_AD = 4;
    private WebView webView;

    public AdView(Context context) {
        super(context);
    }

    public AdView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    public final void init() {
        // Cancels any LOAD_AD still waiting from setupView.
        removeMessages(LOAD_AD);
    }

    @Override
    protected final void handleMessage(Message message) {
        switch (message.what) {
            case LOAD_AD /*4*/:
                // Builds a full-size frame with a nearly opaque white background and the WebView
                // inside it, then locks the WebView down: no network access or network images, no
                // JavaScript, zoom, plugins or saved form data, fonts fixed at 15 and GBK as the
                // default text encoding.
                FrameLayout frameLayout = new FrameLayout(getContext());
                FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(-1, -1);
                frameLayout.setBackgroundColor(Color.argb(240, 255, 255, 255));
                addView(frameLayout, layoutParams);
                this.webView = new WebView(getContext().getApplicationContext());
                frameLayout.addView(this.webView, layoutParams);
                try {
                    this.webView.setNetworkAvailable(false);
                    this.webView.setSaveEnabled(false);
                    WebSettings settings = this.webView.getSettings();
                    settings.setBuiltInZoomControls(false);
                    settings.setSupportZoom(false);
                    settings.setJavaScriptEnabled(false);
                    settings.setDefaultFixedFontSize(DEFAULT_FONT_SIZE);
                    settings.setDefaultFontSize(DEFAULT_FONT_SIZE);
                    settings.setMinimumFontSize(DEFAULT_FONT_SIZE);
                    settings.setDefaultTextEncodingName("GBK");
                    settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
                    settings.setSavePassword(false);
                    settings.setSaveFormData(false);
                    settings.setBlockNetworkImage(true);
                    settings.setCacheMode(1);
                    settings.setNavDump(true);
                    settings.setPluginsEnabled(false);
                    return;
                } catch (Exception e) {
                    LogUtils.error(e);
                    return;
                }
            default:
                return;
        }
    }

    @Override
    protected final void setupView(ViewGroup viewGroup) {
        // Runs from BaseLayerView's constructor, before this class's fields are set;
        // getLayoutIdValue returns 0, so viewGroup is null here.
        sendDelayed(LOAD_AD, 3000);
        AdManager.checkUpdate();
    }

    @Override
    protected final int getLayoutIdValue() {
        return 0;
    }

    public final void loadRandomAd() {
        if (this.webView != null) {
            StorageInfo chooseStorage = StoragePaths.chooseStorage(CONTENT_DIR, 0);
            // The path from chooseStorage is used only when it exists; otherwise the relative
            // CONTENT_DIR is listed.
            String path = chooseStorage.exists ? chooseStorage.getPath() : null;
            File[] listFiles = new File(path == null ? CONTENT_DIR : path).listFiles(new AdFileFilter());
            // Uniform random index in [0, length - 1]: with 3 files and Math.random() 0.7, 2.1
            // truncates to 2. A missing or empty directory leaves file null, and the page is
            // cleared instead.
            File file = (listFiles == null || listFiles.length == 0) ? null : listFiles[(int) (Math.random() * ((double) listFiles.length))];
            if (file != null) {
                this.webView.loadUrl(Uri.fromFile(file).toString());
            } else {
                this.webView.clearView();
            }
            setVisibility(View.VISIBLE);
            View view = (View) this.webView.getParent();
            // Moves the panel from one own width to the right back to its place over 300 ms, using
            // Animation.RELATIVE_TO_SELF (1) for every coordinate.
            TranslateAnimation translateAnimation = new TranslateAnimation(1, 1.0f, 1, 0.0f, 1, 0.0f, 1, 0.0f);
            translateAnimation.setFillEnabled(false);
            translateAnimation.setDuration(300);
            view.startAnimation(translateAnimation);
        }
    }

    public final boolean hasAdFiles() {
        boolean found = false;
        if (this.webView == null) {
            return false;
        }
        StorageInfo chooseStorage = StoragePaths.chooseStorage(CONTENT_DIR, 0);
        String path = chooseStorage.exists ? chooseStorage.getPath() : null;
        File[] listFiles = new File(path == null ? CONTENT_DIR : path).listFiles(new AdFileFilter());
        // Same directory lookup as loadRandomAd; true only when the filter accepts at least one
        // file.
        if (listFiles != null && listFiles.length > 0) {
            found = true;
        }
        return found;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent motionEvent) {
        GestureTracker.track(motionEvent);
        // Only moves are consumed: a long swipe left or right reports 4 or 5 and resets
        // tracking, other moves report 0.
        switch (motionEvent.getAction()) {
            case MotionEvent.ACTION_MOVE:
                if (GestureTracker.isLongSwipe()) {
                    if (GestureTracker.isSwipeOf(View.FOCUS_LEFT)) {
                        GestureTracker.reset();
                        notifySuccess(4);
                    } else if (GestureTracker.isSwipeOf(View.FOCUS_RIGHT)) {
                        GestureTracker.reset();
                        notifySuccess(5);
                    }
                } else {
                    notifySuccess(0);
                }
                // Both branches still forward the event to the children; only the returned value
                // differs.
                super.dispatchTouchEvent(motionEvent);
                return true;
            default:
                super.dispatchTouchEvent(motionEvent);
                return false;
        }
    }

    @Override
    public void dispatchWindowFocusChanged(boolean hasFocus) {
        try {
            super.dispatchWindowFocusChanged(hasFocus);
        } catch (Exception e) {
            LogUtils.error(e);
        }
    }

    @Override
    public final void onHide() {
        if (this.webView != null) {
            this.webView.clearView();
        }
    }

    public final void destroyWebView() {
        if (this.webView != null) {
            this.webView.clearView();
            // Nulling the field turns later loadRandomAd and onHide calls into no-ops and makes
            // hasAdFiles return false.
            this.webView.destroy();
            this.webView = null;
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Clears the page and cancels a pending LOAD_AD but keeps the WebView; destroyWebView
        // releases it.
        onHide();
        removeMessages(LOAD_AD);
        super.onDetachedFromWindow();
    }

    @Override
    public void setBaseLayer(Layer layer, Object... objArr) {
        // The layer and extra arguments are ignored; each call shows a fresh random ad.
        loadRandomAd();
    }
}
