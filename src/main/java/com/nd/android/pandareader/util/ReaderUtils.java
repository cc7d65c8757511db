/*
 * Static helpers for a reader app. They convert units against the application context's display
 * metrics, pull book names and ids out of action links, and build request addresses with client,
 * session and signing parameters. Others download pictures through a proxy-aware Apache HTTP
 * client, keep flags in shared preferences, and adjust keyboards and windows, using reflection to
 * reach newer platform APIs. Most helpers read ApplicationInit.appContext directly, so that static
 * context has to be set before they run; dpToPx and spToPx instead return their input unchanged
 * when it is null. getHostUrl caches its answer in ApplicationInit.deviceToken and getChannelId in
 * the "setting" preferences, so later calls skip the lookup. The methods at the end mostly forward
 * to the helpers above under other names.
 */
package com.nd.android.pandareader.util;

import android.graphics.drawable.Drawable;
import com.nd.android.pandareader.util.view.KeyboardHelper;
import android.widget.EditText;
import android.app.Activity;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Looper;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.nd.android.pandareader.ApplicationInit;
import com.nd.android.pandareader.AppConfig;
import com.nd.android.pandareader.DeveloperConfig;
import com.nd.android.pandareader.bookread.text.TextViewerActivity;
import com.nd.android.pandareader.bookshelf.BookShelfActivity;
import com.nd.android.pandareader.bookshelf.usergrade.UserGradeActivity;
import com.nd.android.pandareader.common.BitmapUtils;
import com.nd.android.pandareader.common.PageSize;
import com.nd.android.pandareader.common.ToastUtil;
import com.nd.android.pandareader.common.UrlUtils;
import com.nd.android.pandareader.home.Pandareader;
import com.nd.android.pandareader.setting.AppSettings;
import com.nd.android.pandareader.zone.ShowInfoBrowserActivity;
import com.nd.android.pandareader.zone.ndaction.NdActionLink;
import com.nd.android.pandareader.zone.ndaction.NdActionHelper;
import com.nd.android.pandareader.zone.sessionmanage.SessionManager;
import com.nd.android.pandareader.zone.style.FormViewPool;
import com.nd.android.pandareader.zone.style.StyleActivity;
import com.nd.android.pandareader_ssj.R;
import com.nd.android.pandareaderlib.parser.ndb.NdbBookReader;
import com.nd.android.pandareaderlib.storage.StoragePaths;
import com.nd.android.pandareaderlib.util.CommonUtils;
import com.nd.android.pandareaderlib.util.LogUtils;
import com.nd.android.pandareaderlib.util.XmlUtils;
import com.nd.netprotocol.NdDataConst;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.ProxySelector;
import java.net.URLDecoder;
import java.util.ArrayList;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.SystemDefaultRoutePlanner;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * General utilities used throughout the app.
 */
public final class ReaderUtils {

	/**
	 * Directory that loadNativeLibrary falls back to when System.loadLibrary fails; for a name
	 * "foo" it loads libfoo.so from here.
	 */
	private static String libPath = "/system/lib/";

	private static int pendingValue = -1;

	public static float applyDimension(int unit, float value) {
		// Converts value from any TypedValue unit to pixels; unlike dpToPx there is no null check
		// on the application context here.
		return TypedValue.applyDimension(unit, value, ApplicationInit.appContext
				.getResources().getDisplayMetrics());
	}

	public static int dpToPixels(float dp) {
		// Adding 0.5 before the int cast rounds positive results to the nearest pixel: 2.6 px
		// becomes 3 and 2.4 px becomes 2.
		return (int)(dpToPx(dp) + 0.5f);
	}

	public static int getConfigInt(String key, int defaultValue) {
		return CommonUtils.parseIntOrDefault(key, defaultValue);
	}
	/**
	 * @param str
	 *            要查找的字段
	 * @param lstr
	 *            要在哪个list中查找
	 * @return 返回索引，没找到则返回-1
	 */
	public static int indexOfString(String str, ArrayList lstr) {
		// A null list and a null search string both give -1, the same answer as "not found".
		if (lstr == null || str == null) {
			return -1;
		}

		int len = lstr.size();
		for (int i = 0; i < len; i++) {
			// Each element is cast to String and has equals called on it, so the list must hold
			// only non-null Strings up to the match; the first equal entry wins when there are
			// duplicates.
			String curStr = (String)lstr.get(i);
			if (curStr.equals(str)) {
				return i;
			}
		}
		return -1;
	}
	public static long getConfigLong(String key, long defaultValue) {
		return CommonUtils.parseLongOrDefault(key, defaultValue);
	}

	/**
	 * Reads the whole response into memory, decodes it, then scales and rounds it when a positive
	 * size is given; it returns null for an empty url, a failed request or an undecodable body.
	 */
	public static Bitmap downloadScaledBitmap(String url, int width, int height) {
		Bitmap bitmap = null;
		if (TextUtils.isEmpty(url)) {
			return bitmap;
		}
		try {
			// openUrlStream logs failures and returns null, in which case the bitmap stays null.
			InputStream inf = openUrlStream(url);
			if (inf != null) {
				ByteArrayOutputStream outf = new ByteArrayOutputStream();
				int length;
				byte[] buffer = new byte[1024];
				while ((length = inf.read(buffer)) != -1) {
					outf.write(buffer, 0, length);
					outf.flush();
				}
				inf.close();
				// The same variable now holds the complete body rather than the 1 KB read buffer.
				buffer = outf.toByteArray();
				BitmapFactory.Options options = new BitmapFactory.Options();
				options.inJustDecodeBounds = true;
				BitmapFactory.decodeByteArray(buffer, 0, buffer.length, options);
				options.inJustDecodeBounds = false;
				// ARGB_4444 stores 2 bytes per pixel instead of the 4 of ARGB_8888, halving the
				// decoded bitmap's memory.
				options.inPreferredConfig = Bitmap.Config.ARGB_4444;
				try {
					bitmap = BitmapFactory.decodeByteArray(buffer, 0,
							buffer.length, options);

					// Scaling and rounding run only when both width and height are positive; with
					// 0 or a negative value the bitmap comes back at its decoded size.
					if (bitmap != null && width > 0 && height > 0) {
						bitmap = Bitmap
								.createScaledBitmap(bitmap, width, height, true);
						bitmap = BitmapUtils.roundBitmap(bitmap, width, height);
					}
				}
				catch (Exception ex) {
					LogUtils.error(ex);
				}
			}
		}
		catch (Exception ex) {
			LogUtils.error(ex);
		}
		return bitmap;
	}

