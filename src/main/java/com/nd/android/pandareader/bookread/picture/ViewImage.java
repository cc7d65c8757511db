/*
 * Activity that shows an image list in a three-page horizontal strip, with the middle view holding
 * the current image and its neighbours in the side views. It builds its whole UI and reads the
 * launch intent in onResume, and tears down the views, slide show and list in onPause, so each
 * resume starts fresh. Touches pass through dispatchTouchEvent: a two-finger spread zooms the
 * middle view, and a long horizontal swipe opens the previous or next file in the directory or
 * archive as a new activity. Other touches go to the active view's handleTouch. goToPage moves
 * within the list by shifting the three views and asking the slide show controller to load the new
 * image.
 */
package com.nd.android.pandareader.bookread.picture;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.RelativeLayout;
import android.widget.Toast;
import android.widget.ZoomControls;

import com.nd.android.pandareader.ActivityType;
import com.nd.android.pandareader.SuperViewerActivity;
import com.nd.android.pandareader.bookread.ndb.ui.GestureTracker;
import com.nd.android.pandareader.bookread.text.TextViewerActivity;
import com.nd.android.pandareader.bookread.vipimage.VipImage;
import com.nd.android.pandareader.browser.compressfile.CompressFileFactory;
import com.nd.android.pandareader.browser.compressfile.ZipCompressFile;
import com.nd.android.pandareader.common.widget.dialog.DialogBuilder;
import com.nd.android.pandareader.favorite.FavoriteStore;
import com.nd.android.pandareader.util.ReaderUtils;
import com.nd.android.pandareader.skin.SkinManager;
import com.nd.android.pandareader.skin.ToolbarSkinType;
import com.nd.android.pandareader_ssj.R;
import com.nd.android.pandareaderlib.util.LogUtils;
import com.nd.android.pandareaderlib.storage.StoragePaths;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Random;

public class ViewImage extends SuperViewerActivity {
	/**
	 * Zoom and rotation steps passed on to the next viewer; each pinch zoom-in lowers scaleStep by
	 * one and each zoom-out raises it.
	 */
	int rotateStep = 0;
	int scaleStep = 0;
	private int slideIndex = 0;
	/**
	 * The two views used while a slide show runs; slideIndex picks the one that receives touches.
	 */
	private ViewImage$ImageViewTouch[] slideViews = new ViewImage$ImageViewTouch[2];
	private static int screenWidth;
	View nextButton;
	View prevButton;
	private SlideShowController slideShow;
	private ViewImage$ScrollHandler scrollHandler;
	/**
	 * Left, current and right page views; index 1 holds the shown image.
	 */
	ViewImage$ImageViewTouch imageViews[] = new ViewImage$ImageViewTouch[3];
	/**
	 * 1 for a single-finger swipe, 2 once a second finger lands more than 5 pixels away.
	 */
	private int touchMode = 0;
	boolean reloadPending = false;
	ArrayList fileList = null;
	private int[] slideOrder;
	String filePath = null;
	String compressFilePath = null;
	private SharedPreferences prefs;
	private String fromSource = null;
	/**
	 * Index of the current entry inside filePathList when browsing an archive.
	 */
	private int filePosition = -1;
	protected int currentIndex = -1;
	private ArrayList filePathList = null;
	private ArrayList entryIdList = null;
	private ArrayList directoryFileList = null;
	private int touchStartX = 0;
	private View toolbar;
	/**
	 * navigating blocks a second file open while one is in progress; tracking is cleared after a
	 * swipe fires so the rest of that gesture is swallowed.
	 */
	private boolean navigating = false;
	private boolean tracking = false;
	/**
	 * Saved state taken in onCreate and read in onResume, where the views are built.
	 */
	private Bundle pendingBundle = null;
	Handler handler = new UiHandler(this);
	private float touchSpacing;
	private Random random = new Random(System.currentTimeMillis());
	private boolean panning = false;
	private boolean animating = false;
	/**
	 * 1 for the normal strip view, 2 for the slide show.
	 */
	private int viewMode = 1;
	static final int directionSigns[] = { 0, 1, -1 };
	private boolean ascendingSort = false;
	private int lastPosition;
	boolean changed = false;

