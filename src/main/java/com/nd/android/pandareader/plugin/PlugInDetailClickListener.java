/*
 * Handles the detail screen's back, install and uninstall buttons. Install first looks for a local
 * file for the plug-in type and installs from it. Only when no such file exists does it request a
 * download through NdActionHelper. Uninstall deletes the library file for type 1, or asks the
 * system to uninstall the package for type 3.
 */
package com.nd.android.pandareader.plugin;

import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.nd.android.pandareader.ApplicationInit;
import com.nd.android.pandareader.download.DownloadData;
import com.nd.android.pandareader.util.ReaderUtils;
import com.nd.android.pandareader.skin.SkinManager;
import com.nd.android.pandareader.zone.ndaction.NdActionHelper;
import com.nd.android.pandareaderlib.util.LogUtils;
import com.nd.android.pandareaderlib.storage.StoragePaths;
import com.nd.android.pandareader_ssj.R;

import java.io.File;

final class PlugInDetailClickListener implements View.OnClickListener {
	final PlugInDetailActivity activity;

	PlugInDetailClickListener(PlugInDetailActivity plugInDetailActivity) {
		activity = plugInDetailActivity;
	}

	@Override
	public final void onClick(View v) {
		switch (v.getId()) {
		case R.id.common_back:
			activity.finish();
			break;
		case R.id.btn_install:
		case R.id.pgb_installing:
			// Swaps the install button for the progress panel, with empty status text, before any
			// file check.
			activity.findViewById(R.id.btn_install).setVisibility(View.GONE);
			activity.findViewById(R.id.panel_pgb).setVisibility(View.VISIBLE);
			((TextView) activity.findViewById(R.id.tv_installing)).setText("");
			
			String fileName2;
			File file;
			switch (activity.plugIn.getType()) {
			case 1:
				// For type 1 the file name is the platform library name of the package; on Android
				// "foo" becomes "libfoo.so".
				fileName2 = System.mapLibraryName(activity.plugIn.getPackageName());
				file = new File(StoragePaths.resolveFilePath("/download/" + fileName2, 20 * 1024 * 1024));
				if (file.exists() && file.isFile()) {
					try {
						// An existing file is handed to BrightnessCallback and the method returns,
						// so no download is requested.
						new BrightnessCallback(activity, file, fileName2).start();
					} catch (Exception e) {
						LogUtils.debug(e);
					}
					return;
				}

				break;

			case 3:
				file = new File(PlugInHelper.getPluginFilePath());
				if (file.exists() && file.isFile()) {
					ReaderUtils.installApk(ApplicationInit.appContext, file.getAbsolutePath());
					return;
				}
				break;
			}

			// 只发下载请求
			((TextView) activity.findViewById(R.id.tv_installing)).setText(R.string.plugin_installing);
			{
				DownloadData dd = new DownloadData();

				dd.setUrl(activity.plugIn.getDownloadUrl());
				// The referer is the plug-in name; PlugInDownloadListener matches task names built
				// as the plug-in label, "_" and this name.
				dd.setReferer(activity.plugIn.getName());
				// Uses the same value, 14, as the category PlugInDownloadListener accepts.
				dd.setFlags(14);

				NdActionHelper.startDownloadAction(activity, dd);
			}
			break;
		case R.id.btn_uninstall:
			activity.findViewById(R.id.btn_uninstall).setVisibility(View.GONE);
			activity.findViewById(R.id.panel_pgb).setVisibility(View.VISIBLE);
			((TextView) activity.findViewById(R.id.tv_installing)).setText(R.string.plugin_uninstalling);
			
			switch (activity.plugIn.getType()) {
			case 1:
				((ProgressBar) activity.findViewById(R.id.pgb_installing)).setProgress(100);

				// The library name is derived the same way as on install, but the file is looked
				// up under PlugInHelper.pluginDir.
				activity.fileName = System.mapLibraryName(activity.plugIn.getPackageName());
				file = new File(PlugInHelper.pluginDir + activity.fileName);
				if (file.exists()) {
					// Progress goes to 100, then back to 0 once the file has been deleted.
					file.delete();
					((ProgressBar) activity.findViewById(R.id.pgb_installing)).setProgress(0);
				}

				SkinManager.getInstance().applyTint(activity.findViewById(R.id.pgb_installing), false);
				
				// Posted to the detail activity's handler, using the list handler's 1300 constant
				// as the message value.
				activity.handler.sendEmptyMessage(PlugInCenterHandler.HANDLE_MESSAGE_1300);
				break;

			case 3:
				((ProgressBar) activity.findViewById(R.id.pgb_installing)).setProgress(100);
				
				// For type 3, removal is left to the system package uninstaller; refreshState on
				// the next onResume then updates the buttons.
				ReaderUtils.uninstallPackage(activity, activity.plugIn.getPackageName());
				break;
			}
			break;
		}
	}
}
