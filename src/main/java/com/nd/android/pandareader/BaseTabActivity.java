/*
 * Base tab-host screen with the same power-saving and shake-skin wiring as the list base. Here
 * serviceBound is static and public, so all BaseTabActivity instances share one binding state.
 * onResume clears leavingActivity, binds ModeSetService only if it is not already marked bound,
 * and registers a battery-change receiver. onPause restores system settings when not leaving, then
 * unbinds and unregisters if bound.
 */
package com.nd.android.pandareader;

import android.app.TabActivity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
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

public class BaseTabActivity extends TabActivity implements SkinChangeListener {
	/**
	 * 节电服务已绑定
	 */
	public static boolean serviceBound = false;

	/**
	 * 是否切换或跳转到另外一个Activity,如果是则在另外一个Activity启动之前，要把该变量设置为true <br/>
	 * 该变量在本Activity的onResume中被置为false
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

	protected boolean skipPowerSave = false;

	/**
	 * 节电服务正在启动
	 */
	protected boolean serviceStarting = false;

	/**
	 * 上一次的状态
	 */
	protected int lastState = 0;

	protected Handler uiHandler;

	/**
	 * Registered for battery changes only in power-save mode, and unregistered in onPause while
	 * serviceBound is true.
	 */
	private BroadcastReceiver batteryReceiver;

	protected ServiceConnection modeServiceConnection;

	ModeSetListener modeSetListener;

	public BaseTabActivity() {
		super();

		uiHandler = new TabScreenLightHandler(this);

		batteryReceiver = new TabBatteryReceiver(this);

		modeServiceConnection = new TabServiceConnection(this);

		modeSetListener = new TabSettingCallback(this);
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
			// The back key marks leaving unconditionally; skipPowerSave is not consulted here.
			leavingActivity = true;
		}

		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onPause() {
		super.onPause();

		if (serviceBound && !leavingActivity) {
			// Restores with the parent as context when this tab activity is embedded in one.
			if (getParent() == null) {
				SavePower.getInstance().restoreSystemSettings(this, true);
			} else {
				SavePower.getInstance()
						.restoreSystemSettings(getParent(), true);
			}
		}

		if (serviceBound) {
			// Cleared before unbinding so the next resume binds again.
			serviceBound = false;

			if (getParent() != null) {
				// Binding happens on this activity, so it is unbound on this activity as well.
				unbindService(modeServiceConnection);
			} else {
				unbindService(modeServiceConnection);
			}

			unregisterReceiver(batteryReceiver);
		}

		ShakeSensorManager.getInstance().unregister();
	}

	@Override
	protected void onResume() {
		super.onResume();

		if (appSettings == null) {
			appSettings = AppSettings.getInstance();
		}

		if (!leavingActivity) {
			// do nothing
		} else {
			leavingActivity = false;
		}

		// 节电服务正在启动，不进行下面的处理
		if (serviceStarting) {
			// Returning here also skips the shake sensor registration at the end.
			return;
		}

		if (appSettings.getPowerSaveMode() == 1) {
			// Because serviceBound is static, a binding still marked by another instance stops
			// this one from binding; the receiver below is registered either way.
			if (!serviceBound) {
				serviceBound = true;

				Intent data = null;

				if (getParent() != null) {
					data = new Intent(getParent(), ModeSetService.class);
				} else {
					data = new Intent(this, ModeSetService.class);
				}

				bindService(data, modeServiceConnection,
						Context.BIND_AUTO_CREATE);
			}

			registerReceiver(batteryReceiver, new IntentFilter(
					Intent.ACTION_BATTERY_CHANGED));

			// Each power-save resume sends MODE_NORMAL to the handler after the binding step.
			uiHandler.sendEmptyMessage(SavePower.MODE_NORMAL);

			// 启动设置服务
			LogUtils.info("BTA,onResume:startService");
		}

		// Undone by the unregister call at the end of onPause.
		ShakeSensorManager.getInstance().register(this);
	}

	@Override
	public void onSkinChanged(boolean byShake) {
	}
}
