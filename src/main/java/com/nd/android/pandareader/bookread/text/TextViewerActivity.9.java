package com.nd.android.pandareader.bookread.text;

import android.app.Dialog;
import android.content.ServiceConnection;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.Toast;
import com.nd.android.pandareader.AnalyticsHelper;
import com.nd.android.pandareader.bookread.text.textpanel.TextDraw;
import com.nd.android.pandareader.common.BrightnessRegulator;
import com.nd.android.pandareader.favorite.note.NoteBean;
import com.nd.android.pandareader.listen.ListenModeController;
import com.nd.android.pandareader.setting.AppSettings;
import com.nd.android.pandareader.util.file.FileNameUtil;
import com.nd.android.pandareader.skin.ShakeSensorManager;
import com.nd.android.pandareader.zone.chapter.PurchaseUtil;
import com.nd.android.pandareader_ssj.R;
import com.nd.android.pandareaderlib.util.BitmapPool;
import com.nd.android.pandareaderlib.util.LogUtils;
import java.io.IOException;

public class TextViewerActivity extends ViewerActivity{

	public int autoPlayMode=0;
	
	public static Bundle savedState=null; 
	
	TextDraw textDraw=null;
	int lineOffset=0;
	long pageLocation=0;
	volatile boolean chapterLoading=false;
	View bottomBar=null;
	View menuView=null;
	private View bookmarkMenu = null;
	View searchPanel=null;
	private View headJumpPanel = null;
	private View endJumpPanel = null;
	boolean isIdle=true;
	boolean isLoadingChapter = false;
	
	private boolean isBackPressed = false;
	private boolean isDayMode = false;
	private long lastUpdateTime = 0;
	
	ListenModeController listenController=null;
	
	Boolean isOffline=false;
	
	View controlPanel=null;
	
	public boolean autoScroll;
	PopupWindow popupWindow;
	PopupWindow fontPopup;
	PopupWindow brightnessPopup;
	static NoteBean pendingNote;
	boolean isBookmarkLoaded = false;
	boolean isChapterLoaded = false;
	public long bookPosition;
	AppSettings settings;
	
	ServiceConnection serviceConnection=new SplitServiceConnection(this);
	
	Handler chapterLoadHandler = new DelayedOffsetHandler(this);
	
	Handler configHandler = new MainHandler(this);
	BrightnessRegulator loadingHelper;	
	
