/*
 * Background thread that fetches the plug-in center data, marks each entry with whether it is
 * installed, and reports through the activity's handler. It posts 1100 and stops at once when the
 * device is offline and no cached center data exists. Otherwise it posts 1200 to show the waiting
 * indicator, then posts 1000 if data arrives or 1100 if it comes back null.
 */
package com.nd.android.pandareader.plugin;

import com.nd.android.pandareader.download.DownloadClient;
import com.nd.android.pandareaderlib.util.LogUtils;
import com.nd.netprotocol.NdDataHelper;
import com.nd.netprotocol.NdPlugInData.PlugInData;

final class PlugInCenterLoader extends Thread {

	final PlugInCenterActivity activity;
	PlugInCenterLoader(PlugInCenterActivity plugInCenterActivity) {
		super();
		activity = plugInCenterActivity;
	}

	@Override
	public final void run() {
		try {
			if (!DownloadClient.isOnline() && !NdDataHelper.hasCenterDataTmp()) {
				activity.handler.sendEmptyMessage(PlugInCenterHandler.HANDLE_MESSAGE_1100);
				return;
			}

			activity.handler.sendEmptyMessage(PlugInCenterHandler.HANDLE_MESSAGE_1200);

			activity.centerData = NdDataHelper.getPlugInCenter();
			if (activity.centerData != null) {
				activity.plugInList = activity.centerData.getDataList();

				PlugInData plugIn;
				// The installed check runs here on the loader thread, before the list is handed to
				// the UI.
				for (int i = 0; i < activity.plugInList.size(); i++) {
					plugIn = (PlugInData) activity.plugInList.get(i);
					boolean result = PlugInHelper.isInstalled(plugIn);

					plugIn.setUsed(result);
				}

				activity.handler.sendEmptyMessage(PlugInCenterHandler.HANDLE_MESSAGE_1000);
			} else
				activity.handler.sendEmptyMessage(PlugInCenterHandler.HANDLE_MESSAGE_1100);
		} catch (Exception e) {
			// An exception is only logged; no result message is sent in that case.
			LogUtils.error(e);
		}
	}

}
