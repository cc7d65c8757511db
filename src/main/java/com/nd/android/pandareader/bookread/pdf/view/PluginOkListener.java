/*
 * OK handler of the plugin dialog, taking the same steps as PluginInstallListener. It opens
 * PlugInDetailActivity with install_at_once set, attaching plugin 1's first cached entry if one
 * exists. It then finishes the context only when it is an OpenFileActivity.
 */
package com.nd.android.pandareader.bookread.pdf.view;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;

import com.nd.android.pandareader.OpenFileActivity;
import com.nd.android.pandareader.plugin.PlugInDetailActivity;
import com.nd.netprotocol.NdDataHelper;
import com.nd.netprotocol.NdPlugInData;

/**
 * Opens the detail page of the PDF plugin (plugin 1) so it is fetched and installed at once; the
 * file can be opened once the plugin is there.
 */
final class PluginOkListener implements DialogInterface.OnClickListener {
	private final Context context;

	PluginOkListener(Context context, String filePath, int intentOffset) {
		this.context = context;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
		Intent intent = new Intent(context, PlugInDetailActivity.class);
		// With no single record for plugin 1, or one with an empty list, the detail page starts
		// without "data" and without need_get_info.
		NdPlugInData data = NdDataHelper.hasSingleData(1) ? NdDataHelper.getPlugInDataOnly(1) : null;
		if (data != null && data.getDataList() != null && !data.getDataList().isEmpty()) {
			intent.putExtra("data", (java.io.Serializable) data.getDataList().get(0));
			intent.putExtra("need_get_info", false);
		}
		intent.putExtra("install_at_once", true);
		context.startActivity(intent);
		if (context instanceof OpenFileActivity) {
			((Activity) context).finish();
		}
	}
}