	/**
	 * While true, goToPage skips shifting content between the three views; it is set again on each
	 * resume and each exit from the slide show.
	 */
	private boolean firstLayout = true;
	int currentPosition = 0;
	boolean ready = false;

	/**
	 * Fade animations that updateButtons reuses for the prev/next buttons.
	 */
	Animation nextFadeOut = new AlphaAnimation(1, 0);
	Animation prevFadeOut = new AlphaAnimation(1, 0);
	private Animation nextFadeIn = new AlphaAnimation(0, 1);
	private Animation prevFadeIn = new AlphaAnimation(0, 1);
	ImageList imageList;
	Runnable zoomHideTask;
	ZoomControls zoomControls;

	/**
	 * Acts only once ready is set. Moving to a lower index shifts content right (1 into 2, then 0
	 * into 1), and a higher index shifts it left. The copies run from the far end so no view is
	 * overwritten before it is copied. Every view is then marked unloaded and the strip is
	 * scrolled so the middle view fills the screen.
	 */
	final void goToPage(int index) {
		if (ready) {
			// true when moving back, for example from 5 to 4.
			boolean right = currentPosition > index;
			currentPosition = index;
			ImageViewTouchBase iv = imageViews[1];
			iv.baseMatrix.reset();
			iv.setImageMatrix(iv.getImageViewMatrix());
			if (!firstLayout) {
				if (right) {
					imageViews[2].copyFrom(imageViews[1]);
					imageViews[1].copyFrom(imageViews[0]);
				} else {
					imageViews[0].copyFrom(imageViews[1]);
					imageViews[1].copyFrom(imageViews[2]);
				}
			}
			for (ViewImage$ImageViewTouch imageView : imageViews) {
				imageView.loaded = false;
			}
			// Scroll offset that shows the middle view: its width plus the 20-pixel gap, for
			// example 500 for a 480-wide view.
			int x = imageViews[1].getWidth() + 20;
			if (firstLayout) {
				firstLayout = false;
			} else if (right) {
				scrollHandler.getScrollX();
			} else {
				scrollHandler.getScrollX();
			}

			scrollHandler.scrollTo(x, 0);
			PageChangeCallback callback = new PageChangeCallback(this);
			// Loading runs through the slide show controller; without one, the views stay
			// unloaded.
			if (slideShow != null) {
				slideShow.loadImage(index, callback);
			}
			updateButtons();
		}
	}

	/**
	 * Shows the zoom controls, then restarts the hide timer. The prev/next buttons fade in or out
	 * over 500 ms only when their enabled state changes, so repeated calls do not restart the
	 * animations. Does nothing until getZoomControls has created the controls.
	 */
	final void updateButtons() {
		if (zoomControls != null) {
			if (zoomControls.getVisibility() == View.GONE) {
				zoomControls.show();
				zoomControls.requestFocus();
			}
			boolean prevEnabled = currentPosition > 0;
			boolean nextEnabled = currentPosition < imageList.getCount() - 1;

			boolean wasPrevVisible = prevButton.getVisibility() == View.VISIBLE;
			boolean wasNextVisible = nextButton.getVisibility() == View.VISIBLE;
			if (prevEnabled && !wasPrevVisible) {
				prevFadeIn.setDuration(500);
				prevFadeIn.startNow();
				prevButton.setAnimation(prevFadeIn);
				prevButton.setVisibility(View.VISIBLE);
			} else if (!prevEnabled && wasPrevVisible) {
				prevFadeOut.setDuration(500);
				prevFadeOut.startNow();
				prevButton.setAnimation(prevFadeOut);
				prevButton.setVisibility(View.GONE);
			}
			if (nextEnabled && !wasNextVisible) {
				nextFadeIn.setDuration(500);
				nextFadeIn.startNow();
				nextButton.setAnimation(nextFadeIn);
				nextButton.setVisibility(View.VISIBLE);
			} else if (!nextEnabled && wasNextVisible) {
				nextFadeOut.setDuration(500);
				nextFadeOut.startNow();
				nextButton.setAnimation(nextFadeOut);
				nextButton.setVisibility(View.GONE);
			}
			scheduleZoomHide();
		}
	}

