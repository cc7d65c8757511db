/*
 * Posts the stored event records as the "events" array of an "event" request, and always reports
 * the outcome together with the same list back to the manager.
 */
package app.analytics;

import android.content.Context;

import com.nd.analytics.NdAnalyticsDelegate.RESULT_CODE;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.List;

/**
 * 发送存储的事件。
 */
final class StatUploadRequest extends UploadRequest {

	private final List events;

	StatUploadRequest(Context context, List events, ReportManager manager) {
		super(context, manager);
		this.events = events;
	}

	@Override
	public final void run() {
		RESULT_CODE code;
		try {
			JSONObject body = newBody();
			JSONArray array = new JSONArray();
			for (Object o : events) {
				// Any element that is not an EventRecord throws here and fails the whole batch.
				EventRecord record = (EventRecord) o;
				JSONObject item = new JSONObject();
				item.put("id", record.getEventId());
				item.put("label", record.getLabel());
				item.put("time", record.getTimestamp());
				item.put("count", record.getCount());
				item.put("dayMillis", record.getDuration());
				item.put("netMode", record.getLevel());
				// A null count mode makes the value null, and JSONObject.put with a null value
				// removes the key, so "type" is left out.
				item.put("type", record.getCountMode() == null ? null : record.getCountMode().name());
				array.put(item);
			}
			body.put("events", array);
			code = post("event", body);
		} catch (Exception e) {
			AnalyticsManager.debugLog("91Analytics", e.toString());
			code = RESULT_CODE.RESULT_FAIL;
		}
		manager.onUploadResult(code, events);
	}
}
