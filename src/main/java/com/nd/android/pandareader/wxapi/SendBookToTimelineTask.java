/*
 * Posts an online book to the WeChat timeline as a web-page message. It checks the read URL,
 * fetches and caches the book's XML metadata and cover, and fits the title and summary to the
 * message limits. The request is built with scene 1 in the background, and onPostExecute sends it
 * through the helper's api on the UI thread. Every outcome ends in a toast chosen from the final
 * WXResult code, and the helper's share activity is then closed.
 */
package com.nd.android.pandareader.wxapi;

import android.graphics.Bitmap;
import android.os.AsyncTask;

import com.nd.android.pandareader.ApplicationInit;
import com.nd.android.pandareader.BaseActivity;
import com.nd.android.pandareader.bookread.ndlcache.BookInfo;
import com.nd.android.pandareader.common.ToastUtil;
import com.nd.android.pandareader.share.ShareActivity;
import com.nd.android.pandareader.share.ShareMenuActivity;
import com.nd.android.pandareader_ssj.R;
import com.nd.android.pandareaderlib.storage.StoragePaths;
import com.tencent.mm.sdk.openapi.BaseReq;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXMediaMessage;
import com.tencent.mm.sdk.openapi.WXWebpageObject;
import com.tencent.mm.sdk.platformtools.Util;

import java.io.File;

final class SendBookToTimelineTask extends AsyncTask<Object, Object, Object> {
	final WXShareHelper helper;

	/**
	 * Forms the book-info query together with resId. It is not checked here, so any string is sent
	 * as it is.
	 */
	private final String resType;

	/**
	 * Used in the query and as the temp folder name; for example, "42" gives "/temp/weixin/42".
	 */
	private final String resId;

	/**
	 * Becomes the message link. It must be non-empty and at most 10240 UTF-8 bytes.
	 */
	private final String readUrl;

	SendBookToTimelineTask(WXShareHelper helper, String resType, String resId,
			String readUrl) {
		this.helper = helper;
		this.resType = resType;
		this.resId = resId;
		this.readUrl = readUrl;
	}

	@Override
	protected final Object doInBackground(Object... params) {
		WXResult result = new WXResult();
		if (!WXShareHelper.isWithinSizeLimit(readUrl)) {
			// URL 为空或过长
			result.setErrCode(WXResult.ERRORCODE_INVALID_URL);
		} else {
			// A null result covers both a failed download and a server reply without result code
			// "0" or a data element. Both are shown as a network error.
			BookInfo bookInfo = WXShareHelper.fetchBookInfo(resType, resId, readUrl);
			if (bookInfo != null) {
				// A cover file under three days old is reused; an older one is deleted and
				// downloaded again, with one retry.
				File f = WXShareHelper.fetchCachedFile(bookInfo.getImgUrl(),
						StoragePaths.resolveFilePath(WXShareHelper.getWeixinTempDir(resId)
							+ "/Cover.jpg", 10 * 2 * 1024 * 1024));
				// Falls back to a drawn shelf cover when the file is null, missing or cannot be
				// decoded, so there is always a thumbnail to compress.
				Bitmap bitmap = WXShareHelper.coverThumb(f, bookInfo.getBookName());
				WXWebpageObject webpageObj = new WXWebpageObject();
				webpageObj.webpageUrl = bookInfo.getReadUrl();
				WXMediaMessage wxMediaMsg = new WXMediaMessage(
						webpageObj);
				wxMediaMsg.title = WXShareHelper.truncateUtf8(String.format(ApplicationInit.appContext
						.getResources().getString(R.string.weixin_title).toString(), bookInfo
						.getBookName()), 512);
				wxMediaMsg.description = WXShareHelper.truncateUtf8(bookInfo.getIntroduction(),
						1024);
				wxMediaMsg.thumbData = Util.bmpToByteArray(bitmap, true);
				SendMessageToWX.Req req = new SendMessageToWX.Req();
				// 发送到朋友圈
				req.scene = 1;
				// The millisecond suffix separates this transaction from earlier sends.
				req.transaction = WXShareHelper.appendTimestamp("webpage");
				req.message = wxMediaMsg;
				result.setErrCode(WXResult.ERRORCODE_READY);
				result.setPayload(req);
			} else {
				result.setErrCode(WXResult.ERRORCODE_NETWORK_ERROR);
			}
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
		// Only a READY result carrying a BaseReq is sent. Any other code passes straight to the
		// toast switch unchanged.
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
		// A BaseActivity only loses its waiting indicator here, while ShareMenuActivity and
		// ShareActivity are also finished.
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
		if (helper.activity != null
				&& helper.activity instanceof BaseActivity) {
			((BaseActivity) helper.activity).showWaiting(true, 1);
		}
	}

}
