/*
 * Shows a dialog of share targets for a ShareData passed in the intent; the weixin, weixin circle
 * and qq entries appear only when available. Clicks go to ShareMenuClickListener and messages to
 * ShareMenuHandler. Static helpers load the share image, append to the link and check the network.
 * A LoadingDialog is created on first use and shown or hidden around work. Once closeOnPause is
 * set, onPause can close the whole activity. onActivityResult passes results to
 * SinaShareManager.sinaAuthorizer when it exists.
 */
package com.nd.android.pandareader.share;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;

import com.nd.android.pandareader.common.ToastUtil;
import com.nd.android.pandareader.common.image.ImageLoader;
import com.nd.android.pandareader.common.widget.dialog.CustomDialog;
import com.nd.android.pandareader.common.widget.dialog.DialogBuilder;
import com.nd.android.pandareader.download.NetworkChecker;
import com.nd.android.pandareader.share.platform.ShareData;
import com.nd.android.pandareader.share.platform.SinaShareManager;
import com.nd.android.pandareader.share.tencent.TencentLoginHelper;
import com.nd.android.pandareader.util.LoadingDialog;
import com.nd.android.pandareader.util.ReaderUtils;
import com.nd.android.pandareader.skin.ShareMenuKey;
import com.nd.android.pandareader.skin.SkinManager;
import com.nd.android.pandareader.wxapi.WXApiManager;
import com.nd.android.pandareader_ssj.R;

public class ShareMenuActivity extends Activity {
	/**
	 * 分享数据
	 */
	ShareData shareData;
	/**
	 * 判断qq是否安装
	 */
	private boolean qqInstalled;
	/** 分享菜单对话框 */
	CustomDialog dialog;
	private LoadingDialog waiting;
	/**
	 * 微信
	 */
	private boolean weixinInstalled = WXApiManager.getInstance()
			.isApiAvailable();
	/**
	 * 微信朋友圈
	 */
	private boolean weixinCircleInstalled = WXApiManager.getInstance()
			.isTimelineSupported();
	/**
	 * 页面退出标记
	 */
	boolean closeOnPause = false;

	private View.OnClickListener clickListener = new ShareMenuClickListener(this);
	private Handler handler = new ShareMenuHandler(this);

	/**
	 * 下载分享图片并存入分享数据
	 */
	static void loadShareBitmap(ShareData data) {
		// The result is cast to BitmapDrawable to get its Bitmap; when the loader returns null,
		// the image stays unset.
		Drawable drawable = new ImageLoader().loadDrawable(null, data.getImageUrl(), 0);
		if (drawable != null) {
			data.setImage(((BitmapDrawable) drawable).getBitmap());
		}
	}

	/**
	 * 在链接地址后追加内容，链接为空时不处理
	 */
	static void appendTargetUrl(ShareData data, String suffix) {
		String url = data.getTargetUrl();
		if (!TextUtils.isEmpty(url)) {
			// The suffix is appended with no separator; for example, "a" plus "b" gives "ab".
			data.setTargetUrl(new StringBuilder(String.valueOf(url)).append(suffix).toString());
		}
	}

	/**
	 * 检查网络，不可用时提示并隐藏等待框
	 */
	static boolean checkNetwork(ShareMenuActivity activity) {
		boolean connected;
		// On failure it shows a toast and hides the waiting dialog, so a caller only needs to
		// check the returned value.
		if (!NetworkChecker.isConnected()) {
			ToastUtil.show(activity.getString(R.string.common_message_netConnectFail));
			activity.hideWaiting();
			connected = false;
		} else {
			connected = true;
		}
		return connected;
	}

	private void dismissDialog() {
		// dialog stays null until onCreateDialog has run.
		if (dialog != null)
			dialog.dismiss();
		hideWaiting();
	}

	/**
	 * 显示等待框
	 */
	public final void showWaiting() {
		// Shown only when not already visible, so repeated calls don't open it twice.
		if (!getWaiting().isShowing()) {
			getWaiting().cancelable(true).show(1);
		}
	}

	/**
	 * 隐藏等待框
	 */
	public final void hideWaiting() {
		if (getWaiting().isShowing()) {
			getWaiting().hide();
		}
	}