	@Override
	public boolean onKeyDown(final int keyCode, KeyEvent event) {
		
		if(keyCode == KeyEvent.KEYCODE_MENU && isBookmarkLoaded){
			return true;
		}
		
		if(listenController!=null && this.listenController.handleKey(keyCode)){
			return true;
		}
		
		// Volume keys leave auto-play running; any other key ends it with a toast while online,
		// clearing wasRotated as well.
		if(keyCode==KeyEvent.KEYCODE_VOLUME_UP||keyCode==KeyEvent.KEYCODE_VOLUME_DOWN);
		else{
			if(!isOffline){
				if(autoPlayMode!=0){
					Toast.makeText(this.getApplicationContext(), R.string.display_end_listening, Toast.LENGTH_SHORT).show();
					autoPlayMode=0;
					wasRotated = false;
				}
			}
		}
		// While the listen guide is visible, any key closes it, recycles the guide's bitmaps,
		// hides the listen settings and starts playback; the key is always consumed.
		if(findViewById(R.id.layout_listen_guide)!=null&&findViewById(R.id.layout_listen_guide).getVisibility()==View.VISIBLE){
			findViewById(R.id.layout_listen_guide).setVisibility(View.GONE);
			BitmapDrawable d = (BitmapDrawable)getResources().getDrawable(R.drawable.text_listen_guide_bg);
	        if(d!=null){
	            if(d.getBitmap()!=null){
	                if(!d.getBitmap().isRecycled()){
	                    d.getBitmap().recycle();
	                }
	            }
	        }
	        BitmapDrawable d1 = (BitmapDrawable)getResources().getDrawable(R.drawable.text_listen_guide_top);
	        if(d1!=null){
                if(d1.getBitmap()!=null){
                    if(!d1.getBitmap().isRecycled()){
                        d1.getBitmap().recycle();
                    }
                }
            }
	        BitmapDrawable d2 = (BitmapDrawable)getResources().getDrawable(R.drawable.text_listen_guide_stop);
	        if(d2!=null){
                if(d2.getBitmap()!=null){
                    if(!d2.getBitmap().isRecycled()){
                        d2.getBitmap().recycle();
                    }
                }
            }
	        BitmapDrawable d3 = (BitmapDrawable)getResources().getDrawable(R.drawable.text_listen_guide_start);
	        if(d3!=null){
                if(d3.getBitmap()!=null){
                    if(!d3.getBitmap().isRecycled()){
                        d3.getBitmap().recycle();
                    }
                }
            }
			hideListenSettings();
			startPlayback(true);
			return true;
		}
		
		// While the waiting dialog is up every key is swallowed; during a chapter load it also
		// sends message 104, the same one onPause sends.
		if(getWaiting().isShowing()){
			if(this.isLoadingChapter){
				handler.sendEmptyMessage(104);
			}
			return true;
		}

		// In the idle state every key is swallowed before any panel or page handling.
		if(this.isIdle){
			return true;
		} else if(headJumpPanel.getVisibility() == View.VISIBLE){
			if(keyCode == KeyEvent.KEYCODE_VOLUME_UP || keyCode == KeyEvent.KEYCODE_DPAD_UP){
				View tv_jump = findViewById(R.id.jumpi_head);
				if(tv_jump != null)
					tv_jump.performClick();
				hideJumpTop();
				return true;
			}
			hideJumpTop();
		}else if(endJumpPanel.getVisibility() == View.VISIBLE){
			if(keyCode == KeyEvent.KEYCODE_VOLUME_DOWN || keyCode == KeyEvent.KEYCODE_DPAD_DOWN){
				View tv_jump = findViewById(R.id.jumpi_end);
				if(tv_jump != null)
					tv_jump.performClick();
				hideJumpBottom();
				return true;
			}
			hideJumpBottom();
		}
		else if(chapterLoading||autoScroll){ 
			setLoadingState(true);
			
			return true;
		} 
		Boolean bool;
		if (keyCode != KeyEvent.KEYCODE_MENU) {
			// Only volume keys with a ready textDraw are passed to the superclass here; all other
			// non-menu keys continue to the per-key branches below.
			if ((keyCode != KeyEvent.KEYCODE_VOLUME_UP)
					&& (keyCode != KeyEvent.KEYCODE_VOLUME_DOWN)
					|| (this.textDraw == null)
					|| !this.textDraw.isReady())
				;
			 else {
				bool = Boolean.valueOf(super.onKeyDown(keyCode, event));
				return bool;
			}
		} else{
			// The menu key closes one layer per press: control panel, black screen, brightness,
			// font popup, note popup, then the top bars, search, bottom bar and listen settings;
			// only when none of these is open does it show the menu.
			if(controlPanel != null
					&& controlPanel.getVisibility() == View.VISIBLE){
				hideControlPanel();
				return true;
			}else if(listenController!=null && this.listenController.hideBlackScreen()){
				return true;
			}
			// Hiding loadingHelper does not return, so the same press also goes on to the layers
			// below it.
			if(loadingHelper != null && loadingHelper.isShowing()){
				loadingHelper.hide();
			}else if(brightnessPopup!=null && this.brightnessPopup.isShowing()){
				this.brightnessPopup.dismiss();
				this.textDraw.setPopWndShowing(false);
				return true;
			}
			
			if(fontPopup!=null && this.fontPopup.isShowing()){
				this.fontPopup.dismiss();
				this.textDraw.setPopWndShowing(false);
				this.textDraw.setShowNote(false);
				pendingNote=null;
				return true;
			}
			
			if(popupWindow!=null && this.popupWindow.isShowing()){
				popupWindow.dismiss();
				textDraw.setNoting(false);
				TextDraw.resetFavoriteCache();
				textDraw.applyPaintToVisiblePages();
				textDraw.invalidate();
				return true;
			}
			
			if((menuView.getVisibility()==View.VISIBLE)||
					(bookmarkMenu.getVisibility()== View.VISIBLE)){
				hideTopBar(true);
			}else{
				if(searchPanel.getVisibility()==View.VISIBLE){
					hideSearchPanel();
				}else{
					if(bottomBar.getVisibility()==View.VISIBLE){
						resetReadingState();
					}else if((findViewById(R.id.LinearLayoutListener)!=null) && (findViewById(R.id.LinearLayoutListener).getVisibility()==View.VISIBLE)){
						hideListenSettings();
					}else{
						showMenu();
					}
				}
			}
			
			return true;
		}
		// Volume up moves forward and volume down moves back; in flip mode 0 the page changes
		// directly, otherwise through the flip calls.
		if(keyCode==KeyEvent.KEYCODE_VOLUME_UP){
			if (((this.textDraw != null) && this.textDraw.isReady()) || !isOffline || isWaiting() || wasRotated
					|| (listenController!=null && this.listenController.hideBlackScreen())) {
				return true;
			}
			if(brightnessPopup!=null && this.brightnessPopup.isShowing()){
				this.brightnessPopup.dismiss();
				this.textDraw.setPopWndShowing(false);
				return true;
			}
			
			if(fontPopup!=null && this.fontPopup.isShowing()){
				this.fontPopup.dismiss();
				this.textDraw.setPopWndShowing(false);
				this.textDraw.setShowNote(false);
				pendingNote=null;
				return true;
			}
			
			if(popupWindow!=null && this.popupWindow.isShowing()){
				popupWindow.dismiss();
				textDraw.setNoting(false);
				TextDraw.resetFavoriteCache();
				textDraw.applyPaintToVisiblePages();
				textDraw.invalidate();
				return true;
			}
			if(menuView.getVisibility()!=View.VISIBLE){
				
				try {
					//500毫秒内只翻一次页
					long now = System.currentTimeMillis();
					// bookPosition holds the time of the last accepted flip, not a book offset. A
					// volume flip only runs when more than 500 ms have passed since it, so key
					// repeat turns a held key into about two flips a second. For example, flips at
					// 1000 and 1300 ms leave only the first; one at 1600 ms is accepted and
					// becomes the new reference.
					if(now-this.bookPosition > 500){
						this.bookPosition = now;
						if(settings.getFlipMode()==0){
							this.textDraw.nextPage();
						}else{
							this.textDraw.performFlip();
						}
					}
				} catch (IOException localIOException) {
					LogUtils.error(localIOException);
				}	
				return true;
			}
		}else if(keyCode==KeyEvent.KEYCODE_VOLUME_DOWN){
			if (((this.textDraw != null) && this.textDraw.isReady()) || !isOffline || isWaiting() || wasRotated
					|| (listenController!=null && this.listenController.hideBlackScreen())) {
				return true;
			}
			if(brightnessPopup!=null && this.brightnessPopup.isShowing()){
				this.brightnessPopup.dismiss();
				this.textDraw.setPopWndShowing(false);
				return true;
			}
			
			if(fontPopup!=null && this.fontPopup.isShowing()){
				this.fontPopup.dismiss();
				this.textDraw.setPopWndShowing(false);
				this.textDraw.setShowNote(false);
				pendingNote=null;
				return true;
			}
			
			if(popupWindow!=null && this.popupWindow.isShowing()){
				popupWindow.dismiss();
				textDraw.setNoting(false);
				TextDraw.resetFavoriteCache();
				textDraw.applyPaintToVisiblePages();
				textDraw.invalidate();
				return true;
			}
			if(menuView.getVisibility()!=View.VISIBLE){
				try {
					//500毫秒内只翻一次页
					long now = System.currentTimeMillis();
					// Same 500 ms gate as the volume-up branch, sharing the same timestamp, so
					// alternating up and down within 500 ms also yields one flip.
					if(now-this.bookPosition > 500){
						this.bookPosition = now;
						if(settings.getFlipMode()==0){
							this.textDraw.prevPage();
						}else{
							this.textDraw.dispatchPendingActions(false);
						}
					}
				} catch (Exception localIOException) {
					LogUtils.error(localIOException);
				}	
				return true;
			}
		}else if(keyCode==KeyEvent.KEYCODE_DPAD_RIGHT){
			if((menuView.getVisibility()!=View.VISIBLE)){
				this.textDraw.getTextConfig().reset();
				if(settings.getFlipMode()==0){
					this.textDraw.prevPage();
				}else{
					this.textDraw.dispatchPendingActions(false);
				}
			}
		}else if(keyCode==KeyEvent.KEYCODE_DPAD_LEFT){
			if((menuView.getVisibility()!=View.VISIBLE)){
				textDraw.getTextConfig().reset();
				try {
					if(settings.getFlipMode()==0){
						this.textDraw.nextPage();
					}else{
						this.textDraw.performFlip();
					}
				} catch (IOException e) {
					LogUtils.error(e);
				}
				return true;
			}
			
		}else if(keyCode==KeyEvent.KEYCODE_BACK){
			isBackPressed = false;	
			if(controlPanel != null && controlPanel.getVisibility() == View.VISIBLE){
				hideControlPanel();
				return true;	
			}else if(listenController!=null && this.listenController.hideBlackScreen()){
				return true;
			}
			if(brightnessPopup!=null && this.brightnessPopup.isShowing()){
				this.brightnessPopup.dismiss();
				this.textDraw.setPopWndShowing(false);
				return true;
			}
			
			if(fontPopup!=null && this.fontPopup.isShowing()){
				this.fontPopup.dismiss();
				this.textDraw.setPopWndShowing(false);
				this.textDraw.setShowNote(false);
				pendingNote=null;
				return true;
			}
			
			if(popupWindow!=null && this.popupWindow.isShowing()){
				popupWindow.dismiss();
				textDraw.setNoting(false);
				TextDraw.resetFavoriteCache();
				textDraw.applyPaintToVisiblePages();
				textDraw.invalidate();
				return true;
			}
			
			if(loadingHelper != null && loadingHelper.isShowing()){
				loadingHelper.hide();
			}
			else if(menuView.getVisibility()==View.VISIBLE){
				hideTopBar(true);
			}else if(searchPanel.getVisibility()==View.VISIBLE){
				hideSearchPanel();
			}else{
				if(bottomBar.getVisibility()==View.VISIBLE){
					resetReadingState();
				}else if((findViewById(R.id.LinearLayoutListener)!=null) && (findViewById(R.id.LinearLayoutListener).getVisibility()==View.VISIBLE)){
					hideListenSettings();
			 	}else{
			 		
			 		// While a purchase task is alive, back shows dialog 460 instead of leaving the
			 		// reader.
			 		if(PurchaseUtil.isTaskAlive()){
			 			showDialog(460);
			 			return true;
		 			}
			 		
			 		if (this.canClickBack(800L)) {
			 			// On this device model, exit is not called here: window flag 2048 is added
			 			// and configHandler gets message 0 after 50 ms.
			 			if (Build.MODEL.equals("HTC One X")) {							
							getWindow().addFlags(2048);
							this.configHandler.sendEmptyMessageDelayed(0, 50L);
						}else {
							exitReader();
						}
	            	}
			 	}
			}
			return true;
		}else{
			return super.onKeyDown(keyCode, event);
		}
		return super.onKeyDown(keyCode, event);
	}
	
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) { 
		// Volume key releases are consumed so they match the presses handled in onKeyDown.
		if (event.getKeyCode() == KeyEvent.KEYCODE_VOLUME_UP
				|| event.getKeyCode() == KeyEvent.KEYCODE_VOLUME_DOWN) {			
			return true;
		} else {
			return super.onKeyUp(keyCode, event);
		}
	}
	
	@Override
	protected void onPause() {
		AnalyticsHelper.stopSession(this);
		if (handler != null) {
			handler.sendEmptyMessage(104);
		}
		hideWaiting();
		if(textDraw!=null) textDraw.setWaiting(false);
		// Drops any pending message 114 so it cannot run after the activity has left the
		// foreground.
		if(this.chapterLoadHandler!=null){
			this.chapterLoadHandler.removeMessages(114);
		}
		// isDayMode marks a temporary brightness; the stored night or day brightness is reapplied
		// and the flag cleared.
		if(this.isDayMode){
			try {
				FileNameUtil.apply(AppSettings.getInstance().isNightMode() ?
						AppSettings.getInstance().getNightBrightness() : AppSettings.getInstance().getDayBrightness());
			} catch (Exception e) {
				LogUtils.error(e);;
			}
			this.isDayMode = false;
		}
		setLoadingState(false);
		super.onPause();
		ShakeSensorManager.getInstance().unregister();
		if(isPhoneCallIn && listenController!=null) listenController.stopPlayback();
		if(textDraw != null && !isIdle){
			if(textDraw.isPageLoaded()){
				textDraw.resetScroll();
				// Flip mode 0 saves the page start and char index, mode 1 the chapter start and
				// visible line count; any other mode keeps the earlier values.
				int mode = settings.getFlipMode();
				switch(mode){
				case 0:
					pageLocation = this.textDraw.getCurrentPageStart();
					lineOffset = this.textDraw.getCurrentCharIndex();
					break;
				case 1:
					pageLocation = this.textDraw.getChapterStart();
					lineOffset = this.textDraw.getVisibleLineCount();
					break;
				default:
					break;
				}
				this.actualOffset = (int)this.textDraw.getCurrentPagePosition();
				this.chapterLoading = false;
				// Progress is reported only while isChapterLoaded is false.
				if(!isChapterLoaded)
				{
					reportProgress();
				}
			}
		}
		
		// A pause not caused by a configuration change, with screen_set 2, locks the current
		// orientation and records it: 0 for portrait, 1 for landscape.
		if (this.getChangingConfigurations() == 0&&screen_set==2) {
			int orientation = this.getResources().getConfiguration().orientation;
			if (orientation == Configuration.ORIENTATION_PORTRAIT) {
				this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
				screen_set=0;
			} else if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
				this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
				screen_set=1;
			}
		}

		// Snapshot of the pool's lend count taken on every pause.
		lastUpdateTime = BitmapPool.getInstance().getLendCount();
		
		if(loadingHelper != null){
			loadingHelper.cancelAutoHide();
		}
	}

	@Override
	protected void onPrepareDialog(int id, final Dialog dialog) {
		switch(id){
			case 456:
				// Listeners are set again each time dialog 456 is prepared, so they always carry
				// this activity and the id.
				dialog.setOnDismissListener(new DialogDismissListener(this, id));
				dialog.setOnCancelListener(new DialogCancelListener(this, id));
				break;
			default:
				super.onPrepareDialog(id, dialog);
				break;
		}
	}
}
