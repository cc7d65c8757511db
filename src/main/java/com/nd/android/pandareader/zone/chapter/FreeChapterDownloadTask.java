/*
 * Collects up to 20 chapters that have no saved file yet, starting at a chosen position on a first
 * catalog page and then loading further pages. It asks the server about the paid ones among them
 * and downloads the list one chapter per downloadNext call. onChaptersReady fills the inherited
 * chapters list. isAdvanceAllowed and prepare each send the paid chapter IDs as gzipped XML.
 * prepare keeps the server's map of chapter ID to back URL, drops paid chapters missing from it,
 * then resets currentIndex and totalCount, so it must run after the list is filled and before
 * downloadNext or hasNext. Progress and per-chapter keys go through the static state in
 * PurchaseUtil.
 */
package com.nd.android.pandareader.zone.chapter;

import android.text.TextUtils;

import com.nd.android.pandareader.ApplicationInit;
import com.nd.android.pandareader.common.ResultMessage;
import com.nd.android.pandareader.common.ToastUtil;
import com.nd.android.pandareader.common.UrlBuilder;
import com.nd.android.pandareader.payment.PurchasedChapterLoader;
import com.nd.android.pandareader.util.NumberUtils;
import com.nd.android.pandareader.zone.ZoneUtils;
import com.nd.android.pandareader.zone.novelzone.Chapter;
import com.nd.android.pandareader.zone.novelzone.NovelZone;
import com.nd.android.pandareader.zone.sessionmanage.SessionManager;
import com.nd.android.pandareader_ssj.R;
import com.nd.android.pandareaderlib.util.LogUtils;
import com.nd.android.pandareaderlib.storage.StoragePaths;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

/**
 * 非付费章节批量下载任务
 * 
 */
public final class FreeChapterDownloadTask extends ChapterAdvancer {

	/**
	 * 起始序号
	 */
	private int startIndex;

	/**
	 * 起始页号
	 */
	private int fromPage;

	/**
	 * 结束页号
	 */
	private int toPage;

	/**
	 * 偏移量
	 */
	private int offset;

	/**
	 * 当前索引
	 */
	private int currentIndex;

	/**
	 * 总数目
	 */
	private int totalCount;

	/**
	 * Xml数据
	 */
	private String xmlData;

	/**
	 * 购买结果中返回的章节集合
	 */
	private HashMap freeChapters;

	/**
	 * 构造函数
	 * 
	 * @param primaryKey
	 *            主键
	 * @param secondaryKey
	 *            次键
	 */
	public FreeChapterDownloadTask(String primaryKey, String secondaryKey) {
		super(primaryKey, secondaryKey);
		// The defaults cover a single page; setRange replaces all four range values together.
		fromPage = 1;
		toPage = 1;
		offset = 0;
		startIndex = -1;
	}

	/**
	 * 将未下载的章节加入待下载列表
	 * 
	 * @param chapter
	 *            章节信息
	 * @return 是否加入了列表
	 */
	private boolean isNotSkipped(Chapter chapter) {
		// Only chapters without a saved file are added. ArrayList.add returns true, so every
		// unsaved chapter counts toward the 20-chapter cap in onChaptersReady.
		if (chapter != null
				&& TextUtils.isEmpty(findSavedFile(chapter))) {
			return chapters.add(chapter);
		}

		return false;
	}

	/**
	 * 设置下载范围
	 * 
	 * @param startIndex
	 *            起始序号
	 * @param fromPage
	 *            起始页号
	 * @param toPage
	 *            截止页号
	 * @param offset
	 *            偏移量
	 */
	public void setRange(int startIndex, int fromPage, int toPage, int offset) {
		// onChaptersReady reads these values, so call this before it.
		this.startIndex = startIndex;
		this.fromPage = fromPage;
		this.toPage = toPage;
		this.offset = offset;
	}

	/**
	 * 章节准备就绪事件处理
	 */
	@Override
	public void onChaptersReady(Chapter[] chapterList, String backAction) {
		// Each call starts a fresh list of capacity 20, which discards any chapters selected
		// earlier.
		setBaseUrl(backAction);
		chapters = new ArrayList(20);
		// 标记起始序号是否超过了章节列表最大序号
		boolean flag = false;
		// 页面序号
		int pageIndex = fromPage;
		// 是否还有需要补充的数目
		int takeCount = 0;
		// 是否处理了章节
		boolean isHandled = false;
		// When startIndex equals the length, the loop adds nothing but the first page still counts
		// as handled, so loading moves on to fromPage + 1.
		if (chapterList != null && chapterList.length > 0
				&& startIndex <= chapterList.length) {
			flag = true;
			for (int i = startIndex; i < chapterList.length; i++) {
				isHandled = isNotSkipped(chapterList[i]);
				if (isHandled) {
					takeCount++;
					// The list never grows past 20 chapters, even when the page has more unsaved
					// ones.
					if (takeCount >= 20) {
						// 凑够20章，直接退出
						break;
					}
				} else {
					continue;
				}
			}
			if (flag) {
				pageIndex = fromPage + 1;
			}
		}

		// 凑够的章节数量不足20个且还有未处理的页
		if (takeCount < 20 && pageIndex <= toPage) {
			for (int i = pageIndex; i <= toPage; i++) {
				// 新的地址
				String currentUrl = NovelZone.buildUrl(getBookId(), null,
						getPrimaryKey(), getSecondaryKey(), getBookName(), i);

				// Each page is loaded synchronously through paymentHelper. A null or empty page
				// adds nothing and the loop moves to the next page.
				chapterList = paymentHelper.loadCatalog(currentUrl,
						this.getPrimaryKey(), this.getSecondaryKey());
				if (chapterList != null && chapterList.length > 0) {
					for (int k = 0; k < chapterList.length; k++) {
						isHandled = isNotSkipped(chapterList[k]);
						if (isHandled) {
							takeCount++;
							// Returning here leaves exactly 20 chapters in the list.
							if (takeCount >= 20) {
								// 凑够20章，直接退出
								return;
							}
						}
					}
				}
			}
		}
	}

