/*
 * Shows an online comic one page image at a time. onCreate builds the layout in code, then either
 * waits for a running import or calls prepareContent, which reads the comic from the intent into
 * the downloader, and loadContent, which opens the book. Every request goes to the one pageLoader,
 * and pageAction records what the next downloaded page is for. loadCurrentPage, showCurrentPage,
 * showNextPage and showPreviousPage are the entry points for showing what was fetched. Taps on the
 * root view turn pages through turnTo, and lockTimer with lockHandler handle the orientation lock.
 */
package com.nd.android.pandareader.zone.ndbzone;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import com.nd.android.pandareader.BaseActivity;
import com.nd.android.pandareader.bookread.ndb.cache.MagazineDownloader;
import com.nd.android.pandareader.bookread.scan.ImportManager;
import com.nd.android.pandareaderlib.storage.StorageInfo;
import com.nd.android.pandareaderlib.storage.StoragePaths;

import java.util.ArrayList;
import java.util.Timer;

/**
 * Reads an online comic page by page. The pages come from the comic's index ("magazineId",
 * "magazineName", starting at "pageIndex"); three image views hold the previous, current and next
 * page and trade places as the pages turn. A tap on the right third turns forward, on the left
 * third back, in the middle shows or hides the control panel with its page seek bar.
 */
public class CartoonOnlineActivity extends BaseActivity {

    /** The first orientation message has come, so later ones may turn the screen. */
    static boolean orientationReady = false;

    /** The screen is upright. */
    static boolean portrait = true;

    /** What the next downloaded page is for: -1 current, 1 previous, 2 next, 3 to 5 neighbours. */
    int pageAction = -1;

    /**
     * Zero-based index of the page on screen; the show methods set it before the new image is
     * drawn.
     */
    int currentPage;

    /**
     * Copied from the downloader in loadCurrentPage; until then it is 0, so turnTo rejects every
     * tap.
     */
    int pageCount;

    /**
     * Set once prepareContent has read the intent.
     */
    boolean initialized;

    ImageView previousImage;

    ImageView currentImage;

    ImageView nextImage;

    LoadingView loadingView;

    /**
     * Bottom bar holding the seek bar; a tap on the middle third shows or hides it.
     */
    View controlPanel;

    /**
     * Its range is 0 to pageCount - 1, set in loadCurrentPage, and its progress follows the shown
     * page.
     */
    SeekBar pageSeekBar;

    TextView pageIndicator;

    /** The chapter titles of the comic and, at the same index, their first pages (as text). */
    ArrayList catalogTitles;

    /**
     * Filled once, in loadCurrentPage, with the downloader's chapter indexes as strings.
     */
    ArrayList catalogPages;

    /**
     * Cancelled and dropped by onLockTimeout, and cancelled in onDestroy.
     */
    Timer lockTimer;

    Handler lockHandler = new LockTimerHandler(this);

    /**
     * Main-thread handler for hideIndicatorTask; onDestroy removes the task from it.
     */
    Handler uiHandler = new Handler();

    /**
     * The null check keeps the task harmless if it runs before the indicator exists.
     */
    Runnable hideIndicatorTask = new Runnable() {
        @Override
        public void run() {
            if (pageIndicator != null) {
                pageIndicator.setVisibility(View.GONE);
            }
        }
    };

    /**
     * All download requests go through this one downloader; prepareContent must configure it
     * before loadContent opens the book.
     */
    MagazineDownloader pageLoader = new CartoonMessageHandler(this);

    /**
     * 0 when the intent has no id.
     */
    private long magazineId;

    private String magazineName;

    /**
     * The spinner shown while a page downloads.
     */
    static final class LoadingView extends ProgressBar {
        LoadingView(Context context) {
            super(context);
            setIndeterminate(true);
        }

        /**
         * Clears any view animation; hideLoading calls it right after hiding the spinner.
         */
        void stopAnimation() {
            clearAnimation();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        FrameLayout root = new FrameLayout(this);
        // The views are stacked in the order previous, next, current, and only the current one
        // starts visible.
        previousImage = createPageView(root);
        nextImage = createPageView(root);
        currentImage = createPageView(root);
        previousImage.setVisibility(View.INVISIBLE);
        nextImage.setVisibility(View.INVISIBLE);

        pageIndicator = new TextView(this);
        pageIndicator.setVisibility(View.GONE);
        root.addView(pageIndicator, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));

        loadingView = new LoadingView(this);
        loadingView.setVisibility(View.GONE);
        root.addView(loadingView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));

        LinearLayout panel = new LinearLayout(this);
        pageSeekBar = new SeekBar(this);
        pageSeekBar.setOnSeekBarChangeListener(new SeekBarListener(this));
        // Zero width with weight 1 lets the seek bar take the panel's whole width.
        panel.addView(pageSeekBar, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        panel.setVisibility(View.GONE);
        controlPanel = panel;
        root.addView(panel, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));

