/*
 * Base for the upload tasks: each one builds a body with newBody, sends it with post, then reads
 * response. The shared body carries the app id and key, the user id and the channel. post turns
 * every failure, from a network error to a non-zero code, into RESULT_FAIL and never throws.
 */
package app.analytics;

import android.content.Context;

import com.nd.analytics.NdAnalyticsDelegate.RESULT_CODE;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 上报请求的公共部分：把 JSON 以 POST 发到统计服务器，HTTP 200 且返回 {"code":0} 为成功。
 */
abstract class UploadRequest implements Runnable {

	/**
	 * 统计服务器（示例地址，由设置指向实际的服务器）
	 */
	static final String SERVER = "http://analytics.example/91analytics/";

	final Context context;

	final ReportManager manager;

	/**
	 * 服务器返回的内容，成功时才有。
	 */
	JSONObject response;

	UploadRequest(Context context, ReportManager manager) {
		this.context = context;
		this.manager = manager;
	}

	final JSONObject newBody() throws Exception {
		JSONObject body = new JSONObject();
		body.put("appId", manager.getAppId());
		body.put("appKey", manager.getAppKey());
		// Before SettingHelper.init has run, the user id here is empty.
		body.put("userId", SettingHelper.getUserId());
		body.put("channel", AnalyticsManager.getAppChannel(context));
		return body;
	}

	final RESULT_CODE post(String action, JSONObject body) {
		HttpURLConnection connection = null;
		try {
			connection = (HttpURLConnection) new URL(SERVER + action).openConnection();
			connection.setConnectTimeout(15000);
			connection.setReadTimeout(15000);
			connection.setDoOutput(true);
			connection.setRequestMethod("POST");
			connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
			OutputStream out = connection.getOutputStream();
			out.write(body.toString().getBytes("UTF-8"));
			out.close();
			// A non-200 status fails without reading the body.
			if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return RESULT_CODE.RESULT_FAIL;
			}
			InputStream in = connection.getInputStream();
			ByteArrayOutputStream buffer = new ByteArrayOutputStream();
			byte[] bytes = new byte[4096];
			int n;
			// Reads until the stream ends; 4096 is only the buffer size.
			while ((n = in.read(bytes)) > 0) {
				buffer.write(bytes, 0, n);
			}
			in.close();
			JSONObject result = new JSONObject(new String(buffer.toByteArray(), "UTF-8"));
			// A missing "code" reads as -1, so only an explicit code of 0 succeeds.
			if (result.optInt("code", -1) != 0) {
				return RESULT_CODE.RESULT_FAIL;
			}
			// response is set only here, so it stays null after any failed post.
			response = result;
			return RESULT_CODE.RESULT_SUCCESS;
		} catch (Exception e) {
			AnalyticsManager.debugLog("91Analytics", e.toString());
			return RESULT_CODE.RESULT_FAIL;
		} finally {
			// The disconnect runs on every path, including the early returns.
			if (connection != null) {
				connection.disconnect();
			}
		}
	}
}
