/*
 * Assembles query strings for the chapter and payment services and passes each through
 * UrlUtils.buildUrl, which appends the client parameters. Text values are URL-encoded with
 * UrlUtils.encode, which turns null into an empty value. Numbers are appended raw, and booleans as
 * 1 or 0. buildBookId is the exception: it returns a hash, not a URL.
 */
package com.nd.android.pandareader.common;

import com.nd.android.pandareader.AppConfig;
import com.nd.android.pandareader.payment.PaymentEntity;

import ext.codec.digest.hash.util.Md5;

/**
 * Builds the store's request addresses: details, catalogs, chapters, payment checks, batch
 * checks and purchases, feedback. Each carries the client parameters (UrlUtils.buildUrl).
 */
public final class UrlBuilder {

	/**
	 * Base of the catalog and chapter requests; it already carries a query, so the parameters
	 * added to it start with '&'.
	 */
	private static final String CHAPTER_SERVICE = AppConfig.baseUrl + "Service/Chapter.aspx?mt=4";

	/**
	 * Base of the payment and batch requests, on a host of its own rather than AppConfig.baseUrl.
	 */
	private static final String PAY_SERVICE = "http://pay.example/Service/Pay.aspx?mt=4";

	public static String build(String url) {
		return UrlUtils.buildUrl(url);
	}

	public static String getFeedbackUrl() {
		return UrlUtils.buildUrl(AppConfig.SITE_URL + "Service/Feedback.aspx?mt=4");
	}

	/** The catalog page pageIndex of a book on a site. */
	public static String buildCatalogUrl(String siteId, String bookId, String chapterType, int pageIndex) {
		return UrlUtils.buildUrl(CHAPTER_SERVICE + "&qt=1&siteid=" + UrlUtils.encode(siteId) + "&bookid="
				+ UrlUtils.encode(bookId) + "&chaptertype=" + UrlUtils.encode(chapterType) + "&pi=" + pageIndex);
	}

	/** One chapter of a book. */
	public static String buildChapterUrl(String bookId, String chapterId) {
		return UrlUtils.buildUrl(CHAPTER_SERVICE + "&qt=2&bookid=" + UrlUtils.encode(bookId) + "&chapterid="
				+ UrlUtils.encode(chapterId));
	}

	/** The id of a book known only by its key and author: the hash of the two. */
	public static String buildBookId(String primaryKey, String author) {
		// A null counts as an empty string, and the two parts are joined with no separator before
		// hashing.
		return Md5.toHex((primaryKey == null ? "" : primaryKey) + (author == null ? "" : author));
	}

	/** The payment check of a paid item. */
	public static String buildPaymentUrl(PaymentEntity payment) {
		// The version is appended unencoded, exactly as getVersion returns it.
		return UrlUtils.buildUrl(PAY_SERVICE + "&qt=1&bookid=" + UrlUtils.encode(payment.getBookId()) + "&id="
				+ UrlUtils.encode(payment.getId()) + "&ver=" + payment.getVersion());
	}

	public static String buildUrl(PaymentEntity entity) {
		return buildPaymentUrl(entity);
	}

	/** Checks a batch of chapters (described by the xml) of a book for what they cost. */
	public static String buildBatchCheckUrl(String title, String xml, String bookId, String author, boolean single,
			boolean autoAdvance, boolean finished) {
		// The check sends qt=2 and the purchase sends qt=3; otherwise both share the layout built
		// in batch.
		return batch(2, title, xml, bookId, author, single, autoAdvance, finished);
	}

	/** Buys a batch of chapters (described by the xml) of a book. */
	public static String buildBatchPurchaseUrl(String source, String xml, String bookId, String author, boolean single,
			boolean enabled, boolean finished) {
		return batch(3, source, xml, bookId, author, single, enabled, finished);
	}

	private static String batch(int qt, String name, String xml, String bookId, String author, boolean single,
			boolean flag, boolean finished) {
		// The xml is encoded and goes last as data, so its characters cannot break the query; for
		// example, single true, flag false and finished true give &single=1&auto=0&finished=1.
		return UrlUtils.buildUrl(PAY_SERVICE + "&qt=" + qt + "&bookname=" + UrlUtils.encode(name) + "&bookid="
				+ UrlUtils.encode(bookId) + "&author=" + UrlUtils.encode(author) + "&single=" + (single ? 1 : 0)
				+ "&auto=" + (flag ? 1 : 0) + "&finished=" + (finished ? 1 : 0) + "&data=" + UrlUtils.encode(xml));
	}
}
