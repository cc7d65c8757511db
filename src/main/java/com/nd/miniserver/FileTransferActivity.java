/*
 * Starts a TransferServer in onCreate and stops it in onDestroy, so the upload page can be reached
 * only while this screen exists. The screen is one centered TextView showing the address. Files go
 * to the fonts folder when the intent's fromTypeFace extra is true, and to the app storage folder
 * otherwise.
 */
package com.nd.miniserver;

import android.content.Context;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.TextView;

import com.nd.android.pandareader.BaseActivity;
import com.nd.android.pandareader.setting.color.TypefaceManager;
import com.nd.android.pandareader_ssj.R;
import com.nd.android.pandareaderlib.storage.StoragePaths;
import com.nd.android.pandareaderlib.util.LogUtils;

import java.io.File;
import java.io.IOException;

/**
 * The Wi-Fi transfer screen: shows the device's address on the Wi-Fi network, where a browser on
 * the same network reaches the transfer page. While it is open, the page takes files into the library
 * folder (fonts into the fonts folder, when opened from the font list).
 */
public class FileTransferActivity extends BaseActivity {

	private TransferServer server;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		TextView text = new TextView(this);
		text.setGravity(Gravity.CENTER);
		text.setText(address());
		setContentView(text);
		// A missing extra counts as false, so the app storage folder is the default.
		String folder = getIntent().getBooleanExtra("fromTypeFace", false) ? TypefaceManager.fontDirectory
				: StoragePaths.getAppStorageDir();
		server = new TransferServer(new File(folder), getString(R.string.title_wifi_transfer));
		try {
			// If start fails, for example because the port is taken, the error is only logged and
			// the address is still shown.
			server.start();
		} catch (IOException e) {
			LogUtils.error(e);
		}
	}

	@Override
	protected void onDestroy() {
		server.stop();
		super.onDestroy();
	}

	private String address() {
		WifiManager wifi = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
		// With no Wi-Fi service or no connection info, ip is 0, which means no address; the screen
		// then shows empty text.
		int ip = wifi != null && wifi.getConnectionInfo() != null ? wifi.getConnectionInfo().getIpAddress() : 0;
		if (ip == 0) {
			return "";
		}
		return "http://" + (ip & 0xff) + "." + ((ip >> 8) & 0xff) + "." + ((ip >> 16) & 0xff) + "." + ((ip >> 24) & 0xff)
				+ ":" + TransferServer.PORT + "/";
	}
}