	/**
	 * Cancelling before posting keeps a single pending hide, 1.5 seconds after the latest call.
	 */
	final void scheduleZoomHide() {
		handler.removeCallbacks(zoomHideTask);
		handler.postDelayed(zoomHideTask, 1500);
	}

	/**
	 * For a .zip or .rar path, steps filePosition back one entry, extracts it to the temp folder,
	 * and opens it in the image viewer or the text viewer with the archive listing passed along.
	 * For any other path it opens the previous path in fileList. When a new viewer is started this
	 * activity finishes; at the start it shows a toast and clears navigating so another swipe can
	 * try again.
	 */
	final void openPreviousFile() {
		LogUtils.info();
		int index = 0;
		if (compressFilePath != null
				&& (compressFilePath.endsWith(".zip") || compressFilePath
						.endsWith(".rar"))) {
			if (filePosition <= 0) {
				Toast.makeText(this, getString(R.string.first_chapter),
						Toast.LENGTH_SHORT).show();
				navigating = false;
			} else {
				filePosition--;
				String compressFileEntryName = (String) filePathList
						.get(filePosition);
				// Zip entries carry a numeric id parsed from entryIdList; rar entries keep -1.
				int compressFileEntryId = -1;
				String innerFilePath = null;
				if (compressFilePath.endsWith(".zip")) {
					compressFileEntryId = Integer.parseInt((String) (entryIdList
							.get(filePosition)));
					ZipCompressFile zipCompressFile = new ZipCompressFile(
							compressFilePath);
					try {
						zipCompressFile.extractEntryAtTempPath(
								compressFileEntryName, compressFileEntryId);
					} catch (IOException e) {
						// A failed zip extraction is only logged, and the viewer is still opened
						// on the temp path.
						LogUtils.error(e);
					}

					innerFilePath = StoragePaths
							.resolveWritePath("/temp/" + (String) filePathList
									.get(filePosition));
				} else {
					try {
						CompressFileFactory.create(compressFilePath)
								.extractFile2(compressFileEntryName, true);
					} catch (Exception e) {
						// A failed archive extraction ends this activity with a toast instead of
						// opening anything.
						Toast.makeText(ViewImage.this,
								getString(R.string.unzip_fail),
								Toast.LENGTH_LONG).show();
						finish();
						return;
					}
					String innerPath = compressFileEntryName;
					// Backslashes in entry names become the platform separator when the temp path
					// is built.
					innerFilePath = StoragePaths.resolveWritePath("/temp/"
							+ innerPath.replace("\\", File.separator));
				}

				// The extracted file's extension decides between the image viewer and the text
				// viewer.
				if (ReaderUtils.endsWithAnyOf(innerFilePath,
						R.array.fileEndingImage)) {
					Intent intent = new Intent(this, VipImage.class);
					intent.putStringArrayListExtra("fileList", fileList);
					intent.putExtra("absolutePath", innerFilePath);
					intent.putExtra("scaleStep", scaleStep);
					// The key rotateSetp matches the one onResume reads.
					intent.putExtra("rotateSetp", rotateStep);

					Bundle extras = new Bundle();
					extras.putString("from", "RARBrowser");
					extras.putBoolean("isFromHistory", true);
					extras.putStringArrayList("filePathList", filePathList);
					extras.putStringArrayList("fileList", directoryFileList);
					extras.putStringArrayList("compressEntryIdList", entryIdList);
					extras.putString("compressFileAbsolutePath",
							compressFilePath);
					extras.putInt("filePosition", filePosition);

					intent.putExtras(extras);
					startActivity(intent);
					// Records the entry opened from the archive with progress 0.
					FavoriteStore store = new FavoriteStore();
					store.open();
					store.record(compressFilePath, compressFileEntryName,
							compressFileEntryId, 0);
					store.close();

				} else {
					Intent intent = new Intent(this, TextViewerActivity.class);
					intent.putStringArrayListExtra("fileList", fileList);
					intent.putExtra("absolutePath", compressFilePath);
					Bundle extras = new Bundle();
					extras.putString("from", "RARBrowser");
					extras.putBoolean("isFromHistory", true);
					extras.putStringArrayList("filePathList", filePathList);
					extras.putStringArrayList("fileList", directoryFileList);
					extras.putStringArrayList("compressEntryIdList", entryIdList);
					extras.putString("compressFileAbsolutePath",
							compressFilePath);
					extras.putInt("filePosition", filePosition);

					// The text viewer receives the entry id and name as its chapter.
					extras.putInt("chapterIndex",
							compressFileEntryId);
					extras.putString("chapterName",
							compressFileEntryName);
					intent.putExtras(extras);
					startActivity(intent);

				}
				finish();
			}
		} else if ((index = ReaderUtils.indexOfString(filePath, fileList)) <= 0) {
			Toast
					.makeText(getBaseContext(),
							R.string.vipImage_label_firstVipPicAlready,
							Toast.LENGTH_SHORT).show();
			navigating = false;
		} else {
			index--;
			Intent intent = new Intent(this, VipImage.class);
			intent.putStringArrayListExtra("fileList", fileList);
			intent.putExtra("absolutePath", (String) fileList.get(index));
			intent.putExtra("scaleStep", scaleStep);
			intent.putExtra("rotateSetp", rotateStep);

			// Directory mode sends no archive extras, only the list and the new path.
			intent.putExtra("from", "directory");
			startActivity(intent);
			finish();
		}
	}

