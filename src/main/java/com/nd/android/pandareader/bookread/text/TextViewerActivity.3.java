package com.nd.android.pandareader.bookread.text;

import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.nd.android.pandareader.ApplicationInit;
import com.nd.android.pandareader.bookread.ndb.NdbType1Activity;
import com.nd.android.pandareader.bookread.ndb.ui.GestureTracker;
import com.nd.android.pandareader.bookread.text.textpanel.PageCache;
import com.nd.android.pandareader.bookread.text.textpanel.StatePanelView;
import com.nd.android.pandareader.bookread.text.textpanel.TextDraw;
import com.nd.android.pandareader.bookread.text.textpanel.TouchGestureState;
import com.nd.android.pandareader.bookread.umd.UMDContents;
import com.nd.android.pandareader.common.AutoScrollHelper;
import com.nd.android.pandareader.common.PageCurlUtils;
import com.nd.android.pandareader.common.SkinSwitcher;
import com.nd.android.pandareader.common.log.TempLogWriter;
import com.nd.android.pandareader.common.widget.LeftLockedGallery.LeftLockedGallery;
import com.nd.android.pandareader.favorite.FavoriteDatabase;
import com.nd.android.pandareader.favorite.data.FavoriteItem;
import com.nd.android.pandareader.payment.PurchaseHintActivity;
import com.nd.android.pandareader.setting.AppSettings;
import com.nd.android.pandareader.share.ShareMenuActivity;
import com.nd.android.pandareader.share.platform.ShareData;
import com.nd.android.pandareader.util.UrlParser;
import com.nd.android.pandareader.skin.ShakeSensorManager;
import com.nd.android.pandareader.zone.ndbzone.NdbType1OnlineActivity;
import com.nd.android.pandareader_ssj.R;
import com.nd.android.pandareaderlib.parser.ndb.NdbParser;
import com.nd.android.pandareaderlib.parser.ndb.model.NdbChapterList;
import com.nd.android.pandareaderlib.parser.umd.UmdChapter;
import com.nd.android.pandareaderlib.parser.umd.UmdChapterList;
import com.nd.android.pandareaderlib.parser.umd.UmdParser;
import com.nd.android.pandareaderlib.util.LogUtils;
import com.nd.netprotocol.NdDataHelper;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/** 文本阅读视图 */
public class TextViewerActivity extends ViewerActivity {

