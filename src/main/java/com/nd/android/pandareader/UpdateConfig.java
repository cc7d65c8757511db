/*
 * Lazily created singleton over the private "app_config" preferences; callers use hasCheckPeriod
 * to tell an unset period from one stored as zero.
 */
package com.nd.android.pandareader;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * How often the shelf checks for updates, when the "app_config" preferences set a period
 * ("check_period", in milliseconds).
 */
public final class UpdateConfig {

	private static UpdateConfig instance;

	private final SharedPreferences prefs;

	private UpdateConfig() {
		// ApplicationInit.appContext must already be set when getInstance is first called.
		prefs = ApplicationInit.appContext.getSharedPreferences("app_config", Context.MODE_PRIVATE);
	}

	public static synchronized UpdateConfig getInstance() {
		if (instance == null) {
			instance = new UpdateConfig();
		}
		return instance;
	}

	public boolean hasCheckPeriod() {
		return prefs.contains("check_period");
	}

	public long getCheckPeriod() {
		// Returns 0 when no period is stored.
		return prefs.getLong("check_period", 0L);
	}
}
