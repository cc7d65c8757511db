/*
 * Base for a background thread that downloads a book's chapters into its own folder, download/
 * plus the safe form of the secondary key (or the primary key when the secondary one is empty).
 * run checks the network, asks the subclass to prepare, then calls downloadNext while running,
 * hasNext and not stopped, and ends by clearing the chapter list and the skip set. Free chapters
 * are fetched by appending the URL-encoded title to a base URL (downloadChapter). Paid chapters
 * first get a download URL from the payment layer and are then extracted from a temporary zip
 * (handlePayment, downloadArchive). Progress is stored in PurchaseUtil under the key joined from
 * chapter id and file name and is passed on to the listener.
 */
package com.nd.android.pandareader.zone.chapter;

import android.app.Activity;
import android.text.TextUtils;

import com.nd.android.pandareader.browser.compressfile.ZipCompressFile;
import com.nd.android.pandareader.common.ResultMessage;
import com.nd.android.pandareader.common.ToastUtil;
import com.nd.android.pandareader.common.UrlBuilder;
import com.nd.android.pandareader.download.DownloadClient;
import com.nd.android.pandareader.download.HttpMethod;
import com.nd.android.pandareader.payment.PaymentEntity;
import com.nd.android.pandareader.payment.PurchasedChapterLoader;
import com.nd.android.pandareader.util.PathUtils;
import com.nd.android.pandareader.zone.SiteIdResolver;
import com.nd.android.pandareader.zone.novelzone.CatalogManager;
import com.nd.android.pandareader.zone.novelzone.Chapter;
import com.nd.android.pandareader.zone.novelzone.NovelZone;
import com.nd.android.pandareader.zone.novelzone.TROChapterActivity;
import com.nd.android.pandareaderlib.storage.StoragePaths;
import com.nd.android.pandareaderlib.util.LogUtils;
import com.nd.android.pandareader_ssj.R;

import java.io.File;
import java.net.URLEncoder;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

public abstract class ChapterAdvancer extends Thread {
	
	/**
	 * Used only when paymentHelper has no free URL.
	 */
	private String baseUrl;
	/**
	 * Set by run for its whole duration. stopDownload clears it so the loop ends after the current
	 * downloadNext, and run then skips its own cleanup.
	 */
	protected boolean running;
	private String bookId;
	private String primaryKey;
	private String secondaryKey;
	private String bookName;
	private String author;
	public int mode;
	private String title;
	protected List chapters;
	/**
	 * Chapter ids that isNotSkipped and shouldDownload exclude; emptied when the task stops or
	 * ends.
	 */
	private HashSet skipped;
	private String source;
	private boolean autoAdvance;
	protected Activity activity;
	protected ChapterListener listener;
	protected CatalogManager paymentHelper;
	private String tempPath;
	
	/**
	 * Checked after each network call; once set, a returned file is not processed or marked
	 * complete.
	 */
	private boolean cancelled;
	/**
	 * Set by markStopped and never reset, so the run loop exits at its next check.
	 */
	private boolean stopped;
	private boolean enabled;
	private boolean finished;
	
	/**
	 * Registers this task with PurchaseUtil straight away, before start, and enables automatic
	 * advancing by default.
	 */
	public ChapterAdvancer(String primaryKey, String secondaryKey) {
		super("chapter_advancer");
		PurchaseUtil.setTask(this);
		this.primaryKey = primaryKey;
		this.secondaryKey = secondaryKey;
		paymentHelper = new CatalogManager();
		skipped = new HashSet();
		title = null;
		autoAdvance = true;
		source = null;
		enabled = true;
		finished = false;
		stopped = false;
		cancelled = false;
	}
	
	/**
	 * Always true whatever the argument; subclasses may override it.
	 */
	public boolean isAdvanceAllowed(boolean b) {
		return true;
	}
	
	/**
	 * Returns null for an empty name. Otherwise it adds the suffix unless the name ends in .gif:
	 * with suffix .zip, c5 becomes download/<dir>/c5.zip, while p.gif stays p.gif.
	 */
	private String buildFilePath(String chapterFile, String suffix) {
		String filePath = null;
		if (!TextUtils.isEmpty(chapterFile)) {
            if (!chapterFile.endsWith(".gif")) {
            	chapterFile = chapterFile + suffix;
            }
            filePath = getDownloadDir() + File.separator + chapterFile;
        }
        return filePath;
	}
	
