/*
 * Detail screen for one plug-in: it shows the poster, name, size, remark and install state, and
 * PlugInDetailClickListener drives install or uninstall. The plug-in arrives in one of two ways.
 * Either it is serialized in the intent and message 2000 is posted to PlugInDetailHandler, or a
 * PlugInInfoLoader thread fetches it when need_get_info is true, which is the default. A download
 * service connection is bound in onResume and unbound in onPause, and PlugInDownloadListener shows
 * download progress. onDownloadFinished installs the finished file according to the plug-in type.
 */
package com.nd.android.pandareader.plugin;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nd.android.pandareader.ActivityType;
import com.nd.android.pandareader.ApplicationInit;
import com.nd.android.pandareader.BaseActivity;
import com.nd.android.pandareader.download.DownloadTaskStore;
import com.nd.android.pandareader.common.ServiceBinder;
import com.nd.android.pandareader.download.DownloadData;
import com.nd.android.pandareader.download.DownloadHelper;
import com.nd.android.pandareader.download.DownloadListener;
import com.nd.android.pandareader.download.DownloadManagerService;
import com.nd.android.pandareader.download.DownloadServiceConnection;
import com.nd.android.pandareader.util.ReaderUtils;
import com.nd.android.pandareaderlib.util.LogUtils;
import com.nd.android.pandareader_ssj.R;
import com.nd.netprotocol.NdPlugInData.PlugInData;

import java.io.File;

/**
 * 增强器详情
 */
public class PlugInDetailActivity extends BaseActivity {
	/**
	 * 布局文件
	 */
	private static final int layoutId = R.layout.layout_plugin_detail;

	/**
	 * 错误页面的view
	 */
	ErrorPageView errorPage = null;

	Intent intent;
	PlugInData plugIn;
	/**
	 * Set by the uninstall path of PlugInDetailClickListener to the platform library name of the
	 * plug-in's package.
	 */
	String fileName;

	/**
	 * 下载服务
	 */
	DownloadHelper downloadService = null;

	SelectionState errorRetryListener = new PlugInDetailRetryListener(this);
	View.OnClickListener clickListener = new PlugInDetailClickListener(this);
	DownloadListener downloadListener = new PlugInDownloadListener(this);
	Handler handler = new PlugInDetailHandler(this);

	/**
	 * 刷新状态
	 */
	final void refreshState() {
		// Returns before touching any view while no plug-in has been loaded.
		if (plugIn == null)
			return;

		// The installed state is re-read each time rather than taken from the intent, so a change
		// made outside this screen shows up here.
		boolean result = PlugInHelper.isInstalled(plugIn);
		plugIn.setUsed(result);

		// Exactly one of install and uninstall is visible: installed hides install and shows
		// uninstall, and not installed does the reverse. The progress panel is hidden in both
		// cases.
		findViewById(R.id.btn_install).setVisibility(plugIn.isUsed() ? View.GONE : View.VISIBLE);
		findViewById(R.id.btn_uninstall).setVisibility(plugIn.isUsed() ? View.VISIBLE : View.GONE);
		
		findViewById(R.id.img_state).setSelected(plugIn.isUsed());
		findViewById(R.id.tv_state).setSelected(plugIn.isUsed());

		((TextView) findViewById(R.id.tv_state)).setText(plugIn.isUsed() ? R.string.plugin_state_installed
				: R.string.plugin_state_uninstall);

		findViewById(R.id.panel_pgb).setVisibility(View.GONE);

		try {
			// Started on every refresh; any exception from creating or starting it is logged and
			// ignored.
			new EntryActionListener(this).start();
		} catch (Exception e) {
			LogUtils.debug(e);
		}

		// installAtOnce defaults to true, so unless the caller passes false, message 1400 is
		// posted 300 ms after the first refresh. The flag is cleared first so later refreshes do
		// not post it again; the list screen passes false.
		if (installAtOnce) {
			installAtOnce = false;
			handler.sendEmptyMessageDelayed(1400, 300);
		}
	}

