/*
 * Looks up plugin details by the intent's plugin_type extra, 1 when the extra is absent. It keeps
 * the first list entry as activity.plugIn and posts 2000. It posts the failure message when the
 * data is null or empty or the fetch throws.
 */
package com.nd.android.pandareader.plugin;

import com.nd.netprotocol.NdDataHelper;
import com.nd.netprotocol.NdPlugInData;
import com.nd.netprotocol.NdPlugInData.PlugInData;
import com.nd.android.pandareaderlib.util.LogUtils;

/**
 * 没有传入增强器数据时从网络获取（PDF 增强器，类型1）
 */
final class PlugInInfoLoader extends Thread {

	final PlugInDetailActivity activity;

	PlugInInfoLoader(PlugInDetailActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void run() {
		activity.handler.sendEmptyMessage(PlugInCenterHandler.HANDLE_MESSAGE_1200);
		try {
			NdPlugInData data = NdDataHelper.getPlugInDataOnly(activity.intent.getIntExtra("plugin_type", 1));
			if (data != null && data.getDataList() != null && !data.getDataList().isEmpty()) {
				activity.plugIn = (PlugInData) data.getDataList().get(0);
				activity.handler.sendEmptyMessage(2000);
				return;
			}
		} catch (Exception e) {
			LogUtils.error(e);
		}
		activity.handler.sendEmptyMessage(PlugInCenterHandler.HANDLE_MESSAGE_1100);
	}
}