	/** The chapter's file in the folder the task saves to (the chapter list's), as the list finds it (a free one also by its zip's entry, named as its resource); null when it is not here. */
	protected final String findSavedFile(Chapter chapter) {
		// The leading slash is prepended before the cache lookup. The fallback by resource name
		// applies only to chapters that need no payment.
		String saved = NovelZone.resolveCachedFile("/" + buildFilePath(chapter.getFileName(), Chapter.getDefaultExtension()));
		return saved != null || chapter.requiresPayment() ? saved : NovelZone.resolveCachedFile("/" + getDownloadDir() + "/" + chapter.getResourceName());
	}
	
	/**
	 * Stores the percentage first, so the listener reads the new value when it is told the index
	 * and key.
	 */
	private void updateProgress(int index, String key, int value) {
		PurchaseUtil.putInt2(key, value);
		if (listener != null) {
			listener.onProgress(index, key);
		}
	}
	
	/**
	 * Picks a random value in the range, inclusive: for 50 to 86, Math.random() times 36 rounds to
	 * 0 to 36, giving 50 to 86.
	 */
	private void randomProgress(int index, String key, int start, int end) {
		int step = end - start;
		int offset = (int) Math.round(Math.random() * step);
		updateProgress(index, key, start + offset);
	}
	
	/**
	 * Downloads to filePath and, when flag is set, unpacks the result as a zip. An empty unpack
	 * result shows the network-error toast, but progress still reaches 100. A failed request
	 * leaves only an error log line.
	 */
	private void downloadFile(int index, String id, String filename, String url, String filePath, boolean flag) {
		LogUtils.debug(url);
		boolean downloaded = false;
		DownloadClient client = DownloadClient.getClient(HttpMethod.get);
		ResultMessage message = client.postForm(url, StoragePaths.resolveFilePath(filePath, 20971520l));
		// A null reply or a cancelled task skips all handling; the file written so far is left in
		// place.
		if (message != null && !cancelled) {
			if (message.getCode() == 0) {
				String joinKey = PurchaseUtil.joinKey(id, filename);
				if (flag) {
					randomProgress(index, joinKey, 50, 86);
					String path = NovelZone.decompressZip(filePath);
					if (TextUtils.isEmpty(path)) {
						ToastUtil.showToast(R.string.network_error);
					}
				}
				updateProgress(index, joinKey, 100);
				pauseBriefly();
				downloaded = true;
			} else if (message.getCode() != -90) {
				new File(StoragePaths.resolveWritePath(filePath)).delete();
				ToastUtil.showToast(message.getMessage());
				List list = message.getItems();
				if (list != null) {
					Iterator iterator = list.iterator();
					while (iterator.hasNext()) {
						LogUtils.error((String) iterator.next());
					}
				}
			}
		}
		if (!downloaded) {
			LogUtils.error("$$ == Download chapter fail:" + filename + " ==");
		}
	}
	
	/**
	 * Null chapters are never downloadable.
	 */
	private boolean isNotSkipped(Chapter chapter) {
		return chapter != null && (skipped == null || skipped != null && !skipped.contains(chapter.getId()));
	}
	
	private String getDownloadDir() {
		StringBuilder sb = new StringBuilder("download/");
		String dirKey = secondaryKey;
		if (TextUtils.isEmpty(dirKey)) {
			dirKey = primaryKey;
		}
		return sb.append(PathUtils.toSafeName(dirKey)).toString();
	}
	
	private void clearSkipped() {
		if (skipped != null) {
			skipped.clear();
		}
	}
	
	/**
	 * Pauses 100 ms after a file completes; an interruption is logged and otherwise ignored.
	 */
	private static void pauseBriefly() {
		try {
			Thread.sleep(100);
		} catch (InterruptedException e) {
			LogUtils.error(e);
		}
	}
	
	public final String getTitle() {
		return title;
	}
	
	public final void setActivity(Activity activity) {
		this.activity = activity;
	}
	
	public final void setListener(ChapterListener chapterListener) {
		listener = chapterListener;
	}
	
	/**
	 * Builds a payment entity for the chapter's target file, with the site id taken from the book
	 * id. A version other than 1 gets its URL from UrlBuilder. Only a reply with code 5 leads to a
	 * download, from the reply's default URL.
	 */
	protected final void handlePayment(Chapter chapter) {
		if (chapter != null) {
			String filePath = buildFilePath(chapter.getFileName(), Chapter.getDefaultExtension());
			PaymentEntity payment = paymentHelper.buildPaymentEntity(chapter, filePath, SiteIdResolver.getSiteId(bookId), true);
			if (payment != null) {
				String paymentUrl = payment.getUrl();
				if (payment.getVersion() != 1) {
					paymentUrl = UrlBuilder.buildPaymentUrl(payment);
				}
				ResultMessage message = PurchasedChapterLoader.getDownloadMessage(paymentUrl, true);
				if (message != null && message.getCode() == 5) {
					downloadArchive(chapter.getId(), chapter.getFileName(), message.getDefaultUrl(), chapter.getIndex());
				}
			}
		}
	}
	
