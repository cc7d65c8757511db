/*
 * Keeps the analytics state in one private preferences file: the last send time, the report
 * settings under "options." keys and the event-type map under "stat." keys. Test mode uses a
 * separate file, so test runs never read or overwrite live settings. Every write commits
 * synchronously, so the value is stored by the time the method returns.
 */
package app.analytics;

import android.content.Context;
import android.content.SharedPreferences;

import com.nd.analytics.NdAnalyticsCustomConfig;

import java.util.Iterator;
import java.util.Map;

/**
 * 保存上报设置、事件统计类型和上次发送时间。
 */
final class PreferenceStorage {

	private final String prefsName;

	PreferenceStorage(boolean testMode) {
		prefsName = testMode ? "91analytics_test" : "91analytics";
	}

	private SharedPreferences prefs(Context context) {
		return context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
	}

	/**
	 * Returns 0 when no send has been recorded.
	 */
	final long getLastPostTime(Context context) {
		return prefs(context).getLong("lastPostTime", 0L);
	}

	/**
	 * Records the moment of this call itself as the last send time.
	 */
	final void saveLastPostTime(Context context) {
		prefs(context).edit().putLong("lastPostTime", System.currentTimeMillis()).commit();
	}

	/**
	 * 没有保存过设置时返回默认设置。
	 */
	final ReportConfig loadOptions(Context context) {
		SharedPreferences sp = prefs(context);
		// The presence of the version key decides between saved and default settings; the other
		// defaults apply only to keys absent from the file.
		if (!sp.contains("options.version")) {
			return ReportConfig.createDefault();
		}
		ReportConfig config = new ReportConfig();
		config.setVersion(sp.getString("options.version", null));
		config.setLastReportTime(sp.getLong("options.lastReportTime", 0L));
		config.setIntervalDays(sp.getInt("options.intervalDays", 1));
		config.setForceSend(sp.getBoolean("options.forceSend", false));
		// Enum names are stored with name() and read back with valueOf, so renaming a ReportType
		// or status constant makes valueOf throw on existing files.
		config.setReportType(ReportType.valueOf(sp.getString("options.reportType", ReportType.INTERVAL.name())));
		config.setReportIntervalMinutes(sp.getInt("options.reportIntervalMinutes", 24 * 60));
		config.setLogEnabled(sp.getBoolean("options.logEnabled", false));
		config.setRealtimeEnabled(sp.getBoolean("options.realtimeEnabled", false));
		NdAnalyticsCustomConfig custom = new NdAnalyticsCustomConfig();
		custom.setConfig(sp.getString("options.custom.config", null));
		custom.setExtras(sp.getLong("options.custom.extras", 0L));
		custom.setStatus(NdAnalyticsCustomConfig.CONFIG_STATUS.valueOf(sp.getString("options.custom.status",
				NdAnalyticsCustomConfig.CONFIG_STATUS.NULL.name())));
		config.setCustomConfig(custom);
		return config;
	}

	final void saveOptions(Context context, ReportConfig config) {
		NdAnalyticsCustomConfig custom = config.getCustomConfig();
		prefs(context).edit().putString("options.version", config.getVersion())
				.putLong("options.lastReportTime", config.getLastReportTime())
				.putInt("options.intervalDays", config.getIntervalDays())
				.putBoolean("options.forceSend", config.isForceSend())
				.putString("options.reportType", config.getReportType().name())
				.putInt("options.reportIntervalMinutes", config.getReportIntervalMinutes())
				.putBoolean("options.logEnabled", config.isLogEnabled())
				.putBoolean("options.realtimeEnabled", config.isRealtimeEnabled())
				.putString("options.custom.config", custom.getConfig())
				.putLong("options.custom.extras", custom.getExtras())
				.putString("options.custom.status", custom.getStatus().name()).commit();
	}

	/**
	 * 事件id到统计类型，保存为 "stat." + id；没有保存过时任何事件都不记录。
	 */
	final EventTypeRegistry loadStatMap(Context context) {
		// Scans every preference and keeps only "stat." keys; substring(5) drops the
		// five-character prefix, so "stat.login" registers the id "login".
		Map all = prefs(context).getAll();
		EventTypeRegistry registry = null;
		for (Iterator it = all.entrySet().iterator(); it.hasNext();) {
			Map.Entry entry = (Map.Entry) it.next();
			String key = (String) entry.getKey();
			if (key.startsWith("stat.")) {
				if (registry == null) {
					registry = new EventTypeRegistry();
				}
				registry.registerEventType(key.substring(5), EventStatType.valueOf((String) entry.getValue()));
			}
		}
		// With no "stat." keys at all, including after saving an empty map, the result is
		// createUnrestricted rather than an empty registry.
		return registry != null ? registry : EventTypeRegistry.createUnrestricted();
	}

	final void saveStatMap(Context context, EventTypeRegistry map) {
		SharedPreferences sp = prefs(context);
		SharedPreferences.Editor editor = sp.edit();
		// Old "stat." entries are removed first so that ids missing from the new map do not
		// survive; the removals and puts go out in one commit.
		for (Object key : sp.getAll().keySet()) {
			if (((String) key).startsWith("stat.")) {
				editor.remove((String) key);
			}
		}
		for (Iterator it = map.getEventTypes().entrySet().iterator(); it.hasNext();) {
			Map.Entry entry = (Map.Entry) it.next();
			editor.putString("stat." + entry.getKey(), ((EventStatType) entry.getValue()).name());
		}
		editor.commit();
	}
}
