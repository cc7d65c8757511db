package com.nd.miniserver;

import android.content.Context;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.TextView;

import com.nd.android.pandareader.BaseActivity;

/**
 * The Wi-Fi transfer screen: shows the device's address on the Wi-Fi network, where a browser on
 * the same network reaches the transfer page.
 */
public class FileTransferActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		TextView text = new TextView(this);
		text.setGravity(Gravity.CENTER);
		text.setText(address());
		setContentView(text);
	}

	private String address() {
		WifiManager wifi = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
		int ip = wifi != null && wifi.getConnectionInfo() != null ? wifi.getConnectionInfo().getIpAddress() : 0;
		if (ip == 0) {
			return "";
		}
		return "http://" + (ip & 0xff) + "." + ((ip >> 8) & 0xff) + "." + ((ip >> 16) & 0xff) + "." + ((ip >> 24) & 0xff)
				+ ":8080/";
	}
}
