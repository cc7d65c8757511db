/*
 * Dispatches reader commands, keyed by msg.what, to the TextViewerActivity it holds, reading and
 * changing that activity's fields and views directly. Negative codes hide or reset panels.
 * Positive codes open chapters, panels, note popups or other activities, or dismiss popups (codes
 * 106 to 108). The note popups built for codes 109, 110 and 111 are kept in the activity's
 * popupWindow, brightnessPopup and fontPopup fields. The click listeners made here receive this
 * handler, so they act on the same activity.
 */
package com.nd.android.pandareader.bookread.text;

import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.PointF;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.PopupWindow;

import com.nd.android.pandareader.bookread.vipimage.VipImage;
import com.nd.android.pandareader.common.PageSize;
import com.nd.android.pandareader.common.StatusBarUtil;
import com.nd.android.pandareader.common.db.SqlUtils;
import com.nd.android.pandareader.favorite.BookNoteEditListActivity;
import com.nd.android.pandareader.favorite.FavoriteStore;
import com.nd.android.pandareader.favorite.model.BookNoteItem;
import com.nd.android.pandareader.setting.AppSettings;
import com.nd.android.pandareader.util.ReaderUtils;
import com.nd.android.pandareader_ssj.R;
import com.nd.android.pandareaderlib.util.LogUtils;

final class TextViewerMessageHandler extends android.os.Handler
{
    /**
     * Shared by every case and reached by the listeners through owner.activity.
     */
    final TextViewerActivity activity;

    TextViewerMessageHandler(final TextViewerActivity textviewer)
    {
        super();
        activity = textviewer;
    }

