/*
 * Sends plain text as a WeChat text message to the scene the caller chooses. doInBackground
 * rejects empty text, and otherwise wraps the text in a WXTextObject and a SendMessageToWX
 * request. onPostExecute registers the app, sends the request and turns the final code into a
 * toast. It then closes the share UI the same way as the other send tasks.
 */
package com.nd.android.pandareader.wxapi;

import android.os.AsyncTask;
import android.text.TextUtils;

import com.nd.android.pandareader.BaseActivity;
import com.nd.android.pandareader.common.ToastUtil;
import com.nd.android.pandareader.share.ShareActivity;
import com.nd.android.pandareader.share.ShareMenuActivity;
import com.nd.android.pandareader_ssj.R;
import com.tencent.mm.sdk.openapi.BaseReq;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXMediaMessage;
import com.tencent.mm.sdk.openapi.WXTextObject;

final class SendTextTask extends AsyncTask<Object, Object, Object> {
	final WXShareHelper helper;

	private final String text;

	/**
	 * Copied into req.scene unchanged.
	 */
	private final int scene;

	SendTextTask(WXShareHelper helper, String text, int scene) {
		this.helper = helper;
		this.text = text;
		this.scene = scene;
	}

	@Override
	protected final Object doInBackground(Object... params) {
		WXResult result = new WXResult();
		// Null or empty text gives INVALID_PARAM, which is shown with the file-error string.
		if (!TextUtils.isEmpty(text)) {
			WXTextObject textObj = new WXTextObject();
			// The full text is sent; only the description below is cut to 1024 UTF-8 bytes, with a
			// trailing ellipsis.
			textObj.text = text;
			WXMediaMessage mediaMsg = new WXMediaMessage(textObj);
			mediaMsg.description = WXShareHelper.truncateUtf8(
					text, 1024);
			SendMessageToWX.Req req = new SendMessageToWX.Req();
			req.scene = scene;
			// The "webpage" prefix is shared with the web-page tasks; the timestamp suffix keeps
			// transactions distinct.
			req.transaction = WXShareHelper.appendTimestamp("webpage");
			req.message = mediaMsg;
			result.setErrCode(WXResult.ERRORCODE_READY);
			result.setPayload(req);
		} else {
			result.setErrCode(WXResult.ERRORCODE_INVALID_PARAM);
		}
		return result;
	}

	@Override
	protected final void onPostExecute(Object result) {
		super.onPostExecute(result);
		WXResult r = null;
		if (result != null) {
			r = (WXResult) result;
		} else {
			// 未知错误
			r = new WXResult();
		}
		// The request is sent on the UI thread after registerApp succeeds. A failed registration
		// or a null api gives USER_CANCEL.
		if (r.getErrCode() == WXResult.ERRORCODE_READY) {
			Object payload = r.getPayload();
			if (payload != null && payload instanceof BaseReq) {
				BaseReq req = (BaseReq) payload;
				if (helper.api != null
						&& helper.api.registerApp("YOUR_WEIXIN_APP_ID")) {
					final boolean success = helper.api.sendReq(req);
					r.setErrCode(success ? WXResult.ERRORCODE_SUCCESS
							: WXResult.ERRORCODE_USER_CANCEL);
				} else {
					// 无法注册应用
					r.setErrCode(WXResult.ERRORCODE_USER_CANCEL);
				}
			}
		}
		if (r != null) {
			switch (r.getErrCode()) {
			case WXResult.ERRORCODE_UNKNOWN:
				ToastUtil.showError(R.string.weixin_custom_error_unknown);
				break;
			case WXResult.ERRORCODE_USER_CANCEL:
				ToastUtil.showToast(R.string.weixin_errcode_deny);
				break;
			case WXResult.ERRORCODE_NETWORK_ERROR:
				ToastUtil.showToast(R.string.network_error);
				break;
			case WXResult.ERRORCODE_INVALID_FILE:
			case WXResult.ERRORCODE_INVALID_PARAM:
				ToastUtil.showError(R.string.weixin_custom_error_file);
				break;
			case WXResult.ERRORCODE_INVALID_URL:
				ToastUtil.showError(R.string.weixin_custom_error_url);
				break;
			case WXResult.ERRORCODE_MISC_ERROR:
				ToastUtil.showError(R.string.weixin_custom_error_fail);
				break;
			default:
				break;
			}
		}
		// Hides the waiting indicator. ShareMenuActivity and ShareActivity are also finished, and
		// a BaseActivity stays open.
		if (helper.activity != null
				&& helper.activity instanceof BaseActivity) {
			((BaseActivity) helper.activity).hideWaiting();
		} else if (helper.activity != null
				&& helper.activity instanceof ShareMenuActivity) {
			((ShareMenuActivity) helper.activity).hideWaiting();
			helper.activity.finish();
		} else if (helper.activity != null
				&& helper.activity instanceof ShareActivity) {
			((ShareActivity) helper.activity).hideWaiting();
			helper.activity.finish();
		}
	}

	@Override
	protected final void onPreExecute() {
		super.onPreExecute();
		// Pairs with hideWaiting in onPostExecute, and only for a BaseActivity.
		if (helper.activity != null
				&& helper.activity instanceof BaseActivity) {
			((BaseActivity) helper.activity).showWaiting(true, 1);
		}
	}

}