	private void openNextContent(boolean scroll, boolean isLastChapter, int duration, boolean checkNdk) {
		int oldIndex = 0;
		// Each step forward first posts message 9999 and stops any running auto scroll, then waits
		// for the current page before deciding where the next content comes from.
		handler.sendEmptyMessage(9999);
		if(chapterLoading) {
			setLoadingState(false);
		}
		waitForPageReady();
		// A pending panelHelper from an earlier animated turn overrides the passed scroll, last
		// chapter and duration values, so settings stored before the page animation are the ones
		// used.
		if (panelHelper != null) {
			scroll = panelHelper.isScroll();
			isLastChapter = panelHelper.isLastChapter();
			duration = panelHelper.getDuration();
		}
		if(isNdb1Online) {
			if (needsPurchaseHint) {
				Intent it = new Intent(this, PurchaseHintActivity.class);
				it.putExtra("code_from", "TextViewerActivity");
				it.putExtra("code_des", destination);
				it.putExtra("code_payment_entity", paymentEntity);
				it.putExtra("code_destine_relative_directory", destineRelativeDir);
				startActivityForResult(it, 4101);
			}
			else {
				// 是否需要最终页面的提示信息窗口.
				boolean isLast = getIntent().getBooleanExtra("isLast", true);
				if (isLast) {
					showEndRecommend(-1);
				}
				else{
					// 转到下一章
					Intent it = new Intent(getIntent());
					it.putExtra("key_auto_scroll", scroll);
					it.putExtra("key_auto_playbook", duration);				
					it.putExtra("key_jump_state", -2);
					NdbType1OnlineActivity.navigateChapter(this, it, 2, -2);
				}
			}			
		} else if(isOnlineMode() && getIntent().getExtras().getString("key_primeval_url") != null && (getIntent().getExtras().getString("key_primeval_url").contains("ndaction:readonline") || getIntent().getExtras().getString("key_primeval_url").contains("ndaction:listenonline"))) {
			loadChapter(scroll, duration, checkNdk);
		} else if ((fromSource != null) && (fromSource.equals("RARBrowser"))) { // 读取RAR中的内容文件
			if (compressEntryIndex == (filePathList.size()-1)) {
				showEndRecommend(-1);
			} else {
				// When the page turn animation is enabled and checkNdk is set, the parameters are
				// stored in a new panelHelper and the animation is started; the actual move to the
				// next entry happens on a later call that reads them back.
				if (!shouldUseViewer(duration) && textDraw != null && textDraw.isAnimationEnabled() && checkNdk) {
					panelHelper = new TouchGestureState(null);
					panelHelper.setDuration(duration);
					panelHelper.setScroll(scroll);
					panelHelper.setLastChapter(isLastChapter);
					textDraw.performAction(2);
				} else {
					compressEntryIndex++;
					if (compressEntryIds != null) {
						// When entry ids are present, the chapter index follows the id of the new
						// entry; parseInt throws if that id is not numeric.
						chapterIndex = Integer.parseInt((String) compressEntryIds.get(compressEntryIndex));
					}
					compressEntryName = (String) filePathList.get(compressEntryIndex);
					// With checkNdk set, -2 is passed as the old index to openRarEntry instead of
					// 0.
					if(checkNdk) {
						oldIndex = -2;
					}
					openRarEntry(scroll, oldIndex, duration);
					if (!shouldUseViewer(duration)) {
						finish();
						onPageTransition(R.anim.in_from_right);
					}
				}
			}
		} else if (isExtension(".ndb") || isExtension(".umd")) { // ndb 或 umd 书籍				
			int nowPos;
			// In page mode 1 two pages are shown, so the current end position is taken from the
			// second page.
			if(settings.getPageMode()==1){
				nowPos = (int) (textDraw.getSecondPageOffset() + textDraw.getSecondPageLength());
			}else {
				nowPos = (int) (textDraw.getPageOffset() + textDraw.getPageLength());
			}
			int nextPageOffset;
			if(isExtension(".umd")) {
				nextPageOffset = UMDContents.getAdjacentOffset(nowPos, 2);
			} else {
				if(!NdbType1Activity.isCurrentBook(filePath)) {
					NdbType1Activity.openBook(filePath);
				}
				nextPageOffset = NdbType1Activity.getAdjacentChapterOffset(nowPos, 2);
			}
			// An adjacent offset of -1 means there is no next chapter, so the end recommendation
			// is shown.
			if (nextPageOffset == -1) {
				showEndRecommend(-1);
			} else {
				showWaiting(false, 0);
				if(textDraw != null) {
					textDraw.setWaiting(true);
				}
				textDraw.setOffset(nextPageOffset, 0, true, false);
				refreshTextView();
			}
		} else { // 处理普通文本
			TempLogWriter.appendLogLine(31);
			String playUrl = getIntent().getStringExtra("key_primeval_url");
			if (playUrl != null && (playUrl.toLowerCase().startsWith("ndaction:readonline") || playUrl.toLowerCase().startsWith("ndaction:listenonline"))) {
				loadChapter(scroll, duration, checkNdk);
			} else {
				if (!shouldUseViewer(duration) && hasNextChapter()
						&& textDraw != null && textDraw.isAnimationEnabled()
						&& checkNdk) {
					panelHelper = new TouchGestureState(null);
					panelHelper.setDuration(duration);
					panelHelper.setScroll(scroll);
					panelHelper.setLastChapter(isLastChapter);
					textDraw.performAction(2);
				} else {
					// unbindSplitService is called twice in a row here; keep both calls unless
					// unbindSplitService is checked first.
					unbindSplitService();
					unbindSplitService();
					if(bookLoader != null) {
						try {
							bookLoader.release();
						} catch (Exception e) {
							LogUtils.debug(e);
						}
					}
					// goNextChapter returning false means the end of the content has been reached.
					if (!goNextChapter(scroll, duration)) { // 已到末尾
						textDraw.onContentEnd();
					} else {
						onPageTransition(R.anim.in_from_right);
					}	
				}
			}
					
			
		}
	}

