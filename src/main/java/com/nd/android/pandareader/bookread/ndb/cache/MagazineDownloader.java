/*
 * Fetches and caches online books of three kinds: type 1 text ebooks, type 2 cartoons and type 3
 * magazines. It runs as a Handler, so index loading, page downloads and results are all sequenced
 * through handleMessage. Opening a book posts 10004 or 10005. Those load an XML index that fills
 * the price, the base URL and the chapter or page lists. Pages are then queued in a static
 * PageIndexList, which is shared across instances, and downloaded one at a time. Results go out as
 * 10002 for success and 10003 for failure. The page the caller is waiting for is tracked as
 * pendingPage.
 */
package com.nd.android.pandareader.bookread.ndb.cache;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.nd.android.pandareader.bookread.ndb.AdConstants;
import com.nd.android.pandareader.common.UrlUtils;
import com.nd.android.pandareader.download.DownloadClient;
import com.nd.android.pandareader.download.DownloadData;
import com.nd.android.pandareader.download.HttpMethod;
import com.nd.android.pandareader.util.ReaderUtils;
import com.nd.android.pandareader.util.StringUtil;
import com.nd.android.pandareader.util.file.FileNameUtil;
import com.nd.android.pandareader.payment.PaymentEntity;
import com.nd.android.pandareader.payment.SimplePaymentEntity;
import com.nd.android.pandareader.zone.ndaction.NdActionLink;
import com.nd.android.pandareaderlib.parser.ndb.ReaderLocation;
import com.nd.android.pandareaderlib.util.LogUtils;
import com.nd.android.pandareaderlib.util.XmlUtils;
import com.nd.android.pandareaderlib.storage.StorageInfo;
import com.nd.android.pandareaderlib.storage.StoragePaths;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class MagazineDownloader extends Handler {
	private final int unset;
	/**
	 * Static and shared by every instance; it is rebuilt only when a different book is opened.
	 * Callers lock on it, so it must exist before queuePage or startPageDownload is used.
	 */
	private static PageIndexList taskQueue;
	private static final String magazinePathPrefix = "/download/magazineOnline"
			+ File.separator;
	private static final String ebookPathPrefix = "/download/eBookOnLine"
			+ File.separator;
	private static final String cartoonPathPrefix = "/download/cartoonOnLine"
			+ File.separator;
	private int bookType;
	private long bookId;
	private int chapterIndex;
	private int recordNum;
	private int pageCount;
	private String price;
	private String description;
	private String payUrl;
	private String baseUrl;
	private ArrayList chapterNames;
	private ArrayList chapterIndexes;
	private ArrayList chapterCounts;
	private int[] pageAttribs;
	/**
	 * -1 means no page download is running; startNextDownload starts a new one only in that state.
	 */
	int activePage = -1;
	/**
	 * Page whose result is reported to the caller; other queued pages finish silently.
	 */
	private int pendingPage = -1;
	private int downloadProgress = 0;
	private String savedPath = null;
	private String subPath;
	private ReaderLocation pageParser;
	private String errorMessage;
	private String actionUrl;
	private String sourceUrl;
	private String itemId;

	public MagazineDownloader() {
		this.unset = -1;
		this.downloadProgress = 0;
		this.savedPath = null;
	}

	/**
	 * Returns the per-book cache folder, for example type 2 with id 42 gives
	 * "/download/cartoonOnLine/42/" when the separator is '/'. Any type other than 1, 2 or 3 gives
	 * null.
	 */
	public static String getTypeDirectory(int type, long bookId) {
		if (type == 3)
			return magazinePathPrefix + bookId + File.separator;
		if (type == 2)
			return cartoonPathPrefix + bookId + File.separator;
		if (type == 1)
			return ebookPathPrefix + bookId + File.separator;
		return null;
	}

	/**
	 * Uses the index already stored on primary or secondary storage. A good parse posts 10000 with
	 * the chapter block. A bad one is deleted and then either fetched again or reported as 10001,
	 * depending on fetchRemote. With no local file and fetchRemote false, nothing is sent.
	 */
	private void refreshIndex(boolean fetchRemote) {
		String primaryPath = getIndexPath();
		StorageInfo availability = StoragePaths.chooseStorage(primaryPath, 0L);
		if ((availability.inPrimary) || (availability.inSecondary)) {
			String actualPath = availability.inPrimary ? availability.primaryPath
					: availability.secondaryPath;
			File indexFile = new File(actualPath);
			if (parseIndex(indexFile))
				sendMessage(obtainMessage(10000, Integer.valueOf(this.chapterIndex)));
			else {
				indexFile.delete();
				if (fetchRemote)
					fetchIndexFile();
				else
					sendMessage(obtainMessage(10001));
			}
		} else if (fetchRemote)
			fetchIndexFile();
	}

	/**
	 * Accepts the index only when resultState/code is "0". Otherwise it records "code: error text"
	 * and deletes the file. Which lists get filled depends on bookType, and buildPagePath and
	 * startNextDownload later tell the kinds apart by which of them are non-null.
	 */
	private boolean parseIndex(File indexFile) {
		boolean parsed = false;
		try {
			DocumentBuilder parser = DocumentBuilderFactory.newInstance().newDocumentBuilder();
			Document doc = parser.parse(indexFile);
			LogUtils.debug(XmlUtils.documentToString(doc));
			Element root = doc.getDocumentElement();
			String resultCode = XmlUtils.getTextAtPath(root, "resultState/code");
			if (!"0".equals(resultCode)) {
				this.errorMessage = (resultCode + ": " + XmlUtils
						.getTextAtPath(root, "resultState/errorList/error"));
				if (indexFile.exists())
					indexFile.delete();
				return false;
			}

			Element dataNode = XmlUtils.findElement(root, "data");
			if (dataNode == null) {
				this.errorMessage = "error format";
			}
			// The base URL may sit at data/baseUrl or at data/item/baseurl. A trailing '/' is
			// added so page names can be appended directly.
			this.baseUrl = XmlUtils.getTextAtPath(dataNode, "baseUrl");
			if (this.baseUrl == null)
				this.baseUrl = XmlUtils.getTextAtPath(dataNode, "item/baseurl");
			if (this.baseUrl == null) {
				this.errorMessage = "error baseUrl";
			}
			if (this.baseUrl.charAt(this.baseUrl.length() - 1) != '/') {
				this.baseUrl += '/';
			}
			this.price = XmlUtils.getTextAtPath(dataNode, "price");
			this.description = XmlUtils.getTextAtPath(dataNode, "des");
			this.payUrl = XmlUtils.getTextAtPath(dataNode, "payUrl");
			this.itemId = XmlUtils.getTextAtPath(dataNode, "itemid");
			if (this.bookType == 1) {
				List chapters = XmlUtils.findElements(dataNode, "chapter");
				// If pageinfo/pagenum or pageinfo/recordnum is absent or unusable, the number of
				// chapter elements is used instead.
				this.pageCount = ReaderUtils.getConfigInt(XmlUtils.getTextAtPath(root, "pageinfo/pagenum"), chapters.size());
				this.recordNum = ReaderUtils.getConfigInt(XmlUtils.getTextAtPath(root, "pageinfo/recordnum"), chapters.size());
				this.chapterNames = new ArrayList(chapters.size());
				for (Element chapter : (List<Element>) chapters) {
					this.chapterNames.add(XmlUtils.getTextAtPath(chapter,
							"name"));
				}
			}
			if (this.bookType == 2) {
				List chapters = XmlUtils.findElements(dataNode, "chapter");
				this.pageCount = ReaderUtils.getConfigInt(XmlUtils.getTextAtPath(root, "pageinfo/pagenum"), chapters.size());
				this.recordNum = ReaderUtils.getConfigInt(XmlUtils.getTextAtPath(root, "pageinfo/recordnum"), chapters.size());
				this.chapterNames = new ArrayList(chapters.size());
				this.chapterIndexes = new ArrayList(chapters.size());
				this.chapterCounts = new ArrayList(chapters.size());
				for (Element chapter : (List<Element>) chapters) {
					this.chapterNames.add(XmlUtils.getTextAtPath(chapter,
							"name"));
					this.chapterIndexes.add(XmlUtils.getTextAtPath(chapter,
							"index"));
					this.chapterCounts.add(XmlUtils.getTextAtPath(chapter,
							"count"));
				}
			} else if (this.bookType == 3) {
				List pages = XmlUtils.findElements(dataNode, "page");
				// For magazines, the page count comes from recordnum, not pagenum, with the number
				// of page elements as the fallback.
				this.pageCount = ReaderUtils
						.getConfigInt(XmlUtils.getTextAtPath(root, "pageinfo/recordnum"), pages.size());
				// One integer attribute per page element. A non-numeric attrib throws, which makes
				// the whole parse fail.
				this.pageAttribs = new int[pages.size()];
				for (int i = 0; i < this.pageAttribs.length; i++) {
					Element page = (Element) pages.get(i);
					this.pageAttribs[i] = Integer.parseInt(XmlUtils
							.getTextAtPath(page, "attrib"));
				}
			}
			parsed = true;
		} catch (Exception e) {
			LogUtils.error(e);
			this.errorMessage = e.getClass().getName();
		} finally {
			LogUtils.debug(this.errorMessage);
			// A broken index file is removed so it gets fetched again
			if (!parsed && (indexFile != null) && (indexFile.exists()))
				indexFile.delete();
		}
		return parsed;
	}

	/**
	 * Adds the page to the shared queue unless it is already there, but does not start a download.
	 */
	public static void queuePage(int pageIndex) {
		synchronized (taskQueue) {
			Integer page = Integer.valueOf(pageIndex);
			if (!taskQueue.containsPage(page.intValue()))
				taskQueue.addPage(page.intValue());
		}
	}

	/**
	 * Builds the index URL from the action link's URL and the ad width and height. Ebooks also
	 * pass chapterIndex + 1, so block 0 is requested as page 1. Nothing is fetched when the action
	 * link has no URL or the book type is unknown.
	 */
	private void fetchIndexFile() {
		String storePath = getIndexPath();
		String primaryPath = StoragePaths.resolveFilePath(storePath,
				20971520L);
		File targetFile = new File(primaryPath);
		NdActionLink parsedAction = NdActionLink.parse(this.actionUrl);
		if ((parsedAction != null)
				&& (!TextUtils.isEmpty(parsedAction.getUrl()))) {
			String baseUrl = parsedAction.getUrl();
			String fetchUrl = null;
			if (this.bookType == 3) {
				long bookId = this.bookId;
				fetchUrl = StringUtil.buildImageUrl(baseUrl, AdConstants.WIDTH,
						AdConstants.HEIGHT);
			} else if (this.bookType == 2) {
				long bookId = this.bookId;
				String subPath = this.subPath;
				fetchUrl = StringUtil.buildChapterUrl(baseUrl, AdConstants.WIDTH,
						AdConstants.HEIGHT);
			} else if (this.bookType == 1) {
				long bookId = this.bookId;
				fetchUrl = StringUtil.buildPageUrl(baseUrl,
						this.chapterIndex + 1, AdConstants.WIDTH, AdConstants.HEIGHT);
			}

			if (fetchUrl != null) {
				targetFile.getParentFile().mkdirs();
				fetchUrl = UrlUtils.encodeUrl(fetchUrl);
				LogUtils.debug(fetchUrl);
				// Any existing index is moved to "<path>.bck" before downloading, and both files
				// are handed to FileMoveCallback along with the download.
				File tempFile = new File(primaryPath + ".bck");
				if ((targetFile.exists()) && (targetFile.isFile())) {
					if ((tempFile.exists()) && (tempFile.isFile()))
						tempFile.delete();
					FileNameUtil.moveFile(targetFile.getAbsolutePath(),
							tempFile.getAbsolutePath());
				}
				DownloadClient.getInstance(HttpMethod.get).downloadWithRetry(fetchUrl,
						storePath, true, new FileMoveCallback(
								this, tempFile, targetFile), -1);
			}
		}
	}

	/** The download under way is over, so the next one may start */
	static void finishDownload(MagazineDownloader downloader) {
		downloader.activePage = -1;
	}

	/**
	 * Takes the head of the queue but does not remove it; removal happens when message 2 is
	 * handled, so the head always stands for the page in progress.
	 */
	private synchronized void startNextDownload() {
		synchronized (taskQueue) {
			if ((taskQueue.size() != 0) && (this.activePage == -1)) {
				int pageIndex = taskQueue.getFirst();
				String pagePath = buildPagePath(pageIndex);
				String downloadUrl = null;
				// The URL suffix follows the same rule as buildPagePath: .ndp when page attributes
				// exist, .jpg when chapter indexes exist, and .txt for other chapter lists.
				if (this.pageAttribs != null)
					downloadUrl = this.baseUrl + pageIndex + ".ndp";
				else if (this.chapterNames != null)
					if (this.chapterIndexes != null)
						downloadUrl = this.baseUrl + pageIndex + ".jpg";
					else
						downloadUrl = this.baseUrl + pageIndex + ".txt";
				StorageInfo info = StoragePaths.chooseStorage(pagePath, 0L);
				// The download goes to "<path>.temp" through TempFileCallback. If the page already
				// exists on either storage, message 2 with 0 is posted instead, so the loop treats
				// it as a success and moves on.
				if ((!info.inPrimary) && (!info.inSecondary)) {
					this.activePage = pageIndex;
					DownloadClient.getInstance(HttpMethod.get).downloadTo(downloadUrl,
							pagePath + ".temp", new TempFileCallback(
									this, pagePath));
				} else {
					sendMessage(obtainMessage(2, Integer.valueOf(0)));
					this.activePage = -1;
				}
			}
		}
	}

	public final int getProgress() {
		return this.downloadProgress;
	}

	public final void setProgress(int progress) {
		this.downloadProgress = progress;
	}

	public final void openBook(long identifier, int bookType) {
		openBookOfType(identifier, bookType, 0);
	}

	/**
	 * State is reset only when the id changes, and the shared queue is replaced only if
	 * getBaseOffset shows it belongs to another book. Message 10004 then fetches the index
	 * straight from the network after the delay.
	 */
	public final void openBookOfType(long identifier, int bookType, int delayMillis) {
		if (this.bookId != identifier) {
			this.bookId = identifier;
			this.bookType = bookType;
			if ((taskQueue == null)
					|| (taskQueue.getBaseOffset() != identifier)) {
				taskQueue = new PageIndexList(this);
				taskQueue.reset(this.bookId);
			}
		}
		sendEmptyMessageDelayed(10004, delayMillis);
	}

	public final void setPageParser(ReaderLocation parser) {
		this.pageParser = parser;
	}

	/**
	 * Same as openBookOfType but fixed to type 1. Message 10005 reads a stored index first and
	 * fetches only when it is missing or broken.
	 */
	public final void openBookChapters(long identifier, int delayMillis) {
		if (this.bookId != identifier) {
			this.bookId = identifier;
			this.bookType = 1;
			if ((taskQueue == null)
					|| (taskQueue.getBaseOffset() != identifier)) {
				taskQueue = new PageIndexList(this);
				taskQueue.reset(this.bookId);
			}
		}
		sendEmptyMessageDelayed(10005, delayMillis);
	}

	public final void setSavedPath(String path) {
		this.savedPath = path;
	}

	public final void setSubPath(String path) {
		this.subPath = path;
	}

	public final int getPageIndex() {
		return this.chapterIndex;
	}

	public final void setPageIndex(int index) {
		this.chapterIndex = index;
	}

	public final String getPrice() {
		return this.price;
	}

	/**
	 * Ebook indexes cover blocks of 20 chapters. For example, 45 becomes block 2, stored as
	 * index.2.xml and requested as page 3.
	 */
	public final void setChapterIndex(int chapterIndex) {
		this.chapterIndex = (chapterIndex / 20);
	}

	public final void setActionUrl(String actionUrl) {
		this.actionUrl = actionUrl;
	}

	public final String getDescription() {
		return this.description;
	}

	public final void setSourceUrl(String url) {
		this.sourceUrl = url;
	}

	public final String getActionUrl() {
		return this.actionUrl;
	}

	/**
	 * Returns true only when a non-empty copy already exists, after posting 10002 for it. A
	 * zero-length copy is deleted. In every other case the page is queued if needed, marked as
	 * awaited, and the queue is kicked, and false is returned.
	 */
	public final synchronized boolean startPageDownload(int pageIndex) {
		synchronized (taskQueue) {
			Integer page = Integer.valueOf(pageIndex);
			if (taskQueue.containsPage(page.intValue()))
				this.pendingPage = pageIndex;
			else {
				String path = buildPagePath(pageIndex);
				StorageInfo info = StoragePaths.chooseStorage(path, 0L);
				File file;
				if (info.inPrimary) {
					file = new File(info.primaryPath);
					if (file.length() != 0L) {
						sendMessage(obtainMessage(10002, Integer.valueOf(pageIndex)));
						return true;
					}
					file.delete();
				} else if (info.inSecondary) {
					file = new File(info.secondaryPath);
					if (file.length() != 0L) {
						sendMessage(obtainMessage(10002, Integer.valueOf(pageIndex)));
						return true;
					}
					file.delete();
				}
				this.pendingPage = pageIndex;
				taskQueue.addPage(page.intValue());
			}
			startNextDownload();
		}
		return false;
	}

	/** Drops the page download being waited for, so its end is no longer reported */
	public final void cancelDownload() {
		this.pendingPage = -1;
	}

	public final String getErrorMessage() {
		return this.errorMessage;
	}

	/**
	 * Returns null until an index has filled pageAttribs or chapterNames. pageAttribs is checked
	 * first, so a magazine always gets .ndp.
	 */
	public final String buildPagePath(int pageIndex) {
		if (this.pageAttribs != null)
			return getBookDir() + pageIndex + ".ndp";
		if (this.chapterNames != null) {
			if (this.chapterIndexes != null)
				return getBookDir() + pageIndex + ".jpg";
			return getBookDir() + pageIndex + ".txt";
		}
		return null;
	}

	public final int[] getPageAttribs() {
		return this.pageAttribs;
	}

	public final int getPageCount() {
		return this.pageCount;
	}

	/**
	 * 10004 fetches the index and 10005 tries the local copy first. Message 1 carries an Integer
	 * status and message 2 carries a page result, where 0 means success.
	 */
	@Override
	public void handleMessage(Message msg) {
		switch (msg.what) {
		case 10004:
			fetchIndexFile();
			break;
		case 10005:
			refreshIndex(true);
			break;
		// Either status leads to a local parse without refetching. A non-zero status with no
		// stored index is reported as 10001.
		case 1:
			Integer status = (Integer) msg.obj;
			if (status.intValue() != 0) {
				StorageInfo info = StoragePaths
						.chooseStorage(getIndexPath(), 0L);
				if ((info.inPrimary) || (info.inSecondary))
					refreshIndex(false);
				else
					sendMessage(obtainMessage(10001));
			} else {
				refreshIndex(false);
			}
			break;
		// The queue head is the page that just finished. Its result is forwarded only when it is
		// the awaited page; otherwise only activePage is cleared. The head is then dropped and the
		// next download starts.
		case 2:
			Integer completion = (Integer) msg.obj;
			if (taskQueue.size() == 0) {
				return;
			}
			int what = completion.intValue() == 0 ? 10002 : 10003;
			if (taskQueue.getFirst() == this.pendingPage) {
				sendMessage(obtainMessage(what,
						Integer.valueOf(taskQueue.getFirst())));
				this.pendingPage = -1;
			} else {
				this.activePage = -1;
			}
			taskQueue.removeFirst();
			startNextDownload();
			LogUtils.info("Online Magazine Page Download end");
		}
	}

	public final int getRecordNum() {
		return this.recordNum;
	}

	/**
	 * Adds up the cartoon per-chapter counts, for example "12" and "8" give 20. It returns 0 when
	 * no counts were parsed.
	 */
	public final int getChapterPageTotal() {
		int total = 0;
		if (this.chapterCounts != null) {
			int len = this.chapterCounts.size();
			for (int i = 0; i < len; i++) {
				total += Integer
						.parseInt((String) this.chapterCounts.get(i));
			}
			return total;
		}
		return 0;
	}

	public final List getChapterNames() {
		return this.chapterNames;
	}

	public final ArrayList getChapterIndexes() {
		return this.chapterIndexes;
	}

	public final int getBookType() {
		return this.bookType;
	}

	public final String getBookDir() {
		return getTypeDirectory(this.bookType, this.bookId);
	}

	/**
	 * Types 2 and 3 share one "index.xml" per book. Ebooks get one file per chapter block, such as
	 * "/download/eBookOnLine/42/index.2.xml".
	 */
	public final String getIndexPath() {
		int bookType = this.bookType;
		long bookId = this.bookId;
		int chapterIndex = this.chapterIndex;
		if (bookType == 3)
			return getTypeDirectory(bookType, bookId) + "index" + ".xml";
		if (bookType == 2)
			return getTypeDirectory(bookType, bookId) + "index" + ".xml";
		if (bookType == 1) {
			return getTypeDirectory(bookType, bookId) + "index" + '.'
					+ chapterIndex + ".xml";
		}
		return null;
	}

	public final String getSourceUrl() {
		return this.sourceUrl;
	}

	public final String getParserText() {
		return this.pageParser == null ? null : this.pageParser.toString();
	}

	/**
	 * The book id fills id, title and code. If the index had no itemid, book_itemid from payUrl is
	 * used and kept in the field.
	 */
	public final PaymentEntity buildPaymentEntity() {
		PaymentEntity paymentEntity = new SimplePaymentEntity();
		paymentEntity.setId(Long.toString(this.bookId));
		paymentEntity.setTitle(Long.toString(this.bookId));
		paymentEntity.setCode(Long.toString(this.bookId));
		if (TextUtils.isEmpty(this.itemId)) {
			NdActionLink action = NdActionLink.parse(this.payUrl);
			if (action != null) {
				this.itemId = action.getParam("book_itemid");
			}
		}
		paymentEntity.setDirectory(this.itemId);
		paymentEntity.setFileName(this.sourceUrl);
		String price = this.price;
		// An empty or "0" price uses baseUrl with version 1; any other price uses payUrl with
		// version 8.
		if ((TextUtils.isEmpty(price)) || ("0".equals(price))) {
			paymentEntity.setUrl(this.baseUrl);
			paymentEntity.setVersion(1);
		} else {
			paymentEntity.setUrl(this.payUrl);
			paymentEntity.setVersion(8);
		}
		paymentEntity.setDescription(price);
		// Book types 3, 2 and 1 map to states 7, 10 and 9; anything else gives 0. That value also
		// selects the file path.
		int type = 0;
		if (this.bookType == 3)
			type = 7;
		else if (this.bookType == 2)
			type = 10;
		else if (this.bookType == 1)
			type = 9;
		paymentEntity.setState(type);
		paymentEntity.setFilePath(DownloadData.buildFilePath(this.sourceUrl,
				type));
		return paymentEntity;
	}
}