        // Only the finger lift counts as a tap; returning true claims the whole gesture, which is
        // what lets the root receive ACTION_UP at all.
        root.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    onTap(event.getX(), v.getWidth());
                }
                return true;
            }
        });
        setContentView(root);

        // A comic still being imported is opened once the import has finished.
        if (ImportManager.getInstance().isRunning()) {
            ImportManager.getInstance().execute(new WaitingListener(this));
        } else {
            prepareContent();
            loadContent();
        }
    }

    private ImageView createPageView(FrameLayout root) {
        ImageView view = new ImageView(this);
        view.setScaleType(ImageView.ScaleType.FIT_CENTER);
        root.addView(view, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        return view;
    }

    private void onTap(float x, int width) {
        // The width is split into thirds. On a 900-pixel view, x above 600 turns forward, x below
        // 300 turns back, and 300 to 600 toggles the panel.
        if (x > width * 2 / 3f) {
            turnTo(currentPage + 1, 2);
        } else if (x < width / 3f) {
            turnTo(currentPage - 1, 1);
        } else {
            controlPanel.setVisibility(controlPanel.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
        }
    }

    private void turnTo(int page, int action) {
        // Pages outside 0 to pageCount - 1 are ignored, so page 0 cannot go back and the last page
        // cannot go forward.
        if (page < 0 || page >= pageCount) {
            return;
        }
        showLoading();
        // Set before the request so the downloaded page is routed as previous (1) or next (2).
        pageAction = action;
        pageLoader.startPageDownload(page);
    }

    /** Takes the comic named in the intent. */
    final void prepareContent() {
        // Missing extras give id 0, a null name and page 0.
        magazineId = getIntent().getLongExtra("magazineId", 0L);
        magazineName = getIntent().getStringExtra("magazineName");
        currentPage = getIntent().getIntExtra("pageIndex", 0);
        pageLoader.setSourceUrl(magazineName);
        pageLoader.setPageIndex(currentPage);
        pageLoader.setActionUrl(getIntent().getStringExtra("key_primeval_url"));
        initialized = true;
    }

    /** Fetches the comic's index; its arrival loads the current page. */
    final void loadContent() {
        showLoading();
        pageLoader.openBook(magazineId, 2);
        // Sent after openBook, so it follows the open call.
        pageLoader.sendEmptyMessage(10004);
    }

    /** Downloads the current page (shown when it arrives). */
    final void loadCurrentPage() {
        // Refreshed on every call, unlike the catalog lists below.
        pageCount = pageLoader.getPageCount();
        // The catalog is built only the first time; later calls keep it even if the downloader's
        // chapters change.
        if (catalogTitles == null) {
            catalogTitles = new ArrayList(pageLoader.getChapterNames());
            catalogPages = new ArrayList();
            for (Object index : pageLoader.getChapterIndexes()) {
                // Each index is stored as text, for example 12 becomes "12".
                catalogPages.add(String.valueOf(index));
            }
        }
        // Math.max keeps the maximum at 0 for an empty comic instead of -1; with 25 pages it is
        // 24.
        pageSeekBar.setMax(Math.max(0, pageCount - 1));
        showLoading();
        pageLoader.startPageDownload(currentPage);
    }

    /**
     * Draws currentPage into the top view without animation and moves the seek bar to it.
     */
    final void showCurrentPage() {
        displayPage(currentPage, currentImage);
        pageSeekBar.setProgress(currentPage);
    }

    final void showNextPage(int index) {
        // currentPage changes before the slide, so a tap during the animation turns relative to
        // the new page.
        currentPage = index;
        displayPage(index, nextImage);
        nextImage.setVisibility(View.VISIBLE);
        // Slides in from one parent width to the right to its place over 300 ms;
        // SlideAnimationListener handles the end.
        Animation animation = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, 1f,
                Animation.RELATIVE_TO_PARENT, 0f, Animation.RELATIVE_TO_PARENT, 0f, Animation.RELATIVE_TO_PARENT, 0f);
        animation.setDuration(300L);
        animation.setAnimationListener(new SlideAnimationListener(this));
        nextImage.startAnimation(animation);
        pageSeekBar.setProgress(index);
    }

    final void showPreviousPage(int index) {
        // Mirror of showNextPage: currentPage changes first, and the view slides in from one width
        // to the left.
        currentPage = index;
        displayPage(index, previousImage);
        previousImage.setVisibility(View.VISIBLE);
        Animation animation = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, -1f,
                Animation.RELATIVE_TO_PARENT, 0f, Animation.RELATIVE_TO_PARENT, 0f, Animation.RELATIVE_TO_PARENT, 0f);
        animation.setDuration(300L);
        // FlipAnimationListener handles the end of this slide.
        animation.setAnimationListener(new FlipAnimationListener(this));
        previousImage.startAnimation(animation);
        pageSeekBar.setProgress(index);
    }

    /** Puts the downloaded page into the view. */
    final void displayPage(int index, ImageView view) {
        // The downloader builds the page's path; the found path is used when info.found is set,
        // else the default path.
        StorageInfo info = StoragePaths.chooseStorage(pageLoader.buildPagePath(index), 0L);
        Bitmap bitmap = BitmapFactory.decodeFile(info.found ? info.foundPath : info.defaultPath);
        // A file that does not decode leaves the view's previous image in place.
        if (bitmap != null) {
            view.setImageBitmap(bitmap);
        }
    }

    final void showLoading() {
        loadingView.setVisibility(View.VISIBLE);
    }

    final void hideLoading() {
        loadingView.setVisibility(View.GONE);
        loadingView.stopAnimation();
        // Also ends the base activity's waiting state.
        hideWaiting();
    }

    /** Turns the screen to the other orientation; it stays there until the lock times out. */
    final void changeOrientation() {
        // Reads the static portrait flag: true requests landscape, false requests portrait; the
        // flag is not changed here.
        setRequestedOrientation(portrait ? ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
                : ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    /** The orientation lock ran out: the screen follows the sensor again. */
    final void onLockTimeout() {
        // The timer is cancelled and dropped before the sensor takes over again, so it fires no
        // more.
        if (lockTimer != null) {
            lockTimer.cancel();
            lockTimer = null;
        }
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
    }

    @Override
    protected void onDestroy() {
        // The timer and the pending hide task are stopped so neither runs against a destroyed
        // activity.
        if (lockTimer != null) {
            lockTimer.cancel();
        }
        uiHandler.removeCallbacks(hideIndicatorTask);
        super.onDestroy();
    }
}
