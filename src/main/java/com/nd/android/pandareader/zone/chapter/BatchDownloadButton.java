/*
 * Drives the chapter list's batch download button and its menu dialog. updateView finds the
 * right_view2 TextView in the activity, wires its click listener and paints it from PurchaseUtil's
 * task state. refreshButton repaints it: while a task is alive it shows a percentage label and one
 * of nine progress icons, and otherwise the plain menu background. A click leads to showMenu,
 * which either asks FormViewPool for the zone config when no task is running or shows a menu for
 * the running task. Progress, start and stop are posted as messages 1400, 1200 and 1300 to a
 * ChapterHandler bound to this object.
 */
package com.nd.android.pandareader.zone.chapter;

import android.app.Activity;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.nd.android.pandareader.ApplicationInit;
import com.nd.android.pandareader.common.ToastUtil;
import com.nd.android.pandareader.common.cache.NdDataLoader;
import com.nd.android.pandareader.common.widget.dialog.CustomDialog;
import com.nd.android.pandareader.common.widget.dialog.DialogBuilder;
import com.nd.android.pandareader.download.DownloadClient;
import com.nd.android.pandareader.skin.SkinManager;
import com.nd.android.pandareader.zone.novelzone.CatalogManager;
import com.nd.android.pandareader.zone.novelzone.ChapterIndexRequest;
import com.nd.android.pandareader.zone.style.FormViewPool;
import com.nd.android.pandareader_ssj.R;
import com.nd.netprotocol.NdSaleData;

public final class BatchDownloadButton {
	/**
	 * Package-visible so the listener classes of this package, such as MenuButtonClickListener,
	 * can read the activity from their owner.
	 */
	Activity activity;
	String title;
	int bookType;
	
	private String bookId;
	NdDataLoader shelfData;
	
	DownloadFinishListener viewCallback;
	DownloadEventListener actionListener;
	TaskListener statusListener;
	
	/**
	 * Null until updateView runs, so setButtonVisible and refreshButton do nothing before then.
	 */
	TextView downloadButton;
	/**
	 * The one dialog this button keeps. loadDialog or showMenu replaces it, and dismissDialog
	 * closes it only while it is showing.
	 */
	CustomDialog dialog;
	
	private CatalogManager userInfo;
	/**
	 * Built when the object is created, with this button as its owner; the post methods below send
	 * their messages to it.
	 */
	private Handler handler = new ChapterHandler(this);
	
	/**
	 * Returns true when no CatalogManager was given, and otherwise that manager's isFree result.
	 * loadDialog passes the value on to DownloadDialogFactory.
	 */
	public final boolean isLoggedIn() {
		if (userInfo != null) {
			return userInfo.isFree();
		} 
		
		return true;
	}
	
	public BatchDownloadButton(Activity activity, String title, int bookType, String bookId,CatalogManager userInfo,NdDataLoader shelfData) {
		this.activity = activity;
		this.title = title;
		this.bookType = bookType;
		this.bookId = bookId;
		
		this.userInfo = userInfo;
		this.shelfData = shelfData;
	}

	/**
	 * 更新进度
	 */
	public final void postProgress(int percent) {
		// The percentage rides in arg1 of message 1400, with arg2 set to 0.
		handler.sendMessage(handler.obtainMessage(1400, percent, 0));
	}
	
	public final void postStartMessage() {
		handler.sendEmptyMessage(1200);
	}
	
	public final void postStopMessage() {
		handler.sendEmptyMessage(1300);
	}
	
	public final String getTitle() {
		return title;
	}
	
	public final int getBookType() {
		return bookType;
	}
	
	/**
	 * 更新按钮
	 */
	public final void updateView() {
		// The task state is read once, so the text and the background agree.
		final boolean hasTask = PurchaseUtil.isTaskAlive();
		int completed = PurchaseUtil.getTotal();
		
		downloadButton = (TextView)activity.findViewById(R.id.right_view2);
		downloadButton.setText(hasTask?getProgressText(completed):"");
		downloadButton.setBackgroundResource(hasTask?getWaitingIcon(completed):R.drawable.shelf_menu_selector);
		
		SkinManager.getInstance().applySkin(downloadButton, false);
		
		downloadButton.setOnClickListener(buttonClickListener);
		
		// Hidden here, then refreshButton below makes it visible again and repaints it from the
		// current task state, so after updateView the button is shown.
		downloadButton.setVisibility(View.GONE);
		
		refreshButton();
	}
	
	public final void setButtonVisible(boolean visible) {
		if (downloadButton != null) {
			// Passing true shows the button; false removes it from the layout.
			downloadButton.setVisibility(visible ? View.VISIBLE : View.GONE);
		}
	}
	
	/**
	 * Field initializers run before the constructor body, so these listeners exist by the time
	 * updateView wires buttonClickListener.
	 */
	private View.OnClickListener buttonClickListener = new MenuButtonClickListener(this);
	
	View.OnClickListener menuClickListener = new MenuViewClickListener(this);
	
	View.OnClickListener viewClickListener = new ChapterMenuListener(this);
	