	/**
	 * 是否允许补充
	 * 
	 * @param isAutoAdvance
	 *            是否自动补充
	 * @return 是否允许补充
	 */
	@Override
	public boolean isAdvanceAllowed(boolean isAutoAdvance) {
		boolean ret = false;
		ResultMessage msg = null;
		// Only paid chapters go into the XML. If there are none, no request is sent and the method
		// allows advancing with a code-0 message.
		xmlData = PurchaseUtil.formatPaidChapters(chapters);

		// 上传的Xml参数串不为空
		if (!TextUtils.isEmpty(xmlData)) {
			xmlData = PurchaseUtil.wrapXml(xmlData);

			LogUtils.debug(xmlData);

			// 获取请求地址
			String updateUrl = UrlBuilder.buildBatchCheckUrl(getTitle(),
					xmlData, null, getAuthor(), false,
					this.isAutoAdvance(), this.isFinished());

			// 获取Xml文件的相对路径
			String pathXml = StoragePaths.resolveWritePath("/temp/download.xml");

			// 发送请求
			msg = PurchasedChapterLoader
					.sumBatchPurchase(
							updateUrl, PurchaseUtil.gzipToBytes(xmlData),
							pathXml, true);

			// Code 5 allows advancing when the message is empty, or when the advance is automatic.
			// Example: manual advance, code 5, non-empty message gives ret false, and onFailed
			// fires below.
			if (msg.getCode() == 5) {
				if (TextUtils.isEmpty(msg.getMessage())) {
					ret = true;
				} else {
					// 非手动时
					if (isAutoAdvance) {
						ret = true;
					}
				}
			} else if (msg.getCode() == -12) {
				String title = msg.getTitle();
				if (NumberUtils.isDigits(title)) {
					int code = Integer.parseInt(title);
					switch (code) {
					case 4:
					case 10:
						break;
					default:
						ToastUtil.show(R.string.pay_fail);
						this.finishActivity();
						break;
					}
				}
			} else if (msg.getCode() == -9) {
				// 验证用户是否登录
				if (SessionManager.isLoggedIn()) {
					ToastUtil.show(R.string.pay_fail);
				} else {
					ToastUtil.show(R.string.network_error);
				}
				this.finishActivity();
			} else {
				ToastUtil.show(R.string.network_error);
				this.finishActivity();
			}
		} else {
			msg = new ResultMessage(0);
			ret = true;
		}

		// 自动购买且返回结果code为5时不触发回调
		if (!(isAutoAdvance && (msg.getCode() == 5))) {
			if (!ret && listener != null) {
				// 触发用户回调
				listener.onFailed(msg);
			}
		}

		return ret;
	}

