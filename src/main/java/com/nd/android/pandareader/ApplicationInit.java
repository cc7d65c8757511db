/*
 * Holds process-wide state in static fields: version, channel and service addresses, the
 * application context, note color tables, the session id and the read timer. onCreate stores the
 * context and package name first, then starts InitTask, sets storage paths, resets skin and toast
 * helpers, falls back to the device key when no session id is set, and starts an InitThread given
 * this instance. buildLoginUrl fills the instance's resourceUrl, which autoLogin later requests,
 * so it must be called first. loadNoteBitmap and both login helpers rely on appContext, which is
 * set in onCreate.
 */
package com.nd.android.pandareader;

import android.app.Application;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.AsyncTask;

import com.nd.android.pandareader.common.ToastUtil;
import com.nd.android.pandareader.download.DownloadClient;
import com.nd.android.pandareader.download.HttpMethod;
import com.nd.android.pandareader.favorite.note.NoteBean;
import com.nd.android.pandareader.util.ReaderUtils;
import com.nd.android.pandareader.skin.SkinDrawableManager;
import com.nd.android.pandareader.wxapi.WeixinManager;
import com.nd.android.pandareader_ssj.R;
import com.nd.android.pandareaderlib.parser.ndb.NdbBookReader;
import com.nd.android.pandareaderlib.util.InitPrefs;
import com.nd.android.pandareaderlib.util.LogUtils;
import com.nd.android.pandareaderlib.util.crypto.Signer;
import com.nd.android.pandareaderlib.storage.StoragePaths;

import java.util.ArrayList;

public class ApplicationInit extends Application {
    
	public static String appVersion = null;
	public static String sysVersion = null;
	public static String packageName;
	public static String channel = "00000000";
	public static String resolution = null;
	public static String mobileKey = null;
	public static String deviceToken = null;
	public static String backupUrl = "http://backup.example/";
	public static String serviceUrl = "http://service.example/";
	public static String panda3gUrl = "http://mobile.example/";
	public static Context appContext;
	/**
	 * noteColors and noteColorNames are matched by index over five entries; for example, index 1
	 * is RGB(234,224,55). noteDrawables lists the same five in order, followed by a sixth, gray.
	 */
	private static int[] noteColors = {Color.rgb(246, 45, 43), Color.rgb(234, 224, 55), Color.rgb(43, 243, 246), Color.rgb(68, 234, 55), Color.rgb(119, 55, 234)};
	private static String[] noteColorNames = {"RGB(246,45,43)","RGB(234,224,55)","RGB(43,243,246)","RGB(68,234,55)","RGB(119,55,234)"};
	private static int[] noteDrawables = {R.drawable.note_red, R.drawable.note_yellow, R.drawable.note_blue, R.drawable.note_green, R.drawable.note_purple, R.drawable.note_gray};
	private static NoteBean favoriteManager;
	private static ArrayList<NoteBean> items;
	public static boolean guideEnabled = true;
	/** The next update found is downloaded at once, without asking. */
	public static boolean directDownload = false;
	private static ReadTimer readTimer;
	public static boolean autoUpdate = true;
	public static boolean nightMode = false;
	public static String sessionId;
	
    String productId = "1";
    String signature = null;
    String resourceUrl = null;

    /**
     * ARGB_4444 takes 2 bytes per pixel instead of the 4 of ARGB_8888, halving the decoded size.
     * An Exception is logged and null is returned; Errors are not caught.
     */
    public static Bitmap loadNoteBitmap(int id) {
		Bitmap bm = null; 
    	try{
			BitmapFactory.Options opt = new BitmapFactory.Options();
			opt.inPreferredConfig = Bitmap.Config.ARGB_4444; 
			bm = BitmapFactory.decodeResource(appContext.getResources(), id, opt); 
		} catch (Exception e) {
			  LogUtils.error(e);
		}
		return bm; 
    }
	
	
	public static ArrayList<NoteBean> getItems() {
		return items;
	}

