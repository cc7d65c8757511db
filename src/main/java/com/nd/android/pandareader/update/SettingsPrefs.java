/*
 * Static accessors for three entries in the private "setting" SharedPreferences, always reached
 * through ApplicationInit.appContext, which must be set before any call. Each writer opens an
 * editor and commits it, so the write finishes on the calling thread. The boolean readers return
 * false for a key that was never written.
 */
package com.nd.android.pandareader.update;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

import com.nd.android.pandareader.ApplicationInit;

public final class SettingsPrefs {
	/**
	 * lastCheckTime is only written in this class; nothing here reads it back.
	 */
	public static void setLastCheckTime(long lastCheckTime) {
		Context context = ApplicationInit.appContext;
		SharedPreferences sp = context.getSharedPreferences("setting", Context.MODE_PRIVATE);
		Editor editor = sp.edit();
		editor.putLong("lastCheckTime", lastCheckTime);
		editor.commit();
	}

	public static void setCheckUpdateAssist(boolean checkUpdateAssist) {
		Context context = ApplicationInit.appContext;
		SharedPreferences sp = context.getSharedPreferences("setting", Context.MODE_PRIVATE);
		Editor editor = sp.edit();
		editor.putBoolean("checkUpdateAssist", checkUpdateAssist);
		editor.commit();
	}

	/**
	 * Read by showUpdate to preset the selected state of the assist toggle.
	 */
	public static boolean isCheckUpdateAssist() {
		Context context = ApplicationInit.appContext;
		SharedPreferences sp = context.getSharedPreferences("setting", Context.MODE_PRIVATE);
		return sp.getBoolean("checkUpdateAssist", false);
	}

	public static void setCheckUpdateNoHint(boolean checkUpdateNoHint) {
		Context context = ApplicationInit.appContext;
		SharedPreferences sp = context.getSharedPreferences("setting", Context.MODE_PRIVATE);
		Editor editor = sp.edit();
		editor.putBoolean("checkUpdateNoHint", checkUpdateNoHint);
		editor.commit();
	}

	/**
	 * Read by showUpdate to preset the selected state of the no-hint toggle.
	 */
	public static boolean isCheckUpdateNoHint() {
		Context context = ApplicationInit.appContext;
		SharedPreferences sp = context.getSharedPreferences("setting", Context.MODE_PRIVATE);
		return sp.getBoolean("checkUpdateNoHint", false);
	}
}