	// 察看当前保存的是否匹配当前要恢复的内容
	private boolean isStateMatching(Bundle state) {
		boolean isMatched = false;
		if (state != null) {
			String savedPath = state.getString("statePath");
			int savedIndex = state.getInt("stateChapterIndex", -100);
			String savedName = state.getString("stateChapterName");
			// An empty saved path or chapter name matches anything, but the chapter index must
			// always be equal; a bundle without the index reads -100 and so fails to match.
			isMatched = ((TextUtils.isEmpty(savedPath)) || savedPath
					.equals(getIntent().getStringExtra("absolutePath")))
					&& ((TextUtils.isEmpty(savedName)) || savedName
							.equals(this.chapterName)) &&
							savedIndex == chapterIndex;
		}

		return isMatched;
	}

	private synchronized boolean canStartZoom(MotionEvent event) {
		int action = event.getAction() & 0xFF;

		// Zoom is blocked while a chapter loads, auto scroll runs, text is being scrolled,
		// selected or animated, a wait is shown, or the search panel (8 is GONE) or bottom bar is
		// visible.
		if ((chapterLoading) || (autoScroll) || (textDraw.isScrolling()) 
				|| (textDraw.isSelecting()) || (textDraw.isAnimating()) || (isWaiting()) || (isLoadingChapter) ||
				(((this.searchPanel != null) && (this.searchPanel
						.getVisibility() != 8)))
						|| ((this.bottomBar != null) && (this.bottomBar.getVisibility() == 
								View.VISIBLE))) {
			return false;
		}

		// start zoom only when the user drag the screen on 2 fingers
		if (action == MotionEvent.ACTION_POINTER_DOWN) {
			// Zoom is refused for line count settings 1 and 2, in note mode, and while the control
			// panel is visible (visibility 0 is VISIBLE).
			if (getLineCountSetting() == 1 || getLineCountSetting() == 2
					|| textDraw.isNoteMode() || controlPanel != null
					&& controlPanel.getVisibility() == 0) {
				return false;
			}
			Display display = getWindowManager().getDefaultDisplay();
			if (event.getX(0) < display.getWidth() / 10
					|| event.getX(0) > display.getWidth() * 7 / 8
					|| event.getX(1) < display.getWidth() / 10
					|| event.getX(1) > display.getWidth() * 7 / 8
					|| event.getY(0) < display.getHeight() / 10
					|| event.getY(0) > display.getHeight() * 7 / 8
					|| event.getY(1) < display.getHeight() / 10
					|| event.getY(1) > display.getHeight() * 7 / 8) {
				return false;
			}
			return true;
		} else if (event.getPointerCount() == 2) { // more than one moving finger
			return true;
		}
		return false;
	}

	static void recordReadProgress(TextViewerActivity activity) {
		try {
			long startTime = ApplicationInit.getReadTimer().getStartTime();
			long endTime = ApplicationInit.getReadTimer().getEndTime();
			ReadPosition position = activity.getReadPosition();
			// Online NDB books save history without a byte offset. For them position is not null
			// checked, so a null position is only caught by the catch block.
			if (activity.isNdb1Online) {
				activity.saveOnlineReadHistory(position.path, position.percent, position.chapterIndex, startTime, endTime);
			} else if (position != null) {
				activity.saveReadHistory(position.path, position.offset, position.percent, position.chapterIndex, startTime, endTime);
			}
		} catch (Exception e) {
			LogUtils.debug(e);
		}
	}

	static void markPaused(TextViewerActivity activity) {
		activity.isPaused = true;
	}