	static void buildLoginUrl(ApplicationInit init) {
		// mobileKey is stored in the static field as well, so later requests reuse it. The
		// signature covers the key plus a fixed suffix.
		mobileKey = NdbBookReader.getDeviceId(appContext);
		init.signature = new Signer().sign(mobileKey + "SIGN_SALT_PLACEHOLDER");
		// The weixin client parameter is added only when WeixinManager reports that the app was
		// launched from Weixin.
		String clientApp = WeixinManager.getInstance().isFromWeixin() ? "&clientapp=weixin" : "";
		// The static fields are read as they stand at call time; any that are still unset appear
		// as the text null in the query.
		init.resourceUrl = ServerConfig.baseUrl + "Service/GetResourceData.aspx?mt=4&qt=601" + clientApp
				+ "&pid=" + init.productId + "&ver=" + appVersion + "&chl=" + channel + "&sysver=" + sysVersion
				+ "&mobilekey=" + mobileKey + "&sign=" + init.signature + "&resolution=" + resolution;
	}

	public static void setFavoriteManager(NoteBean favoriteManager) {
		ApplicationInit.favoriteManager = favoriteManager;
	}

	public static void setItems(ArrayList items) {
		ApplicationInit.items = items;
	}

	public static NoteBean getFavoriteManager() {
		return favoriteManager;
	}

	static void autoLogin(ApplicationInit init) {
		int index = -1;
		LogUtils.debug("Auto Login url\uff1a + " + init.resourceUrl);
		// The raw response string is parsed below without any XML parser.
		String response = DownloadClient.create(HttpMethod.get).readString(init.resourceUrl, -1);
		if (response != null) {
			index = response.indexOf("<sessionid>");
		}
		String id;
		// For the response "<r><sessionid>ab12</sessionid></r>", the start tag is found at index
		// 3, rest is "ab12</sessionid></r>", end is 4, and the id is "ab12". A null response or a
		// missing tag gives null.
		if (index < 0) {
			id = null;
		} else {
			// 跳过"<sessionid>"的11个字符
			String rest = response.substring(index + 11);
			int end = rest.indexOf("</sessionid>");
			id = end < 0 ? null : rest.substring(0, end);
		}
		// A null id also replaces the current session id and is saved in the same way.
		sessionId = id;
		ReaderUtils.saveSessionId(id, appContext);
	}


	public static int [] getNoteColors() {
		return noteColors;
	}
	public static int [] getNoteDrawables() {
		return noteDrawables;
	}
	public static String [] getNoteColorNames() {
		return noteColorNames;
	}
	
	@Override
	public void onCreate() {
		super.onCreate();
		// Set first because the calls below and the static helpers use appContext.
		appContext = getBaseContext();
		packageName = getPackageName();
		// initTask is already built here, since field initializers run when the instance is
		// constructed, before onCreate.
		initTask.execute(new String[0]);
		StoragePaths.setPackageName(packageName);
		StoragePaths.setFolderName(AdaptConfig.getInstance().getRootPath());
		ToastUtil.init();
        SkinDrawableManager.resetSkin();
        InitPrefs.setNetworkEnableState(appContext);
        // With no session id yet, the device key is used until autoLogin sets one.
        if (sessionId == null || sessionId.equals("")) {
        	sessionId = ReaderUtils.getDeviceKey(appContext);
        }
		new InitThread(this).start();
	}

    private AsyncTask initTask = new InitTask(this);
	
	@Override
	public void onTerminate() {
		// 程序终止的时候执行
		super.onTerminate();
	}

	/** The timer of the reading session under way, started when first asked for. */
	public static synchronized ReadTimer getReadTimer() {
		// synchronized ensures that concurrent first calls create only one timer.
		if (readTimer == null) {
			readTimer = new ReadTimer();
		}
		return readTimer;
	}
}
