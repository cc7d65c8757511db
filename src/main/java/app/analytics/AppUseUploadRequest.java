/*
 * Builds one JSON report holding the user id, device model, OS release and app version name, adds
 * the given sessions when there are any, and posts it as the "use" action. Any failure, including
 * a missing package, becomes RESULT_FAIL. The manager hears the outcome only when sessions were
 * passed.
 */
package app.analytics;

import android.content.Context;
import android.os.Build;

import com.nd.analytics.NdAnalyticsDelegate.RESULT_CODE;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.List;

/**
 * 上报应用使用信息：设备、版本和（开启实时统计时）会话。
 */
final class AppUseUploadRequest extends UploadRequest {

	private final String userId;

	private final List sessions;

	AppUseUploadRequest(Context context, String userId, List sessions, ReportManager manager) {
		super(context, manager);
		this.userId = userId;
		this.sessions = sessions;
	}

	@Override
	public final void run() {
		RESULT_CODE code;
		try {
			JSONObject body = newBody();
			body.put("userId", userId);
			body.put("model", Build.MODEL);
			body.put("os", Build.VERSION.RELEASE);
			body.put("version", context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName);
			// A null list leaves out the "sessions" key entirely, while an empty list sends an
			// empty array.
			if (sessions != null) {
				JSONArray array = new JSONArray();
				for (Object o : sessions) {
					SessionRecord record = (SessionRecord) o;
					JSONObject item = new JSONObject();
					item.put("session", record.getStartTime());
					item.put("begin", record.getEndTime());
					item.put("end", record.getDuration());
					array.put(item);
				}
				body.put("sessions", array);
			}
			code = post("use", body);
		} catch (Exception e) {
			AnalyticsManager.debugLog("91Analytics", e.toString());
			code = RESULT_CODE.RESULT_FAIL;
		}
		if (sessions != null) {
			manager.onOnlineDataResult(code, sessions);
		}
	}
}
