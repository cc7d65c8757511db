/*
 * Builds the cell_towers part of the location request that ScanController sends. Each call asks
 * TelephonyManager again, so the result follows the phone's current cell. The array holds at most
 * one tower object.
 */
package com.nd.android.pandareader.shakeshare;

import org.json.JSONArray;
import org.json.JSONObject;

import android.content.Context;
import android.telephony.TelephonyManager;
import android.telephony.gsm.GsmCellLocation;
import android.util.Log;

/**
 * Reads the GSM cell the phone is attached to, as the location request describes cells
 * (cell_towers). No cell, or no permission, gives an empty array.
 */
final class PageBuffer {
	private final TelephonyManager telephonyManager;

	PageBuffer(Context context) {
		telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
	}

	public JSONArray toJsonArray() {
		JSONArray ret = new JSONArray();
		try {
			// Any location that is not a GsmCellLocation, including null, fails the instanceof
			// test and leaves the array empty.
			if (telephonyManager != null && telephonyManager.getCellLocation() instanceof GsmCellLocation) {
				GsmCellLocation cell = (GsmCellLocation) telephonyManager.getCellLocation();
				String operator = telephonyManager.getNetworkOperator();
				JSONObject tower = new JSONObject();
				tower.put("cell_id", cell.getCid());
				tower.put("location_area_code", cell.getLac());
				// The operator string is the three-digit country code followed by the network
				// code, so "12345" gives country 123 and network 45. A string shorter than five
				// characters leaves both keys out.
				if (operator != null && operator.length() >= 5) {
					tower.put("mobile_country_code", Integer.parseInt(operator.substring(0, 3)));
					tower.put("mobile_network_code", Integer.parseInt(operator.substring(3)));
				}
				tower.put("age", 0);
				ret.put(tower);
			}
		} catch (Exception e) {
			// A failure such as a non-numeric operator is only logged. Because the tower is added
			// last, ret is still empty here.
			Log.e("location", String.valueOf(e.getMessage()));
		}
		return ret;
	}
}
