/*
 * Answers a content request that WeChat sends to this app. It takes a local book file and the
 * request bundle, reads the book's metadata, and returns a web-page message pointing at the book's
 * detail page. onPreExecute shows a waiting indicator on the UI thread. doInBackground reads the
 * file and builds the message off the UI thread, then packs either a ready response or an error
 * code into a WXResult. onPostExecute sends the response through the helper's api, shows a toast
 * for the outcome and closes the helper's activity.
 */
package com.nd.android.pandareader.wxapi;

import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;

import com.nd.android.pandareader.ApplicationInit;
import com.nd.android.pandareader.BaseActivity;
import com.nd.android.pandareader.bookread.ndlcache.BookInfo;
import com.nd.android.pandareader.bookread.ndlcache.NdlBookCache;
import com.nd.android.pandareader.bookshelf.ShelfCoverCache;
import com.nd.android.pandareader.common.ToastUtil;
import com.nd.android.pandareader.share.ShareActivity;
import com.nd.android.pandareader.share.ShareMenuActivity;
import com.nd.android.pandareader_ssj.R;
import com.tencent.mm.sdk.openapi.BaseResp;
import com.tencent.mm.sdk.openapi.GetMessageFromWX;
import com.tencent.mm.sdk.openapi.WXMediaMessage;
import com.tencent.mm.sdk.openapi.WXWebpageObject;
import com.tencent.mm.sdk.platformtools.Util;

import java.io.File;

final class GetMessageTask extends AsyncTask<Object, Object, Object> {
	/**
	 * Shared with the caller. Its api sends the response, and its activity is shown waiting, then
	 * hidden and finished.
	 */
	final WXShareHelper helper;

	/**
	 * Local path of the book file that the response describes; it must name an existing ndl file.
	 */
	private final String uri;

	/**
	 * Request extras from the SDK, rebuilt into a GetMessageFromWX.Req to recover the request's
	 * transaction.
	 */
	private final Bundle bundle;

	GetMessageTask(WXShareHelper helper, String uri, Bundle bundle) {
		this.helper = helper;
		this.uri = uri;
		this.bundle = bundle;
	}

