/*
 * Holds the activity and SDK api shared by the share tasks, and provides the static helpers those
 * tasks use. The public methods each start a new AsyncTask. Every task reads helper.api to send
 * and helper.activity to show and hide waiting. The helpers validate and truncate text against
 * byte limits, build per-book temp paths, download files with a three-day cache and one retry,
 * parse book metadata XML and make 120 by 160 cover thumbnails.
 */
package com.nd.android.pandareader.wxapi;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;

import com.nd.android.pandareader.AppConfig;
import com.nd.android.pandareader.bookread.ndlcache.BookInfo;
import com.nd.android.pandareader.bookshelf.ShelfCoverCache;
import com.nd.android.pandareader.common.UrlUtils;
import com.nd.android.pandareader.download.DownloadClient;
import com.nd.android.pandareader.download.HttpMethod;
import com.nd.android.pandareader.share.platform.ShareData;
import com.nd.android.pandareaderlib.util.LogUtils;
import com.nd.android.pandareaderlib.util.XmlUtils;
import com.nd.android.pandareaderlib.storage.StoragePaths;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.io.File;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public final class WXShareHelper {
	final Activity activity;

	IWXAPI api;

	private WXShareHelper(Activity activity) {
		this.activity = activity;
		try {
			// On failure the exception is logged and api stays null. Every task then reports
			// USER_CANCEL instead of sending.
			api = WXAPIFactory.a(this.activity, "YOUR_WEIXIN_APP_ID");
		} catch (Exception e) {
			LogUtils.error(e);
		}
	}

	public static WXShareHelper newInstance(Activity activity) {
		return new WXShareHelper(activity);
	}

	/**
	 * The 120x160 thumbnail of a book's cached cover, or the shelf's drawn cover of that name where
	 * no cover was cached or it cannot be read.
	 */
	static Bitmap coverThumb(File f, String bookName) {
		Bitmap bitmap = null;
		if (f != null && f.exists()) {
			final Bitmap originalBitmap = BitmapFactory.decodeFile(f
					.getAbsolutePath());
			if (originalBitmap != null) {
				bitmap = Bitmap.createScaledBitmap(originalBitmap,
						120, 160, true);
				if (bitmap != originalBitmap) {
					originalBitmap.recycle();
				}
			}
		}
		if (bitmap == null) {
			bitmap = ShelfCoverCache.getInstance().getScaledCover(
					"", bookName,
					120, 160);
		}
		return bitmap;
	}

	/**
	 * Returns the cached file when it exists and is under three days old. Otherwise it downloads
	 * into that path and returns the file, or null when both attempts fail. An empty path returns
	 * null without any download.
	 */
	static File fetchCachedFile(String url, String file) {
		File f = null;
		if (!TextUtils.isEmpty(file)) {
			f = new File(file);
			if (f.exists() && f.isFile()) {
				long lastModified = f.lastModified();
				long now = System.currentTimeMillis();
				long delta = now - lastModified;
				// 3 * 24 * 3600 * 1000 = 259,200,000 ms, which still fits in an int before the
				// comparison with a long.
				if (delta >= 3 * 24 * 3600 * 1000) {// 3天
					f.delete();
				}
			}
			// An empty file counts as missing, so a download that left zero bytes is fetched
			// again.
			if (!f.exists() || f.length() == 0) {
				int ret = DownloadClient.getClient(HttpMethod.get)
						.postFormWithRetry(url, file, true, -1).getCode();
				// A code other than 0 means failure. The partial file is deleted before the single
				// retry so that the retry starts clean.
				if (ret != 0) {
					// 下载失败再试一次
					f.delete();
					ret = DownloadClient.getClient(HttpMethod.get).postFormWithRetry(
							url, file, true, -1).getCode();
					if (ret != 0) {
						f.delete();
						f = null;
					}
				}
			}
		}
		return f;
	}

	/**
	 * For example, with "webpage" and a millisecond value of 123 the result is "webpage123". An
	 * empty or null input returns the milliseconds alone.
	 */
	static String appendTimestamp(String string) {
		if (TextUtils.isEmpty(string)) {
			return String.valueOf(System.currentTimeMillis());
		} else {
			return string + System.currentTimeMillis();
		}
	}

	/**
	 * True only for a non-empty string of at most 10240 UTF-8 bytes. Null, empty or encoding
	 * errors all give false.
	 */
	static boolean isWithinSizeLimit(String data) {
		boolean result = false;
		try {
			result = !TextUtils.isEmpty(data)
					&& data.getBytes("UTF-8").length <= 1024 * 10;
		} catch (Exception e) {
			LogUtils.error(e);
		}
		return result;
	}

	/**
	 * Queries the book-info API with resType and resId and caches the reply at
	 * "/temp/weixin/<resId>/BookInfo.xml". It returns a BookInfo only when resultState/code is "0"
	 * and a data element exists. Any exception is logged and gives null.
	 */
	static BookInfo fetchBookInfo(String resType, String resId, String readUrl) {
		BookInfo bookInfo = null;
		try {
			StringBuilder sb = new StringBuilder(UrlUtils.buildUrl(AppConfig.bookInfoApi));
			sb.append("&resType=" + resType);
			sb.append("&resId=" + resId);
			String file = getWeixinTempDir(resId) + "/BookInfo.xml";
			File xmlFile = fetchCachedFile(sb.toString(), StoragePaths.resolveFilePath(file,
					10 * 2 * 1024 * 1024));
			if (xmlFile != null) {
				DocumentBuilderFactory dbf = DocumentBuilderFactory
						.newInstance();
				DocumentBuilder documentBuilder = dbf.newDocumentBuilder();
				Document doc = documentBuilder.parse(xmlFile);
				if (doc != null) {
					Element root = doc.getDocumentElement();
					String code = XmlUtils.getTextAtPath(root, "resultState/code");
					// On a non-"0" code or a missing data element the cached XML is deleted below,
					// so the next call downloads it again instead of reusing a failed reply.
					if (!TextUtils.isEmpty(code) && "0".equals(code)) {
						Element data = XmlUtils.findElement(root, "data");
						if (data != null) {
							bookInfo = new BookInfo();
							bookInfo.setBookName(XmlUtils.getTextAtPath(data, "bookname"));
							bookInfo.setAuthor(XmlUtils.getTextAtPath(data, "author"));
							// Id, type and read URL come from the caller, not from the XML.
							bookInfo.setBookId(resId);
							bookInfo.setResType(resType);
							bookInfo.setImgUrl(XmlUtils.getTextAtPath(data, "imgurl"));
							bookInfo.setReadUrl(readUrl);
							bookInfo.setIntroduction(XmlUtils.getTextAtPath(data, "introduction"));
							return bookInfo;
						}
					}
					xmlFile.delete();
				}
			}
		} catch (Exception e) {
			LogUtils.error(e);
		}
		return bookInfo;
	}

	/**
	 * Returns a relative path such as "/temp/weixin/42" for resId "42". Callers append the file
	 * name and resolve it through StoragePaths.
	 */
	static String getWeixinTempDir(String resId) {
		StringBuilder sb = new StringBuilder("/temp/weixin");
		sb.append("/");
		sb.append(resId);
		return sb.toString();
	}

	/**
	 * Returns the string unchanged when it fits within limit UTF-8 bytes. Otherwise it returns the
	 * longest prefix that, with the 3-byte "…" added, still fits. A null input throws inside the
	 * try, is logged and comes back as null.
	 */
	static String truncateUtf8(String string, int limit) {
		String s = string;
		try {
			if (s.getBytes("UTF-8").length > limit) {
				for (int i = 1; i < s.length(); i++) {
					// For 600 ASCII characters and a limit of 512, the first prefix that fails is
					// 510 characters (510 + 3 = 513), so i drops to 509 and the result is 509 + 3
					// = 512 bytes.
					if (s.substring(0, i).getBytes("UTF-8").length
							+ "…".getBytes("UTF-8").length > limit) {
						s = s.substring(0, --i) + "…";
						break;
					}
				}
			}
		} catch (Exception e) {
			LogUtils.error(e);
		}
		return s;
	}

	/**
	 * A new task is made for each call because an AsyncTask can be executed only once.
	 */
	public final void shareItem(ShareData shareItem, int scene) {
		new SendShareItemTask(this, shareItem, scene).execute();
	}

	public final void sendText(String text, int scene) {
		new SendTextTask(this, text, scene).execute();
	}

	public final void handleRequest(String uri, Bundle bundle) {
		new GetMessageTask(this, uri, bundle).execute();
	}

	public final void sendBookToSession(String resType, String resId,
			String readUrl) {
		new SendBookToSessionTask(this, resType, resId, readUrl).execute();
	}

	public final void sendBookToTimeline(String resType, String resId,
			String readUrl) {
		new SendBookToTimelineTask(this, resType, resId, readUrl).execute();
	}
}
