/*
 * Constant service addresses; the three shake addresses share one endpoint and differ only in
 * their "qt" query value.
 */
package com.nd.android.pandareader;

/**
 * The addresses of the resource and shake-share services (example hosts).
 */
public final class ServerConfig {

	/**
	 * Ends with "/" so relative paths can be appended directly.
	 */
	public static final String baseUrl = "http://service.example/";

	public static final String URL_SHAKE_UPLOAD = "http://share.example/Service/Shake.aspx?mt=4&qt=2";

	public static final String URL_SHAKE_COUNT = "http://share.example/Service/Shake.aspx?mt=4&qt=3";

	public static final String URL_SHAKE_SHARE = "http://share.example/Service/Shake.aspx?mt=4&qt=4";
}
