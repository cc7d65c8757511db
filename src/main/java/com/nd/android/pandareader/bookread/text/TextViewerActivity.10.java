package com.nd.android.pandareader.bookread.text;

import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import com.nd.android.pandareader.AnalyticsHelper;
import com.nd.android.pandareader.common.BrightnessRegulator;
import com.nd.android.pandareader.common.PageCurlUtils;
import com.nd.android.pandareader.common.PageSize;
import com.nd.android.pandareader.common.view.CaptionTextHelper;
import com.nd.android.pandareader.common.widget.dialog.CustomDialog;
import com.nd.android.pandareader.bookread.EyestrainManager;
import com.nd.android.pandareader.bookread.text.textpanel.StatePanelView;
import com.nd.android.pandareader.bookread.text.textpanel.TextDraw;
import com.nd.android.pandareader.bookread.text.textpanel.TextLayout;
import com.nd.android.pandareader.favorite.bean.NoteBean;
import com.nd.android.pandareader.listen.ListenModeController;
import com.nd.android.pandareader.setting.AppSettings;
import com.nd.android.pandareader.util.ReaderUtils;
import com.nd.android.pandareader.skin.ShakeSensorManager;
import com.nd.android.pandareader.skin.SkinManager;
import com.nd.android.pandareader_ssj.R;
import com.nd.android.pandareaderlib.util.BitmapPool;
import com.nd.android.pandareaderlib.util.LogUtils;
import java.io.FileNotFoundException;
import java.io.UnsupportedEncodingException;

public class TextViewerActivity extends ViewerActivity 
{
	public static boolean autoFlag = true;
	public static Bundle savedState = null;
	static NoteBean currentNote;

	TextDraw textDraw = null;

	AppSettings settings;
	Resources resources;

	StatePanelView statePanel = null;
	int lineOffset = 0;
	long pageLocation = 0L;

	volatile boolean chapterLoading = false;
	
	SeekBar progressBar = null;
	EditText editText = null;
	TextView hintText = null;
	
	CustomDialog jumpDialog = null;
	View bottomBar = null;
	View menuView = null;
	private View bookmarkMenu = null;
	View searchPanel = null;
	Button searchButton = null;
	EditText jumpEdit = null;
	float readPercent = 0.0F;
	private Animation menuAnimation = null;
	private Animation hideAnimation = null;
	PopupWindow popupWindow;
	PopupWindow fontPopup;
	BrightnessRegulator loadingHelper;

	boolean isIdle = true;
	private boolean isBackPressed = false;  
	private Bundle savedState2 = null;

	boolean isLocked = false;
	public boolean autoScroll;
	private long lastUpdateTime = 0L;
	private boolean isNetworkReady = false;
	boolean isLandscape = false;
	ListenModeController listenController = null;

	private SeekBar.OnSeekBarChangeListener progressChangeListener = new ProgressSeekListener(this);
	private View.OnClickListener fontClickListener = new SearchClickListener(this);
	private View.OnClickListener pageTurnClickListener = new TitleBackClickListener(this);
	private View.OnClickListener shareClickListener = new MenuItemClickListener(this);