    @Override
    public final void handleMessage(final Message msg)
    {
        // No message has any effect while the viewer is disabled.
        if(!activity.isEnable)
            return;
        // When totalPages is 2, every message, whatever its code, only leaves noting mode.
        if(activity.totalPages == 2)
        {
            activity.textDraw.setNoting(false);
            return;
        }
        Resources res = activity.getResources();
        DisplayMetrics dis = res.getDisplayMetrics();
        // scaledDensity converts the font size into pixels in the popup placement of codes 109 and
        // 110.
        float scale = dis.scaledDensity;
        switch(msg.what)
        {
        case 1:
            // In page mode the jump view for code 1 replaces moving on. Otherwise the next content
            // opens only when textDraw is not busy and the activity is not idle, and the touch
            // gesture is reset instead.
            if(activity.isPageMode())
            {
                TextViewerActivity.showJumpView(activity, 1);
                activity.textDraw.resetTouchState();
                return;
            }
            if(activity.textDraw.isBusy() || activity.isIdle)
                activity.textDraw.resetTouchState();
            else
                activity.openNextContent(activity.chapterLoading, true, 0, true);
            break;

        case -1:
        	activity.hideJumpBottom();
        	activity.textDraw.resetTouchState();
            break;

        case 5:
            // The previous-chapter mirror of code 1, using jump view 5.
            if(activity.isPageMode())
            {
                TextViewerActivity.showJumpView(activity, 5);
                activity.textDraw.resetTouchState();
                return;
            }
            if(activity.textDraw != null && !activity.textDraw.isBusy() && !activity.isIdle)
                TextViewerActivity.showPreviousChapter(activity, true, true);
            else
                activity.textDraw.resetTouchState();
            break;

        case -8:
        	activity.resetReadingState();
        	break;

        case 6:
            activity.refreshTextView();
            break;

        case -5: 
        	activity.hideJumpTop();
        	activity.textDraw.resetTouchState();
        	break;

        case -6:
        	if (activity.listenController != null)
        	{
        		activity.listenController.hideListenPanel();
        	}
			break;

        case -4: 
        	// Hides the search panel only when it is visible, so repeated messages are harmless.
        	if (activity.searchPanel.getVisibility() == View.VISIBLE)
        	{
        		activity.hideSearchPanel();
        	}
        	break;

        case -2:
        	// Closes at most one thing per message, and the loading panel takes priority over the
        	// menu.
        	if (activity.loadingHelper != null && activity.loadingHelper.isShowing())
        	{
        		activity.loadingHelper.hide();	
        	}
        	else if (activity.menuView.getVisibility() == View.VISIBLE)
        	{
		        TextViewerActivity.hideMenuAnimated(activity);
        	}
            break;

        case 2:
            // Closes the topmost layer first, in this order: an open bottom bar resets the reading
            // state, then the search panel hides, then the loading panel hides. Only when none of
            // these is open does the menu toggle.
            if(activity.bottomBar.getVisibility() == View.VISIBLE)
                activity.resetReadingState();
            else
            if(activity.searchPanel.getVisibility() == View.VISIBLE)
            	activity.hideSearchPanel();
            else
            if(activity.loadingHelper != null && activity.loadingHelper.isShowing())
            	activity.loadingHelper.hide();
            else
            if(activity.menuView.getVisibility() != View.VISIBLE)
                activity.showMenu();
            else
		        TextViewerActivity.hideMenuAnimated(activity);
            break;

        case -3: 
        	if (activity.bottomBar.getVisibility() == View.VISIBLE)
        		activity.resetReadingState();
        	break;

        case 4: 
        	// Codes 4 and 3 open their panel only when it is not already shown.
        	if (activity.searchPanel.getVisibility() != View.VISIBLE)
        		activity.showSearchPanel();
        	break;

        case 3: 
        	if (activity.bottomBar.getVisibility() != View.VISIBLE)
        		TextViewerActivity.showJumpPanel(activity);
        	break;

        case 108:
        	if (activity.popupWindow != null)activity.popupWindow.dismiss();
            break;

        case 109:
            {
            // Every popup is closed first so the add-note popup is the only one showing. Each
            // dismissed popup that had set the popup flag on textDraw also clears it.
            if (activity.popupWindow != null) activity.popupWindow.dismiss();
            if (activity.brightnessPopup != null){
            	activity.brightnessPopup.dismiss(); activity.textDraw.setPopWndShowing(false);
            }
            if (activity.fontPopup != null){
            	activity.fontPopup.dismiss(); activity.textDraw.setPopWndShowing(false);
            }

    		LogUtils.info("MSG_OPEN_NOTE_ADD_WINDOW");
			View popView = LayoutInflater.from(activity).inflate(R.layout.add_note, null);
			// Width wraps its content, and the height is the note-button height the activity
			// reports.
			activity.popupWindow = new PopupWindow(popView, LayoutParams.WRAP_CONTENT, TextViewerActivity.getNoteButtonHeight(activity));

			View noteBtn = popView.findViewById(R.id.btn_note);
			// The note and mark buttons share the same edit listener type.
			noteBtn.setOnClickListener(new NoteEditClickListener(this));

			View markBtn = popView.findViewById(R.id.btn_mark);
			markBtn.setOnClickListener(new NoteEditClickListener(this));

			View shareBtn = popView.findViewById(R.id.btn_share);
			shareBtn.setOnClickListener(new NoteShareTextClickListener(this));

			View copyBtn = popView.findViewById(R.id.btn_copy);
			copyBtn.setOnClickListener(new CopyTextClickListener(this));
			
			View cancelBtn = popView.findViewById(R.id.btn_cancel);
			cancelBtn.setOnClickListener(new NoteCancelClickListener(this));

			float fz = 12 + this.activity.settings.getFontSize();
			// Pixel line height: scale 2 and font size 8 give 2 × 20 + 0.5 = 40.5, truncated to
			// 40.
			int fontHeight = new Float(scale * fz + 0.5f).intValue();
			int y= (int)activity.textDraw.computeOffsetAt(activity.textDraw.getStartX());
			int popupHeight = activity.popupWindow.getHeight();
			// The popup is placed popupHeight plus 35 dp above the offset y. For example, y 300,
			// height 100 and 35 px give top 165.
			int top = y-popupHeight-ReaderUtils.dpToPixels(35);
			// In full screen no status bar is reserved. The popup flips below only when top falls
			// more than 10 dp above the bar's bottom, for example top −35 against a bar of 25 and
			// a limit of 15.
			int bar = AppSettings.getInstance().isFullScreen()? 0 : StatusBarUtil.getStatusBarHeight(activity);
			int arrowtop =0;
			// Not enough room above the selection: place the popup below it
			if (top < bar - ReaderUtils.dpToPixels(10)){
				// The below position adds the bar height, one font line and 15 dp to the offset
				// for getStartY(), and the popup top goes a further 60 dp down. arrowtop keeps
				// that y for the overlap check below.
				y= (int)activity.textDraw.computeOffsetAt(activity.textDraw.getStartY())+ReaderUtils.dpToPixels(AppSettings.getInstance().getBarHeight())+fontHeight+ ReaderUtils.dpToPixels(15);
				top = y+ReaderUtils.dpToPixels(60);
				noteBtn.setBackgroundResource(R.drawable.note_btn_selector_leftup);
				arrowtop=y;
			}
			// A positive value means the popup's bottom, less the bar height, would pass the page
			// bottom.
			int bottom = top+popupHeight-ReaderUtils.dpToPixels(AppSettings.getInstance().getBarHeight())-activity.textDraw.getPageBottom();
			if (bottom > 0){
				if (PageSize.getInstance().fixed){
					// With a fixed page size, the popup is moved up so that its bottom sits at
					// fixedHeight.
					top = PageSize.getInstance().fixedHeight-popupHeight;
				}
				// Kept at top only when top lies lower than 15 dp above arrowtop. Otherwise the
				// popup is centred and the note button takes the leftdown background. arrowtop is
				// 0 when the popup stayed above.
				if (top-(arrowtop-ReaderUtils.dpToPixels(15))>0){
					activity.popupWindow.showAtLocation(activity.textDraw.getRootView(), Gravity.TOP, 0, top);
				}else{
					activity.popupWindow.showAtLocation(activity.textDraw.getRootView(), Gravity.CENTER, 0, 0);
					noteBtn.setBackgroundResource(R.drawable.note_btn_selector_leftdown);
				}
			}else{
				activity.popupWindow.showAtLocation(activity.textDraw.getRootView(), Gravity.TOP, 0, top);
			}
            }
			break;

        case 110:
            {
            // Builds the popup for editing an existing note and stores it in brightnessPopup. The
            // local names follow different ids: cancelBtn is btn_color, removeBtn is btn_copy and
            // copyBtn is btn_delete.
            if (activity.popupWindow != null) activity.popupWindow.dismiss();
            if (activity.brightnessPopup != null){
            	activity.brightnessPopup.dismiss(); activity.textDraw.setPopWndShowing(false);
            }
            if (activity.fontPopup != null){
            	activity.fontPopup.dismiss(); activity.textDraw.setPopWndShowing(false);
            }
							
			View popViewEdit = LayoutInflater.from(activity).inflate(R.layout.edit_note, null);
			activity.brightnessPopup = new PopupWindow(popViewEdit, LayoutParams.WRAP_CONTENT, TextViewerActivity.getNoteButtonHeight(activity));
			
			View cancelBtn = popViewEdit.findViewById(R.id.btn_color);
			cancelBtn.setOnClickListener(new EditColorClickListener(this));

			View noteBtn = popViewEdit.findViewById(R.id.btn_mark);
			noteBtn.setOnClickListener(new NoteEditClickListener(this));

			View removeBtn = popViewEdit.findViewById(R.id.btn_copy);
			removeBtn.setOnClickListener(new CopyTextClickListener(this));

			View copyBtn = popViewEdit.findViewById(R.id.btn_delete);
			copyBtn.setOnClickListener(new EditDeleteClickListener(this));
			
			View shareBtn = popViewEdit.findViewById(R.id.btn_share);
			shareBtn.setOnClickListener(new NoteShareTextClickListener(this));
			
			float fz = 12 + this.activity.settings.getFontSize();
			int fontHeight = new Float(scale * fz + 0.5f).intValue();
			// msg.obj may carry an x position as a Float. Without it, −1 is passed to
			// findOffsetBefore along with getBookmark().
			float x = -1;
			if (msg.obj != null && msg.obj instanceof Float)
				x = ((Float) msg.obj).floatValue();
			int y= (int)activity.textDraw.findOffsetBefore(activity.textDraw.getBookmark(), x);
			int top = y-activity.brightnessPopup.getHeight()-ReaderUtils.dpToPixels(35);
			int bar = AppSettings.getInstance().isFullScreen()? 0 : StatusBarUtil.getStatusBarHeight(activity);
			int arrowtop = 0;
			// Not enough room above the note: place the popup below it
			if (top < bar - ReaderUtils.dpToPixels(10)){
				// Unlike code 109, the below position uses fillTextSegments(getBookmark()) plus
				// the bar height and adds no font line.
				y= (int)activity.textDraw.fillTextSegments(activity.textDraw.getBookmark())+ReaderUtils.dpToPixels(AppSettings.getInstance().getBarHeight());
				top = y+ReaderUtils.dpToPixels(60);
				arrowtop = y;
				cancelBtn.setBackgroundResource(R.drawable.note_btn_selector_leftup);
			}
			// The same overflow, fixed-height and centring rules as code 109 apply, but with the
			// color button's background.
			int bottom = top + activity.brightnessPopup.getHeight()-ReaderUtils.dpToPixels(AppSettings.getInstance().getBarHeight())-activity.textDraw.getPageBottom();
			if (bottom > 0){
				if (PageSize.getInstance().fixed){
					top = PageSize.getInstance().fixedHeight - activity.brightnessPopup.getHeight();
				}
				if (top -(arrowtop-ReaderUtils.dpToPixels(15))>0){
					activity.brightnessPopup.showAtLocation(activity.textDraw.getRootView(), Gravity.TOP, 0, top);
				}else{
					cancelBtn.setBackgroundResource(R.drawable.note_btn_selector_leftdown);
					activity.brightnessPopup.showAtLocation(activity.textDraw.getRootView(), Gravity.CENTER, 0, 0);
				}
			}else{
				activity.brightnessPopup.showAtLocation(activity.textDraw.getRootView(), Gravity.TOP, 0, top);
			}
			// Only this popup sets the popup flag on textDraw after showing. Code 109 does not.
			activity.textDraw.setPopWndShowing(true);
            }
			break;

        case 111:
            {
            // msg.obj is a comma-separated id string. "3,7" splits into two ids and opens the edit
            // list under request code 101, while "3" shows the single-note popup.
            String noteID = (String) msg.obj;
			String note[] = noteID.split(",");
			if (note.length > 1){
				Intent intent = new Intent(activity, BookNoteEditListActivity.class);   
				Bundle bundle = new Bundle();
				bundle.putString("booknoteids", noteID);
				intent.putExtras(bundle);
				activity.startActivityForResult(intent, 101);
				
			}else{
				// If the query returns no row or throws, the item keeps its default fields and the
				// popup is still built from it.
				BookNoteItem item = new BookNoteItem();
				FavoriteStore store = new FavoriteStore();
				Cursor cursor = null;
				try{
					store.open();
					cursor = store.queryNote(noteID);
					// Fields are read by fixed column index, so the order must match the columns
					// queryNote returns.
					if (cursor != null && cursor.getCount() > 0){
						cursor.moveToFirst();
						item.setId(cursor.getInt(0));
						item.setBookId(cursor.getString(12));
						item.setChapterIndex(cursor.getInt(10));
						item.setCreateTime(cursor.getLong(6));
						item.setMarkTime(cursor.getLong(3));
						item.setBookName(cursor.getString(2));
						item.setPercent(cursor.getInt(8));
						item.setChapterName(cursor.getString(9));
						item.setType(cursor.getInt(11));
						item.setNoteText(cursor.getString(16));
						item.setStartOffset(cursor.getLong(17));
						item.setEndOffset(cursor.getLong(18));
						item.setColor(cursor.getInt(19));
						item.setSummary(cursor.getString(20));
					}
				}
				catch(Exception e)
				{
					LogUtils.error(e);
				}
				finally
				{
					// The cursor and the store are closed in finally whether or not reading
					// succeeded.
					if (cursor != null)
						cursor.close();
					store.close();
				}
				
			    if (activity.popupWindow != null) activity.popupWindow.dismiss();
	            if (activity.brightnessPopup != null){
	            	activity.brightnessPopup.dismiss(); activity.textDraw.setPopWndShowing(false);
	            }
	            if (activity.fontPopup != null){
	            	activity.fontPopup.dismiss(); activity.textDraw.setPopWndShowing(false);
	            }
				
				LayoutInflater layout = LayoutInflater.from(activity);
				View view = layout.inflate(R.layout.simple_note_layout, null);
				// The single-note popup is stored in fontPopup, which NoteDeleteClickListener and
				// code 107 dismiss.
				activity.fontPopup = new PopupWindow(view, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
				AutoTextView tv = (AutoTextView)view.findViewById(R.id.tv_note_share);
				tv.setMaxLines(1);
				// Shows one line of the note, unescaped from its stored form and trimmed.
				tv.setText(SqlUtils.unescape(item.getNoteText()).trim());
				View btn = view.findViewById(R.id.btn_share_del);
				btn.setOnClickListener(new NoteDeleteClickListener(this, item));
				
				btn = view.findViewById(R.id.btn_share_send);
				btn.setOnClickListener(new ShareSendClickListener(this, item));
				
				tv.setOnClickListener(new ShareTextClickListener(this, item));
				
				activity.fontPopup.showAtLocation(activity.textDraw.getRootView(), Gravity.CENTER, 0, 0);
				activity.textDraw.setPopWndShowing(true);
				// Marks the note as on screen. NoteDeleteClickListener clears this flag again.
				activity.textDraw.setShowNote(true);
			}
            }
            break;

        case 112:
        	// Does nothing without a loadingHelper. With a MotionEvent, the panel hides only when
        	// the raw screen y lies above the panel top. Without one, it hides unconditionally.
        	if (activity.loadingHelper != null){
        		if (msg.obj != null && msg.obj instanceof MotionEvent){
                    MotionEvent me = (MotionEvent)msg.obj;
                    PointF p = new PointF(me.getRawX(), me.getRawY());
	                if (p.y < activity.loadingHelper.getPanelTop())
	        	        activity.loadingHelper.hide();
        		}
        		else
        			activity.loadingHelper.hide();
        	}
            break;

        case 107:
            // Code 107 closes the note popup in fontPopup, and code 106 closes the one in
            // brightnessPopup, each clearing the popup flag.
            if (activity.fontPopup != null){
                activity.fontPopup.dismiss();
                activity.textDraw.setPopWndShowing(false);
            }
            break;

        case 106:
            if (activity.brightnessPopup != null){
                activity.brightnessPopup.dismiss();
                activity.textDraw.setPopWndShowing(false);
            }
            break;

        case 9:
            // Opens the image viewer only when msg.obj is a String path, passing "TextViewer" as
            // the source and using request code 1237.
            if(msg.obj != null && msg.obj instanceof String)
            {
                Intent intent = new Intent(activity, VipImage.class);
                Bundle bundle = new Bundle();
                bundle.putString("absolutePath", (String)msg.obj);
                bundle.putString("from", "TextViewer");
                intent.putExtras(bundle);
                activity.startActivityForResult(intent, 1237);
            }
            break;

		case 115:
            // Clears refreshing, resets minPage to 0 and sets isSaving.
            TextViewerActivity.clearRefreshing(activity);
			activity.minPage = 0;
			activity.isSaving = true;
			break;

		case 113:
			activity.showListenSetting();
			break;

        // The listed codes, like any unknown code, do nothing.
        case 0:
        case 7:
        case 8:
        case 10:
        case 11:
        case 12:
        case 13:
        default:
            return;
        }
    }    
}