	// 打开侧边栏: 有书号时按书号打开, 否则带上前几章的章节名
	static void openSidebar(TextViewerActivity activity) {
		int index = 0;
		int maxCount = 5;
		String url = decodeUrl(activity.getIntent().getStringExtra("key_primeval_url"));
		String bookId = activity.bookId;
		if (TextUtils.isEmpty(bookId)) {
			bookId = getBookId(url);
		}
		String bookName = UrlParser.getFileName(url);
		int resType = -1;
		if (url != null && !url.equals("")) {
			String lowerUrl = url.toLowerCase();
			if (lowerUrl.contains("restype=5")) {
				resType = 5;
			} else if (lowerUrl.contains("restype=8")) {
				resType = 8;
			}
		}
		if (!TextUtils.isEmpty(bookId)) {
			Intent it = new Intent(activity, SidebarActivity.class);
			it.putExtra("bookID", bookId);
			it.putExtra("bookName", bookName);
			it.putExtra("resType", resType);
			activity.startActivity(it);
		} else {
			AppraisedInfo appraisedInfo = NdDataHelper.getAppraisedInfo(activity.filePath);
			if (appraisedInfo != null) {
				Intent it = new Intent(activity, SidebarActivity.class);
				it.putExtra("bookID", appraisedInfo.bookId);
				it.putExtra("bookName", appraisedInfo.bookName);
				it.putExtra("resType", appraisedInfo.resType);
				activity.startActivity(it);
			} else {
				String chapters = "";
				if (activity.isExtension(".txt")) {
					chapters = activity.getTxtChapters();
				} else if (activity.isExtension(".ndb")) {
					NdbChapterList chapterList = NdbParser.open(activity.filePath).getContents().getChapters();
					int size = chapterList.size();
					// Only the first five chapter names are joined, each ended by CRLF; books with
					// fewer chapters list them all.
					if (size <= 5) {
						maxCount = size;
					}
					chapters = "";
					for (; index < maxCount; index++) {
						chapters = chapters + chapterList.get(index).toString() + "\r\n";
					}
				} else if (activity.isExtension(".umd")) {
					UmdParser parser = new UmdParser();
					try {
						parser.parse(activity.filePath);
					} catch (IOException e) {
						LogUtils.error(e);
					}
					UmdChapterList chapterList = parser.getChapters();
					int count = parser.getChapterCount();
					if (count <= 5) {
						maxCount = count;
					}
					chapters = "";
					for (; index < maxCount; index++) {
						chapters = chapters + ((UmdChapter) chapterList.get(index)).toString() + "\r\n";
					}
				} else if (activity.isExtension(".ndz")) {
					List chaptersList = activity.getIntent().getStringArrayListExtra("chaptersList");
					// An NDZ book with no chapter list in the intent opens no sidebar at all.
					if (chaptersList == null || chaptersList.size() == 0) {
						return;
					}
					int size = chaptersList.size();
					if (size <= 5) {
						maxCount = size;
					}
					for (; index < maxCount; index++) {
						String item = (String) chaptersList.get(index);
						// Each NDZ entry has its first four and last four characters removed, so
						// entries shorter than 8 characters throw.
						chapters = chapters + item.substring(4, item.length() - 4) + "\r\n";
					}
				}
				Intent it = new Intent(activity, SidebarActivity.class);
				it.putExtra("path", activity.filePath);
				it.putExtra("chapters", chapters);
				it.putExtra("summary", activity.textDraw.getSummary());
				activity.startActivity(it);
			}
		}
	}

	static void setupGallery(TextViewerActivity activity) {
		if (activity.galleryView != null) {
			if (activity.bookmarkAdapter == null) {
				activity.bookmarkAdapter = new UnfinishedListAdapter(activity);
			}
			activity.bookmarkAdapter.setData(activity.bookmarkList);
			activity.galleryView.setAdapter(activity.bookmarkAdapter);
			activity.galleryView.setVisibility(View.VISIBLE);
			activity.galleryView.setFadingEdgeLength(0);
			activity.galleryView.setOnItemClickListener(new GalleryItemClickListener(activity));
			activity.galleryView.setOnItemSelectedListener(new GalleryItemSelectedListener(activity));
		}
	}

	static void refreshGallery(TextViewerActivity activity) {
		if (activity.bookmarkAdapter != null) {
			activity.bookmarkAdapter.setData(activity.bookmarkList);
			activity.bookmarkAdapter.notifyDataSetChanged();
		}
	}

