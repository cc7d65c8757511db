/*
 * Static helpers the share managers share. They build account helpers over two preference files,
 * open ShareActivity with a ShareData, hide the waiting view on either activity type, and post a
 * form on a background thread. Nothing is cached between calls.
 */
package com.nd.android.pandareader.share.platform;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.nd.android.pandareader.BaseActivity;
import com.nd.android.pandareader.common.ToastUtil;
import com.nd.android.pandareader.download.DownloadClient;
import com.nd.android.pandareader.download.HttpMethod;
import com.nd.android.pandareader.share.ShareActivity;
import com.nd.android.pandareader.share.ShareMenuActivity;
import com.nd.android.pandareader.share.sina.SinaAuthHelper;
import com.nd.android.pandareader_ssj.R;

/**
 * The Sina and Sohu weibo accounts, each kept in its own SharedPreferences file, and what the share
 * managers do alike.
 */
public final class ShareAccountHelper {
	/** 新浪账号（解除绑定时整个清空） */
	static final String SINA_PREFS = "com_weibo_sdk_android";
	/** 搜狐账号 */
	static final String SOHU_PREFS = "sohu_weibo_account";

	/**
	 * Builds a new SinaAuthHelper over SINA_PREFS on every call.
	 */
	public static SinaAuthHelper getSinaAuth(Context context) {
		return new SinaAuthHelper(context, SINA_PREFS);
	}

	public static String getSinaUserName(Context context) {
		return getSinaAuth(context).getUserName();
	}

	/**
	 * Uses the same helper class as the Sina account, only over SOHU_PREFS, so the two accounts
	 * never share stored values.
	 */
	public static SinaAuthHelper getSohuAuth(Context context) {
		return new SinaAuthHelper(context, SOHU_PREFS);
	}

	public static String getSohuUserName(Context context) {
		return getSohuAuth(context).getUserName();
	}

	/**
	 * 打开分享编辑页，source 为分享目标
	 */
	static void openEditor(Activity activity, ShareData data, String source) {
		// source is written into the caller's own ShareData before bundling, so the caller's
		// object changes too.
		data.setSource(source);
		Bundle bundle = new Bundle();
		bundle.putSerializable("shareData", data);
		Intent intent = new Intent(activity, ShareActivity.class);
		intent.putExtras(bundle);
		activity.startActivity(intent);
		// Only the share menu activity is finished, so it does not stay behind ShareActivity. Any
		// other caller stays open.
		if (activity instanceof ShareMenuActivity) {
			activity.finish();
		}
	}

	static void hideWaiting(Activity activity) {
		// ShareMenuActivity is tested first. An activity that is neither type is left as it is.
		if (activity instanceof ShareMenuActivity) {
			((ShareMenuActivity) activity).hideWaiting();
		} else if (activity instanceof BaseActivity) {
			((BaseActivity) activity).hideWaiting();
		}
	}

	/**
	 * 在后台把表单发往微博服务器；没有答复时提示分享失败
	 */
	static void post(final String url, final String form) {
		// Each call starts a new thread, so callers return at once and receive no result.
		new Thread() {
			@Override
			public void run() {
				DownloadClient client = DownloadClient.create(HttpMethod.post);
				try {
					client.setResponseBody(form.getBytes("UTF-8"));
				} catch (java.io.UnsupportedEncodingException e) {
				}
				// readString waits at most 15000 ms. A null or empty answer shows the share-failed
				// toast, and any non-empty answer shows nothing.
				String answer = client.readString(url, 15000);
				if (answer == null || answer.length() == 0) {
					ToastUtil.show(R.string.note_share_error);
				}
			}
		}.start();
	}
}