	@Override
	protected void onResume()
	{
		super.onResume();

		AnalyticsHelper.initAnalytics(this);
		handler.sendEmptyMessage(9999);
		startSmartSplit();

		if (listenController != null) {
			listenController.resumeIfPending();
		}

		// 如果开启全屏
		if (settings.isFullScreen()) {
			// 判断下是否已经处于全屏
			WindowManager.LayoutParams lp = getWindow().getAttributes();
			// Full-screen state is read from the window's current flags and written back only when
			// it differs, so a resume with an unchanged setting makes no setAttributes call.
			boolean isFullScreen = (lp.flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) == WindowManager.LayoutParams.FLAG_FULLSCREEN;
			// 如果还没有处于全屏状态
			if (!isFullScreen) {
				// 则设置全屏
				lp.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
				getWindow().setAttributes(lp);
			}
		}
		else{
			// 判断下是否处于全屏
			WindowManager.LayoutParams lp = getWindow().getAttributes();
			boolean isFullScreen = (lp.flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) == WindowManager.LayoutParams.FLAG_FULLSCREEN;
			// 如果处于全屏
			if (isFullScreen) {
				// 去除全屏设置
				lp.flags &= (~WindowManager.LayoutParams.FLAG_FULLSCREEN);
				getWindow().setAttributes(lp);
			}
			// 去除FLAG_LAYOUT_NO_LIMITS标志位
			getWindow().clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
		}

		if (menuView.getVisibility() == View.VISIBLE) {
			hideTopBar(false);
		}

		if (bottomBar != null && bottomBar.getVisibility() == View.VISIBLE) {
			resetReadingState();
		}

		AnalyticsHelper.startSession(this);
		if (textDraw != null && textDraw.isReady()) {
			cancelNotification();
			showListeningNotification();
		}

		if (!isLandscape) {
			// 根据用户设置切换横竖屏
			if (settings.getScreenOrientation() == 2) // 自动切换屏幕
			{
				int orientation = getResources().getConfiguration().orientation;
				// The screen_set value disagrees with the orientation the device is actually in.
				// The screen is switched to auto and onResume returns early, which skips the page
				// refresh and the rebinding of the panels below. Every later step assumes a
				// following resume will finish the work.
				if ((orientation == Configuration.ORIENTATION_PORTRAIT && screen_set == 1)
					|| (orientation == Configuration.ORIENTATION_LANDSCAPE && screen_set == 0))
				{
					screen_set = 2;
					setScreen(2);
					return;
				}
				// The orientation already matches, so auto mode is applied and the rest of the
				// resume continues.
				screen_set = 2;
				setScreen(2);
			}
			else if (screen_set != settings.getScreenOrientation())
			{
				// The stored orientation differs from the user setting. Applying it returns early
				// for the same reason as above.
				setScreen(settings.getScreenOrientation());
				return;
			}
		}
		// 刷新当前界面
		if (!isIdle) {
			// A changed setting rebuilds the drawing view from scratch. It is removed and
			// re-added, the layout is reset, and the book is reopened at the saved pageLocation,
			// lineOffset and actualOffset. An open failure is only logged, and the flag is still
			// cleared afterwards, so the rebuild is not retried.
			if (settings.isSettingChanged()) {
				try {
					LogUtils.info("settingchange:open");
					PageCurlUtils.getBackColor(true);
					RelativeLayout l = (RelativeLayout)findViewById(R.id.textbrowseview);
					l.removeView(textDraw);
					addTextDrawToLayout(l);
					TextLayout.reset();
					textDraw.openBook(pageLocation, lineOffset, actualOffset);
					textDraw.clearListener();
				} catch (FileNotFoundException e) {
					LogUtils.error(e);
				} catch (UnsupportedEncodingException e) {
					LogUtils.error(e);
				}
				if (statePanel != null) {
					(statePanel).initPaint();
				}
				// Requested after the old view is dropped, because rebuilding pages allocates
				// bitmaps again.
				System.gc();
				settings.setSettingChanged(false);
				textDraw.invalidate();
			}
			else if (textDraw == null) {
				handler.sendEmptyMessage(1);
			}
			else if (lastUpdateTime!=0L && lastUpdateTime != BitmapPool.getInstance().getLendCount()) {
				LogUtils.info("onResume() reInit because bitmaps changed , mBitmapOperationCount :" + lastUpdateTime);
				lastUpdateTime = BitmapPool.getInstance().getLendCount();

				// When isNetworkReady is set, the flag is consumed and this one regeneration is
				// skipped.
				if (isNetworkReady) {
					isNetworkReady = false;
				}
				else {
					try {
						textDraw.updatePages();
						textDraw.applyPaintToPages();
						refreshTextView();
					}
					catch (Exception e) {
						LogUtils.error(e);
					}
				}
			}
			else if (textDraw != null) {
				textDraw.setBookNotes();
				textDraw.applyPaintToPages();
				refreshTextView();
			}
		}
		progressBar = (SeekBar)findViewById(R.id.seek);
		findViewById(R.id.panel_jump).setVisibility(View.VISIBLE);
		bottomBar = findViewById(R.id.jump_panel);
		bottomBar.setOnTouchListener(new JumpPanelTouchListener(this));
		hintText = (TextView) findViewById(R.id.tv_percent);
		hintText.setText(readPercent + "%");
		hintText.setOnClickListener(new PercentClickListener(this));
		// The bar works in tenths of a percent. For example, readPercent 37.5 gives progress 375.
		progressBar.setProgress(Math.round(readPercent*10.0F));
		progressBar.setOnSeekBarChangeListener(progressChangeListener);		
		CaptionTextHelper.applyStyle(progressBar);
		searchPanel = findViewById(R.id.search_panel);
		searchButton = (Button) findViewById(R.id.search_start_button);
		searchButton.setOnClickListener(fontClickListener);
		jumpEdit = (EditText) findViewById(R.id.keyword_text);
		jumpEdit.setOnFocusChangeListener(new KeywordFocusListener(this));
		
		((TextView)findViewById(R.id.text_menu_item_1)).setLayoutParams(getTextLayoutParams());
		((TextView)findViewById(R.id.text_menu_item_2)).setLayoutParams(getTextLayoutParams());
		((TextView)findViewById(R.id.text_menu_item_3)).setLayoutParams(getTextLayoutParams());
		((TextView)findViewById(R.id.text_menu_item_4)).setLayoutParams(getTextLayoutParams());
		((TextView)findViewById(R.id.text_menu_item_5)).setLayoutParams(getTextLayoutParams());
		((TextView)findViewById(R.id.text_menu_item_6)).setLayoutParams(getTextLayoutParams());
		((TextView)findViewById(R.id.text_menu_item_7)).setLayoutParams(getTextLayoutParams());
		((TextView)findViewById(R.id.text_menu_item_8)).setLayoutParams(getTextLayoutParams());
		((TextView)findViewById(R.id.text_menu_item_9)).setLayoutParams(getTextLayoutParams());
		((TextView)findViewById(R.id.text_menu_item_10)).setLayoutParams(getTextLayoutParams());
        findViewById(R.id.text_menu_item_1).setOnClickListener(shareClickListener);
		findViewById(R.id.text_menu_item_2).setOnClickListener(shareClickListener);
		findViewById(R.id.text_menu_item_3).setOnClickListener(shareClickListener);
		findViewById(R.id.text_menu_item_4).setOnClickListener(shareClickListener);
		findViewById(R.id.text_menu_item_5).setOnClickListener(shareClickListener);
		findViewById(R.id.text_menu_item_6).setOnClickListener(shareClickListener);
		findViewById(R.id.text_menu_item_7).setOnClickListener(shareClickListener);
		findViewById(R.id.text_menu_item_8).setOnClickListener(shareClickListener);
		findViewById(R.id.text_menu_item_9).setOnClickListener(shareClickListener);
		findViewById(R.id.text_menu_item_10).setOnClickListener(shareClickListener);
		if(settings.isDayMode()){
			((TextView)findViewById(R.id.text_menu_item_4)).setCompoundDrawablesWithIntrinsicBounds(null, resources.getDrawable(R.drawable.menu_nightmode_selector), null, null);
			((TextView)findViewById(R.id.text_menu_item_4)).setText(R.string.label_menu_nightmode);
		}else {
			((TextView)findViewById(R.id.text_menu_item_4)).setCompoundDrawablesWithIntrinsicBounds(null, resources.getDrawable(R.drawable.menu_daymode_selector), null, null);
			((TextView)findViewById(R.id.text_menu_item_4)).setText(R.string.label_menu_daymode);
		}
		SkinManager.getInstance().setViewSkin(findViewById(R.id.text_menu_item_4), false);
		findViewById(R.id.top_title_back).setOnClickListener(pageTurnClickListener);
		hideAnimation = AnimationUtils.loadAnimation(this, R.anim.hide_anim);
		menuAnimation = AnimationUtils.loadAnimation(this, R.anim.show_anim);
		hideAnimation.setDuration(200L);
		menuAnimation.setDuration(200L);
		// The shake sensor is registered only while the drawing view reports a pending key.
		// Otherwise it is explicitly unregistered, so it never stays active across resumes.
		if (textDraw != null && textDraw.hasPendingKey()) {
            ShakeSensorManager.getInstance().register(this);
		}else{
			ShakeSensorManager.getInstance().unregister();
		}
		applyBackground();

        // 滑动翻页时为阅读视图使用软件层
        if ((textDraw != null)
	            && AppSettings.getInstance().getPageTurnMode() == 1
	            && AppSettings.getInstance().isSoftwareRendering()) {
	        ReaderUtils.setLayerTypeSafe(textDraw, View.LAYER_TYPE_SOFTWARE);
	    }

		// textDraw is dereferenced here without a null check. This branch relies on isLocked only
		// being true once a drawing view exists.
		if (isLocked
				&& (!textDraw.isLayoutReady())
				&& (!hasBookmarkAtPosition())
				&& (bookmarkMenu != null)) {
			resetBookmarkIcon();
		}

		// A one-shot request. Open notes, popups, the jump dialog, the bottom bar and the loading
		// indicator are all closed before menu item 9 is triggered. The flag is then cleared so
		// the click fires only once.
		if (EyestrainManager.isArmed()) {
			if (textDraw != null && textDraw.isNoteMode()) {
				textDraw.close();
				textDraw.resetPages();
			}
			if (popupWindow != null && popupWindow.isShowing()) {
				popupWindow.dismiss();
			}
			if (fontPopup != null && fontPopup.isShowing()) {
				fontPopup.dismiss();
				// The drawing view's popup and note flags are reset together with currentNote, so
				// all three agree that no note is shown.
				textDraw.setPopWndShowing(false);
				textDraw.setShowNote(false);
				currentNote = null;
			}
			if (jumpDialog != null && jumpDialog.isShowing()) {
				ReaderUtils.hideSoftKeyboard(editText);
				jumpDialog.dismiss();
			}
			if (bottomBar != null && bottomBar.getVisibility() == View.VISIBLE) {
				bottomBar.setVisibility(View.GONE);
			}
			if (loadingHelper != null && loadingHelper.isShowing()) {
				loadingHelper.hide();
			}
			findViewById(R.id.text_menu_item_9).performClick();
			EyestrainManager.setArmed(false);
		}
		if (isNetworkReady) {
			isNetworkReady = false;
		}
		if (textDraw != null && !textDraw.isDragging()) {
			showWaiting(false, 0);
		}

		// 恢复屏幕时再尝试下
		if (!isSkinChanged()) {
			updateBrightness(false);
		}
	}
	

