/*
 * Refreshes the list of files shared by others after a page load. Messages 0 and 1 update the
 * pull-to-refresh list, its adapter and footer. Message 2 requests the next page silently.
 */
package com.nd.android.pandareader.shakeshare;

import android.os.Handler;
import android.os.Message;
import android.widget.ListView;

import com.nd.android.pandareader.common.ToastUtil;
import com.nd.android.pandareader_ssj.R;
import com.nd.android.pandareaderlib.util.LogUtils;

import java.util.ArrayList;

final class ShareListHandler extends Handler {

	final ShakeShareActivity activity;
	
    ShareListHandler(ShakeShareActivity activity) {
		this.activity = activity;
	}
    
	@Override
	public void handleMessage(Message msg) {
		switch (msg.what) {
		// The adapter is created on first use. After that, message 0 only reattaches it and
		// message 1 refills it from a copy of otherShareFiles.
		case 0:
		case 1:
			// The waiting indicator is hidden here only once the first share-in display has
			// happened.
			if(activity.isWaiting() && activity.isFirstShowShareIn==false){
				activity.hideWaiting();
			}
			PullToRefreshListView pullListView = (PullToRefreshListView) activity.findViewById(R.id.listView_shareout_other);
			pullListView.resetHeader();
			ListView otherListView = (ListView) pullListView.getAdapterView();
			if (activity.shareOutTask == null) {
				activity.shareOutTask = new ShareListAdapter(activity.getApplicationContext(), true);
				ArrayList list = new ArrayList(activity.otherShareFiles);
				activity.shareOutTask.setItems(list);
				otherListView.setAdapter(activity.shareOutTask);
			}else if(msg.what==0){
				otherListView.setAdapter(activity.shareOutTask);
			} else {
				ArrayList list = new ArrayList(activity.otherShareFiles);
				activity.shareOutTask.setItems(list);
				activity.shareOutTask.notifyDataSetChanged();
			}
			try{
				// Once otherNextPage reaches shareInPage, the footer is removed so no more pages
				// are offered; a failure to remove it is only logged.
				if(activity.otherNextPage>=activity.shareInPage){
					otherListView.removeFooterView(activity.shareOutFooter);
				}
			}catch(Exception e){
				LogUtils.debug(e);
			}
			// The network-error toast shows unless a random load was in progress, in which case
			// only that flag is cleared.
			if(!activity.isLoadingRandom){
				ToastUtil.show(R.string.network_error);
			}else{
				activity.isLoadingRandom = false;
			}
			break;
		case 2:
			// Requests page otherNextPage, passing false as the last argument.
			ShakeShareActivity.loadOtherListSilently(activity, activity.otherNextPage, false);
			break;
		default:
			super.handleMessage(msg);
		}
	}

}
