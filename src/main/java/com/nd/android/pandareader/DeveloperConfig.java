/*
 * Wraps one lazily created preferences reader, and each getter reads its key on every call, so a
 * changed value applies without a restart. Booleans default to false and strings to null. The
 * intervals have a separate existence check because 0 is also their default.
 */
package com.nd.android.pandareader;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;

/**
 * The developer's switches: test host, debug and log output, shortened intervals and an
 * automatic login account. Each is a value in the "app_config" preferences under its own
 * name; none is set in a normal install, so every switch is off and every interval unset.
 */
public final class DeveloperConfig {

	private static DeveloperConfig instance;

	private final SharedPreferences prefs;

	private DeveloperConfig() {
		// Needs ApplicationInit.appContext to be set before the first getInstance.
		prefs = ApplicationInit.appContext.getSharedPreferences("app_config", Context.MODE_PRIVATE);
	}

	public static synchronized DeveloperConfig getInstance() {
		if (instance == null) {
			instance = new DeveloperConfig();
		}
		return instance;
	}

	/** The host that replaces the default server host, or null. */
	public String getHostUrl() {
		return prefs.getString("host_url", null);
	}

	public boolean isTestEnvironment() {
		return prefs.getBoolean("test_environment", false);
	}

	public boolean isDebug() {
		return prefs.getBoolean("debug", false);
	}

	/**
	 * Same value as isDebug.
	 */
	public boolean isDebugMode() {
		return isDebug();
	}

	public boolean isLogEnabled() {
		return prefs.getBoolean("log_enabled", false);
	}

	public boolean isForceSignIn() {
		return prefs.getBoolean("force_sign_in", false);
	}

	public boolean isAutoLoginEnabled() {
		return prefs.getBoolean("auto_login", false);
	}

	public String getAutoLoginAccount() {
		// Null unless an account was stored; it is read independently of isAutoLoginEnabled.
		return prefs.getString("auto_login_account", null);
	}

	public boolean isNotificationEnabled() {
		// Tests key presence, not value: a stored 0 still counts as enabled, and
		// getNotificationInterval then returns 0.
		return prefs.contains("notification_interval");
	}

	/** Milliseconds between notification checks. */
	public long getNotificationInterval() {
		return prefs.getLong("notification_interval", 0L);
	}

	public boolean isCustomPushInterval() {
		// Same presence test as isNotificationEnabled, for the push interval.
		return prefs.contains("push_interval");
	}

	/** Milliseconds between push checks. */
	public long getCustomPushInterval() {
		return prefs.getLong("push_interval", 0L);
	}

	public boolean hasUpdateInterval() {
		// Same presence test, for the update checks.
		return prefs.contains("update_interval");
	}

	/** Milliseconds between update checks. */
	public long getUpdateInterval() {
		return prefs.getLong("update_interval", 0L);
	}

	public boolean useLongIntervals() {
		return prefs.getBoolean("long_intervals", false);
	}

	public boolean useShortSyncIntervals() {
		return prefs.getBoolean("short_sync_intervals", false);
	}

	/** The installed version name, or the one the config sets in its place. */
	public String getVersionName() {
		// A stored version name overrides the installed one; if the package cannot be found, the
		// result is null.
		String version = prefs.getString("version_name", null);
		if (version != null) {
			return version;
		}
		try {
			return ApplicationInit.appContext.getPackageManager()
					.getPackageInfo(ApplicationInit.appContext.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			return null;
		}
	}
}
