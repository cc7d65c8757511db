/*
 * Static helpers for device values: the subscriber id read from TelephonyManager, and a signature
 * of a device id made by Signer.
 */
package com.nd.android.pandareader.util;

import android.content.Context;
import android.telephony.TelephonyManager;

import com.nd.android.pandareader.ApplicationInit;
import com.nd.android.pandareaderlib.util.crypto.Signer;

/**
 * Facts about the device that requests carry.
 */
public final class DeviceInfo {

	/** The SIM's subscriber id, or "" when it cannot be read. */
	public static String getDeviceImsi() {
		try {
			TelephonyManager tm = (TelephonyManager) ApplicationInit.appContext
					.getSystemService(Context.TELEPHONY_SERVICE);
			String imsi = tm != null ? tm.getSubscriberId() : null;
			// A missing TelephonyManager and a null id both fall back to "", as does a denied
			// permission below.
			return imsi != null ? imsi : "";
		} catch (SecurityException e) {
			return "";
		}
	}

	/** The signature of a device id. */
	public static String sign(String deviceId) {
		return new Signer().sign(deviceId);
	}
}
