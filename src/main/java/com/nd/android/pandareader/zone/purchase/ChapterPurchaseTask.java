/*
 * Runs a chapter purchase on its own thread. The caller sets the sale link and the listener, calls
 * prepare with the target folder, and then starts the thread. run first asks for the purchase
 * through the sale link. When the server answers with code 5 and a url, run downloads that url
 * into the folder and reports the saved path; every other outcome is reported as a failure. Both
 * callbacks run on this worker thread, not the UI thread.
 */
package com.nd.android.pandareader.zone.purchase;

import android.app.Activity;
import android.text.TextUtils;

import com.nd.android.pandareader.common.ResultMessage;
import com.nd.android.pandareader.download.DownloadClient;
import com.nd.android.pandareader.download.HttpMethod;
import com.nd.android.pandareader.payment.PurchasedChapterLoader;
import com.nd.android.pandareader.zone.download.DownloadCallback;

import java.io.File;

/**
 * Buys the online chapter the text reader stands on through its sale link and saves it in the
 * base folder; the listener hears how it ended, on this thread. The server decides the purchase:
 * a refused one is reported as failed.
 */
public class ChapterPurchaseTask extends Thread {

	/**
	 * Public and not read by run.
	 */
	public int requestType;

	private final String bookId;
	private final String bookName;
	private Activity activity;
	private boolean autoStart;
	private String href;
	private String sourceUrl;
	private int resourceFlag;
	private String sessionKey;
	private int chapterInPage;
	private int pageIndex;
	private int totalPages;
	private int totalCount;
	private String chapterUrl;
	private String chapterBookId;
	private String baseDir;
	/**
	 * May be null, in which case the outcome is not reported.
	 */
	private DownloadCallback listener;

	public ChapterPurchaseTask(String bookId, String bookName) {
		super("chapter_purchase");
		this.bookId = bookId;
		this.bookName = bookName;
	}

	public final void setActivity(Activity activity) {
		this.activity = activity;
	}

	public final void setAutoStart(boolean autoStart) {
		this.autoStart = autoStart;
	}

	/** The sale link the chapter is bought through. */
	public final void setHref(String href) {
		this.href = href;
	}

	public final void setSource(String url, int resourceFlag, String sessionKey) {
		this.sourceUrl = url;
		this.resourceFlag = resourceFlag;
		this.sessionKey = sessionKey;
	}

	public final void setRange(int chapterInPage, int pageIndex, int totalPages, int totalCount) {
		this.chapterInPage = chapterInPage;
		this.pageIndex = pageIndex;
		this.totalPages = totalPages;
		this.totalCount = totalCount;
	}

	public final void setListener(DownloadCallback listener) {
		this.listener = listener;
	}

	public final void setChapterInfo(String chapterUrl, String bookId) {
		this.chapterUrl = chapterUrl;
		this.chapterBookId = bookId;
	}

	/**
	 * Makes the folder the chapter is saved in; false when there is no sale link or the folder
	 * cannot be made.
	 */
	public final boolean prepare(String baseDir) {
		if (TextUtils.isEmpty(href) || TextUtils.isEmpty(baseDir)) {
			return false;
		}
		// A trailing separator is added so the file name can be appended directly: "/sdcard/books"
		// becomes "/sdcard/books/", while "/sdcard/books/" is kept as it is.
		this.baseDir = baseDir.endsWith(File.separator) ? baseDir : baseDir + File.separator;
		File dir = new File(this.baseDir);
		// A folder that already exists is accepted without calling mkdirs; a file of the same name
		// makes both checks fail.
		return dir.isDirectory() || dir.mkdirs();
	}

	@Override
	public void run() {
		// Code 5 carries the url of the bought chapter, as for the chapter list's paid downloads.
		ResultMessage message = PurchasedChapterLoader.getDownloadMessage(href, true);
		if (message != null && message.getCode() == 5 && !TextUtils.isEmpty(message.getDefaultUrl())) {
			String url = message.getDefaultUrl();
			// The file name is whatever follows the url's last '/': ".../a/b/12.zip" saves as
			// "12.zip", and a url with no '/' is used whole.
			String path = baseDir + url.substring(url.lastIndexOf('/') + 1);
			message = DownloadClient.getClient(HttpMethod.get).postForm(url, path);
			if (message != null && message.getCode() == 0) {
				if (listener != null) {
					listener.onDownloadFinished(path);
				}
				// Returning here keeps the failure report below from also being sent after a
				// success.
				return;
			}
		}
		if (listener != null) {
			// The reason is the text of whichever message failed, the purchase answer or the
			// download answer, and null when neither call gave a message.
			listener.onDownloadFailed(message == null ? null : message.getMessage());
		}
	}
}
