/*
 * Drives one location fix as a small state machine on the handler's thread. startLocating sets
 * state 2 and registers a receiver for Wi-Fi scan results and Wi-Fi state changes. MSG_REQUEST
 * moves state 2 to 3 and builds the request, and a worker thread posts MSG_READY or MSG_ERROR
 * back. Every message is checked against the state, so a message arriving after stopScan has set
 * state 0 is dropped, as is a second MSG_REQUEST once state is 3. Subclasses supply the two
 * callbacks and read the result through the getters.
 */
package com.nd.android.pandareader.shakeshare;

import org.json.JSONObject;

import android.content.Context;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.nd.android.pandareader.download.DownloadClient;
import com.nd.android.pandareader.download.HttpMethod;

/**
 * Locates the phone from the Wi-Fi access points and the cell around it: waits for a Wi-Fi scan
 * (state 2), then sends both to the location service (state 3) and reports the position it answers
 * through onLocationReady, or onLocationError.
 */
public abstract class ScanController {
	static final String LOCATION_URL = "http://location.example/loc/json";
	/** Message 5: scan done (or timed out), send the request; 6: answered; 7: failed */
	private static final int MSG_REQUEST = 5;
	private static final int MSG_READY = 6;
	private static final int MSG_ERROR = 7;

	/**
	 * Takes the values 0 (idle), 2 (waiting for Wi-Fi) and 3 (request sent). No other value is set
	 * here.
	 */
	int state = 0;
	long lastScanTime = 0;
	boolean wifiWatching = false;
	boolean wifiReady = false;
	final WifiScanner wifiScanner;
	private final PageBuffer cellScanner;
	private final Context context;
	private WifiScanReceiver receiver = null;
	/**
	 * The worker thread writes these three fields before sending MSG_READY, so the getters hold
	 * the new fix when onLocationReady runs. They read 0 until the first answer arrives.
	 */
	private double latitude = 0;
	private double longitude = 0;
	private double altitude = 0;

	/**
	 * The no-argument Handler binds to the Looper of the thread that builds the controller, so the
	 * callbacks run on that thread, and that thread needs a Looper.
	 */
	final Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_REQUEST:
				if (state == 2) {
					state = 3;
					sendRequest();
				}
				break;
			case MSG_READY:
				if (state == 3) {
					onLocationReady();
				}
				break;
			case MSG_ERROR:
				if (state == 3) {
					onLocationError();
				}
				break;
			}
		}
	};

	ScanController(Context context, PageBuffer cellScanner, WifiScanner wifiScanner) {
		this.context = context;
		this.cellScanner = cellScanner;
		this.wifiScanner = wifiScanner;
	}

	public abstract void onLocationReady();

	public abstract void onLocationError();

	public final double getLatitude() {
		return latitude;
	}

	public final double getLongitude() {
		return longitude;
	}

	public final double getAltitude() {
		return altitude;
	}

	final void log(String message) {
		Log.d("location", message);
	}

	/**
	 * Starts a Wi-Fi scan when Wi-Fi is on; otherwise watches for it being switched on and sends
	 * the cell alone after 4 s.
	 */
	public final void startLocating() {
		// State 2 is set before any MSG_REQUEST is scheduled, so the first timeout or scan result
		// is accepted.
		state = 2;
		IntentFilter filter = new IntentFilter();
		filter.addAction("android.net.wifi.SCAN_RESULTS");
		filter.addAction("android.net.wifi.WIFI_STATE_CHANGED");
		receiver = new WifiScanReceiver(this, (byte) 0);
		context.registerReceiver(receiver, filter);
		if (wifiScanner.getWifiManager() != null && wifiScanner.getWifiManager().isWifiEnabled()) {
			wifiReady = true;
			startScanning(this);
		} else {
			wifiWatching = true;
			// With Wi-Fi off, the request goes out after 4 s with whatever the Wi-Fi scanner
			// reports. If startScanning runs before then, it removes this message and sets its own
			// 8 s timeout instead.
			handler.sendEmptyMessageDelayed(MSG_REQUEST, 4000L);
		}
	}

	/**
	 * Asks for a scan; when no result comes within 8 s the request goes without it.
	 */
	static void startScanning(ScanController controller) {
		controller.lastScanTime = System.currentTimeMillis();
		// Assumes getWifiManager is not null. startLocating checks this before its own call.
		controller.wifiScanner.getWifiManager().startScan();
		// Removing first keeps a single pending MSG_REQUEST, so a rescan restarts the 8 s
		// countdown instead of adding a second one.
		controller.handler.removeMessages(MSG_REQUEST);
		controller.handler.sendEmptyMessageDelayed(MSG_REQUEST, 8000L);
	}

	public final void stopScan() {
		state = 0;
		// Only MSG_REQUEST is removed. A reply still in flight later sends MSG_READY or MSG_ERROR,
		// and the state-0 check drops it.
		handler.removeMessages(MSG_REQUEST);
		if (receiver != null) {
			context.unregisterReceiver(receiver);
			receiver = null;
		}
	}

	/**
	 * Sends the access points and the cell to the location service off the UI thread.
	 */
	private void sendRequest() {
		final String body;
		try {
			JSONObject request = new JSONObject();
			request.put("version", "1.1.0");
			request.put("request_address", false);
			request.put("wifi_towers", wifiScanner.toJsonArray());
			request.put("cell_towers", cellScanner.toJsonArray());
			body = request.toString();
		} catch (Exception e) {
			// State is already 3 here, so a JSON build failure reaches onLocationError without any
			// network call.
			handler.sendEmptyMessage(MSG_ERROR);
			return;
		}
		log("LOCATION REQUEST " + body);
		// The post runs on a new thread, so the handler's thread is not blocked for up to the 15 s
		// timeout given to readString.
		new Thread() {
			@Override
			public void run() {
				try {
					DownloadClient client = DownloadClient.create(HttpMethod.post);
					client.setResponseBody(body.getBytes("UTF-8"));
					String answer = client.readString(LOCATION_URL, 15000);
					// An answer that is not JSON, or that lacks the location object, latitude or
					// longitude, throws and becomes MSG_ERROR. Only altitude may be missing, and
					// then it reads 0.
					JSONObject location = new JSONObject(answer).getJSONObject("location");
					latitude = location.getDouble("latitude");
					longitude = location.getDouble("longitude");
					altitude = location.optDouble("altitude", 0);
					handler.sendEmptyMessage(MSG_READY);
				} catch (Exception e) {
					log("LOCATION FAILED " + e.getMessage());
					handler.sendEmptyMessage(MSG_ERROR);
				}
			}
		}.start();
	}
}