	@Override
	public void onSaveInstanceState(Bundle out) {
		super.onSaveInstanceState(out);
		
		// Auto-scroll is saved as on while a chapter is still loading, so a restore resumes
		// scrolling that had been interrupted by loading.
		out.putBoolean("key_auto_scroll", chapterLoading || autoScroll);
		out.putBoolean("isListenScreen", isLandscape);
		out.putInt("key_jump_state", 0);
		out.putString("key_primeval_url", getIntent().getStringExtra("key_primeval_url"));

        // The live position is read from the drawing view only when a non-empty page is loaded.
        // Otherwise the previously saved bundle is used, and failing that the launching intent's
        // location. Which pair means what depends on the page-turn mode: mode 0 stores page start
        // and character index, mode 1 stores chapter start and visible line count. Any other mode
        // keeps the previous values.
        if (textDraw != null && !isIdle && textDraw.isPageLoaded() && !textDraw.isEmpty()) {
        	int readModel = settings.getPageTurnMode();
        	switch (readModel){
            case 0:
            	pageLocation = textDraw.getCurrentPageStart();
				lineOffset = textDraw.getCurrentCharIndex();
            	break;
            case 1:
            	pageLocation = textDraw.getChapterStart();
            	lineOffset = textDraw.getVisibleLineCount();
            	break;
            default:
            	break;
            }
        	actualOffset = (int) textDraw.getCurrentPagePosition();
        }
        else if (savedState2 != null) {
        	// These are the same keys written below, so a state restored earlier round-trips
        	// unchanged.
        	pageLocation = savedState2.getLong("offset");
        	lineOffset = savedState2.getInt("index");
        }
        else {
        	Bundle extras = getIntent().getExtras();
        	pageLocation = extras.getLong("location");
        	lineOffset = extras.getInt("sectOffset");
        }

        out.putLong("offset", pageLocation);
        out.putInt("index", lineOffset);
        out.putInt("actualoffset", actualOffset);
        out.putString("returnMsg", "");
        out.putString("absolutePath", filePath);
        out.putString("chapterName", chapterName);
        out.putString("from", fromSource);
        out.putInt("chapterIndex", chapterIndex);
        out.putStringArrayList("fileList", intentExtras.getStringArrayList("chaptersList"));

        // The static copy is filled only the first time. Later saves update just the auto-scroll
        // flag, so the position recorded first is kept until savedState is reset elsewhere.
        if (savedState == null) {
        	savedState = new Bundle();
        	savedState.putAll(out);
        	savedState.putString("statePath", getIntent().getStringExtra("absolutePath"));
        	savedState.putInt("stateChapterIndex", chapterIndex);
        	savedState.putString("stateChapterName", chapterName);
        	savedState.putBoolean("mNoJumpAdjust", restoredFlag);
        }
        // Auto-scroll is never restored into the static copy while the keyguard is locked.
        savedState.putBoolean("key_auto_scroll", !ReaderUtils.isKeyguardLocked(this) && (chapterLoading || autoScroll));
        if (PageSize.getInstance().keepBundle) {
            out.putBundle("bundle", intentExtras);
        }
    }
	
	@Override
	public boolean onSearchRequested() {
		// The search key opens the panel on the first press. Once the panel is visible, the next
		// press starts the search.
		if (searchPanel.getVisibility() != View.VISIBLE) {
			showSearchPanel();
		}else {
			searchButton.performClick();
		}
		return true;
	}
	
	/**
	 * 切换皮肤后的操作
	 */
	@Override
	public void onSkinChanged(boolean isSkinDay) {
		// Brightness is updated before the superclass handles the skin change, forcing a refresh
		// for the new skin.
		updateBrightness(true);

		super.onSkinChanged(isSkinDay);
	}

    // 触屏事件
    @Override
    public boolean onTouchEvent(MotionEvent event) 
    {
        return super.onTouchEvent(event);
    }
	
	@Override  
	public boolean onTrackballEvent(MotionEvent event) {
		// Any trackball event sets this flag before normal handling.
		isBackPressed = true;  
		return super.onTrackballEvent(event);  
	}
}
