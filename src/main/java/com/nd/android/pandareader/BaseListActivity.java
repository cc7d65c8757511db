/*
 * Base list screen that connects to the power-saving mode service and the shake-to-change-skin
 * sensor. The static leavingActivity flag is shared by all BaseListActivity instances. It is set
 * by finish, the back key and both startActivity overrides, and onPause reads it to decide whether
 * to restore system settings. Each resume recomputes serviceBound from the power-save mode and
 * binds ModeSetService, and the next pause unbinds it.
 */
package com.nd.android.pandareader;

import android.app.ListActivity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;

import com.nd.android.pandareader.common.ToastUtil;
import com.nd.android.pandareader.setting.AppSettings;
import com.nd.android.pandareader.setting.power.SavePower;
import com.nd.android.pandareader.setting.settingservice.ModeSetListener;
import com.nd.android.pandareader.setting.settingservice.ModeSetService;
import com.nd.android.pandareader.setting.settingservice.ModeSettingsStore;
import com.nd.android.pandareader.skin.ShakeSensorManager;
import com.nd.android.pandareader.skin.SkinChangeListener;
import com.nd.android.pandareader.skin.SkinDrawableManager;
import com.nd.android.pandareaderlib.util.ActivityCleaner;
import com.nd.android.pandareaderlib.util.LogUtils;

public class BaseListActivity extends ListActivity implements SkinChangeListener {
	/**
	 * 是否切换或跳转到另外一个Activity,如果是则在另外一个Activity启动之前，要把该变量设置为true
	 */
	protected static boolean leavingActivity = false;

	/**
	 * 客户系统属性
	 */
	protected AppSettings appSettings;

	/**
	 * 模式设置属性
	 */
	protected ModeSettingsStore modeSettingsStore = null;

	/**
	 * 为true时，返回键或结束本Activity不标记为跳转离开
	 */
	protected boolean skipPowerSave = false;

	/**
	 * 节电服务已绑定
	 */
	protected boolean serviceBound = false;

	/**
	 * 节电服务正在启动
	 */
	protected boolean serviceStarting = false;

	/**
	 * 上一次的状态
	 */
	protected int lastState = 0;

	private BroadcastReceiver screenReceiver;

	protected Handler uiHandler;

	private ServiceConnection modeServiceConnection;

	ModeSetListener modeSetListener;

	/**
	 * Builds the receiver, handler, connection and settings callback once per instance, each given
	 * this activity.
	 */
	public BaseListActivity() {
		screenReceiver = new ListBatteryReceiver(this);

		uiHandler = new ListScreenLightHandler(this);

		modeServiceConnection = new ListServiceConnection(this);

		modeSetListener = new ListSettingCallback(this);
	}

	@Override
	public void finish() {
		// With skipPowerSave set, finishing does not count as leaving, so onPause still restores
		// settings.
		if (!skipPowerSave) {
			leavingActivity = true;
		}
		super.finish();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		ToastUtil.init();

		SkinDrawableManager.resetSkin();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		SkinDrawableManager.clearCaches(this);

		ActivityCleaner.clean(this);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (!skipPowerSave) {
				leavingActivity = true;
			}
		}

		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onPause() {
		super.onPause();

		// Runs only when the last onResume found power-save mode 1 and requested the binding.
		if (serviceBound) {
			// The receiver is unregistered here but never registered in this class. Unless
			// something else registers it, unregisterReceiver throws, and that is caught.
			unbindService(modeServiceConnection);
			try {
				unregisterReceiver(screenReceiver);
			} catch (IllegalArgumentException e) {
				LogUtils.error("Receiver not registered");
			}
		}

		// 当服务已绑定，并且不是跳转离开本Activity，则进行省电恢复
		if (serviceBound && !leavingActivity) {
			SavePower.getInstance().restoreSystemSettings(this, true);
		}

		// Undoes the registration made at the end of onResume.
		ShakeSensorManager.getInstance().unregister();
		LogUtils.error("Unregister ChangeSkinListener success!");
	}

	@Override
	protected void onResume() {
		super.onResume();

		if (appSettings == null) {
			appSettings = AppSettings.getInstance();
		}

		// Reset first, so serviceBound is true only when power-save mode is 1 on this resume.
		serviceBound = false;
		// 检查省电设置
		if (appSettings.getPowerSaveMode() == 1) {
			// 标记已绑定ModeSetService服务
			serviceBound = true;

			// 节电服务正在启动，不进行下面的处理
			if (serviceStarting) {
				// This return also skips the shake sensor registration at the end of the method.
				return;
			}

			Intent data = null;
			// When hosted inside a parent activity, the intent uses the parent as its context, but
			// the bind is still made on this activity.
			if (getParent() != null) {
				data = new Intent(getParent(), ModeSetService.class);
			} else {
				data = new Intent(this, ModeSetService.class);
			}

			// The handler is sent MODE_NORMAL before the bind request.
			uiHandler.sendEmptyMessage(SavePower.MODE_NORMAL);

			// 启动设置服务
			LogUtils.info("startService");

			bindService(data, modeServiceConnection, Context.BIND_AUTO_CREATE);
		}

		ShakeSensorManager.getInstance().register(this);
		LogUtils.error("Register ChangeSkinListener success!");
	}

	@Override
	public void onSkinChanged(boolean byShake) {
	}

	@Override
	public void startActivity(Intent intent) {
		// Starting any activity marks leaving even when skipPowerSave is set.
		leavingActivity = true;

		super.startActivity(intent);
	}

	@Override
	public void startActivityForResult(Intent intent, int requestCode) {
		leavingActivity = true;

		super.startActivityForResult(intent, requestCode);
	}
}