	static void setupChapterGallery(TextViewerActivity activity) {
		if (activity.bookmarkList2 != null && activity.bookmarkList2.size() > 0) {
			if (activity.chapterAdapter == null) {
				activity.chapterAdapter = new RecommendAdapter(activity);
			}
			activity.chapterAdapter.setData(activity.bookmarkList2);
			activity.chapterGallery = (LeftLockedGallery) activity.galleryRoot.findViewById(R.id.gallery);
			activity.chapterGallery.setAdapter(activity.chapterAdapter);
			activity.chapterGallery.setVisibility(View.VISIBLE);
			activity.chapterGallery.setFadingEdgeLength(0);
			activity.chapterGallery.setOnItemClickListener(new ChapterGalleryItemClickListener(activity));
			activity.chapterGallery.setOnItemSelectedListener(new ChapterGalleryItemSelectedListener(activity));
		}
	}

	static void reloadText(TextViewerActivity activity) {
		activity.showWaiting(false, 0);
		if (activity.textDraw != null) {
			activity.textDraw.setWaiting(true);
		}
		try {
			activity.prepareReload();
			activity.applySettings();
			PageCache.clear();
			// The text length is read again after settings are applied, because the reload below
			// repaginates from pageLocation and lineOffset against it.
			activity.textLength = (int) activity.textDraw.getTextLength();
			activity.textDraw.reload(activity.pageLocation, activity.lineOffset, activity.textLength);
			activity.textDraw.resetLayout();
		} catch (Exception e) {
			LogUtils.error(e);
		}
		if (activity.statePanel != null) {
			activity.statePanel.update();
		}
		// Needs-reload is cleared even when reloading threw, so a failed reload is not retried on
		// its own.
		System.gc();
		activity.settings.setNeedsReload(false);
		activity.textDraw.invalidate();
	}

	static void hideMenuImmediately(TextViewerActivity activity) {
		activity.hideTopBar(false);
	}

	static void resetSecondLoadingFlag(TextViewerActivity activity) {
		activity.isLoadingChapter2 = false;
	}

	static void hideMenuAnimated(TextViewerActivity activity) {
		activity.hideTopBar(true);
	}

	// 书名号包裹的书名(去掉扩展名)
	static String getBookTitle(TextViewerActivity activity) {
		String name = null;
		if (activity.isExtension(".txt")) {
			String url = activity.getIntent().getStringExtra("key_primeval_url");
			if (url != null && !url.equals("")) {
				name = UrlParser.getFileName(url);
			} else {
				// The start index comes from originalPath while the substring is taken from
				// filePath, so the two paths must share the same directory prefix length.
				name = activity.filePath.substring(activity.originalPath.lastIndexOf('/') + 1);
			}
		} else if (activity.isExtensionIn(R.array.fileEndingHTML) || activity.isExtension(".ndb")
				|| activity.isExtension(".umd") || activity.isExtension(".ndz") || activity.isExtension(".chm")
				|| activity.isExtension(".epub") || activity.isExtension(".zip") || activity.isExtension(".rar")) {
			name = activity.filePath.substring(activity.filePath.lastIndexOf('/') + 1);
		}
		// name stays null for extensions that match no branch above, and this line then throws.
		int dotIndex = name.lastIndexOf('.');
		// The name is wrapped in the CJK title brackets U+300A and U+300B.
		return "\u300a" + (dotIndex != -1 ? name.substring(0, dotIndex) : name) + "\u300b";
	}

	static int getNoteButtonHeight(TextViewerActivity activity) {
		// -1 marks the height as not yet computed. Only the bitmap bounds are decoded, and the
		// pixel height is scaled by display density once and cached.
		if (activity.cachedNoteHeight == -1) {
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = true;
			BitmapFactory.decodeResource(activity.getResources(), R.drawable.note_btn_leftup, options);
			float density = activity.getResources().getDisplayMetrics().density;
			activity.cachedNoteHeight = new Float(options.outHeight * density).intValue();
		}
		return activity.cachedNoteHeight;
	}

