/*
 * Holds the request and parsing helpers that all shake-share list loads share, and itself loads
 * the nearby-shares list. buildListUrl signs the current coordinates, and the other tasks append a
 * &type value to choose their list. parsePageCount decides whether a reply counts at all, and
 * parseItems and parseUploads append each <item> to a caller's list. run follows the common
 * pattern: clear on refresh, append, store the page count, then always notify listHandler from
 * finally.
 */
package com.nd.android.pandareader.shakeshare;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

import com.nd.android.pandareader.AppConfig;
import com.nd.android.pandareader.ApplicationInit;
import com.nd.android.pandareader.common.UrlUtils;
import com.nd.android.pandareader.download.DownloadClient;
import com.nd.android.pandareader.download.HttpMethod;
import com.nd.android.pandareader.util.ReaderUtils;
import com.nd.android.pandareaderlib.parser.ndb.NdbBookReader;
import com.nd.android.pandareaderlib.util.LogUtils;
import com.nd.android.pandareaderlib.util.XmlUtils;
import com.nd.android.pandareaderlib.util.crypto.Signer;

/**
 * Loads one page of the books others share nearby into otherShareList and tells listHandler
 * (message 0 after a refresh, 1 after a further page). isLoadingShareOut marks a page that arrived.
 */
final class LoadShareListTask extends Thread {
	final ShakeShareActivity activity;
	private final boolean isRefresh;
	private final int page;

	LoadShareListTask(ShakeShareActivity activity, boolean isRefresh, int page) {
		this.activity = activity;
		this.isRefresh = isRefresh;
		this.page = page;
	}

	/**
	 * The signed list address of page pi at the current position, signed like the other shake
	 * requests (mobile key, position, timestamp, client id, salt).
	 */
	static String buildListUrl(int page) {
		// The device id read here is both sent as mobilekey and included in the signature.
		String mobileKey = NdbBookReader.getDeviceId(ApplicationInit.appContext);
		// One timestamp feeds both the signed string and the ts parameter, so the two always
		// match.
		long timestamp = System.currentTimeMillis();
		String lat = ShakeShareActivity.formatCoordinate(ShakeShareActivity.latitude);
		String lon = ShakeShareActivity.formatCoordinate(ShakeShareActivity.longitude);
		String alt = ShakeShareActivity.formatCoordinate(ShakeShareActivity.altitude);
		// The signed order is key, longitude, latitude, altitude, timestamp, client id, then the
		// fixed salt. Changing this order or any of the values changes the sign.
		String sign = new Signer().sign(mobileKey + lon + lat + alt + timestamp + ReaderUtils.getClientId()
				+ "SIGN_SALT_PLACEHOLDER");
		// pi is the last parameter, and callers append &type right after it.
		return new StringBuffer(UrlUtils.appendCommonParams(AppConfig.shakeShareListUrl))
				.append("&mobilekey=" + mobileKey).append("&longitude=" + lon).append("&latitude=" + lat)
				.append("&altitude=" + alt).append("&ts=" + timestamp).append("&sign=" + sign)
				.append("&pi=" + page).toString();
	}

	/**
	 * The page count of a reply whose code is 0, or -1 when the reply failed.
	 */
	static int parsePageCount(Document document) {
		if (document == null) {
			return -1;
		}
		org.w3c.dom.NodeList codes = document.getElementsByTagName("code");
		// String.valueOf turns a missing text into "null", which fails the comparison; trimming
		// lets a code padded with spaces still match "0".
		if (codes.getLength() <= 0
				|| !"0".equals(String.valueOf(XmlUtils.getElementText((Element) codes.item(0))).trim())) {
			return -1;
		}
		try {
			return Integer.parseInt(XmlUtils.getElementText((Element) document.getElementsByTagName("pagenum").item(0))
					.trim());
		} catch (Exception e) {
			// A successful reply whose pagenum does not parse counts as one page. With a page
			// count of 1, OtherScrollListener's check of 1 < 1 fails, so no further page is
			// requested.
			return 1;
		}
	}

	/**
	 * Returns the trimmed text of the first descendant with this tag, or null when the element has
	 * none.
	 */
	private static String text(Element item, String tag) {
		if (item.getElementsByTagName(tag).getLength() <= 0) {
			return null;
		}
		String text = XmlUtils.getElementText((Element) item.getElementsByTagName(tag).item(0));
		return text == null ? null : text.trim();
	}

	/**
	 * The books (<item>) of a list reply, in the form FetchShareListThread reads them.
	 */
	static void parseItems(Document document, List items) {
		// getElementsByTagName matches at any depth in document order, so items are appended in
		// the order the server sent them.
		org.w3c.dom.NodeList list = document.getElementsByTagName("item");
		for (int i = 0; i < list.getLength(); i++) {
			Element book = (Element) list.item(i);
			// Absent fields reach ShareItem as null, and the last argument is always 0.
			items.add(new ShareItem(text(book, "ndaction"), text(book, "actionUrl"), text(book, "name"),
					text(book, "ResImg"), text(book, "shareUserName"), text(book, "userImg"), text(book, "size"),
					text(book, "shareTime"), text(book, "distance"), 0));
		}
	}

	/**
	 * The shared files (<item>) of an upload list reply.
	 */
	static void parseUploads(Document document, List items) {
		org.w3c.dom.NodeList list = document.getElementsByTagName("item");
		for (int i = 0; i < list.getLength(); i++) {
			Element file = (Element) list.item(i);
			items.add(new UploadShareItem(text(file, "name"), text(file, "fileType"), text(file, "shareTime"),
					text(file, "obtainCount")));
		}
	}

	@Override
	public final void run() {
		try {
			Document document = DownloadClient.create(HttpMethod.get).readDocument(buildListUrl(page));
			int pageCount = parsePageCount(document);
			if (pageCount >= 0) {
				// Only a refresh clears first; a later page is appended to the rows already shown.
				if (isRefresh) {
					activity.otherShareList.clear();
				}
				parseItems(document, activity.otherShareList);
				// OtherScrollListener compares otherPageIndex with this value to decide when to
				// stop asking for pages.
				activity.otherPageSize = pageCount;
				activity.isLoadingShareOut = true;
			}
		} catch (Exception e) {
			LogUtils.error(e);
		} finally {
			if (activity.listHandler != null) {
				activity.listHandler.sendEmptyMessage(isRefresh ? 0 : 1);
			}
		}
	}
}