	/**
	 * 拼接出集团阅读地址
	 * 
	 * @param catalog
	 *            书籍类型
	 * @param id
	 *            书籍ID
	 * @return 地址URL
	 */
	public static final String buildReadUrl(int catalog, String id) {
		// Catalog 8 maps to type 2, 11 to type 4, 6 to type 3 and anything else to type 1. The WEB
		// frame gets a detail address plus "&id=" and the id; other frames get an ndaction
		// readbyte link whose {detailurl} placeholder is left for later expansion.
		StringBuilder ballot = new StringBuilder();
		NdDataConst.ClientFrameType clientFrameType = FormViewPool
				.getClientFrameType();
		// A null or empty id skips the switch, so the text passed on is empty.
		if (!TextUtils.isEmpty(id)) {
			switch (catalog) {
				case 8:
					if (clientFrameType == NdDataConst.ClientFrameType.WEB)
					{
						ballot.append(UrlUtils.buildUrl(AppConfig.detailUrlType2));
						ballot.append("&id=");
						ballot.append(id);
					}
					else
						ballot.append(String.format("ndaction:readbyte({detailurl},&id=%1$s&type=%2$d)", id, 2));
					break;
				case 11:
					if (clientFrameType == NdDataConst.ClientFrameType.WEB)
					{
						ballot.append(UrlUtils.buildUrl(AppConfig.detailUrlType4));
						ballot.append("&id=");
						ballot.append(id);
					}
					else
						ballot.append(String.format("ndaction:readbyte({detailurl},&id=%1$s&type=%2$d)", id, 4));
					break;
				case 6:
					if (clientFrameType == NdDataConst.ClientFrameType.WEB)
					{
						ballot.append(UrlUtils.buildUrl(AppConfig.detailUrlType3));
						ballot.append("&id=");
						ballot.append(id);
					}
					else
						ballot.append(String.format("ndaction:readbyte({detailurl},&id=%1$s&type=%2$d)", id, 3));
					break;
				default:
					if (clientFrameType == NdDataConst.ClientFrameType.WEB)
					{
						ballot.append(UrlUtils.buildUrl(AppConfig.detailUrlType1));
						ballot.append("&id=");
						ballot.append(id);
					}
					else
						ballot.append(String.format("ndaction:readbyte({detailurl},&id=%1$s&type=%2$d)", id, 1));
					break;
			}
		}
	
		String out = ballot.toString();
		
		// Only the CLIENT frame has its zone marks replaced; any other frame type, WEB included,
		// returns the text exactly as built.
		if (clientFrameType == NdDataConst.ClientFrameType.CLIENT){
			out =  FormViewPool.replaceZoneMark(out);
			return out;
		} else {
			return out;
		}
	}

	public static String getChannelId(Context ctx) {
		// The channel id is cached in the "setting" preferences under "channelId"; the asset is
		// parsed only while that key is absent.
		SharedPreferences sp = ctx.getSharedPreferences("setting", Context.MODE_PRIVATE);
		String ret = sp.getString("channelId", null);
		if (ret == null) {
			InputStream is;
			try {
				is = ctx.getAssets().open("NdChannelId.xml");

				Document doc = XmlUtils.parseStream(is);

				if (doc == null) {
					// "00000000" is the fallback whenever the document fails to parse, has no
					// root, or has an empty "chl" element.
					ret = "00000000";
				}
				else {
					Element root = doc.getDocumentElement();
					if (root != null) {
						ret = XmlUtils.getTextAtPath(root, "chl");
						if (TextUtils.isEmpty(ret)) {
							ret = "00000000";
						}
					}
					else {
						ret = "00000000";
					}
				}
			}
			catch (Exception ex) {
				// When opening or parsing the asset throws, the fallback is returned without being
				// stored, so the next call tries the asset again.
				ret = "00000000";
				ex.printStackTrace();
				return ret;
			}
			try {
				// Reached only after a parse attempt that did not throw; from here the value,
				// fallback included, is committed and served from preferences on later calls.
				is.close();

				SharedPreferences.Editor e = sp.edit();
				e.putString("channelId", ret);
				e.commit();
				LogUtils.debug("read channel id from ini file");
			}
			catch (Exception ex) {
				ex.printStackTrace();
			}
		}
		else {
			LogUtils.debug("read channel id from sharedPreferrences");

		}
		return ret;
	}

