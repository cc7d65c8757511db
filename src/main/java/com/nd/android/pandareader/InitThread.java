/*
 * Start-up worker thread that fills ApplicationInit's static fields: the service URLs or a device
 * token, the app version, channel, screen resolution and login URL. It also verifies databases and
 * resets the skin. It writes the device token to a temp file, then tries auto-login and counts
 * logins that produced a session. The do-while(false) block runs once, so break can skip the login
 * part.
 */
package com.nd.android.pandareader;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;

import com.nd.android.pandareader.bookread.ndb.magazine.MagazineDbVerifier;
import com.nd.android.pandareader.util.ReaderUtils;
import com.nd.android.pandareader.skin.SkinDrawableManager;
import com.nd.android.pandareaderlib.util.InitPrefs;
import com.nd.android.pandareaderlib.util.LogUtils;
import com.nd.android.pandareaderlib.storage.StoragePaths;

import java.io.File;
import java.io.FileOutputStream;

final class InitThread extends Thread {
	
	final private ApplicationInit app;
	
	InitThread(ApplicationInit context) {
		this.app = context;
	}
	
	public final void run() {
		// Handlers created on this thread need a looper, which Looper.prepare provides.
		Looper.prepare();
		do{
			
			// take the urls from the channel config when it supplies them
			if(ChannelConfig.getInstance().isConfigured()){
				ApplicationInit.deviceToken = ChannelConfig.getInstance().getDeviceToken();
				ApplicationInit.panda3gUrl = ChannelConfig.getInstance().getPanda3gUrl();
				ApplicationInit.backupUrl = ChannelConfig.getInstance().getBackupUrl();
				ApplicationInit.serviceUrl = ChannelConfig.getInstance().getServiceUrl();
			}else{
				LogUtils.restrictToErrors();
				ApplicationInit.deviceToken = ReaderUtils.getHostUrl(ApplicationInit.appContext);
			}
			MagazineDbVerifier.verifyDatabases(app.getBaseContext());//校验ndb工具的数据库结构
			SkinDrawableManager.resetSkin();// skin change
			// store deviceToken to file
			// -begin-
			String path = StoragePaths.resolveWritePath("/temp/host");
			File file = new File(path);
			try{
				FileOutputStream fos = new FileOutputStream(file);
				// Write failures are ignored, and so is the exception thrown when the token is
				// null.
				fos.write(ApplicationInit.deviceToken.getBytes());
			}catch(Exception e){
			}
			// -end-
			try {
				ApplicationInit.appVersion = app.getPackageManager()
				.getPackageInfo(app.getPackageName(), 0).versionName;
			} catch (Exception e) {
				e.printStackTrace();
			}
			ApplicationInit.sysVersion = Integer
					.toString(19);
			ApplicationInit.channel = ReaderUtils.getChannelId(app.getBaseContext());
			int[] screenSize = ReaderUtils.getScreenSize();
			// Width and height are joined with an x; for example, 480 and 800 give "480x800".
			ApplicationInit.resolution = new StringBuilder(String.valueOf(screenSize[0])).append("x").append(screenSize[1]).toString();
			
			// Runs before the count check, so it happens on every start.
			ApplicationInit.buildLoginUrl(app);
			
			SharedPreferences settings = app.getBaseContext().getSharedPreferences("pandareader_init", Context.MODE_PRIVATE);
			// Auto-login runs only while the stored count is below 2, and the count rises only
			// when a non-empty session results. Starting from 0, two successful logins raise it to
			// 2, and later starts break here before auto-login.
			int loadingTimes = settings.getInt("loadingtimes", 0);
			if(loadingTimes>=2){
				break;
			}
			ApplicationInit.autoLogin(app);
			
			if(ApplicationInit.sessionId!=null&&!ApplicationInit.sessionId.equals("")){
				loadingTimes = loadingTimes+1;
				InitPrefs.setLoadingTimes(app.getBaseContext(), loadingTimes);
			}
		}while(false);
	}
}