	private synchronized void handleZoom(MotionEvent event) {
		// Zoom only runs when totalPages is exactly 2 and canStartZoom accepts the event; any
		// other page count ignores pinch gestures entirely.
		if ((totalPages != 2)
				|| (!canStartZoom(event))) {
			return;
		}

		float moving = GestureTracker.getSpacing(event);
		this.textDraw.close();
		if (this.popupWindow != null && this.popupWindow.isShowing()) {
			this.popupWindow.dismiss();
		}
		// Spacing changes of 3 pixels or less since lastScale are dropped, so small finger jitter
		// does not restart scaling.
		if (Math.abs(moving - lastScale) <= 3.0F) // reduce sensitivity
			return;

		// The spacing delta is divided by 10 before it is added to lastBrightness, e.g. fingers
		// moving 50 pixels apart add 5 to the running value.
		float offset = (moving - brightness) / 10; // reduce sensitivity
		brightness = moving;
		this.lastBrightness += offset;
		// evaluate how much scale will be applied
		int lineSpacing = clampTextSize(this.lastBrightness);
		// The base size is the text size setting plus 12; the matrix scale is lastBrightness
		// divided by this, e.g. setting 6 and lastBrightness 27 gives 27 / 18 = 1.5.
		int originalSize = 12 + this.settings.getTextSize();
		if (this.lineSpacing != lineSpacing) {
			this.lineSpacing = lineSpacing;
			this.textSizeLabel.setText(getString(R.string.text_size, Integer
					.toString ( lineSpacing ) ) );
		}
		// Values of 8 or below are pinned back to 8 and no matrix is applied, so the scale factor
		// below never shrinks past 8 / originalSize.
		if (lastBrightness > 8) {
			Matrix matrix = new Matrix();

			// rotate texts on landscape
			if (textDraw.getWidth() > textDraw.getHeight()) {
				matrix.setRotate(90.0f, textDraw.getHeight() / 2, textDraw
						.getHeight() / 2);
				if (settings.getPageMode() != 0) {
					matrix.postTranslate(textDraw.getWidth()
							- textDraw.getHeight() + PageCurlUtils.offsetFromInset(PageCurlUtils.getBoxRect().left) + TextDraw.leftPadding, TextDraw.topPadding);
					
				} else {
					matrix.postTranslate(textDraw.getWidth()
							- textDraw.getHeight(), TextDraw.topPadding);
				}
				
			} else {
				if (settings.getPageMode() != 0){
					matrix.postTranslate(PageCurlUtils.offsetFromInset(PageCurlUtils.getBoxRect().left), TextDraw.topPadding);
				}
				else {
					matrix.postTranslate(0, TextDraw.topPadding);
				}
			}
			// Scaling is applied last, about the view centre, so it acts on the already rotated
			// and translated content.
			matrix.postScale(lastBrightness / originalSize, lastBrightness
					/ originalSize, textDraw.getWidth() / 2,textDraw.getHeight() / 2);
			this.textDraw.setScaleMode(true);
			this.textDraw.setScaleMatrix(matrix);
			this.textDraw.invalidate();

		} else {
			lastBrightness = 8;
		}

	}

	static void shareText(TextViewerActivity activity, String text) {
		ShareData shareData = new ShareData();
		shareData.setTextMode(true);
		shareData.setContent(text);
		Bundle bundle = new Bundle();
		bundle.putSerializable("shareData", shareData);
		Intent it = new Intent(activity, ShareMenuActivity.class);
		it.putExtras(bundle);
		activity.startActivity(it);
	}

	static void saveFavorite(FavoriteItem item) {
		FavoriteDatabase database = new FavoriteDatabase();
		database.open();
		try {
			database.insert(item);
		} catch (Exception e) {
			LogUtils.error(e);
		} finally {
			database.close();
		}
	}

