/*
 * Reads each channel value from preferences on every call, falling back to the matching
 * ApplicationInit field when the key is missing.
 */
package com.nd.android.pandareader;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The channel's configuration: the device token and the hosts of the mobile, backup and
 * service servers, which replace the built-in example hosts. Kept in the "channel_config"
 * preferences; without a service host the channel counts as not configured.
 */
public final class ChannelConfig {

	private static ChannelConfig instance;

	private final SharedPreferences prefs;

	private ChannelConfig() {
		// ApplicationInit.appContext must be set before the first getInstance, since the single
		// instance is created from it.
		prefs = ApplicationInit.appContext.getSharedPreferences("channel_config", Context.MODE_PRIVATE);
	}

	public static synchronized ChannelConfig getInstance() {
		if (instance == null) {
			instance = new ChannelConfig();
		}
		return instance;
	}

	public boolean isConfigured() {
		// Checks only that the service key exists; the other hosts may still come from
		// ApplicationInit.
		return prefs.contains("service_url");
	}

	public String getDeviceToken() {
		return prefs.getString("device_token", ApplicationInit.deviceToken);
	}

	public String getPanda3gUrl() {
		return prefs.getString("panda3g_url", ApplicationInit.panda3gUrl);
	}

	public String getBackupUrl() {
		return prefs.getString("backup_url", ApplicationInit.backupUrl);
	}

	public String getServiceUrl() {
		return prefs.getString("service_url", ApplicationInit.serviceUrl);
	}
}