	public final void onSaleInfoClicked(View v, ChapterIndexRequest request) {
		Object object = v.getTag();
		
		// Only a view tagged with a SaleInfo that has a non-empty href leads anywhere; any other
		// tag is ignored silently.
		if (object == null || !(object instanceof NdSaleData.SaleInfo)) {
			return;
		}
		
		NdSaleData.SaleInfo link = (NdSaleData.SaleInfo)object;
		
		if (link == null || TextUtils.isEmpty(link.href)) {
			return;
		}
		
		// The menu is closed before the network check, so it goes away even when the toast is
		// shown instead.
		dismissDialog();
		
		if (DownloadClient.isNetworkConnected()) {
			if (actionListener != null) {
				// Type 3 is passed as given. With no action listener set, the click does nothing
				// more.
				actionListener.onDowning(3, link.href,request);
			}
		} else {
			ToastUtil.show(R.string.common_message_netConnectFail);
		}
	}
	
	public final void setViewCallback(DownloadFinishListener viewCallback) {
		this.viewCallback = viewCallback;
	}
	
	public final void setActionListener(DownloadEventListener actionListener) {
		this.actionListener = actionListener;
	}
	
	public final void setStatusListener(TaskListener statusListener) {
		this.statusListener = statusListener;
	}
	
	final void loadDialog(boolean isGuest) {
		// Overwrites dialog without dismissing the previous one itself.
		dialog = DownloadDialogFactory.create(activity,menuClickListener,viewClickListener,shelfData, title, bookType, isGuest, isLoggedIn());
	}
	
	/**
	 * The zone config has come: builds the batch download menu with its auto-download flag and
	 * shows it, as showMenu does when a task is running.
	 */
	static void updateAutoPanda(BatchDownloadButton owner, boolean autoPanda) {
		// autoPanda is passed as loadDialog's isGuest argument, and the new dialog is shown at
		// once.
		owner.loadDialog(autoPanda);
		owner.dialog.show();
	}
	
	final void dismissDialog() {
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
	}
	
	/**
	 * Cancels the running chapter download quietly (no "stopped" toast), as when the chapter list
	 * is left while it waits.
	 */
	public final void stopDownload() {
		PurchaseUtil.setTaskFlags(false, true);
	}
	
	public final void closeDialog() {
		dismissDialog();
	}

	/**
	 * 获得字符串
	 * 
	 * @param complete
	 * @return
	 */
	static String getProgressText(int complete) {
		// Clamps into 0..100 before formatting, so -3 shows as 0 and 120 shows as 100.
		if (complete < 0) {
			complete = 0;
		}
		
		if (complete > 100) {
			complete = 100;
		}
		
		return ApplicationInit.appContext.getString(R.string.batch_download_progress,complete);
	}

	/**
	 * 获得一个图片
	 * 
	 * @param complete
	 * @return
	 */
	static int getWaitingIcon(int complete) {
		int icon = R.drawable.download_waitting_0;
		
		// Each step of 12.5 percent picks the next icon: 0..12 gives icon 0, 50 gives 4, and 100
		// gives 8. The cast truncates toward zero, so -5 still lands in case 0. Values past the
		// cases, such as 113 (9) or -13 (-1), keep the default download_waitting_0.
		switch ((int)(complete / 12.5)) {
		case 0:
			icon = R.drawable.download_big_waitting_0;
			break;
			
		case 1:
			icon = R.drawable.download_big_waitting_1;
			break;
			
		case 2:
			icon = R.drawable.download_big_waitting_2;
			break;
			
		case 3:	
			icon = R.drawable.download_big_waitting_3;
			break;
			
		case 4:
			icon = R.drawable.download_big_waitting_4;
			break;
			
		case 5:
			icon = R.drawable.download_big_waitting_5;
			break;
			
		case 6:
			icon = R.drawable.download_big_waitting_6;
			break;
			
		case 7:
			icon = R.drawable.download_big_waitting_7;
			break;
			
		case 8:
			icon = R.drawable.download_big_waitting_8;
			break;
	}
		
		return icon;
	}

	public final void refreshButton(){
		// Skipped until updateView has found the button.
		if (downloadButton != null) {
			downloadButton.setVisibility(View.VISIBLE);
			
			final boolean hasTask = PurchaseUtil.isTaskAlive();
			int completed = PurchaseUtil.getTotal();
			
			downloadButton.setText(hasTask?getProgressText(completed):"");
			downloadButton.setBackgroundResource(hasTask?getWaitingIcon(completed):R.drawable.shelf_menu_selector);
			
			SkinManager.getInstance().applySkin(downloadButton, false);
		}
	}

	public final void showMenu() {
		// Without shelf data a click does nothing.
		if (shelfData != null) {
			if (!PurchaseUtil.isTaskAlive()) {
				// The old dialog is closed before the field can be replaced, so none is left on
				// screen without a reference.
				dismissDialog();
				
				// No dialog is built here; FormViewPool receives a ChapterPullListener bound to
				// this button.
				FormViewPool.loadZoneConfig(shelfData, new ChapterPullListener(this));
	        }else {
	        	dismissDialog();
	        	// While a task is running, the menu offers the guest_delete_download items
	        	// instead, handled by ChapterDialogListener.
	        	dialog = new DialogBuilder(activity)
	            .setTitle(R.string.button_menu)
	            
	            .setItems(R.array.guest_delete_download, new ChapterDialogListener(this))
	            .setNegativeButton(R.string.cancel, new CancelClickListener(this))
	            .create();
	            
	            dialog.show();
	        }
		}
	}
}