	/**
	 * Mirrors openPreviousFile going forward; at the last entry or path it shows a toast and
	 * clears navigating.
	 */
	final void openNextFile() {
		LogUtils.info();
		if (compressFilePath != null
				&& (compressFilePath.endsWith(".zip") || compressFilePath
						.endsWith(".rar"))) {
			if (filePosition == filePathList.size() - 1) {
				Toast.makeText(this, getString(R.string.last_chapter),
						Toast.LENGTH_SHORT).show();
				navigating = false;
			} else {
				filePosition++;
				String compressFileEntryName = (String) filePathList
						.get(filePosition);
				int compressFileEntryId = -1;
				String innerFilePath = null;
				if (compressFilePath.endsWith(".zip")) {
					compressFileEntryId = Integer.parseInt((String) (entryIdList
							.get(filePosition)));
					ZipCompressFile zipCompressFile = new ZipCompressFile(
							compressFilePath);
					try {
						zipCompressFile.extractEntryAtTempPath(
								compressFileEntryName, compressFileEntryId);
					} catch (IOException e) {
						LogUtils.error(e);
					}

					innerFilePath = StoragePaths
							.resolveWritePath("/temp/" + (String) filePathList
									.get(filePosition));
				} else {
					try {
						CompressFileFactory.create(compressFilePath)
								.extractFile2(compressFileEntryName, true);
					} catch (Exception e) {
						Toast.makeText(ViewImage.this,
								getString(R.string.unzip_fail),
								Toast.LENGTH_LONG).show();
						finish();
						return;
					}
					String innerPath = compressFileEntryName;
					innerFilePath = StoragePaths.resolveWritePath("/temp/"
							+ innerPath.replace("\\", File.separator));
				}
				if (ReaderUtils.endsWithAnyOf(innerFilePath,
						R.array.fileEndingImage)) {
					Intent intent = new Intent(this, VipImage.class);
					intent.putStringArrayListExtra("fileList", fileList);
					intent.putExtra("absolutePath", innerFilePath);
					intent.putExtra("scaleStep", scaleStep);
					LogUtils.debug("-- turnNextFile -- " + scaleStep
							+ " ----");
					intent.putExtra("rotateSetp", rotateStep);

					Bundle extras = new Bundle();
					extras.putString("from", "RARBrowser");
					extras.putBoolean("isFromHistory", true);
					extras.putStringArrayList("filePathList", filePathList);
					extras.putStringArrayList("fileList", directoryFileList);
					extras.putStringArrayList("compressEntryIdList", entryIdList);
					extras.putString("compressFileAbsolutePath",
							compressFilePath);
					extras.putInt("filePosition", filePosition);

					intent.putExtras(extras);
					startActivity(intent);
					FavoriteStore store = new FavoriteStore();
					store.open();
					// Progress is recorded as 100 when the opened entry is the archive's last and
					// 0 otherwise.
					boolean isLastEntry = filePosition < filePathList
							.size() - 1 ? false : true;
					store.record(compressFilePath, compressFileEntryName,
							compressFileEntryId, isLastEntry ? 100 : 0);
					store.close();

				} else {
					Intent intent = new Intent(this, TextViewerActivity.class);
					intent.putStringArrayListExtra("fileList", fileList);
					intent.putExtra("absolutePath", compressFilePath);
					Bundle extras = new Bundle();
					extras.putString("from", "RARBrowser");
					extras.putBoolean("isFromHistory", true);
					extras.putStringArrayList("filePathList", filePathList);
					extras.putStringArrayList("fileList", directoryFileList);
					extras.putStringArrayList("compressEntryIdList", entryIdList);
					extras.putString("compressFileAbsolutePath",
							compressFilePath);
					extras.putInt("filePosition", filePosition);

					extras.putInt("chapterIndex",
							compressFileEntryId);
					extras.putString("chapterName",
							compressFileEntryName);
					intent.putExtras(extras);
					startActivity(intent);

				}
				finish();
			}
		} else {
			int index = ReaderUtils.indexOfString(filePath, fileList);
			if (fileList == null || index >= fileList.size() - 1) {
				Toast.makeText(getBaseContext(),
						R.string.vipImage_label_lastVipPicAlready, Toast.LENGTH_SHORT)
						.show();
				navigating = false;
			} else {
				index++;

				Intent intent = new Intent(this, VipImage.class);
				intent.putStringArrayListExtra("fileList", fileList);
				intent.putExtra("absolutePath", (String) fileList.get(index));
				intent.putExtra("scaleStep", scaleStep);
				LogUtils.debug("-- turnNextFile -- " + scaleStep
						+ " ----");
				intent.putExtra("rotateSetp", rotateStep);

				intent.putExtra("from", "directory");
				startActivity(intent);
				finish();
			}
		}
	}

