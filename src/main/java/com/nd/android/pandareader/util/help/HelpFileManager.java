/*
 * Builds the asset url of the bundled help page, checks that the asset can be opened, and starts
 * ShowInfoBrowserActivity with that url in the "code_visit_url" extra; getHelpPath makes the path
 * string that exists and open take.
 */
package com.nd.android.pandareader.util.help;

import android.app.Activity;
import android.content.Intent;

import com.nd.android.pandareader.zone.ShowInfoBrowserActivity;

import java.io.IOException;
import java.io.InputStream;

/**
 * The help page, shipped in the assets as help/help.htm, shown in the info browser.
 */
public final class HelpFileManager {

	private static final String HELP_ASSET = "help/help.htm";

	public static String getHelpPath(Activity activity) {
		// The activity argument is not read; the path is always the fixed asset url.
		return "file:///android_asset/" + HELP_ASSET;
	}

	/** True when the asset the path names is there. */
	public static boolean exists(String helpPath, Activity activity) {
		String asset = helpPath.substring(helpPath.indexOf("android_asset/") + "android_asset/".length());
		try {
			// The stream is opened only to prove the asset is there and is closed at once; any
			// IOException counts as absent.
			InputStream in = activity.getAssets().open(asset);
			in.close();
			return true;
		} catch (IOException e) {
			return false;
		}
	}

	public static void open(Activity activity, String helpPath) {
		Intent intent = new Intent(activity, ShowInfoBrowserActivity.class);
		intent.putExtra("code_visit_url", helpPath);
		activity.startActivity(intent);
	}
}