	public void setTitle(String title) {
		this.title = title;
	}
	
	public final void setBookInfo(String bookId, String bookName, String author) {
		this.bookId = bookId;
		this.bookName = bookName;
		this.author = author;
	}
	
	/**
	 * Needs non-empty id, file name and URL, and a task that is not cancelled. It downloads into
	 * temp/ under the current milliseconds plus .zip, then extracts only the named file into the
	 * book folder. The temporary zip is removed after a successful extraction or a failed
	 * download; progress reaches 100 even if extraction fails.
	 */
	protected final void downloadArchive(String id, String filename, String url, int index) {
		if (!TextUtils.isEmpty(id) && !TextUtils.isEmpty(filename) && !TextUtils.isEmpty(url) && !cancelled) {
			String key = PurchaseUtil.joinKey(id, filename);
			randomProgress(index, key, 0, 37);
			String tempDir = StoragePaths.resolveWritePath("temp/");
			StringBuilder sb = new StringBuilder(tempDir);
			tempDir = sb.append(System.currentTimeMillis()).append(".zip").toString();
			ResultMessage result = DownloadClient.getClient(HttpMethod.get).postForm(url, tempDir);
			boolean downloaded = false;
			if (result != null && !cancelled) {
				if (result.getCode() == 0) {
					downloaded = true;
					randomProgress(index, key, 50, 87);
					result = ZipCompressFile.extractZipFile(tempDir, getDownloadDir(), filename);
					if (result.getCode() == 0) {
						File tempFile = new File(tempDir);
						if (tempFile.exists()) {
							tempFile.delete();
						}
					}
					updateProgress(index, key, 100);
					pauseBriefly();
				}
			}
			if (!downloaded) {
				new File(tempDir).delete();
				LogUtils.error("$$  == Download chapter fail: " + filename + " ==");
			}
		}
	}
	
	public final void setAutoAdvance(boolean autoAdvance) {
		this.autoAdvance = autoAdvance;
	}
	
	public void onChaptersReady(Chapter[] items, String source) {
		
	}
	
	/**
	 * The URL is the free URL from paymentHelper or, if that is empty, baseUrl, followed by the
	 * encoded title.
	 */
	protected final void downloadChapter(Chapter chapter) {
		if (chapter != null) {
			String id = chapter.getId();
			String filename = chapter.getFileName();
			String key = PurchaseUtil.joinKey(id, filename);
			String filePath = buildFilePath(chapter.getFileName(), Chapter.getDefaultExtension());
			if (!TextUtils.isEmpty(filePath)) {
				String resolvedPath = StoragePaths.resolveWritePath(filePath);
				String URLChapter = URLEncoder.encode(chapter.getTitle());
				// URLEncoder encodes spaces as +, so "Chapter 1" becomes Chapter+1 and is turned
				// into Chapter%201 here.
				URLChapter = URLChapter.replace("+", "%20");
				String url = null;
				if (TextUtils.isEmpty(paymentHelper.getFreeUrl())) {
					url = baseUrl;
				} else {
					url = paymentHelper.getFreeUrl();
				}
				if (!TextUtils.isEmpty(url)) {
					url = url + URLChapter;
					// For zip targets the download is skipped when the gif path exists, or when
					// the txt path exists and the file at the resolved path is not empty.
					if (filePath.endsWith(".zip")) {
						boolean flag = true;
						int p = filePath.lastIndexOf("/");
						String titlePath = filePath.substring(0, p + 1) + chapter.getTitle();
						if (!StoragePaths.existsInStorage(titlePath.replace(".zip", ".gif"))) {
							if (StoragePaths.existsInStorage(titlePath.replace(".gif", ".txt"))) {
								File file = new File(resolvedPath);
								long length = file.length();
								if (length > 0) {
									flag = false;
								}
							}
							if (flag) {
								randomProgress(chapter.getIndex(), key, 0, 37);
								downloadFile(chapter.getIndex(), id, filename, url, filePath, true);
							}
						}
					} else {
						// Non-zip targets are downloaded only if the file is not already in
						// storage, and they are never unpacked.
						if (!StoragePaths.existsInStorage(filePath)) {
							randomProgress(chapter.getIndex(), key, 0, 49);
							downloadFile(chapter.getIndex(), id, filename, url, filePath, false);
						}
					}
				} else {
					LogUtils.error("$$  == Download chapter fail: " + filename + " ==");
				}
			}
		}
	}
	
	public void setSource(String source) {
		this.source = source;
	}
	