	final void hideToolbar() {
		if (toolbar != null) {
			toolbar.setVisibility(View.GONE);
		}
	}

	/**
	 * Leaves slide-show mode for the strip. It hides the slide container, shows the main layout,
	 * drops fullscreen and keep-screen-on, stops the timer and clears both slide views. It then
	 * reloads the current page in place. Does nothing when already in mode 1.
	 */
	final void exitSlideShow() {
		if (viewMode != 1) {
			findViewById(R.id.slideShowContainer).setVisibility(View.GONE);
			findViewById(R.id.abs).setVisibility(View.VISIBLE);
			Window window = getWindow();
			viewMode = 1;

			window.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN
					| WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

			if (slideShow != null) {
				slideShow.stopTimer();
			}
			window.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
			ImageViewTouchBase iv = imageViews[1];
			// A lastX/lastY of -1 tells handleTouch that the next drag move has no earlier point.
			iv.lastX = iv.lastY = -1;

			for (ViewImage$ImageViewTouch iv2 : slideViews) {
				iv2.clear();
			}
			slideOrder = null;
			if (slideShow != null) {
				// firstLayout makes goToPage reload the current page without shifting views.
				firstLayout = true;
				goToPage(currentPosition);
			}
			scrollHandler.requestLayout();
		}
	}

	private void createSlideShow() {
		slideShow = new SlideShowController(this);
	}

	void showRotateDialog() {
		new DialogBuilder(this)
				.setTitle(R.string.menu_rotate)
				.setSingleChoiceItems(R.array.rotate, 0, new RotateChoiceListener(this))
				.create().show();
	}

	protected Runnable toolbarHideTask = new ToolbarHideTask(this);
	private View.OnClickListener toolbarClick = new ToolbarClickListener(this);
	private View.OnClickListener menuClick = new MenuClickListener(this);
	Handler imageHandler = new ImageHandler(this);

