/*
 * Immutable reading of one Wi-Fi access point: MAC (BSSID), signal level and SSID, taken from a
 * ScanResult or from the current connection. toJson writes them with age 0, compareTo sorts the
 * strongest first, and equality needs the same MAC and the same signal.
 */
package com.nd.android.pandareader.shakeshare;

import android.net.wifi.ScanResult;

import org.json.JSONObject;

public final class WifiAccessPoint implements Comparable {
	final WifiScanner scanner;
	public final String mac;
	public final int signalStrength;
	public final String ssid;
	
	public WifiAccessPoint(WifiScanner scanner, ScanResult r) {
		this.scanner = scanner;
		mac = r.BSSID;
		signalStrength = r.level;
		ssid = r.SSID;
	}
	
	public WifiAccessPoint(WifiScanner scanner, String mac, int signalStrength, String ssid) {
	        this.scanner = scanner;
            this.mac = mac;
            this.signalStrength = signalStrength;
            this.ssid = ssid;
    }
	
	public JSONObject toJson() {
		JSONObject ret = new JSONObject();
		try {
			ret.put("mac_address", mac);
			ret.put("signal_strength", signalStrength);
			ret.put("ssid", ssid);
			ret.put("age", 0);
		} catch (Exception e) {
		}
		return ret;
	}

	@Override
	public int compareTo(Object object) {
		// Sorts by signal, strongest first: for -50 against -70 this gives -70 - (-50) = -20, so
		// -50 sorts first.
		return ((WifiAccessPoint)object).signalStrength - signalStrength;
	}

	@Override
	public boolean equals(Object object) {
		if (object == this)
            return true;
        if ((object instanceof WifiAccessPoint)) {
            WifiAccessPoint ap = (WifiAccessPoint)object;
            if (ap.signalStrength == signalStrength && ap.mac.equals(mac))
            	return true;
        }
        return false;
	}

	@Override
	public int hashCode() {
		// Uses the same two fields as equals, so equal points hash alike.
		return mac.hashCode() ^ signalStrength;
	}
}
