/*
 * Refreshes the share-out list of ShakeShareActivity when messages arrive. Codes 0 and 1 build or
 * update the list adapter from a copy of activity.otherShareItems, set the pull-to-refresh header,
 * and may load one uploaded entry; code 2 asks the activity to load the page at shareInNextPage.
 * The handler reads and writes the activity's fields directly (fileAdapter, isLoadingShareIn,
 * shareInNextPage). Because it touches views, it has to be created on the main thread's looper.
 * Code 0 differs from code 1 only in also removing the footer once shareInNextPage has reached
 * shareOutPage.
 */
package com.nd.android.pandareader.shakeshare;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.ListView;

import com.nd.android.pandareader.common.ToastUtil;
import com.nd.android.pandareader_ssj.R;
import com.nd.android.pandareaderlib.util.LogUtils;

import java.util.ArrayList;

final class ShakeShareListHandler extends Handler {
	final ShakeShareActivity activity;

	ShakeShareListHandler(ShakeShareActivity activity) {
		this.activity = activity;
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see android.os.Handler#handleMessage(android.os.Message)
	 */
	@Override
	public final void handleMessage(Message msg) {
		PullToRefreshListView listViewShareOut;
		ListView listMatchFile;
		// The header is reset before the switch, so every message clears it first, including code
		// 2 and unknown codes.
		listViewShareOut = (PullToRefreshListView) activity.findViewById(R.id.listView_shareout);
		listViewShareOut.resetHeader();
		listMatchFile = (ListView) listViewShareOut.getAdapterView();
		switch (msg.what) {
		case 0:
			// The waiting dialog is hidden only when it is showing and isFirstShowOther is false;
			// otherwise it is left up.
			if (activity.isWaiting() && !activity.isFirstShowOther) {
				activity.hideWaiting();
			}
			try {
				if (activity.fileAdapter == null) {
					activity.fileAdapter = new UploadShareAdapter(activity);
					// The adapter gets a new ArrayList copy of otherShareItems, so later changes
					// to the activity's list don't reach it until the next message.
					ArrayList<UploadShareItem> allUploadFiles = new ArrayList<UploadShareItem>(activity.otherShareItems);
					activity.fileAdapter.setShareOutBooks(allUploadFiles);
					listMatchFile.setAdapter(activity.fileAdapter);
				} else {
					ArrayList<UploadShareItem> allUploadFiles = new ArrayList<UploadShareItem>(activity.otherShareItems);
					activity.fileAdapter.setShareOutBooks(allUploadFiles);
					activity.fileAdapter.notifyDataSetChanged();
				}
				// With two or more rows the header is hidden. With zero or one row it is shown
				// only while isLoadingShareIn is true; otherwise it stays as resetHeader left it.
				if (activity.fileAdapter.getCount() > 1) {
					listViewShareOut.hideHeader();
				} else if (activity.isLoadingShareIn) {
					listViewShareOut.showHeader();
				}

				Bundle data = (Bundle) msg.obj;
				if (data != null) {
					// Missing keys give -1 and 0, so a bundle without upload_flag never reaches
					// loadFileItem.
					int upload_flag = data.getInt("upload_flag", -1);
					int upload_pos = data.getInt("upload_position", 0);
					// 上传成功，加载对应条目
					if (upload_flag == 0) {
						activity.loadFileItem(upload_pos, upload_flag);
					}
				}

				try {
					// Once shareInNextPage is at or past shareOutPage the footer is removed. An
					// exception here is only logged and doesn't skip the rest of the case.
					if (activity.shareInNextPage >= activity.shareOutPage) {
						listMatchFile.removeFooterView(activity.shareInFooter);
					}
				} catch (Exception e) {
					LogUtils.debug(e);
				}
			} catch (Exception ex) {
				LogUtils.debug(ex);
			}
			// A toast is shown only when no share-in load was pending; otherwise the pending flag
			// is cleared instead.
			if (!activity.isLoadingShareIn) {
				ToastUtil.show(R.string.network_error);
			} else {
				activity.isLoadingShareIn = false;
			}
			break;
		// Same steps as case 0, without the footer check.
		case 1:
			if (activity.isWaiting() && !activity.isFirstShowOther) {
				activity.hideWaiting();
			}
			try {
				if (activity.fileAdapter == null) {
					activity.fileAdapter = new UploadShareAdapter(activity);
					ArrayList<UploadShareItem> allUploadFiles = new ArrayList<UploadShareItem>(activity.otherShareItems);
					activity.fileAdapter.setShareOutBooks(allUploadFiles);
					listMatchFile.setAdapter(activity.fileAdapter);
				} else {
					ArrayList<UploadShareItem> allUploadFiles = new ArrayList<UploadShareItem>(activity.otherShareItems);
					activity.fileAdapter.setShareOutBooks(allUploadFiles);
					activity.fileAdapter.notifyDataSetChanged();
				}
				if (activity.fileAdapter.getCount() > 1) {
					listViewShareOut.hideHeader();
				} else if (activity.isLoadingShareIn) {
					listViewShareOut.showHeader();
				}

				Bundle data = (Bundle) msg.obj;
				if (data != null) {
					int upload_flag = data.getInt("upload_flag", -1);
					int upload_pos = data.getInt("upload_position", 0);
					// 上传成功，加载对应条目
					if (upload_flag == 0) {
						activity.loadFileItem(upload_pos, upload_flag);
					}
				}
			} catch (Exception ex) {
				LogUtils.debug(ex);
			}
			if (!activity.isLoadingShareIn) {
				ToastUtil.show(R.string.network_error);
			} else {
				activity.isLoadingShareIn = false;
			}
			break;
		case 2:
			try {
				// Loads the page at shareInNextPage with the other arguments fixed at false, false
				// and -1; an exception is only logged.
				ShakeShareActivity.loadShareListPageSilently(activity, activity.shareInNextPage, false, false, -1);
			} catch (Exception ex) {
				LogUtils.debug(ex);
			}
			break;
		default:
			super.handleMessage(msg);
		}
	}
}