	/**
	 * While the toolbar is shown, a touch above the tool panel hides it, and every touch gets
	 * normal dispatch. Otherwise this method tracks pinch and swipe itself, then dispatches to the
	 * children. If no child consumes the event, the active image view handles it.
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent m) {
		if (toolbar != null && toolbar.getVisibility() == View.VISIBLE) {
			View tool = toolbar.findViewById(R.id.tool);
			if (tool != null) {
				if (m.getY() < tool.getTop()) {
					hideToolbar();
				}
				return super.dispatchTouchEvent(m);
			}
		}
		// Masking drops the pointer-index bits so that a second finger going down or up is
		// recognised.
		int action = m.getAction() & MotionEvent.ACTION_MASK;

		if (action == MotionEvent.ACTION_DOWN) {
			touchMode = 1;
			touchStartX = (int) m.getX();
			tracking = true;
		} else if (action == MotionEvent.ACTION_POINTER_DOWN) {
			touchSpacing = GestureTracker.getSpacing(m);
			// Fingers closer than 5 pixels do not start zoom mode.
			if (touchSpacing > 5.0F) {
				touchMode = 2;
			}
		} else if (action == MotionEvent.ACTION_POINTER_UP) {
			touchSpacing = 0;
		}
		// After a swipe has opened another file, the rest of the gesture is consumed without
		// dispatch.
		if (!tracking) {
			return true;
		}
		if (action == MotionEvent.ACTION_MOVE) {
			if (touchMode == 2) {// zoom
				if (m.getPointerCount() == 2) {
					float space = GestureTracker.getSpacing(m);
					if (space > 5.0F) {
						// Each move that widens the spread by more than 3 pixels zooms one step,
						// and touchSpacing follows the new spacing. For example, spacing 100 then
						// 105 zooms in once, and a further move to 107 does nothing.
						float scale = space - touchSpacing;
						if (scale > 3.0F) {
							ImageViewTouchBase iv = imageViews[1];
							if (iv.zoomIn()) {
								scaleStep--;
							}
						} else if (scale < -3.0F) {
							ImageViewTouchBase iv = imageViews[1];
							if (iv.zoomOut()) {
								scaleStep++;
							}
						}
						touchSpacing = space;
					}
				}
			} else if (touchMode == 1) {// paging
				int x = (int) m.getX();
				// A swipe must pass a fifth of the screen width, or half of it when the image is
				// wider than the screen: 96 or 240 pixels on a 480-wide screen.
				int threshold = screenWidth / 5;
				if (imageViews[1].getScaledWidth() > screenWidth) {
					threshold = screenWidth / 2;
				}
				// A rightward swipe opens the previous file and a leftward one the next;
				// navigating stops a second swipe from opening another file while the first is
				// pending.
				if (x - touchStartX > threshold) {
					if (navigating) {
						return true;
					}
					navigating = true;
					tracking = false;
					openPreviousFile();
					return true;
				} else if (x - touchStartX < -threshold) {
					if (navigating) {
						return true;
					}
					navigating = true;
					tracking = false;
					openNextFile();
					return true;
				}
			}
		}
		if (!super.dispatchTouchEvent(m)) {
			if (viewMode == 2) {
				slideViews[slideIndex].handleTouch(m);
			} else if (viewMode == 1) {
				imageViews[1].handleTouch(m);
			}
		}
		return true;
	}

	@Override
	public ActivityType getActivityType() {
		return ActivityType.view_image;
	}

	/**
	 * Creates the zoom controls, starting hidden, along with their hide task, and keeps them until
	 * onPause drops them.
	 */
	public View getZoomControls() {
		if (zoomControls == null) {
			zoomControls = new ZoomControls(this);
			zoomControls.setVisibility(View.GONE);

			zoomControls.setZoomSpeed(0);

			zoomHideTask = new ZoomHideTask(this);

			zoomControls.setOnZoomInClickListener(new ZoomInListener(this));

			zoomControls.setOnZoomOutClickListener(new ZoomOutListener(this));
		}
		return zoomControls;
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

		// On an orientation change the three page views are reset with no bitmap.
		if (newConfig.orientation != getResources().getConfiguration().orientation) {
			for (ViewImage$ImageViewTouch iv : imageViews) {
				iv.setImageBitmapResetBase(null, false, true);
			}
			return;
		}
	}