	@Override
	protected final Object doInBackground(Object... params) {
		// Starts as ERRORCODE_UNKNOWN. Each failed check below overwrites it with a specific code,
		// and only the fully successful path sets READY together with a payload.
		WXResult result = new WXResult();
		if (bundle != null) {
			GetMessageFromWX.Req req = new GetMessageFromWX.Req(bundle);
			// The transaction is copied into the response later so that the response answers this
			// exact request. An empty transaction ends the task with MISC_ERROR.
			String transaction = req.transaction;
			if (!TextUtils.isEmpty(transaction)) {
				if (!TextUtils.isEmpty(uri)) {
					File uriFile = new File(uri);
					if (uriFile.exists() && uriFile.isFile()) {
						String filename = uriFile.getName();
						if (NdlBookCache.isNdlFile(filename)) {
							BookInfo bookInfo = NdlBookCache
									.readBookInfoFromNdl(uri);
							String bookId = null;
							String resType = null;
							// The assignments inside the condition capture resType and bookId
							// while testing them. All four tests must pass, or the file counts as
							// invalid. isDigitsOnly keeps letters away from parseInt, though a
							// digit string beyond int range would still make parseInt throw.
							if (bookInfo != null
									&& !TextUtils.isEmpty(resType = bookInfo
											.getResType())
									&& TextUtils.isDigitsOnly(resType)
									&& !TextUtils.isEmpty(bookId = bookInfo
											.getBookId())) {
								int type = Integer.parseInt(resType);
								final StringBuilder sb = new StringBuilder();
								// Each known type picks a detail-page path and appends the same
								// query. For example, resType "8" with bookId "42" gives the Book
								// detail path followed by "id=42&source=weixin".
								switch (type) {
								case 5:// 网络小说
									sb
											.append("http://reader.example/Novel/Detail.aspx?");
									sb.append(String.format("id=%s", bookId));
									sb.append("&source=weixin");
									break;
								case 6:// 数字报刊
									sb
											.append("http://reader.example/Zine/Detail.aspx?");
									sb.append(String.format("id=%s", bookId));
									sb.append("&source=weixin");
									break;
								case 8:// 数字图书
									sb
											.append("http://reader.example/Book/Detail.aspx?");
									sb.append(String.format("id=%s", bookId));
									sb.append("&source=weixin");
									break;
								case 11:// 数字漫画
									sb
											.append("http://reader.example/Cartoon/Detail.aspx?");
									sb.append(String.format("id=%s", bookId));
									sb.append("&source=weixin");
									break;
								// An unknown type leaves the builder empty. The url is then "",
								// and the size check below fails with INVALID_URL.
								default:
									break;
								}
								final String url = sb.toString();
								// Rejects an empty URL, or one over 10240 UTF-8 bytes, before any
								// cover work is done.
								if (WXShareHelper.isWithinSizeLimit(url)) {
									// The thumbnail is the shelf cover for this file, scaled to
									// 120 by 160.
									final Bitmap bitmap = ShelfCoverCache
											.getInstance().getScaledCover(
											uri, bookInfo.getBookName(),
											120,
											160);
									WXWebpageObject webpageObj = new WXWebpageObject();
									webpageObj.webpageUrl = url;
									WXMediaMessage wxMediaMsg = new WXMediaMessage(
											webpageObj);
									// The title is the weixin_title format string filled with the
									// book name, cut to at most 512 UTF-8 bytes with a trailing
									// ellipsis. The description is cut the same way to 1024 bytes.
									wxMediaMsg.title = WXShareHelper
										.truncateUtf8(String.format(
											ApplicationInit.appContext.getResources()
											.getString(R.string.weixin_title)
											.toString(), bookInfo
											.getBookName()),
											512);
									wxMediaMsg.description = WXShareHelper
										.truncateUtf8(bookInfo
										.getIntroduction(),
										1024);
									wxMediaMsg.thumbData = Util
											.bmpToByteArray(bitmap, true);

									// This is a response, not a request, so onPostExecute sends it
									// with sendResp and checks the payload for BaseResp.
									GetMessageFromWX.Resp resp = new GetMessageFromWX.Resp();
									resp.transaction = transaction;
									resp.message = wxMediaMsg;
									result.setErrCode(WXResult.ERRORCODE_READY);
									result.setPayload(resp);
								} else {
									result
											.setErrCode(WXResult.ERRORCODE_INVALID_URL);
								}
							} else {
								// 无法获取书籍信息
								result.setErrCode(WXResult.ERRORCODE_INVALID_FILE);
							}
						} else {
							// 不是ndl文件
							result.setErrCode(WXResult.ERRORCODE_INVALID_FILE);
						}
					} else {
						// 无法获取本地ndl文件
						result.setErrCode(WXResult.ERRORCODE_INVALID_FILE);
					}
				} else {
					// uri为空
					result.setErrCode(WXResult.ERRORCODE_INVALID_PARAM);
				}
			} else {
				// transaction为空
				result.setErrCode(WXResult.ERRORCODE_MISC_ERROR);
			}
		} else {
			// bundle为空
			result.setErrCode(WXResult.ERRORCODE_MISC_ERROR);
		}
		return result;
	}

	@Override
	protected final void onPostExecute(Object result) {
		super.onPostExecute(result);
		// A null result becomes a fresh WXResult, and its ERRORCODE_UNKNOWN selects the
		// unknown-error toast.
		WXResult r = null;
		if (result != null) {
			r = (WXResult) result;
		} else {
			// 未知错误
			r = new WXResult();
		}
		// READY is only an intermediate state. Sending turns it into SUCCESS or USER_CANCEL, and a
		// failure to register the app also reports USER_CANCEL.
		if (r.getErrCode() == WXResult.ERRORCODE_READY) {
			Object payload = r.getPayload();
			if (payload != null && payload instanceof BaseResp) {
				BaseResp resp = (BaseResp) payload;
				// registerApp is called before every send. With a null api the send is skipped and
				// the result becomes USER_CANCEL.
				if (helper.api != null
						&& helper.api.registerApp("YOUR_WEIXIN_APP_ID")) {
					final boolean success = helper.api.sendResp(resp);
					r.setErrCode(success ? WXResult.ERRORCODE_SUCCESS
							: WXResult.ERRORCODE_USER_CANCEL);
				} else {
					// 无法注册应用
					r.setErrCode(WXResult.ERRORCODE_USER_CANCEL);
				}
			}
		}
		if (r != null) {
			// Maps the final code to a message. SUCCESS, and a READY whose payload was not a
			// BaseResp, fall through to default and show nothing.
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
		// Within this chain, a BaseActivity only has its waiting indicator hidden, while the two
		// share activities are also finished.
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
		// Runs after the chain for any non-null activity of any type, so a BaseActivity is
		// finished here as well.
		if (helper.activity != null) {
			helper.activity.finish();
		}
	}

	@Override
	protected final void onPreExecute() {
		super.onPreExecute();
		// Only a BaseActivity gets the waiting indicator; other activity types show nothing while
		// the task runs.
		if (helper.activity != null
				&& helper.activity instanceof BaseActivity) {
			((BaseActivity) helper.activity).showWaiting(true, 1);
		}
	}

}