	public final void setEnabled(boolean b) {
		enabled = b;
	}
	
	public final boolean isAutoAdvance() {
		return autoAdvance;
	}
	
	public final String getSource() {
		return source;
	}
	
	public final void setTempPath(String tempPath) {
		this.tempPath = tempPath;
	}
	
	public final void setFinished(boolean b) {
		finished = b;
	}
	
	/**
	 * Free tasks also require the chapter to be in their own list. Paid tasks require the page
	 * index from calcIndex to be at least the task's minimum index. Any other task checks only the
	 * skip set.
	 */
	public final boolean shouldDownload(Chapter chapter) {
		if (chapter != null) {
			if (this instanceof FreeChapterDownloadTask) {
				return chapters != null && chapters.contains(chapter) && isNotSkipped(chapter);
            }
            if (this instanceof PaidChapterDownloadTask) {
            	PaidChapterDownloadTask task = (PaidChapterDownloadTask) this;
            	int paidIndex = task.getMinIndex();
            	int index = chapter.getIndex();
            	int pageIndex = PurchaseUtil.calcIndex(index, chapter.getPage());
				if (pageIndex < paidIndex || !isNotSkipped(chapter)) {
					return false;
				}
				return true;
            }
			return isNotSkipped(chapter);
		}
		return false;
	}
	
	public final void setBaseUrl(String url) {
		baseUrl = url;
	}
	
	public final void setCancelled(boolean b) {
		cancelled = b;
	}
	
	public final boolean isEnabled() {
		return enabled;
	}
	
	public final String getTempPath() {
		return tempPath;
	}
	
	public abstract boolean hasNext();
	
	public abstract boolean prepare();
	
	public abstract void downloadNext();
	
	/**
	 * Stops the loop, drops the queued chapters and the skip set, unregisters the task and
	 * notifies the listener; the flag adds a toast.
	 */
	public final void stopDownload(boolean flag) {
		running = false;
		if (chapters != null) {
			chapters.clear();
		}
		clearSkipped();
		PurchaseUtil.setTask(null);
		if (listener != null) {
			listener.onStopped();
		}
		if (flag) {
			ToastUtil.showToast(R.string.hint_stop_download);
		}
	}
	
	public final boolean isFinished() {
		return finished;
	}
	
	protected final void finishActivity() {
		if (activity != null && activity instanceof TROChapterActivity) {
			activity.finish();
		}
	}
	
	/**
	 * Only acts while running, so a task already ended by stopDownload shows no end toast.
	 */
	public void onDownloadEnded() {
		if (running) {
			if (listener != null) {
				listener.onStateChanged(0);
			}
			ToastUtil.showLongToast(R.string.end_chapter_download);
		}
	}
	
	public final void markStopped() {
		stopped = true;
	}
	
	public final String getPrimaryKey() {
		return primaryKey;
	}
	
	public final String getSecondaryKey() {
		return secondaryKey;
	}
	
	public final String getAuthor() {
		return author;
	}
	
	public String getBookId() {
		return bookId;
	}
	
	public final String getBookName() {
		return bookName;
	}
	
	@Override
	public final void run() {
		running = true;
		if (DownloadClient.isNetworkAvailable()) {
			if (prepare()) {
				// Set after each downloadNext that returns without an exception, and cleared when
				// the network drops.
				boolean downloaded = false;
				if (listener != null) {
					listener.onPercent(0);
					PurchaseUtil.setTotal(0);
				}
				while (running && hasNext() && !stopped) {
					if (DownloadClient.isNetworkAvailable()) {
						try {
							downloadNext();
							downloaded = true;
						} catch (Exception e) {
							LogUtils.error(e);
						}
					} else {
						if (listener != null) {
							listener.onStateChanged(1);
						}
						downloaded = false;
						break;
					}
				}
				// Reports 100% when nothing completed and no chapters remain queued, so the
				// listener still sees completion.
				if (listener != null && !downloaded && (chapters == null || chapters.isEmpty())) {
					listener.onPercent(100);
					PurchaseUtil.setTotal(100);
				}
				if (downloaded || chapters == null || chapters.isEmpty()) {
					onDownloadEnded();
				}
			}
		} else {
			ToastUtil.showToast(R.string.common_message_netConnectFail);
		}
		// Skipped when stopDownload has already cleared running and done this cleanup.
		if (running) {
			if (chapters != null) {
				chapters.clear();
			}
			clearSkipped();
			PurchaseUtil.setTask(null);
			running = false;
		}
	}
	
	@Override
	public synchronized void start() {
		if (listener != null) {
			listener.onStart();
		}
		super.start();
	}
	
}