	/**
	 * Records only the screen width and the saved state; the views are built in onResume.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		screenWidth = getWindowManager().getDefaultDisplay().getWidth();
		setDefaultKeyMode(Activity.DEFAULT_KEYS_SHORTCUT);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		pendingBundle = savedInstanceState;
	}

	/**
	 * The menu key toggles the toolbar and is consumed; other keys go to the superclass.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean flag = false;
		switch (keyCode) {
		// press menu key
		case KeyEvent.KEYCODE_MENU:
			flag = toolbar != null && toolbar.getVisibility() == View.VISIBLE;
			if (flag) {
				hideToolbar();
			} else if (toolbar != null) {
				toolbar.setVisibility(View.VISIBLE);
			}
			flag = true;
			break;
		}
		return flag || super.onKeyDown(keyCode, event);
	}

	/**
	 * Removes the zoom controls, stops and releases the slide show, leaves slide-show mode, closes
	 * the image list, and releases every view's bitmap; onResume rebuilds all of these.
	 */
	@Override
	public void onPause() {
		super.onPause();
		RelativeLayout rootLayout = (RelativeLayout) findViewById(R.id.rootLayout);
		LogUtils.debug("root.removeView(zoomControls);");
		if (zoomControls != null) {
			rootLayout.removeView(zoomControls);
			zoomControls = null;
		}
		slideShow.stopTimer();
		slideShow.release();
		// Clearing slideShow first means exitSlideShow below neither stops the timer again nor
		// reloads a page.
		slideShow = null;

		exitSlideShow();

		if (imageList != null) {
			imageList.close();
		}
		for (ImageViewTouchBase iv : imageViews) {
			iv.release();
			iv.setImageBitmap(null, true);
		}
		for (ImageViewTouchBase iv : slideViews) {
			iv.release();
			iv.setImageBitmap(null, true);
		}
	}

	/**
	 * Rebuilds the whole view tree on each resume. It sets the layout, adds the toolbar, binds the
	 * page views, strip and slide views, reads the intent, builds the image list for the start URI
	 * and adds the zoom controls. Loading waits for the strip's next changed layout, which runs
	 * the LoadCallback.
	 */
	@Override
	public void onResume() {
		super.onResume();
		Bundle savedState = pendingBundle;
		prefs = PreferenceManager.getDefaultSharedPreferences(this);
		setContentView(R.layout.viewimage);
		toolbar = View.inflate(this, R.layout.image_toolbar, null);
		{
			toolbar.findViewById(R.id.tool).setOnClickListener(toolbarClick);
			toolbar.findViewById(R.id.layout_menu).setOnClickListener(
					toolbarClick);
			toolbar.findViewById(R.id.menu_item_1).setOnClickListener(menuClick);
			toolbar.findViewById(R.id.menu_item_2).setOnClickListener(menuClick);
			toolbar.findViewById(R.id.menu_item_3).setOnClickListener(menuClick);
			toolbar.findViewById(R.id.menu_item_4).setOnClickListener(menuClick);
			toolbar.findViewById(R.id.menu_item_5).setOnClickListener(menuClick);
			toolbar.findViewById(R.id.menu_item_6).setOnClickListener(menuClick);

			hideToolbar();
			SkinManager.getInstance().applySkin(ToolbarSkinType.class,
					toolbar.findViewById(R.id.tool));
			ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.FILL_PARENT,
					ViewGroup.LayoutParams.FILL_PARENT);
			addContentView(toolbar, lp);
		}

		imageViews[0] = (ViewImage$ImageViewTouch) findViewById(R.id.image1);
		imageViews[1] = (ViewImage$ImageViewTouch) findViewById(R.id.image2);
		imageViews[2] = (ViewImage$ImageViewTouch) findViewById(R.id.image3);
		scrollHandler = (ViewImage$ScrollHandler) findViewById(R.id.scroller);

		createSlideShow();

		lastPosition = -1;
		slideViews[0] = (ViewImage$ImageViewTouch) findViewById(R.id.image1_slideShow);
		slideViews[1] = (ViewImage$ImageViewTouch) findViewById(R.id.image2_slideShow);
		for (int i = 0; i < slideViews.length; i++) {
			slideViews[i].setImageBitmapResetBase(null, true, true);
			slideViews[i].setVisibility(View.INVISIBLE);
		}