	/**
	 * 执行批量购买前的准备
	 * 
	 * @return 是否执行批量购买前准备返回正常标记
	 */
	@Override
	public boolean prepare() {
		ResultMessage msg = null;
		boolean ret = false;
		// 获取数据
		xmlData = PurchaseUtil.formatPaidChapters(chapters);

		// 上传的Xml参数串不为空
		if (!TextUtils.isEmpty(xmlData)) {
			xmlData = PurchaseUtil.wrapXml(xmlData);
			// 获取购买地址
			String updateUrl = UrlBuilder.buildBatchPurchaseUrl(
					getSource(), xmlData, null, getAuthor(), false, this
							.isEnabled(), this.isFinished());

			// 获取Xml文件的相对路径
			String pathXml = StoragePaths.resolveWritePath("/temp/download.xml");

			// 发送购买请求
			msg = PurchasedChapterLoader
					.batchPurchase(updateUrl, PurchaseUtil
							.gzipToBytes(xmlData), pathXml, true);

			LogUtils.debug("$$  >>>: Result:" + msg.getCode());
			// Any code other than 5 is a failure: ret stays false and onFailed fires, but the
			// counters below are still reset.
			if (msg.getCode() != 5) {
				if (msg.getCode() == -12) {
					// 除4和10以外的错误进行toast提醒
					String title = msg.getTitle();
					if (NumberUtils.isDigits(title)) {
						int code = Integer.parseInt(title);
						switch (code) {
						case 4:
						case 10:
							break;
						default:
							ToastUtil.show(R.string.pay_fail);
							break;
						}
					}
				} else if (msg.getCode() == -9) {
					ToastUtil.show(R.string.pay_fail);
				}

				// 触发用户回调
				if (listener != null) {
					listener.onFailed(msg);
				}
			} else {
				// The extras map is keyed by chapter ID. Its values are read in downloadNext as
				// the back URL for each paid chapter.
				freeChapters = msg.getExtras();
				if (freeChapters != null && !freeChapters.isEmpty()) {
					// 记录返回结果中的章节
					PurchasedChapterLoader.addPurchasedChapters(this
							.getPrimaryKey(), ZoneUtils.formatBookId(getBookId()),
							freeChapters.keySet());
				}

				// 需要从章节列表中移除的付费章节
				ArrayList chaptersRemoved = new ArrayList(chapters
						.size());
				Iterator iterator = chapters.iterator();
				String key = null;
				Chapter chapter4Check = null;
				Object obj = null;
				while (iterator.hasNext()) {
					obj = iterator.next();
					if (obj != null && obj instanceof Chapter) {
						chapter4Check = (Chapter) obj;
						if (chapter4Check != null
								&& chapter4Check.isPaid()) {
							key = chapter4Check.getChapterId();
							// 不在返回结果中的付费章节，从原章节列表移除
							if (freeChapters == null || !freeChapters.containsKey(key)) {
								chaptersRemoved.add(chapter4Check);
							}
						}
					}

					chapter4Check = null;
				}

				// 执行从原章节列表中移除付费章节的操作
				chapters.removeAll(chaptersRemoved);

				setTempPath(ApplicationInit.appContext
						.getString(R.string.start_free_chapter_download));

				// 触发用户回调
				if (listener != null) {
					listener.onPrepared(this, isFinished(),
							this.getTempPath());
				}

				ret = true;
			}
		} else {
			setTempPath(ApplicationInit.appContext
					.getString(R.string.start_free_chapter_download));

			// 触发用户回调
			if (listener != null) {
				listener.onPrepared(this, isFinished(),
						this.getTempPath());
			}
			ret = true;
		}

		// Resetting here lets downloadNext and hasNext walk the final list. A null list gives
		// totalCount 0, so hasNext is false at once.
		currentIndex = 0;
		totalCount = chapters == null ? 0 : chapters.size();

		return ret;
	}

	/**
	 * 执行下载下一个章节的任务
	 */
	@Override
	public void downloadNext() {
		// 获取当前章节信息
		Chapter currentChapter = (Chapter) chapters.get(currentIndex);

		// A chapter that is null, already saved or refused by shouldDownload is skipped, but
		// currentIndex still advances, so progress keeps moving.
		if (currentChapter != null
				&& TextUtils
						.isEmpty(findSavedFile(currentChapter))
				&& shouldDownload(currentChapter)) {
			// 获取下载地址
			String chapterId = currentChapter.getChapterId();
			String volumeId = currentChapter.getVolumeId();

			if (currentChapter.isPaid()) {
				// Paid chapters still in the list are only those prepare kept, so their ID is a
				// key in freeChapters.
				String backurl = (String) freeChapters.get(chapterId);
				downloadArchive(chapterId, volumeId, backurl,
						currentChapter.getIndex());
			} else {
				// 非付费章节
				downloadChapter(currentChapter);

			}

			// The chapterId_volumeId key is removed from the shared params and also passed to
			// onChapterDownloaded.
			String key = PurchaseUtil.joinKey(chapterId,
					volumeId);
			PurchaseUtil.removeKey(key);

			if (listener != null) {
				listener
						.onChapterDownloaded(currentChapter.getChapterName(), key);
			}
		}

		currentIndex++;

		// 触发用户回调
		if (listener != null && this.running) {
			// Example: totalCount 8, after the third chapter currentIndex is 3, giving 3*100/8 =
			// 37. The divisor 1 avoids dividing by zero when the list is empty.
			int progress = currentIndex * 100 / (totalCount == 0 ? 1 : totalCount);
			listener.onProgress(progress);
			// 同时保存以便下载列表页面将进度显示在最后一项
			PurchaseUtil.setTotal(progress);
		}
	}

	/**
	 * 下载结束事件处理
	 */
	@Override
	public void onDownloadEnded() {
		super.onDownloadEnded();
		// Clears all shared params, including the stored total, after the base class cleanup.
		PurchaseUtil.clearParams();
	}

	/**
	 * 是否还有需要下载的章节
	 * 
	 * @return 是否还有需要下载的章节
	 */
	@Override
	public boolean hasNext() {
		// This is only meaningful after prepare has set totalCount.
		return currentIndex < totalCount;
	}
}
