/*
 * Caches the device's ANDROID_ID once per process as the report user id, and reads the channel
 * from the manifest.
 */
package app.analytics;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.provider.Settings;

/**
 * 应用的渠道与设备标识。
 */
final class SettingHelper {

	private static String userId;

	/**
	 * 以设备的 ANDROID_ID 作为上报的用户标识。
	 */
	static void init(Context context) {
		// Only the first call reads the setting; before that call, getUserId returns an empty
		// string.
		if (userId == null) {
			userId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
			if (userId == null) {
				userId = "";
			}
		}
	}

	static String getUserId() {
		return userId == null ? "" : userId;
	}

	/**
	 * 取 AndroidManifest 中 meta-data "channel" 的值，没有时为 null。
	 */
	static String getChannel(Context context) {
		try {
			ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(),
					PackageManager.GET_META_DATA);
			if (info.metaData != null) {
				Object channel = info.metaData.get("channel");
				// A numeric meta-data value arrives as a number object, so toString turns 100 into
				// "100".
				return channel == null ? null : channel.toString();
			}
		} catch (Exception e) {
			AnalyticsManager.debugLog("91Analytics", e.toString());
		}
		return null;
	}
}