	public static float dpToPx(float dp) {
		// Example: at a density of 2.0, 10 dp gives 20.0 px; with no application context the dp
		// value itself is returned.
		return (ApplicationInit.appContext != null) ? TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_DIP, dp, ApplicationInit.appContext
						.getResources().getDisplayMetrics()) : dp;
	}

	/**
	 * Returns the simple class name wrapped in brackets.
	 */
	public static String formatClassTag(@SuppressWarnings("rawtypes") Class obj) {
		// An anonymous class has an empty simple name, which gives "[]".
		return "[" + obj.getSimpleName() + "]";
	}

	/**
	 * 操作记录解决重复操作引起的异常
	 * 
	 * @param action
	 *            text值
	 * @param res
	 *            value值
	 */
	public static final void recordAction(int action, int res) {
		// Pairs with checkPair, which asks the same controller whether an action/result pair may
		// run again.
		ActionRepeatController.recordAction(action, res);
	}

	/**
	 * 设置Activity 的软键盘的交互
	 * 
	 * @param activity
	 */
	public static void setAdjustResizeMode(Activity activity) {
		if (activity != null) {
			// The keyboard starts hidden and, when shown, the window pans to keep the focused
			// field visible; a null activity is ignored.
			activity.getWindow().setSoftInputMode(
					WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN
							| WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
		}
	}

	/**
	 * 处理nd开头的url，判断跳Activity或WapView
	 * 
	 * @param ctx
	 * @param url参数
	 */
	public static void openNdAction(Activity ctx, String url) {
		// Always asks the helper to cache the handled url.
		NdActionHelper.create(ctx).handleUrlFlag(url, true);
	}

	/**
	 * 处理http导头的Url，判断跳JScript或者WapView
	 * 
	 * @param ctx
	 * @param url
	 * @param needCache
	 *            是否需要加入JScript缓存
	 */
	public static void openUrl(Activity ctx, String url, boolean needCache) {
		if (TextUtils.isEmpty(url)) {
			return;
		}
		// handleUrlFlag reports whether it consumed the url; only when it did not is the url
		// rewritten by UrlUtils and shown in ShowInfoBrowserActivity under the "code_visit_url"
		// extra.
		boolean handled = NdActionHelper.create(ctx).handleUrlFlag(url,
				needCache);
		if (!handled) {
			Intent intent = new Intent(ctx, ShowInfoBrowserActivity.class);
			url = UrlUtils.processUrl(ctx, url);
			intent.putExtra("code_visit_url", url);
			ctx.startActivity(intent);
		}
	}

	public static void startActivityNoHistory(Context ctx, Class cls)
	{
		Intent intent = new Intent(ctx, cls);
		// REORDER_TO_FRONT brings an existing instance of the activity to the top of the task
		// instead of stacking a new one.
		intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		ctx.startActivity(intent);
	}

    /**
     * 复制asset文件到指定路径
     * @param context
     * @param assetsName
     * @param path
     * @throws IOException
     */
    public static void copyAssetToFile(Context context,String assetsName,String path) throws IOException {
    	
        InputStream inputstream = context.getAssets().open(assetsName);  
        File aimfile = new File(path);
        // Parent directories are created only when the target does not yet exist; an existing file
        // is overwritten from the start because FileOutputStream truncates it.
        if(!aimfile.exists()){
        	try {
            	aimfile.getParentFile().mkdirs();
	        } catch (Exception e) {
	            return;
	        } 
        }
        if(!aimfile.exists()){
            try {
            	// A file that cannot be created logs the storage root, the path and the error,
            	// then returns without copying and without telling the caller.
            	aimfile.createNewFile();
	        } catch (Exception e) {
	            LogUtils.debug(Environment.getExternalStorageDirectory());
	            LogUtils.debug(path);
	            LogUtils.debug(e);
	        	return;
	        } 
        }
        FileOutputStream fileoutputstream = new FileOutputStream(path);  
        byte[] buffer = new byte[1024];  
        int byteCount = 0;   
        // Copies in 1 KB chunks until read returns -1; an IOException during the copy propagates
        // to the caller.
        while ((byteCount = inputstream.read(buffer)) != -1)
        {  
        	fileoutputstream.write(buffer, 0, byteCount);
        }  
        inputstream.close();  
        fileoutputstream.close();  
    }

	// 隐藏键盘
	public static void hideSoftKeyboard(View edit) {
		if (edit != null) {
			InputMethodManager inputManager = (InputMethodManager)ApplicationInit.appContext
					.getSystemService(Context.INPUT_METHOD_SERVICE);
			// The view's window token names the window whose keyboard is hidden; a null view is
			// ignored.
			inputManager.hideSoftInputFromWindow(edit.getWindowToken(), 0);
		}
	}

	// Honeycomb+ code to enable hardware acceleration.
	public static void setLayerTypeSafe(View view, int layer) {
		// HC+ ONLY CODE:
		if (view != null && Build.VERSION.SDK_INT >= 11) {
			try {
				// Looked up by reflection so the call compiles and runs against platforms before
				// API 11, where setLayerType is absent; the paint argument is null.
				Method setLayerType = View.class.getMethod("setLayerType",
						new Class[] { int.class, Paint.class });
				setLayerType.invoke(view, layer, null);
			}
			catch (NoSuchMethodException nsme) {
				// Ignore, older OS, no HW accl anyway
				LogUtils.error("** Older OS, no HW acceleration anyway! **");
			}
			catch (Exception e) {
				// Failures other than a missing method, such as an exception thrown inside
				// setLayerType, are only logged at debug level.
				LogUtils.debug(e);
			}
		}
	}

	public static void enableHardwareAcceleration(Window window) {
		if (window != null && Build.VERSION.SDK_INT >= 11) {
			try {
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
				// The constant is read by reflection; because it is a static field, the params
				// object handed to getInt plays no part in the value.
				Field field = WindowManager.LayoutParams.class
						.getField("FLAG_HARDWARE_ACCELERATED");
				int flag = field.getInt(params);
				// Passing the flag as both value and mask sets just that bit and leaves every
				// other window flag as it was.
				window.setFlags(flag, flag);
			}
			catch (Exception e) {
				// Ignore, older OS, no HW accl anyway
				LogUtils.error("** Older OS, no HW acceleration anyway! **");
			}

		}
	}

	public static void setProgressBarField(ProgressBar pBar, String field,
			int value) {
		if (pBar != null) {
			try {
				// Writes a private int field of ProgressBar by name; a missing, non-int or
				// inaccessible field is silently ignored.
				Field f = ProgressBar.class.getDeclaredField(field);
				if (f != null) {
					f.setAccessible(true);
					f.setInt(pBar, value);
				}
			}
			catch (Exception e) {
				// ignore a missing or inaccessible field
			}
		}
	}

	/**
	 * 保存设备Key
	 * 
	 * @param userInfo
	 * @param ctx
	 */
	public static synchronized void storeContext(String userInfo, Context ctx) {
		// Static synchronized methods share the class lock, so storing and reading the session,
		// and appendSignedParams, never interleave.
		CommonUtils.saveAutoLoginSession(userInfo, ctx);
	}

	/**
	 * 获取设备Key
	 */
	public static synchronized String getDeviceKey(Context context) {
		return CommonUtils.getAutoLoginSession(context);
	}

	public static void loadImageAsync(String url, ImageView imgView,
			int placeholder, int error) {
		if (!TextUtils.isEmpty(url)) {
			ImageTarget imgTarget = new ImageTarget(imgView);
			// An empty url does nothing and leaves the view as it is; otherwise loading happens on
			// a separate thread.
			new ImageLoadThread(url, placeholder, error, imgTarget).start();
		}
	}

	/**
	 * 请设置手机访问专用的参数<br/>
	 * 此方法用于服务器做客户端判断时用<br/>
	 * resolution-> RxC<br/>
	 * ver->XXXXXXX(软件版本号)<br/>
	 * 
	 * @param url
	 */
	public static String appendClientParams(String url) {
		// Always joins with "&", so the url should already carry a query. Example: "list?x=1" on a
		// 720x1280 screen gives "list?x=1&resolution=720x1280&ver=6".
		StringBuffer sb = new StringBuffer(url);
		int[] xy = getScreenSize();
		String resolution = xy[0] + "x" + xy[1];
		sb.append("&resolution=").append(resolution);
		if (!url.contains("&ver=")) {
			// The ver value is the 5 or 6 from getAppVersionCode, not the real version code, and
			// is skipped when the url already contains "&ver=".
			sb.append("&ver=").append(getAppVersionCode());
		}
		return sb.toString();
	}

	public static void setPurchaseHintHidden(boolean yes) {
		SharedPreferences sp = ApplicationInit.appContext.getSharedPreferences(
				"USERDATA", Context.MODE_PRIVATE);
		// Writes under the same per-user key that isPurchaseHintShown reads, which defaults to
		// true.
		sp.edit().putBoolean(getPurchaseKey(), yes).commit();
	}

	/**
	 * Each logged-in account gets its own key, for example "ro_purchasenohintreader1" for user
	 * "reader1"; logged-out use shares the bare key.
	 */
	private static String getPurchaseKey() {
		String key = "ro_purchasenohint";
		if (SessionManager.isLoggedIn()) {
			String userName = SessionManager.getInstance().getUserName();
			key = key + userName;
		}
		return key;
	}

	/**
	 * @param activity
	 *            设置软键盘不自动弹起
	 */
	public static void hideSoftKeyboardForced(Activity activity) {
		if (activity == null) {
			return;
		}
		try {
			InputMethodManager imm = (InputMethodManager)activity
					.getSystemService(Activity.INPUT_METHOD_SERVICE);
			// getCurrentFocus can be null; the resulting exception is swallowed, so nothing
			// happens when no view has focus.
			imm.hideSoftInputFromWindow(activity.getCurrentFocus()
					.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		}
		catch (Exception e) {
		}
	}

	public final static boolean isMainThread() {
		// Compares the calling thread with the main looper's thread, so it is true only on the UI
		// thread.
		return Thread.currentThread() == Looper.getMainLooper().getThread();
	}

	public static boolean isTextViewerAllowed(Activity activity, int catagories) {
		// False on the "M032" model, for a null activity or one that is not a TextViewerActivity;
		// otherwise true when the viewer accepts the category or PageSize is not restricted.
		return !android.os.Build.MODEL.equals("M032") && activity != null
				&& activity instanceof TextViewerActivity
				&& (((TextViewerActivity)activity).shouldUseViewer(catagories) || !PageSize
						.getInstance().restricted);
	}

	public static void installApk(Context context, String apkPath) {
		if (context != null) {
			Intent intent = new Intent();
			// NEW_TASK lets the installer start from a non-Activity context such as a service or
			// the application.
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.setAction(Intent.ACTION_VIEW);
			// The file URI is built from the raw path, so apkPath should be absolute.
			intent.setDataAndType(Uri.parse("file://" + apkPath),
					"application/vnd.android.package-archive");
			context.startActivity(intent);
		}
	}

	public static void setPurchaseHintTmp(boolean yes) {
		SharedPreferences sp = ApplicationInit.appContext.getSharedPreferences(
				"USERDATA", Context.MODE_PRIVATE);
		// The temporary flag lives under the purchase key plus "Tmp" and is read back by
		// isPurchaseHintTmp, which defaults to false.
		sp.edit().putBoolean(getPurchaseKey() + "Tmp", yes).commit();
	}

	/**
	 * 添加对acst操作的特殊处理，使之不能在短时间内连续执行
	 * 
	 * @param text
	 *            text值
	 * @param res
	 *            value值
	 * @return true有效操作，false为重复操作
	 */
	public static final boolean checkPair(int text, int res) {
		return ActionRepeatController.isActionEnable(text, res);
	}

	/**
	 * Each token is passed to replaceAll as a regex; neither "_" nor "%" is special in a regex, so
	 * each matches itself.
	 */
	public static final String[] ESCAPE_TOKENS = new String[] {"_", "%"};

	public static boolean endsWithAnyOf(String url, int id) {
		boolean result = false;
		// A null url gives false before any resources are read.
		if (url == null) {
			return result;
		}

		String[] setting = ApplicationInit.appContext.getResources()
				.getStringArray(id);

		for (String set : setting) {
			// Only the url is lowercased, not the suffixes from the string-array resource, so an
			// entry such as ".TXT" never matches.
			if (url.toLowerCase().endsWith(set)) {
				result = true;
				break;
			}
		}
		return result;
	}

	public static int[] getScreenSize() {
		int[] xy = new int[2];
		DisplayMetrics dm = ApplicationInit.appContext.getResources()
				.getDisplayMetrics();

		// Pixel size from the application's current display metrics.
		xy[0] = dm.widthPixels;
		xy[1] = dm.heightPixels;

		return xy;
	}

	/**
	 * versionCode处于[1800, 1900)时返回5，否则返回6<br/>
	 */
	private static int getAppVersionCode() {
		// 1901 lies outside [1800, 1900), so a failed package lookup reports 6.
		int versionCode = 1901;
		try {
			PackageInfo packInfo = ApplicationInit.appContext
					.getPackageManager().getPackageInfo(
							ApplicationInit.appContext.getPackageName(), 0);
			versionCode = packInfo.versionCode;
		}
		catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return versionCode < 1900 && versionCode >= 1800 ? 5 : 6;
	}

	static public String stripExtension(String str) {
		// Only the last dot counts: "book.tar.gz" gives "book.tar", and a name without a dot is
		// returned unchanged.
		int i = str.lastIndexOf('.');

		if (i >= 0) {
			return str.substring(0, i);
		}

		return str;
	}

	/**
	 * Same download and decode as downloadScaledBitmap but without scaling or rounding; null for
	 * an empty url or any failure.
	 */
	public static Bitmap downloadBitmap(String url) {
		Bitmap bitmap = null;
		if (TextUtils.isEmpty(url)) {
			return bitmap;
		}
		try {
			InputStream inf = openUrlStream(url);
			if (inf != null) {
				ByteArrayOutputStream outf = new ByteArrayOutputStream();
				int length;
				byte[] buffer = new byte[1024];
				while ((length = inf.read(buffer)) != -1) {
					outf.write(buffer, 0, length);
					outf.flush();
				}
				inf.close();
				buffer = outf.toByteArray();
				BitmapFactory.Options options = new BitmapFactory.Options();
				options.inJustDecodeBounds = true;
				BitmapFactory.decodeByteArray(buffer, 0, buffer.length, options);
				options.inJustDecodeBounds = false;
				options.inPreferredConfig = Bitmap.Config.ARGB_4444;
				try {
					bitmap = BitmapFactory.decodeByteArray(buffer, 0,
							buffer.length, options);
				}
				catch (Exception ex) {
					LogUtils.error(ex);
				}
			}
		}
		catch (Exception ex) {
			LogUtils.error(ex);
		}
		return bitmap;
	}

	public static void postDelayedRefresh(View curView, long delayMillis) {
		( new ViewDelayHandler(curView)).sendEmptyMessageDelayed(0, delayMillis);
	}

	public static void uninstallPackage(Context context, String packageName) {
		if (context != null) {
			Uri packageURI = Uri.parse("package:" + packageName);
			// ACTION_DELETE with a "package:" URI opens the system uninstall prompt; without
			// NEW_TASK the context should be an Activity.
			Intent uninstallIntent = new Intent(Intent.ACTION_DELETE,
					packageURI);
			context.startActivity(uninstallIntent);
		}
	}

	public static String getExternalStoragePath() {
		return Environment.getExternalStorageDirectory().getAbsolutePath();
	}

	public static synchronized String appendSignedParams(String str) {
		StringBuffer sb = new StringBuffer(str);

		// getSessionId falls back to ApplicationInit.sessionId, so this branch is skipped only
		// when that field is null too; an empty fallback still appends "sessionId=" with no value.
		if (getSessionId() != null) {
			String sessionId = getSessionId();

			// A url ending in "?" takes the first parameter without "&". Example: "list?" with
			// session "s1" gives "list?sessionId=s1&MobileKey=<device
			// id>&sign=<signature>&ver=19&mt=4".
			if (str.endsWith("?")) {
				sb.append("sessionId=");
				sb.append(sessionId);
			}
			else {
				sb.append("&sessionId=");
				sb.append(sessionId);
			}

			String deviceId = NdbBookReader
					.getDeviceId(ApplicationInit.appContext);

			String sign = DeviceInfo.sign(deviceId);

			sb.append("&MobileKey=").append(deviceId);
			sb.append("&sign=").append(sign);
		}
		else {
			String deviceId = NdbBookReader
					.getDeviceId(ApplicationInit.appContext);

			String sign = DeviceInfo.sign(deviceId);

			// Without a session the device key becomes the first parameter, following the same "?"
			// rule.
			if (str.endsWith("?")) {
				sb.append("MobileKey=").append(deviceId);
			}
			else {
				sb.append("&MobileKey=").append(deviceId);
			}
			sb.append("&sign=").append(sign);
		}
		// Both branches end with the fixed ver 19 and mt 4 parameters.
		return sb.append("&ver=").append(19).append("&mt=4").toString();
	}

	/**
	 * @param view
	 *            布局view <br>
	 *            隐藏手机底部的虚拟返回键，等。
	 */
	public static void hideNavigationBar(View view) {
		try {
			Method ff = View.class.getMethod("setSystemUiVisibility",
					new Class[] {int.class});
			// The constant read is SYSTEM_UI_FLAG_HIDE_NAVIGATION; before API 11 the method lookup
			// throws and is only logged.
			int SYSTEM_UI_FLAG_LAYOUT_STABLE = ( (Integer)View.class
					.getField("SYSTEM_UI_FLAG_HIDE_NAVIGATION").get(null))
					.intValue();

			ff.invoke(view, SYSTEM_UI_FLAG_LAYOUT_STABLE);

		}
		catch (Exception d) {
			// A null view or a platform without the field or method lands here and changes
			// nothing.
			LogUtils.debug(d);
		}
	}

	/**
	 * 在此处过滤掉不执行Draw的activity<br/>
	 */
	public static boolean isNotExcludedActivity(Activity activity) {
		// A null activity gives false, as do the shelf and user-grade activities; every other
		// activity gives true.
		boolean show = true;
		if (activity == null) {
			return false;
		}
		if (activity instanceof BookShelfActivity
				|| activity instanceof UserGradeActivity) {
			show = false;
		}
		return show;
	}

	public static void showSoftKeyboard(View edit) {
		if (edit != null) {
			InputMethodManager inputManager = (InputMethodManager)ApplicationInit.appContext
					.getSystemService(Context.INPUT_METHOD_SERVICE);
			// The keyboard is requested only while the input method reports it is accepting text.
			if (inputManager.isAcceptingText()) {
				inputManager.showSoftInput(edit, 2);
			}
		}
	}

	/**
	 * 返回当前日/夜模式标签与自定义配色组合成的名称。
	 */
	public static String getThemeLabel() {
		String daynight;
		if (AppSettings.getInstance().isDayMode()) {
			daynight = ApplicationInit.appContext
					.getString(R.string.set_label_day);
		}
		else {
			daynight = ApplicationInit.appContext
					.getString(R.string.set_label_night);
		}
		String themeName = ApplicationInit.appContext
				.getString(R.string.custom_color);
		// Example: with day mode on, this is the day label, an underscore and the custom colour
		// name; normalizeThemeName maps that back.
		return daynight + "_" + themeName;
	}

	/**
	 * @param color
	 *            组样式名字。
	 */
	public static String normalizeThemeName(String color) {
		String themeName = ApplicationInit.appContext
				.getString(R.string.custom_color);
		String daythemeName = ApplicationInit.appContext
				.getString(R.string.set_label_day)
				+ "_" + themeName;
		String nightthemeName = ApplicationInit.appContext
				.getString(R.string.set_label_night)
				+ "_" + themeName;
		// The day- or night-prefixed custom name collapses to the bare custom name; any other
		// value, null included, comes back unchanged.
		if (daythemeName.equals(color) || nightthemeName.equals(color)) {
			return themeName;
		}
		return color;
	}

	public static boolean isThemeName(String color) {
		if (color == null) {
			return false;
		}
		String themeName = ApplicationInit.appContext
				.getString(R.string.custom_color);
		String daythemeName = ApplicationInit.appContext
				.getString(R.string.set_label_day)
				+ "_" + themeName;
		String nightthemeName = ApplicationInit.appContext
				.getString(R.string.set_label_night)
				+ "_" + themeName;
		// Accepts the bare custom colour name and both prefixed forms, so every label built by
		// getThemeLabel counts.
		if (color.equals(themeName) || color.equals(daythemeName)
				|| color.equals(nightthemeName)) {
			return true;
		}
		else {
			return false;
		}
	}

	/**
	 * 得到锁屏状态
	 */
	public static final boolean isKeyguardLocked(Context context) {
		KeyguardManager keyguardManager = (KeyguardManager)context
				.getSystemService(Context.KEYGUARD_SERVICE);
		// True while the keyguard restricts input, such as when the lock screen is showing.
		boolean inKeyguardRestrictedInputMode = keyguardManager
				.inKeyguardRestrictedInputMode();
		return inKeyguardRestrictedInputMode;
	}

	public static final boolean isKeyguardLockedNow() {
		boolean b = isKeyguardLocked(ApplicationInit.appContext);
		return b;
	}

	public static boolean isTouchOutOfBounds(MotionEvent event) {
		if (event != null) {
			int count = event.getPointerCount();
			PageSize ps = PageSize.getInstance();
			for (int i = 0; i < count; i++) {
				float x = event.getX(i);
				float y = event.getY(i);
				// Any pointer outside 0..width or 0..height of PageSize gives true, with the edges
				// counted as inside: at width 720, x = 720 passes and x = 721 fails.
				if (x > ps.width + 0 || x < 0 || y > ps.height + 0 || y < 0) {
					LogUtils.error("** E.R.R.O.R **");
					return true;
				}
			}
		}
		return false;
	}

	public static final boolean isNdFile(File file) {
		String abs = file.getAbsolutePath();
		abs = abs.toLowerCase();
		// Case-insensitive, so "BOOK.NDB" counts as well.
		if (abs.endsWith(".ndl") || abs.endsWith(".ndb")) {
			return true;
		}
		return false;
	}

	/**
	 * @return 是否存在空间
	 */
	public static boolean checkShelfCapacity() {
		boolean canWrite = StoragePaths.hasAvailableSpace();
		if (!canWrite) {
			// Shows the not-enough-space toast as a side effect before returning false.
			ToastUtil.show(R.string.availale_not_enough_shelf);
		}
		return canWrite;
	}

	public static String getHostUrl(Context context)
	{
		String ret = "";

		// ApplicationInit.deviceToken serves as the cache for the host URL. Lookup order is:
		// cached value, DeveloperConfig, then either the "host.ini" asset (with a context) or the
		// "/temp/host" file (without one), and finally the built-in default. Any non-empty value
		// found is cached.
		if (!TextUtils.isEmpty(ApplicationInit.deviceToken))
		{
			return ApplicationInit.deviceToken;
		}

		// With a context the fallback is the "host.ini" asset; without one it is a file under the
		// app's write path.
		if (context != null)
		{
			ret = DeveloperConfig.getInstance().getHostUrl();
			
			if (!TextUtils.isEmpty(ret))
			{
				ApplicationInit.deviceToken = ret;
				return ret;
			}

			InputStream in = null;

			try
			{
				in = context.getAssets().open("host.ini");
				// Only one read of at most 256 bytes is made, and the bytes are used as they are;
				// an empty asset makes read return -1, the String constructor throws, and ret
				// stays empty.
				byte[] tmp = new byte[256];
				int l = in.read(tmp);
				ret = new String(tmp, 0, l);

				if (!TextUtils.isEmpty(ret))
				{
					ApplicationInit.deviceToken = ret;
				}
			}
			catch (Exception ex)
			{
				LogUtils.error(ex);
			}
			finally
			{
				if (in != null)
				{
					try
					{
						in.close();
					}
					catch (Exception ex)
					{
						LogUtils.verbose(ex);
					}
				}
			}
		}
		else
		{
			ret = DeveloperConfig.getInstance().getHostUrl();
			
			if (!TextUtils.isEmpty(ret))
			{
				ApplicationInit.deviceToken = ret;
				return ret;
			}
			String path = StoragePaths.resolveWritePath("/temp/host");
			File file = new File(path);
			RandomAccessFile raf = null;

			try
			{
				// "rw" mode creates the file when it is missing, so on a first run readLine finds
				// nothing and the default is used.
				raf = new RandomAccessFile(file, "rw");
				ret = raf.readLine();

				if (!TextUtils.isEmpty(ret))
				{
					ApplicationInit.deviceToken = ret;
				}
			}
			catch (Exception ex)
			{
				LogUtils.error(ex);
			}
			finally
			{
				if (raf != null)
				{
					try
					{
						raf.close();
					}
					catch (Exception ex)
					{
						LogUtils.verbose(ex);
					}
				}
			}
		}

		// The built-in default is not cached, so later calls run the lookup again until a real
		// value appears.
		if (TextUtils.isEmpty(ret))
		{
			ret = "http://reader-host.example/";
		}

		return ret;
	}

	public static final String normalizeString(String str) {
		return CommonUtils.md5(str);
	}

	public static final void openHomeActivity(Context context, String url)
	{
		if (context != null && !TextUtils.isEmpty(url))
		{
			Intent intent = new Intent(context, Pandareader.class);
			// REORDER_TO_FRONT reuses a running home activity, which gets the address in the
			// "intent_url" extra.
			intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
			intent.putExtra("intent_url", url);
			context.startActivity(intent);
		}
	}

	/**
	 * 打开样式Activity
	 * 
	 * @param context
	 * @param url
	 */
	public static final void openStyleActivity(Context context, String url) {
		if (context != null && !TextUtils.isEmpty(url))
		{
			Intent intent = new Intent(context, StyleActivity.class);
			// StyleActivity reads the address from the same "code_visit_url" extra used for the
			// browser screen.
			intent.putExtra("code_visit_url", url);
			context.startActivity(intent);
		}

	}

	public static boolean isUpdateDue(Context context)
	{
		SharedPreferences sp = context.getSharedPreferences("PushInfo", Context.MODE_PRIVATE);
		int updatehours = sp.getInt("UpdateHour", 0);
		long lasttime = sp.getLong("lastUpdateTime", 0);
		// Example: UpdateHour 6 means 21,600,000 ms must pass since lastUpdateTime; with both keys
		// unset the interval is 0 and an update is always due.
		if (System.currentTimeMillis() - lasttime >= updatehours * 60 * 60 * 1000)
		{
			return true;
		}
		else
		{
			return false;
		}
	}

	/**
	 * Returns a random digit from 0 to 8.
	 */
	public static int randomDigit() {
		double digit = Math.random();
		digit *= 9;
		// The cast truncates: Math.random() returns values below 1.0, so 0.999 * 9 = 8.99 gives 8
		// and 9 is never reached.
		return (int)digit;
	}

	public static String getUserId()
	{
		String userid = SessionManager.getUserId();

		// Falls back to ApplicationInit.sessionId when the session manager has no user id.
		if (userid == null || userid.equals("")) {
			userid = ApplicationInit.sessionId;
		}

		return userid;
	}

	/**
	 * 获取SESSIONID
	 */
	public static String getSessionId() {

		String sessionid = SessionManager.getSessionId();
		if (sessionid == null || sessionid.equals(""))
		{
			// A null or empty id from the session manager is replaced by the application-wide
			// session id, which may itself be null.
			sessionid = ApplicationInit.sessionId;
		}
		return sessionid;
	}

	/**
	 * 获取bookname by url
	 */
	public static String getBookName(String key) {
		if (key == null || key.equals("")) {
			return null;
		}
		// For an action link only its parameter text is scanned; otherwise the whole key is split
		// on "&", so a name right after "?" sits inside the first piece and does not match.
		NdActionLink urlflgAction = NdActionLink.parse(key);
		String bookflagsubstring = key;
		if (urlflgAction != null) {
			bookflagsubstring = urlflgAction.getParams();
		}
		String[] self = bookflagsubstring.split("&");
		String value = null;
		// Parameters are taken in order of appearance and the first with any recognised prefix
		// wins; "bookname=" is tested before "name=" within each piece.
		for (int i = 0; i < self.length; i++) {
			if (self[i].toLowerCase().startsWith("bookname=")) {
				// Example: "bookname=A%20B" gives "A B"; URLDecoder uses the platform default
				// charset and throws on a malformed percent sequence.
				value = URLDecoder.decode(self[i].substring(9));
				if (value == null) {
					value = self[i].substring(9);
				}
				break;
			}
			if (self[i].toLowerCase().startsWith("jname=")) {
				value = URLDecoder.decode(self[i].substring(6));
				if (value == null) {
					value = self[i].substring(6);
				}
				break;
			}
			if (self[i].toLowerCase().startsWith("cartoonname=")) {
				value = URLDecoder.decode(self[i].substring(12));
				if (value == null) {
					value = self[i].substring(12);
				}
				break;
			}
			if (self[i].toLowerCase().startsWith("name=")) {
				value = URLDecoder.decode(self[i].substring(5));
				if (value == null) {
					value = self[i].substring(5);
				}
				break;
			}
		}
		// With no name found, the book id is returned instead, which is "" when that is missing
		// too.
		if (TextUtils.isEmpty(value)) {
			value = getBookId(key);
		}
		return value;
	}

	public static boolean isPackageInstalled(Context context, String pkgName) {
		try {
			PackageInfo info = context.getPackageManager().getPackageInfo(pkgName, 0);
			// A package that is not installed throws NameNotFoundException, which is logged and
			// reported as false.
			return info != null;
		}
		catch (PackageManager.NameNotFoundException e) {
			LogUtils.debug(e);
		}
		return false;
	}

	/**
	 * 得到bookid by url
	 */
	public static String getBookId(String key) {
		// Returns "" rather than null when the key is empty or has no bookid parameter.
		String value = "";
		if (key == null || key.equals("")) {
			return value;
		}
		NdActionLink urlflgAction = NdActionLink.parse(key);
		String bookflagsubstring = key;
		if (urlflgAction != null) {
			bookflagsubstring = urlflgAction.getParams();
		}
		String[] self = bookflagsubstring.split("&");

		for (int i = 0; i < self.length; i++) {
			// The prefix test ignores case but the value keeps its case: "BookId=Ab12&x=1" gives
			// "Ab12".
			if (self[i].toLowerCase().startsWith("bookid=")) {
				value = self[i].substring(7);
				return value;
			}
		}
		return value;
	}

	public static int getIconSize() {
		// 19 dp rounded to whole pixels: at density 1.5, 28.5 + 0.5 gives 29.
		int ps = (int)(dpToPx(19) + 0.5f);
		return ps;
	}

	public static boolean isGifFile(String path) {
		FileInputStream in = null;
		boolean bres;

		try {
			// The buffer starts as zeros, so a file shorter than 8 bytes fails the checks instead
			// of reading stale data.
			byte[] purify = new byte[16];

			in = new FileInputStream(path);

			in.read(purify);

			// Requires the "GIF8" signature and a value of at least 2 in byte 7; an unreadable
			// path is logged and gives false.
			if (purify[0] == 'G' && purify[1] == 'I' && purify[2] == 'F' && purify[3] == '8') {
				if (purify[7] >= 2) {
					bres = true;
				}
				else {
					bres = false;
				}
			}
			else {
				bres = false;
			}
		}
		catch (Exception e) {
			LogUtils.error(e);
			return false;
		}
		finally {
			try {
				if (in != null) {
					in.close();
				}
			}
			catch (IOException e) {
				LogUtils.error(e);
			}
		}
		return bres;
	}

	public static int getPackageVersionCode(String packageName) {
		// Stays 0 when the package is not installed.
		int version = 0;
		try {
			PackageInfo info = ApplicationInit.appContext.getPackageManager().getPackageInfo(packageName, 0);
			version = info.versionCode;
		}
		catch (PackageManager.NameNotFoundException e)
		{
			e.printStackTrace();
		}
		return version;
	}

	static public String stripFourCharPrefix(String str) {
		// Strings of 5 characters or fewer are returned unchanged.
		if (str.length() > 5) {
			String prefix = str.substring(0, 5);

			// Four characters that NumberUtils.isDigits accepts, then a space: "2012 Title"
			// becomes " Title", keeping the space that stripFiveCharPrefix drops.
			if (prefix.charAt(4) == ' ' && NumberUtils.isDigits(prefix.substring(0, 4))) {
				return str.substring(4);
			}
		}
		return str;
	}

	/**
	 * An Apache HTTP client that goes through the device's proxy setting, as the platform's own
	 * client and HttpURLConnection do (the bundled DefaultHttpClient alone takes no proxy; its
	 * SystemDefaultHttpClient cannot be built here, as the platform's SSLSocketFactory comes first).
	 */
	public static DefaultHttpClient newHttpClient() {
		DefaultHttpClient client = new DefaultHttpClient();
		client.setRoutePlanner(new SystemDefaultRoutePlanner(ProxySelector.getDefault()));
		return client;
	}

	/**
	 * Request failures are logged and give null; on success the caller owns and must close the
	 * returned stream.
	 */
	private static InputStream openUrlStream(String urlString) {
		InputStream stream = null;
		try {

			DefaultHttpClient httpclient = newHttpClient();
			HttpGet req = new HttpGet(urlString);
			HttpResponse rsp = httpclient.execute(req);
			stream = rsp.getEntity().getContent();

		}
		catch (Exception e) {
			LogUtils.debug(e);
		}
		return stream;
	}

	public static boolean loadNativeLibrary(String name) {
		try {
			// Tries the platform's library search path first; on failure it tries the same library
			// by full file path.
			System.loadLibrary(name);
			return true;
		}
		catch (UnsatisfiedLinkError error) {
		}
		// fall back to the full path of the library file
		StringBuffer path = new StringBuffer(libPath).append("lib").append(name).append(".so");

		try {
			System.load(path.toString());

			return true;
		}
		catch (UnsatisfiedLinkError error) {
		}

		// Reached only when both loads threw UnsatisfiedLinkError, which is swallowed.
		return false;
	}

	static public String stripFiveCharPrefix(String str) {
		if (str.length() > 5) {
			String prefix = str.substring(0, 5);

			if (prefix.charAt(4) == ' ' && NumberUtils.isDigits(prefix.substring(0, 4))) {
				// Same test as stripFourCharPrefix but also drops the space: "2012 Title" becomes
				// "Title".
				return str.substring(5);
			}
		}
		return str;
	}

	public static String escapeSpecialChars(String input) {
		if (!TextUtils.isEmpty(input)) {
			String escaped = input;

			for (String token : ESCAPE_TOKENS) {
				// In a replacement string a doubled backslash means one literal backslash, so
				// "a_b%" becomes a\_b\%.
				escaped = escaped.replaceAll(token, "\\\\" + token);
			}
			return escaped;
		}
		return input;
	}

	public static float spToPx(float spValue) {
		// SP units also scale with the user's font size setting; without an application context
		// the input is returned.
		return ApplicationInit.appContext != null ? TypedValue
				.applyDimension(TypedValue.COMPLEX_UNIT_SP, spValue,
						ApplicationInit.appContext.getResources()
								.getDisplayMetrics()) : spValue;
	}

	static public String decodeString(String str) {
		return CommonUtils.sanitizeFileName(str);
	}

	public static boolean isPurchaseHintShown() {
		SharedPreferences sp = ApplicationInit.appContext.getSharedPreferences("USERDATA", Context.MODE_PRIVATE);
		return sp.getBoolean(getPurchaseKey(), true);
	}

	public static boolean isPurchaseHintTmp() {
		SharedPreferences sp = ApplicationInit.appContext.getSharedPreferences("USERDATA", Context.MODE_PRIVATE);
		return sp.getBoolean(getPurchaseKey() + "Tmp", false);
	}

	public static void markHistoryChanged(Context context) {
		if (context != null) {
			SharedPreferences sp = context.getSharedPreferences("setting", Context.MODE_PRIVATE);
			SharedPreferences.Editor edit = sp.edit();
			// Only ever sets the flag to true; nothing in these helpers clears it.
			edit.putBoolean("historychangestate", true);
			edit.commit();
		}
	}


	/** Keeps the session id in the "setting" preferences, removing it for null. */
	public static void saveSessionId(String sessionId, Context context) {
		SharedPreferences.Editor editor = context.getSharedPreferences("setting", Context.MODE_PRIVATE).edit();
		if (sessionId == null) {
			editor.remove("sessionid");
		} else {
			editor.putString("sessionid", sessionId);
		}
		editor.commit();
	}

	public static void hideKeyboard(EditText editText) {
		KeyboardHelper.getInstance().setSoftInput(editText, false);
	}

	/** Shows the keyboard for the field after the delay, in milliseconds. */
	public static void showKeyboard(final EditText editText, long delay) {
		// The runnable runs on the view's UI thread once the delay has passed.
		editText.postDelayed(new Runnable() {
			@Override
			public void run() {
				KeyboardHelper.getInstance().setSoftInput(editText, true);
			}
		}, delay);
	}

	// The names other parts of the app call the helpers above by.

	public static void applyWindowStyle(Window window) {
		enableHardwareAcceleration(window);
	}

	public static String getBookFileName(String key) {
		return getBookName(key);
	}

	public static String getBookNameFromUrl(String url) {
		return getBookName(url);
	}

	public static String getDisplayName(String url) {
		return getBookName(url);
	}

	/** The id of the channel the client was released through. */
	public static String getClientId() {
		// Uses the application context, so it shares the preference cache filled by getChannelId.
		return getChannelId(ApplicationInit.appContext);
	}

	/** The cover picture a book's list address names in its "cover" parameter, or null. */
	public static String getCover(String listUrl) {
		// An empty extracted value is turned into null, so callers test for null only.
		String cover = NdActionHelper.extractParam(listUrl, "cover=");
		return TextUtils.isEmpty(cover) ? null : cover;
	}

	public static String getCurrentAccount() {
		return SessionManager.getCurrentAccount();
	}

	public static int getPackageVersion(String packageName) {
		return getPackageVersionCode(packageName);
	}

	public static String getSdcardPath() {
		return getExternalStoragePath();
	}

	public static void hideSmartBar(View view) {
		hideNavigationBar(view);
	}

	public static void hideSoftInput(Activity activity) {
		hideSoftKeyboardForced(activity);
	}

	/** Readies a reader's window: the soft keyboard resizes it. */
	public static void init(Activity activity) {
		setAdjustResizeMode(activity);
	}

	public static boolean isAppInstalled(Context context, String packageName) {
		return isPackageInstalled(context, packageName);
	}

	/** Auto scroll is not resumed while the keyguard is locked. */
	public static boolean isAutoScrollBlocked(Activity activity) {
		return isKeyguardLocked(activity);
	}

	public static boolean isHoneycombOrLater() {
		return android.os.Build.VERSION.SDK_INT >= 11;
	}

	public static boolean isNetworkAvailable(Context context) {
		android.net.ConnectivityManager cm = (android.net.ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A missing ConnectivityManager or no active network both give false.
		android.net.NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	/** Paid chapters are sold through the store's payment. */
	public static boolean isPaymentEnabled() {
		return true;
	}

	public static Bitmap loadBitmapFromUrl(String url) {
		return downloadBitmap(url);
	}

	/** Loads the picture at url into the view; loading shows meanwhile, failed when it fails. */
	public static void loadImage(final String url, ImageView view, final Drawable loading, final Drawable failed) {
		// The weak reference keeps the worker thread from holding the view, and through it its
		// activity, alive after the screen closes.
		final java.lang.ref.WeakReference<ImageView> ref = new java.lang.ref.WeakReference<ImageView>(view);
		// Set directly on the calling thread, so this overload must be called on the UI thread.
		view.setImageDrawable(loading);
		new Thread(new Runnable() {
			@Override
			public void run() {
				final Bitmap bitmap = TextUtils.isEmpty(url) ? null : downloadBitmap(url);
				// Views may only be touched on the main thread, so the result is posted to the
				// main looper.
				new android.os.Handler(android.os.Looper.getMainLooper()).post(new Runnable() {
					@Override
					public void run() {
						ImageView v = ref.get();
						if (v != null) {
							if (bitmap != null) {
								v.setImageBitmap(bitmap);
							} else {
								// An empty url or a failed download shows the failure drawable.
								v.setImageDrawable(failed);
							}
						}
					}
				});
			}
		}).start();
	}

	/** Loads the picture at url into the view, scaled to width by height. */
	public static void loadImage(final String url, ImageView view, final int width, final int height) {
		final java.lang.ref.WeakReference<ImageView> ref = new java.lang.ref.WeakReference<ImageView>(view);
		new Thread(new Runnable() {
			@Override
			public void run() {
				final Bitmap bitmap = TextUtils.isEmpty(url) ? null : downloadScaledBitmap(url, width, height);
				// Unlike the overload above, a failed load leaves the view as it was, with no
				// placeholder or failure picture.
				if (bitmap == null) {
					return;
				}
				new android.os.Handler(android.os.Looper.getMainLooper()).post(new Runnable() {
					@Override
					public void run() {
						ImageView v = ref.get();
						if (v != null) {
							v.setImageBitmap(bitmap);
						}
					}
				});
			}
		}).start();
	}

	public static void logEvent(int action, int res) {
		recordAction(action, res);
	}

	public static void updateDisplayState(int action, int res) {
		recordAction(action, res);
	}

	public static boolean matchesFileEnding(String path, int arrayId) {
		return endsWithAnyOf(path, arrayId);
	}

	public static String md5(String text) {
		// Uses a separate MD5 helper, not the CommonUtils.md5 call behind normalizeString.
		return ext.codec.digest.hash.util.Md5.toHex(text);
	}

	/** The action a resource address holds, or null. */
	public static NdActionLink parseResourceUrl(String url) {
		// Null is checked here, so NdActionLink.parse never receives it.
		return url == null ? null : NdActionLink.parse(url);
	}

	public static void setLayerType(View view, int layer) {
		setLayerTypeSafe(view, layer);
	}

	public static boolean shouldFinish(Activity activity) {
		return isNotExcludedActivity(activity);
	}

	public static boolean shouldReuseReader(Activity activity, int catagories) {
		return isTextViewerAllowed(activity, catagories);
	}

	public static void showInputDelayed(EditText editText, int delay) {
		showKeyboard(editText, delay);
	}
}
