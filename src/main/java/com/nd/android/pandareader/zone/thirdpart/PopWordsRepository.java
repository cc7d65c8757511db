/*
 * Keeps two static caches: the popular-word list, built from an XML file downloaded to temp
 * storage, and a map from a typed keyword to associated words fetched from the server. Refresh
 * timing is kept in the keyword_setting preferences, where last_time records the last successful
 * download and interval the wait between downloads, 24 hours by default. fetchPopWords rebuilds
 * the list when it is empty or due, through readPopWordsFile and downloadPopWordsFile.
 * saveUpdateInterval stores a new interval only for a higher config version and then tries a
 * download.
 */
package com.nd.android.pandareader.zone.thirdpart;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.nd.android.pandareader.ApplicationInit;
import com.nd.android.pandareader.AppConfig;
import com.nd.android.pandareader.common.ResultMessage;
import com.nd.android.pandareader.common.UrlUtils;
import com.nd.android.pandareader.download.DownloadClient;
import com.nd.android.pandareader.download.HttpMethod;
import com.nd.android.pandareaderlib.storage.StoragePaths;
import com.nd.android.pandareaderlib.util.LogUtils;
import com.nd.android.pandareaderlib.util.XmlUtils;

import java.io.File;
import java.net.URLEncoder;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class PopWordsRepository {
	/**
	 * 清理缓存<br>
	 */
	public static void clearCache() {
		// Dropping both caches makes the next calls reload the popular words and request
		// associated words again.
		if (null != popWords) {
			popWords = null;
		}
		if (null != keywordCache) {
			keywordCache.clear();
			keywordCache = null;
		}
	}

	/**
	 * 保存更新间隔
	 * 
	 * @param storedHours
	 *            更新间隔的PERIOD表示，使用相对一个序数（如1，是相对于1小时，2是相对于2小时，依次类推。如14就是14小时）表示更新间隔
	 * @param command
	 *            配置版本，大于已保存的版本时才更新
	 */
	public static void saveUpdateInterval(String storedHours, float command) {
		SharedPreferences setting = ApplicationInit.appContext.getSharedPreferences(
				"keyword_setting", Context.MODE_PRIVATE);
		// The stored version defaults to 1, so on a first call only a version above 1 takes
		// effect.
		float oldCommand = setting.getFloat("version", 1f);
		if ( command > oldCommand ) {
			// 24 hours in milliseconds is kept when storedHours is not a number; "14" gives 14 *
			// 3600 * 1000 = 50400000.
			long hours = 86400000L;
			try {
				hours = Long.parseLong(storedHours) * 3600 * 1000;
			} catch ( Exception ign ) {
				LogUtils.error(ign);
			}
			SharedPreferences.Editor editor = setting.edit();
			editor.putLong("interval", hours);
			editor.putFloat("version", command);
			editor.commit();
			// Runs on the calling thread and only downloads when the network is up and the file is
			// missing, empty or due.
			downloadPopWordsFile();
		}
	}

	/**
	 * 追加字符串到列表中<br>
	 * 
	 * @param words
	 *            列表容器
	 * @param source
	 *            系列字符串
	 */
	public static void appendToList(List<String> words, String[] source) {
		if (null != words && null != source && source.length > 0) {
			words.addAll(Arrays.asList(source));
		}
	}

	/**
	 * 根据关键字找到关联词<br>
	 * 
	 * @param searchKey
	 *            用户输入关键字
	 */
	public static String[] fetchAssociatedWords(String searchKey) {
		String[] results = new String[0];

		// Empty input returns an empty array without any request.
		if (!TextUtils.isEmpty(searchKey)) {
			// A cached answer is reused for as long as the cache lives; entries never expire on
			// their own.
			if (null != keywordCache && keywordCache.containsKey(searchKey)) {
				results = (String[]) keywordCache.get(searchKey);
			} else {
				DownloadClient dhc = DownloadClient.getInstance(HttpMethod.get);
				String oriUrl = UrlUtils.buildRequestUrl(AppConfig.associateWordsUrl);
				// URLEncoder.encode without a charset uses the platform default encoding.
				Document doc = dhc.readDocument(oriUrl + "&key=" + URLEncoder.encode(searchKey));
				if (null != doc) {
					Element root = doc.getDocumentElement();
					if (null != root) {
						String code = XmlUtils.getTextAtPath(root, "resultState/code");
						// Only result code "0" is accepted; any other code, a failed read or an
						// empty item list returns the empty array and caches nothing, so the next
						// call asks again.
						if ("0".equals(code)) {
							Element data = XmlUtils.findElement(root,
									"data");
							if (null != data) {
								List<Element> elms = XmlUtils.findElements(data,
										"item");
								if ( null != elms && elms.size() > 0 ) {
									int n = elms.size();
									results = new String[n];
									for ( int i = 0; i < n; i++ ) {
										String text = XmlUtils.getTextAtPath(elms.get(i),
												"name");
										// An item without a name becomes an empty string, so the
										// array keeps one slot per item.
										results[i] = TextUtils.isEmpty(text) ? ""
												: text;
									}
									if ( null == keywordCache ) {
										keywordCache = new HashMap();
									}
									keywordCache.put(searchKey, results);
								}
							}
						}
					}
				}
			}
		}

		return results;
	}

	/**
	 * 获取常用词<br>
	 */
	public static String[] fetchPopWords() {
		// The check runs again under the class lock, so a thread that waited while another rebuilt
		// the list can skip the work. If last_time was not advanced, it rebuilds again.
		if ( needsRefresh() ) {
			synchronized ( PopWordsRepository.class ) {
				if ( needsRefresh() ) {
					Document doc = readPopWordsFile();
					if ( null != doc ) {
						Element root = doc.getDocumentElement();
						if ( null != root ) {
							String code = XmlUtils.getTextAtPath(root,
									"resultState/code");
							if ( "0"
									.equals(code) ) {
								Element data = XmlUtils.findElement(root,
										"data");
								if ( null != data ) {
									List<Element> elms = XmlUtils.findElements(data,
											"keyword");
									if ( null != elms && elms.size() > 0 ) {
										int n = elms.size();
										// The old list is replaced only when the file yields at
										// least one keyword element; otherwise the earlier list,
										// possibly null, is kept.
										popWords = new String[n];
										for ( int i = 0; i < n; i++ ) {
											String text = XmlUtils
													.getElementText(elms.get(i));
											// An empty keyword element leaves a null slot in the
											// new list.
											if ( !TextUtils.isEmpty(text) ) {
												popWords[i] = text;
											}
										}
									}
								}
							}
						}
					}
				}
			}
		}
		return popWords;
	}

	/**
	 * 保存上一能更新时间
	 */
	public static void saveLastUpdateTime() {
		SharedPreferences setting = ApplicationInit.appContext.getSharedPreferences(
				"keyword_setting", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = setting.edit();
		editor.putLong("last_time", System.currentTimeMillis());
		editor.commit();
	}

	/**
	 * 更新的判断<br>
	 * 
	 * @return true-可以更新，false=不能更新
	 */
	public static boolean isUpdateDue() {
		SharedPreferences setting = ApplicationInit.appContext.getSharedPreferences(
				"keyword_setting", Context.MODE_PRIVATE);
		long lastUpdateTime = setting.getLong("last_time", 0);
		long interval = setting.getLong("interval",
				86400000L);
		// With the default interval, a download at time t is due again at t + 86400000 ms; with no
		// last_time stored (0), it is due at once.
		return System.currentTimeMillis() - lastUpdateTime >= interval;

	}

	/**
	 * 检查是否需要更新<br>
	 * 
	 * @return true-需要，false-不需要
	 */
	private static boolean needsRefresh() {
		// An empty cache forces a load whatever the timing.
		return null == popWords || isUpdateDue();
	}

	/**
	 * 从本地的文件中读取xml
	 */
	private static Document readPopWordsFile() {
		Document doc = null;
		File wkfile = null;

		try {
			// The file is refreshed first when needed, then whatever is on disk is parsed, so a
			// stale file is still used when the download is skipped or fails.
			downloadPopWordsFile();
			wkfile = new File(StoragePaths.resolveWritePath("temp/pop_words.xml"));
			if ( wkfile.exists() && wkfile.length() > 0 ) {
				DocumentBuilderFactory docFactory = DocumentBuilderFactory.newInstance();
				DocumentBuilder domParser = docFactory.newDocumentBuilder();
				doc = domParser.parse(wkfile);
			}
		} catch ( Exception ign ) {
			LogUtils.error(ign);
			// A file that fails to parse is deleted, so the next download check finds it missing
			// and fetches it again.
			if ( null != wkfile && wkfile.exists() ) {
				wkfile.delete();
			}
		}

		return doc;
	}

	/**
	 * 下载常用词的文件<br>
	 */
	private static void downloadPopWordsFile() {
		File wkfile = new File(StoragePaths.resolveWritePath("temp/pop_words.xml"));
		boolean needsDwn = DownloadClient.isNetworkAvailable()
				&& (!wkfile.exists() || wkfile.length() <= 0 || isUpdateDue());
		if ( !needsDwn )
			return;

		DownloadClient dhc = DownloadClient.getInstance(HttpMethod.get);
		ResultMessage rm = dhc.postFormWithRetry(AppConfig.popWordsUrl,
				StoragePaths.resolveWritePath("temp/pop_words.xml"), true, -1);
		// last_time advances only on result code 0, so after a failed download the file stays due
		// and is retried at the next check.
		if ( null != rm && 0 == rm.getCode() ) {
			saveLastUpdateTime();// 记录最后一次更新时间
		}
	}

	private static String[] popWords = null;

	/**
	 * Maps a search key to its String[] result; values are cast on read.
	 */
	private static Map keywordCache = null;
}