	/**
	 * 显示增强器详情
	 */
	void showPlugInInfo() {
		findViewById(R.id.panel_right).setVisibility(View.VISIBLE);
		findViewById(R.id.panel_error).setVisibility(View.GONE);

		((TextView) findViewById(R.id.name_label)).setText(plugIn.getName());

		PlugInHelper.loadPoster(plugIn, (ImageView) findViewById(R.id.poster));
		((TextView) findViewById(R.id.name)).setText(plugIn.getName());
		((TextView) findViewById(R.id.size)).setText(plugIn.getSize());
		((TextView) findViewById(R.id.remark)).setText(plugIn.getRemark());

		findViewById(R.id.btn_install).setOnClickListener(clickListener);
		findViewById(R.id.btn_uninstall).setOnClickListener(clickListener);
		findViewById(R.id.pgb_installing).setOnClickListener(clickListener);

		// Runs last, after the click listeners are attached to the buttons it shows and hides.
		refreshState();
	}

	/**
	 * 显示错误页面
	 */
	void showErrorPage() {
		findViewById(R.id.panel_right).setVisibility(View.GONE);

		LinearLayout panel = (LinearLayout) findViewById(R.id.panel_error);
		panel.setVisibility(View.VISIBLE);

		// The error panel is a view in this layout, so create does not return null here.
		errorPage = ErrorPageView.create(this, panel, errorRetryListener);
		errorPage.show();
	}

	/**
	 * The plug-in type picks the finishing step. Type 1 hands the download to PlugInInstallTask.
	 * Type 3 moves the saved file to PlugInHelper's plugin path and installs it as an APK. Other
	 * types do nothing.
	 */
	public final void onDownloadFinished(DownloadData dd) {
		switch (plugIn.getType()) {
		case 1:
			new PlugInInstallTask(this, dd).start();
			break;

		case 3:
			File file = new File(dd.getSavePath());
			if (file.exists() && file.isFile()) {
				File newFile = new File(PlugInHelper.getPluginFilePath());
				file.renameTo(newFile);
				ReaderUtils.installApk(ApplicationInit.appContext, newFile.getAbsolutePath());
			}
			break;
		}
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		return super.dispatchKeyEvent(event);
	}

	@Override
	public void finish() {
		super.finish();
	}

	@Override
	public ActivityType getActivityType() {
		return ActivityType.plugin_detail;
	}

	/**
	 * Read from the install_at_once extra in onCreate and cleared by refreshState after its one
	 * use.
	 */
	private boolean installAtOnce;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(layoutId);

		intent = getIntent();
		// Both extras default to true when absent.
		installAtOnce = intent.getBooleanExtra("install_at_once", true);

		boolean needInfo = intent.getBooleanExtra("need_get_info", true);
		if (needInfo) {
			try {
				new PlugInInfoLoader(this).start();
			} catch (Exception e) {
				LogUtils.debug(e);
			}
		} else {
			// The plug-in is already known here, so 2000 is posted straight away instead of
			// loading it.
			plugIn = (PlugInData) getIntent().getSerializableExtra("data");
			handler.sendEmptyMessage(2000);
		}

		// Both panels start hidden until either data or the error page arrives.
		findViewById(R.id.panel_right).setVisibility(View.GONE);
		findViewById(R.id.panel_error).setVisibility(View.GONE);

		((TextView) findViewById(R.id.name_label)).setText(R.string.pandereader_label_plugin_center);
		findViewById(R.id.common_back).setOnClickListener(clickListener);
		findViewById(R.id.common_back).setBackgroundResource(R.drawable.btn_topbar_back_selector);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Result of bindService in onResume, read by onPause to decide whether to unbind.
	 */
	private boolean hasPendingBind;

	@Override
	protected void onPause() {
		super.onPause();

		// Unbinds only if the bind in onResume succeeded; the last argument tells the binder
		// whether downloads are still active.
		if (hasPendingBind) {
			ServiceBinder
					.getInstance()
					.unbindService(getApplicationContext(), DownloadManagerService.class, serviceConnection,
							!DownloadTaskStore.hasActiveDownloads());
		}

	}

	private DownloadServiceConnection serviceConnection;

	@Override
	protected void onResume() {
		super.onResume();
		if (findViewById(R.id.panel_right) != null && findViewById(R.id.panel_right).getVisibility() == View.VISIBLE)
			refreshState();

		// A new connection is created on each resume, pairing with the unbind in the preceding
		// onPause.
		serviceConnection = new PlugInServiceConnection(this);

		hasPendingBind = ServiceBinder.getInstance().bindService(getApplicationContext(),
				DownloadManagerService.class, serviceConnection);
	}

	@Override
	public void onSkinChanged(boolean skinChanged) {
		super.onSkinChanged(skinChanged);
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

}