	/**
	 * Despite the name, this always hides the menu; the flag only chooses whether the hide
	 * animation plays.
	 */
	private void hideTopBar(boolean show) {
		menuView.clearFocus();
		findViewById(R.id.top_back).setOnClickListener(null);
		findViewById(R.id.txt_content).setOnClickListener(null);
		findViewById(R.id.txt_bookmark).setOnClickListener(null);
		contentLayout.requestLayout();
		menuView.setVisibility(View.INVISIBLE);

		if (this.textDraw != null) {
			this.textDraw.setAction(true);
		}
		if (show && (this.hideAnimation != null)) {
			menuView.startAnimation(this.hideAnimation);
		}

		if (this.textDraw != null) {
			this.textDraw.setMenuShow(false);
		}
		if (this.bottomPanel != null) {
			if (findViewById(R.id.LinearLayoutListener) != null) {
				// The visibility result here is not used.
				findViewById(R.id.LinearLayoutListener).getVisibility();
			}
			bottomPanel.onMenuHidden(settings.isFullScreen(), show);
		}
		ShakeSensorManager.getInstance().unregister();
		View btnRight = findViewById(R.id.btn_right);
		if (btnRight != null) {
			btnRight.setVisibility(View.GONE);
		}
	}

	private void startChapterLoad(boolean next, boolean scroll, int duration,
			boolean draw) {
		// Nothing happens while a wait is shown. Otherwise the index is advanced before the thread
		// starts, so the loader sees the new chapter and lastLoadedIndex keeps the one it
		// replaced.
		if (!isWaiting()) {
			this.lastLoadedIndex = chapterIndex;
			chapterIndex += 1;
			if (textDraw != null) {
				textDraw.setWaiting(true);				
			}
			Thread thread = new ChapterLoadThread(this, scroll, duration, draw, next);
			thread.start();
		}
	}

	static void markChapterLoaded(TextViewerActivity activity) {
		activity.isChapterLoaded = true;
	}

	static void clearJumping(TextViewerActivity activity) {
		activity.isJumping = false;
	}

	static void openEndRecommend(TextViewerActivity activity, int index) {
		activity.showEndRecommend(index);
	}

	private void updateBrightness(boolean autoMode) {
		if (this.barController != null) {
			// When the bar controller accepts the mode, the shake sensor is unregistered;
			// otherwise it is registered for this activity.
			if (this.barController.apply(autoMode)) {
				ShakeSensorManager.getInstance().unregister();
			} else {
				ShakeSensorManager.getInstance().register(this);
			}
		}
	}

	private void setLoadingState(boolean enabled) {
		// The argument only reaches the auto scroll helper's stop call; chapterLoading is always
		// cleared whatever it is.
		this.chapterLoading = false;
		if (this.autoScrollHelper != null) {
			this.autoScrollHelper.stop(enabled);
		}
	}

	public static boolean autoFlag = true;

	public static Bundle savedState = null;

	private float brightness;

	private SkinSwitcher bottomPanel;

	private float lastScale;

	/**
	 * -1 marks the zoom size as not yet set; handleZoom accumulates into it and keeps it at 8 or
	 * more once a scale has been computed.
	 */
	private float lastBrightness = -1.0F;

	private FrameLayout contentLayout;

	LeftLockedGallery galleryView;
	LeftLockedGallery chapterGallery;
	View galleryRoot;
	AutoScrollHelper autoScrollHelper;
	public boolean autoScroll;
	private int lineSpacing = 0;
	TextDraw textDraw = null;
	StatePanelView statePanel = null;
	int lineOffset = 0;
	long pageLocation = 0L;
	volatile boolean chapterLoading = false;
	View bottomBar = null;
	View menuView = null;
	View searchPanel = null;
	private Animation hideAnimation = null;
	boolean isLoadingChapter = false;
	boolean isJumping = false;
	boolean isLoadingChapter2 = false;
	int cachedNoteHeight = -1;
	int totalPages = 0;
	ReadMenuSkin barController;
	private TextView textSizeLabel;

	PopupWindow popupWindow;

	ArrayList bookmarkList = null;
	UnfinishedListAdapter bookmarkAdapter = null;
	ArrayList bookmarkList2 = null;

	RecommendAdapter chapterAdapter = null;
	AppSettings settings;
	View controlPanel = null;

	TouchGestureState panelHelper = null;
	boolean isChapterLoaded = false;
	SplitServiceInterface bookLoader;
	ServiceConnection serviceConnection = new SplitServiceConnection(this);

	boolean isPaused;

}
