/*
 * Fetches the report settings and event types with the "config" action and hands them to the
 * manager already parsed.
 */
package app.analytics;

import android.content.Context;

import com.nd.analytics.NdAnalyticsDelegate.RESULT_CODE;

import org.json.JSONObject;

/**
 * 向服务器请求上报设置和事件统计类型。
 */
final class LineInfo extends UploadRequest {

	LineInfo(Context context, ReportManager manager) {
		super(context, manager);
	}

	@Override
	public final void run() {
		RESULT_CODE code;
		ResponseParser parser = null;
		try {
			JSONObject body = newBody();
			code = post("config", body);
			if (code == RESULT_CODE.RESULT_SUCCESS) {
				parser = new ResponseParser(context, response);
			}
		} catch (Exception e) {
			AnalyticsManager.debugLog("91Analytics", e.toString());
			code = RESULT_CODE.RESULT_FAIL;
			parser = null;
		}
		// The manager gets a parser only together with RESULT_SUCCESS; a failed post and a parse
		// that threw both arrive as RESULT_FAIL with null.
		if (parser == null) {
			code = RESULT_CODE.RESULT_FAIL;
		}
		manager.onReportResponse(code, parser);
	}
}
