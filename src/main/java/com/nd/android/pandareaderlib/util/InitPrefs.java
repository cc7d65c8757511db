/*
 * Keeps start-up state in the private "pandareader_init" preferences: an initialised-version
 * string, a loading count and network flags, with each setter committing its own edit at once.
 * isInitial and lastVersion read the version through ApplicationInit.appContext, so that context
 * must be set before either is used. saveVersion writes the stored value and updates lastVersion
 * together, and lastVersion is read once when the class loads.
 */
package com.nd.android.pandareaderlib.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

import com.nd.android.pandareader.ApplicationInit;

public final class InitPrefs {

	private static final String PREFS_NAME = "pandareader_init";

	private static final String LOADINGTIME_PREF = "loadingtimes";

	private static final String INITIAL_PREF = "pandareader_initial";

	public static void setInitial(Context context, String initial) {
		Editor editor = getEditor(context);
		editor.putString(INITIAL_PREF, initial);
		editor.commit();
	}

	/**
	 * Filled on the first isInitial call that has a non-empty argument. setInitial never refreshes
	 * it, so within one process isInitial keeps comparing against the value first read. A stored
	 * null leaves it null, so the read repeats on the next call.
	 */
	private static String cachedInitial;

	public static boolean isInitial(String initial) {
		// Null or empty input is never treated as initialised, and this check returns before the
		// context is touched.
		if (StringUtils.isEmpty(initial)) {
			return false;
		}

		if(cachedInitial == null){
			SharedPreferences prefs = ApplicationInit.appContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
			cachedInitial=prefs.getString(INITIAL_PREF, null);

		}
		return initial.equals(cachedInitial);
	}

	public static int getNetworkEnable(Context context) {
		// Returns 0 until setNetworkEnableState has stored 2.
		return getSettings(context).getInt("network_enable", 0);
	}

	public static void setNetworkEnableState(Context context) {
		Editor editor = getEditor(context);
		editor.putInt("network_enable", 2);
		editor.commit();
	}

	public static void hideNetworkStatus(Context context) {
		Editor editor = getEditor(context);
		editor.putBoolean("show_network_status", false);
		editor.commit();
	}

	public static void disableNetworkListening(Context context) {
		Editor editor = getEditor(context);
		editor.putBoolean("enable_network_listening", false);
		editor.commit();
	}

	private static Editor getEditor(Context context) {
		return getSettings(context).edit();
	}
	private static SharedPreferences getSettings(Context context) {
		return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
	}
	public static void setLoadingTimes(Context context, int loadingtimes) {
		Editor editor = getEditor(context);
		editor.putInt(LOADINGTIME_PREF, loadingtimes);
		editor.commit();
	}

	/** The version that ran before this one, or null on a first run. */
	public static String lastVersion = ApplicationInit.appContext == null ? null
			: ApplicationInit.appContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).getString(INITIAL_PREF, null);

	/** Records the running version as the initialised one, for the next start to compare (isInitial). */
	public static void saveVersion(Context context, String version) {
		setInitial(context, version);
		lastVersion = version;
	}
}