		Uri mOriginalUri = null;
		// Any exception while reading the intent leaves the URI null, so the activity finishes
		// below.
		try {
			// set activity parameters passed into the intent
			compressFilePath = this.getIntent().getStringExtra(
					"compressFileAbsolutePath");
			filePath = this.getIntent().getStringExtra("filepath");
			fromSource = this.getIntent().getStringExtra("from");
			fileList = this.getIntent().getStringArrayListExtra("fileList");

			mOriginalUri = Uri.parse(filePath);
			scaleStep = this.getIntent().getIntExtra("scaleStep", 0);
			LogUtils.debug("-- initData -- " + scaleStep + " ----");
			rotateStep = this.getIntent().getIntExtra("rotateSetp", 0);

			// set activity parameters passed into the array of extras
			Bundle extras = this.getIntent().getExtras();
			entryIdList = extras.getStringArrayList("compressEntryIdList");
			filePathList = extras.getStringArrayList("filePathList");
			directoryFileList = extras.getStringArrayList("fileList");
			filePosition = extras.getInt("filePosition");
		} catch (Exception e) {
			mOriginalUri = null;
		}

		// A URI saved by onSaveInstanceState takes precedence over the intent's path.
		if (savedState != null && savedState.containsKey("uri")) {
			String uri = savedState.getString("uri");
			mOriginalUri = Uri.parse(uri);
		}

		if (mOriginalUri == null) {
			finish();
			return;
		} else {
			// The gallery sort preference sets the list order: 1 for ascending, and 2 otherwise,
			// including when the preference is unset.
			String sortOrder = prefs.getString("pref_gallery_sort_key", null);
			ascendingSort = false;
			if (sortOrder != null) {
				ascendingSort = sortOrder.equals("ascending");
			}
			imageList = ImageListFactory.createImageList(mOriginalUri, this,
					ascendingSort ? 1 : 2);
			mOriginalUri.buildUpon().query(null).build();
			View zoomControls = getZoomControls();
			RelativeLayout root = (RelativeLayout) findViewById(R.id.rootLayout);
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
					ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
			params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			params.addRule(RelativeLayout.CENTER_HORIZONTAL);
			root.addView(zoomControls, params);

			nextButton = findViewById(R.id.next_image);
			prevButton = findViewById(R.id.prev_image);
		}
		if (reloadPending) {
			reloadPending = false;
		}
		// An empty list finishes the activity, though the rest of the setup still runs.
		if (imageList.getCount() == 0) {
			finish();
		}
		if (slideShow == null) {
			createSlideShow();
		}
		for (ViewImage$ImageViewTouch iv : imageViews) {
			iv.setImageBitmap(null, true);
		}
		// Resetting firstLayout and the layout listener makes the next layout pass load pages in
		// place.
		firstLayout = true;
		scrollHandler.setLayoutListener(new LoadCallback(this));
	}

	/**
	 * Saves the current image's URI, carrying over the launch URI's bucketId query parameter, so
	 * onResume can reopen at the same image; also flags slide-show mode.
	 */
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		ImageItem image = imageList.getImageAt(currentPosition);
		if (image != null) {
			Uri uri = image.getUri();
			String bucketId = null;
			if (getIntent() != null && getIntent().getData() != null) {
				bucketId = getIntent().getData().getQueryParameter("bucketId");
			}

			if (bucketId != null) {
				uri = uri.buildUpon()
						.appendQueryParameter("bucketId", bucketId).build();
			}
			outState.putString("uri", uri.toString());
		}
		if (viewMode == 2) {
			outState.putBoolean("slideshow", true);
		}
	}

	@Override
	public void onSkinChanged(boolean isRecyleBitmap) {
		// Refreshes the skin manager and reapplies the toolbar skin before the superclass handles
		// the change.
		SkinManager.getInstance().refresh();
		if (toolbar != null) {
			SkinManager.getInstance().applySkin(ToolbarSkinType.class,
					toolbar.findViewById(R.id.tool));
		}
		super.onSkinChanged(isRecyleBitmap);
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return super.onTouchEvent(event);
	}
}
