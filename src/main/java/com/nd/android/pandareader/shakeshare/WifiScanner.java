/*
 * Builds a JSON array of nearby access points, with the connected access point first and then the
 * last scan results. Nothing is collected while Wi-Fi is off. Any exception while building is
 * logged under the tag "location" and leaves the array as filled so far.
 */
package com.nd.android.pandareader.shakeshare;

import android.content.Context;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

public final class WifiScanner {
	private WifiManager wifiManager;
	
	public WifiScanner(Context c) {
		wifiManager = (WifiManager) c.getSystemService(Context.WIFI_SERVICE);
	}
	
	private List collectAccessPoints() {
		List list;
		if (wifiManager.isWifiEnabled()) {
			WifiAccessPoint ap = null;
			WifiInfo wifiInfo = wifiManager.getConnectionInfo();
			if (wifiInfo != null) {
				String bssid = wifiInfo.getBSSID();
				int rssi = wifiInfo.getRssi();
				String ssid = wifiInfo.getSSID();
				ap = new WifiAccessPoint(this, bssid, rssi, ssid);
			}
			list = new ArrayList();
			if (ap != null)
				list.add(ap);
        	// getScanResults returns the latest scan results; no new scan is started here.
        	List rs = wifiManager.getScanResults();
            for (int i = 0, len = rs.size(); i < len; ++i) {
            	ScanResult r = (ScanResult)rs.get(i);
            	WifiAccessPoint ap2 = new WifiAccessPoint(this, r);
            	// Skips a scan entry equal to the connected point, meaning the same MAC and
            	// signal; with no connection info, ap is null and every result is added.
            	if (!ap2.equals(ap))
            		list.add(ap2);
            }
		} else {
			list = new ArrayList();
		}
		return list;
	}
	
	public WifiManager getWifiManager()
	{
		return wifiManager;
	}
	
	public JSONArray toJsonArray() {
		JSONArray ret = new JSONArray();
		try {
			List l = collectAccessPoints();
			for (int i = 0, len = l.size(); i < len; ++i) {
				WifiAccessPoint wap = (WifiAccessPoint)l.get(i);
				ret.put(wap.toJson());
			}
		} catch (Exception e) {
			Log.e("location", String.valueOf(e.getMessage()), e);
		}
		return ret;
	}
}
