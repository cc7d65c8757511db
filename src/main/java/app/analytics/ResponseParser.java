/*
 * Turns the server's config reply into a ReportConfig and an event-type registry in a single
 * constructor pass, stamped with the installed version name and the current time. Missing keys
 * fall back to defaults, but an unknown enum name, a missing event id or a missing package throws,
 * and the whole parse fails.
 */
package app.analytics;

import android.content.Context;
import android.content.pm.PackageInfo;

import com.nd.analytics.NdAnalyticsCustomConfig;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 解析服务器返回的设置：
 * {"intervalDays", "forceSend", "reportType" ("TOTAL"/"INTERVAL"), "reportInterval", "logEnabled",
 * "realtimeEnabled", "customConfig", "customExtras", "events": [{"id", "type"}]}.
 */
final class ResponseParser {

	private final ReportConfig reportConfig;

	private final EventTypeRegistry eventTypeRegistry;

	ResponseParser(Context context, JSONObject json) throws Exception {
		reportConfig = new ReportConfig();
		PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
		reportConfig.setVersion(info.versionName);
		// The time the reply is received becomes the last report time; no time from the server is
		// used.
		reportConfig.setLastReportTime(System.currentTimeMillis());
		reportConfig.setIntervalDays(json.optInt("intervalDays", 1));
		reportConfig.setForceSend(json.optBoolean("forceSend", false));
		reportConfig.setReportType(ReportType.valueOf(json.optString("reportType", ReportType.INTERVAL.name())));
		reportConfig.setReportIntervalMinutes(json.optInt("reportInterval", 24 * 60));
		reportConfig.setLogEnabled(json.optBoolean("logEnabled", false));
		reportConfig.setRealtimeEnabled(json.optBoolean("realtimeEnabled", false));
		NdAnalyticsCustomConfig custom = new NdAnalyticsCustomConfig();
		// customStatus is read only alongside customConfig; without customConfig the status is
		// NULL and config and extras stay unset.
		if (json.has("customConfig")) {
			custom.setConfig(json.optString("customConfig"));
			custom.setExtras(json.optLong("customExtras", 0L));
			custom.setStatus(NdAnalyticsCustomConfig.CONFIG_STATUS.valueOf(json.optString("customStatus",
					NdAnalyticsCustomConfig.CONFIG_STATUS.NULL.name())));
		} else {
			custom.setStatus(NdAnalyticsCustomConfig.CONFIG_STATUS.NULL);
		}
		reportConfig.setCustomConfig(custom);

		eventTypeRegistry = new EventTypeRegistry();
		// A missing events array gives an empty registry, unlike PreferenceStorage.loadStatMap,
		// which falls back to createUnrestricted when nothing is stored.
		JSONArray events = json.optJSONArray("events");
		if (events != null) {
			for (int i = 0; i < events.length(); i++) {
				JSONObject event = events.getJSONObject(i);
				eventTypeRegistry.registerEventType(event.getString("id"),
						EventStatType.valueOf(event.optString("type", EventStatType.UNKNOWN.name())));
			}
		}
	}

	final ReportConfig getReportConfig() {
		return reportConfig;
	}

	final EventTypeRegistry getEventTypeRegistry() {
		return eventTypeRegistry;
	}
}
