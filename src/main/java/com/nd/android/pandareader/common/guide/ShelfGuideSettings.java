/*
 * Keeps one shared flag for whether the shelf guide should appear, set when the version string
 * stored under "code_guide" differs from the app's current version. markGuideShown clears the flag
 * and stores the current version in the private "SYSTEM_SETTING" preferences.
 */
package com.nd.android.pandareader.common.guide;

import android.content.Context;
import android.content.SharedPreferences;

import com.nd.android.pandareader.ApplicationInit;
import com.nd.android.pandareader_ssj.R;

/**
 * 书架使用指南设置
 */
public final class ShelfGuideSettings {
	private static ShelfGuideSettings instance = null;

	private SharedPreferences prefs;
	private SharedPreferences.Editor prefsEditor;

	private boolean isQuit = false;
	private boolean isShow = true;
	/**
	 * Cached in memory at construction; after that only markGuideShown changes it.
	 */
	private boolean shouldShowGuide;

	private ShelfGuideSettings() {
		this.isShow = getPrefs().getBoolean("shelf_code_is_show", true);
		this.isQuit = getPrefs().getBoolean("shelf_code_is_quit", false);
		// Compares the current version resource with the stored one, so raising the version string
		// shows the guide again once.
		this.shouldShowGuide = !ApplicationInit.appContext.getString(R.string.version).equals(getPrefs().getString("code_guide", ""));
	}

	/**
	 * Double-checked locking makes the constructor, and its preference reads, run once per
	 * process.
	 */
	public static ShelfGuideSettings getInstance() {
		if (instance == null){
			synchronized (ShelfGuideSettings.class){
				if (instance==null){
					instance = new ShelfGuideSettings();
				}
			}
		}
		return instance;
	}

	private SharedPreferences getPrefs() {
		if (this.prefs == null)
			this.prefs = ApplicationInit.appContext.getSharedPreferences("SYSTEM_SETTING", Context.MODE_PRIVATE);
		return this.prefs;
	}

	public final void markGuideShown() {
		this.shouldShowGuide = false;
		if (this.prefsEditor == null)
			this.prefsEditor = getPrefs().edit();
		this.prefsEditor.putString("code_guide", ApplicationInit.appContext.getString(R.string.version));
		// commit writes synchronously, so the version is stored before this returns.
		this.prefsEditor.commit();
	}

	public final boolean shouldShowGuide() {
		return this.shouldShowGuide;
	}
	
	
}