	public LoadingDialog getWaiting() {
		// Created on first use and reused afterwards.
		if (waiting == null) {
			waiting = new LoadingDialog(this);
		}
		return waiting;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 授权回调
		if (SinaShareManager.sinaAuthorizer != null) {
			SinaShareManager.sinaAuthorizer.handleActivityResult(requestCode, resultCode, data);
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.app.Activity#onCreate(android.os.Bundle)
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Window features are requested before any content is added, as the platform requires.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		super.onCreate(savedInstanceState);
		shareData = (ShareData) getIntent().getSerializableExtra("shareData");
		if (shareData == null) {
			shareData = new ShareData();
		}
		// 默认链接地址
		if (TextUtils.isEmpty(shareData.getTargetUrl())) {
			shareData.setTargetUrl("http://ks.91.com/NewIndex.aspx");
		}
		// Checks whether the package named here is installed; the result decides whether the qq
		// entry is shown.
		qqInstalled = ReaderUtils.isPackageInstalled((Context) this, "com.tencent.mobileqq");
		// Id 0 makes the platform call onCreateDialog on first showing. The activity sets no
		// content view of its own.
		showDialog(0);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.app.Activity#onCreateDialog(int)
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		DialogBuilder dialogBuilder = new DialogBuilder(this);
		// Kept in the dialog field so dismissDialog can close it later.
		dialog = dialogBuilder.withTitle(R.string.note_share)
				.setNegativeButton(R.string.common_button_cancel, new CancelDialogListener(this))
				.create();
		CustomDialog dlg = dialog;
		View v = View.inflate(this, R.layout.layout_share_menu, null);
		// These five entries are always active and share one listener.
		v.findViewById(R.id.share_to_sina).setOnClickListener(this.clickListener);
		v.findViewById(R.id.share_to_tengxun).setOnClickListener(this.clickListener);
		v.findViewById(R.id.share_to_souhu).setOnClickListener(this.clickListener);
		v.findViewById(R.id.share_to_msg).setOnClickListener(this.clickListener);
		v.findViewById(R.id.share_to_email).setOnClickListener(this.clickListener);
		// Each optional entry and its divider line is made visible and given the listener only
		// when its target is available.
		if (weixinInstalled) {
			((LinearLayout) v.findViewById(R.id.share_to_weixin)).setVisibility(View.VISIBLE);
			((LinearLayout) v.findViewById(R.id.share_to_weixin)).setOnClickListener(this.clickListener);

			v.findViewById(R.id.line_weixin).setVisibility(View.VISIBLE);
		}
		if (weixinCircleInstalled) {
			((LinearLayout) v.findViewById(R.id.share_to_weixin_circle)).setVisibility(View.VISIBLE);
			((LinearLayout) v.findViewById(R.id.share_to_weixin_circle)).setOnClickListener(this.clickListener);

			v.findViewById(R.id.line_weixin_circle).setVisibility(View.VISIBLE);
		}
		if (qqInstalled) {
			((LinearLayout) v.findViewById(R.id.share_to_qq)).setVisibility(View.VISIBLE);
			((LinearLayout) v.findViewById(R.id.share_to_qq)).setOnClickListener(this.clickListener);

			v.findViewById(R.id.line_qq).setVisibility(View.VISIBLE);
		}
		// The skin is applied after visibility is set, to the whole inflated view.
		SkinManager.getInstance().applySkin(ShareMenuKey.class, v);
		dlg.setCustomView(v);
		dialog.setOnKeyListener(new DialogKeyListener(this));
        return dialog;
    }

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.app.Activity#onDestroy()
	 */
	@Override
	protected void onDestroy() {
		// Closes the dialog and the waiting box before releasing the Tencent login helper.
		dismissDialog();
		TencentLoginHelper.release(this);
		super.onDestroy();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.app.Activity#onPause()
	 */
	@Override
	protected void onPause() {
		// Finishes on pause only if closeOnPause is set and shareData is not in text mode.
		if (!shareData.isTextMode() && closeOnPause) {
			// The dialog and waiting box are dismissed before finish.
			dismissDialog();
			finish();
		}
		super.onPause();
	}

}
