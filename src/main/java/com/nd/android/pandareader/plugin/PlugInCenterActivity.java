/*
 * Shows the list of plug-ins. onCreate starts a PlugInCenterLoader thread, which fills centerData
 * and plugInList and posts messages to PlugInCenterHandler. On the main thread, the handler either
 * builds the adapter and list or shows an ErrorPageView whose retry goes to
 * PlugInCenterRetryListener. onResume re-checks each plug-in's installed flag, so the rows reflect
 * installs or removals made while the screen was away. The listeners are separate classes that
 * hold a reference back to this activity and use its package-private fields directly.
 */
package com.nd.android.pandareader.plugin;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.nd.android.pandareader.ActivityType;
import com.nd.android.pandareader.BaseActivity;
import com.nd.android.pandareader_ssj.R;
import com.nd.netprotocol.NdPlugInData;
import com.nd.netprotocol.NdPlugInData.PlugInData;

import java.util.ArrayList;

/**
 * 增强器列表
 */
public class PlugInCenterActivity extends BaseActivity {
	/**
	 * 布局文件
	 */
	private static final int layoutId = R.layout.layout_plugin_center;

	/**
	 * 列表控件
	 */
	ListView listView;
	ErrorPageView errorPage;
	/**
	 * 适配器
	 */
	PlugInListAdapter adapter;

	/**
	 * 原始数据
	 */
	ArrayList plugInList;
	/**
	 * centerData and plugInList are written by the loader thread and read by the handler on the
	 * main thread; only the order in which messages are posted ties the two together.
	 */
	NdPlugInData centerData;

	/**
	 * A Handler built with no Looper argument binds to the thread that creates the activity, so
	 * loader messages are handled on the main thread.
	 */
	Handler handler = new PlugInCenterHandler(this);
	SelectionState errorRetryListener = new PlugInCenterRetryListener(this);

	/**
	 * 加载增强器中心列表
	 */
	final void loadPlugInCenter() {
		// 在其它线程中加载
		new PlugInCenterLoader(this).start();
	}

	@Override
	public void finish() {
		// Dismisses the waiting indicator before finishing so it does not outlive the activity.
		if (isWaiting())
			hideWaiting();
		super.finish();
	}

	@Override
	public ActivityType getActivityType() {
		return ActivityType.plugin_center;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(layoutId);

		((TextView) findViewById(R.id.name_label)).setText(R.string.pandereader_label_plugin_center);

		findViewById(R.id.common_back).setOnClickListener(backClickListener);
		findViewById(R.id.common_back).setBackgroundResource(R.drawable.btn_topbar_back_selector);

		// 加载增强器中心列表
		loadPlugInCenter();
	}

	private View.OnClickListener backClickListener = new PlugInCenterClickListener(this);

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			if (isWaiting())
				hideWaiting();
			break;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onResume() {
		super.onResume();

		// Skips the refresh until the loader has delivered a non-empty list.
		if (plugInList == null || plugInList.isEmpty() || plugInList.size() <= 0)
			return;

		// adapter exists only after the success message (1000) has run; until then that message is
		// what will show the list.
		if (adapter != null) {
			for (int i = 0; i < plugInList.size(); i++) {
				boolean result = PlugInHelper.isInstalled((PlugInData) plugInList.get(i));

				((PlugInData) plugInList.get(i)).setUsed(result);
			}
			adapter.setPlugIns(plugInList);
			adapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onSkinChanged(boolean skinChanged) {
		super.onSkinChanged(skinChanged);
	}

	AdapterView.OnItemClickListener itemClickListener = new PlugInItemClickListener(this);


}
