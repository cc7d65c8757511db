/*
 * Posts the given error records as the "logs" array of a "log" request, each record's name,
 * timestamp and label going under log, time and version.
 */
package app.analytics;

import android.content.Context;

import com.nd.analytics.NdAnalyticsDelegate.RESULT_CODE;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.List;

/**
 * 发送记录的日志（异常堆栈）。
 */
final class ListUploadRequest extends UploadRequest {

	private final List errors;

	ListUploadRequest(Context context, List errors, ReportManager manager) {
		super(context, manager);
		this.errors = errors;
	}

	@Override
	public final void run() {
		RESULT_CODE code;
		try {
			JSONObject body = newBody();
			JSONArray array = new JSONArray();
			for (Object o : errors) {
				ErrorRecord record = (ErrorRecord) o;
				JSONObject item = new JSONObject();
				item.put("log", record.getName());
				item.put("time", record.getTimestamp());
				item.put("version", record.getLabel());
				array.put(item);
			}
			body.put("logs", array);
			code = post("log", body);
		} catch (Exception e) {
			AnalyticsManager.debugLog("91Analytics", e.toString());
			code = RESULT_CODE.RESULT_FAIL;
		}
		// Called on success and failure alike with the same list, so the manager decides whether
		// the stored records can be dropped.
		manager.onStoredEventsSent(code, errors);
	}
}
