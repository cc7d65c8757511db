/*
 * Checks for and installs updated ad content at most once per day, and only when the network
 * setting equals 2. checkUpdate builds a version request and hands it to DownloadClient.
 * onVersionInfoLoaded reads the reply, stores the new version in the static adVersion field and
 * downloads the package to AdView.AD_ZIP_PATH. onPackageDownloaded then replaces the content
 * directory with the unpacked package and records the version and time. The static updating flag
 * stops overlapping runs. startTimer and cancelTimer manage a single one-shot Timer that runs
 * AdUpdateTask after one interval.
 */
package com.nd.android.pandareader.zone;

import android.content.Context;
import android.content.SharedPreferences;

import com.nd.android.pandareader.ApplicationInit;
import com.nd.android.pandareader.bookread.ndb.AdConstants;
import com.nd.android.pandareader.bookread.ndb.view.AdFileFilter;
import com.nd.android.pandareader.bookread.ndb.view.AdPrefs;
import com.nd.android.pandareader.bookread.ndb.view.AdView;
import com.nd.android.pandareader.browser.compressfile.ZipCompressFile;
import com.nd.android.pandareader.download.DownloadClient;
import com.nd.android.pandareader.download.HttpMethod;
import com.nd.android.pandareader.util.StringUtil;
import com.nd.android.pandareader.util.file.FileNameUtil;
import com.nd.android.pandareaderlib.util.InitPrefs;
import com.nd.android.pandareaderlib.util.LogUtils;
import com.nd.android.pandareaderlib.util.XmlUtils;
import com.nd.android.pandareaderlib.storage.StorageInfo;
import com.nd.android.pandareaderlib.storage.StoragePaths;

import java.io.File;
import java.util.Timer;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public final class AdManager {
	
	
	private static Timer updateTimer;
	/**
	 * 24 * 60 * 60 * 1000 = 86,400,000 ms, one day, used both as the minimum gap between checks
	 * and as the timer delay.
	 */
	private static long updateInterval = 24 * 60 * 60 * 1000L;
	
	/**
	 * Set at the start of checkUpdate and cleared by the early exits, resetUpdating or a failed
	 * unpack; while it is true, further checkUpdate calls return at once.
	 */
	static boolean updating;
	
	static String adVersion; 

	public static synchronized void checkUpdate() {
		
		if (updating) {
			return;
			
		} 
			
		updating = true;
			
			// only update over wifi
			if (InitPrefs.getNetworkEnable(ApplicationInit.appContext) != 2) {
				updating = false;
				return;
			}
			
			SharedPreferences perf = ApplicationInit.appContext.getSharedPreferences("magazine_ad", Context.MODE_PRIVATE);
			
			long lastTime = perf.getLong("ad_update_time", 0);
			
			// Example: if the last update was 20 hours ago, the difference of 72,000,000 ms is at
			// or below the interval, so the check stops and clears the flag.
			if (System.currentTimeMillis() - lastTime <= updateInterval) {
				updating = false;
				return;
			} 
			
			
			String dir = null;	
			StorageInfo si = StoragePaths.chooseStorage(AdView.CONTENT_DIR, 0);
			if (si.available) {	
				dir = si.getPath();	
			}	
			// Falls back to the configured path when the chosen storage is not available.
			if (dir == null) {	
				dir = AdView.CONTENT_DIR;	
			}  
			
			File contentDir = new File(dir);
			
			File[] files = contentDir.listFiles(new AdFileFilter());
			
			String adVersion = "0";
			
			// The stored version is sent only when ad files are already on disk; an empty or
			// missing directory sends "0".
			if (files != null && files.length > 0) {
			adVersion = perf.getString("ad_version", "0");
			}
		
			String url = StringUtil.buildAdUrl(adVersion, AdConstants.APP_ID, AdConstants.PLATFORM);
			
			try {
				// A failure to start the request is only logged, and updating stays true until
				// resetUpdating is called.
				DownloadClient.getInstance(HttpMethod.get).download(url, new AdDocumentCallback());
			} catch (Exception e) {
				LogUtils.error(e);
			}
	}

	static void onPackageDownloaded(int result) {
		String packagePath = null;
		// Any result other than 0 leaves the existing content and saved version untouched.
		if (result == 0) {
			try {
				StorageInfo contentInfo = StoragePaths.chooseStorage(AdView.CONTENT_DIR, 0L);
				String contentPath;
				if (contentInfo.available) {
					contentPath = contentInfo.getPath();
				} else {
					contentPath = null;
				}
				String dir = contentPath == null ? AdView.CONTENT_DIR : contentPath;
				// drop the old ad content before unpacking the new package
				FileNameUtil.deleteFile(new File(dir));
				StorageInfo packageInfo = StoragePaths.chooseStorage(AdView.AD_ZIP_PATH, 0L);
				if (packageInfo.available) {
					packagePath = packageInfo.getPath();
				}
				new ZipCompressFile(packagePath).extractAll(AdView.CONTENT_DIR);
				AdPrefs.saveVersion(ApplicationInit.appContext, adVersion);
				AdPrefs.saveUpdateTime(ApplicationInit.appContext, System.currentTimeMillis());
				// Removes the downloaded archive once it has been unpacked and the version and
				// time are saved.
				new File(packagePath).delete();
			} catch (Exception e) {
				updating = false;
				LogUtils.error(e);
			}
		}
	}

	static void onVersionInfoLoaded(Document document) {
		if (document != null) {
			Element root = document.getDocumentElement();
			// Only a result code of "0" starts the package download; any other code, or a null
			// document, ends the chain here.
			if ("0".equals(XmlUtils.getNodeText(root, "resultState/code"))) {
				adVersion = XmlUtils.getNodeText(root, "data/version");
				String filesUrl = XmlUtils.getNodeText(root, "data/files");
				DownloadClient.getInstance(HttpMethod.get)
						.downloadTo(filesUrl, AdView.AD_ZIP_PATH, new AdFilesCallback());
			}
		}
	}
		
	public static synchronized void stopUpdate() {
		cancelTimer();
	}

	static void resetUpdating() {
		updating = false;
	}
	
	static synchronized void startTimer() {
		// Cancels any earlier timer first, so at most one pending update task exists.
		cancelTimer();
		updateTimer = new Timer("ad_manager");
		// Schedules a single run after one interval and does not repeat it.
		updateTimer.schedule(new AdUpdateTask(), updateInterval);
	}
	private static synchronized void cancelTimer() {
		if (updateTimer != null) {
			updateTimer.cancel();
			updateTimer = null;
		}
	}

}
