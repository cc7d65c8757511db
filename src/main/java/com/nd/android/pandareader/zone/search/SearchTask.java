/*
 * Background lookup run on SearchLoader's thread pool that produces suggestion items for one
 * keyword and posts the outcome back to the loader. A non-empty cached list is returned at once.
 * Otherwise the task downloads an XML document and collects each item/name text, but only when
 * resultState/code is "0", and builds type 2 items from those names. A non-empty result is cached
 * and sent as 1001; anything else is sent as 1002.
 */
package com.nd.android.pandareader.zone.search;

import android.os.Message;
import android.text.TextUtils;

import com.nd.android.pandareader.AppConfig;
import com.nd.android.pandareader.common.UrlUtils;
import com.nd.android.pandareader.download.DownloadClient;
import com.nd.android.pandareader.download.HttpMethod;
import com.nd.android.pandareaderlib.util.XmlUtils;

import java.lang.ref.Reference;
import java.lang.ref.SoftReference;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

final class SearchTask implements Runnable {
	final SearchLoader loader;
	private final String keyword;
	private final EntryActionListener callback;
	
	SearchTask(SearchLoader searchLoader, String kw, EntryActionListener listener) {
		loader = searchLoader;
		keyword = kw;
		callback = listener;
	}

	@Override
	public final void run() {
		ArrayList cacheList = null;
		Message msg;
		if (loader.resultCache != null && loader.resultCache.containsKey(keyword)) {
			// The cached value is a SoftReference, so get() can return null after collection, and
			// the task then falls through to a fresh download.
			cacheList = (ArrayList) ((Reference) loader.resultCache.get(keyword)).get();
			if (cacheList != null && !cacheList.isEmpty()) {
				SearchMessage msgObj = new SearchMessage(keyword, cacheList, callback);
				msg = loader.obtainMessage(1001, msgObj);
				loader.sendMessage(msg);
				return;
			}
		}
		
		// Reached only when the cache gave no usable list, so this test always holds here.
		if (cacheList == null || cacheList.isEmpty()) {
			String[] suggestion = null;
			if (!TextUtils.isEmpty(keyword)) {
				String suggestUrl = UrlUtils.buildUrl(AppConfig.searchSuggestUrl);
				String searchUrl = new StringBuilder(String.valueOf(suggestUrl)).append("&key=").append(URLEncoder.encode(keyword)).toString();
				// Blocking network read on the pool thread; a null document leaves suggestion null
				// and ends as an empty result.
				Document document = DownloadClient.create(HttpMethod.get).readDocument(searchUrl);
				if (document != null) {
					Element eleRootEl = document.getDocumentElement();
					// Any code other than "0", or a missing code, is treated as no suggestions.
					if (eleRootEl != null && "0".equals(XmlUtils.getTextAtPath(eleRootEl, "resultState/code"))) {
						Element eleData = XmlUtils.findElement(eleRootEl, "data");
						if (eleData != null) {
							List datas = XmlUtils.findElements(eleData, "item");
							if (datas != null && datas.size() > 0) {
								int count = datas.size();
								suggestion = new String[count];
								for (int i = 0; i < count; i++) {
									Element item = (Element) datas.get(i);
									String datumValue = XmlUtils.getTextAtPath(item, "name");
									// Items without a name still take a slot, as an empty string,
									// so the array length always equals the item count.
									suggestion[i] = TextUtils.isEmpty(datumValue) ? "" : datumValue;
								}
							}
						}
					}
				}
			}
			
			// suggestion may be null here, when the download failed or there were no items.
			ArrayList list = SearchListBuilder.createItems(2, suggestion);
			if (list == null || list.isEmpty()) {
				SearchMessage searchMessage = new SearchMessage(keyword, null, callback);
				msg = loader.obtainMessage(1002, searchMessage);
			} else {
				if (loader.resultCache != null) {
					// Only non-empty results are cached, so an empty lookup is retried the next
					// time the keyword is typed.
					loader.resultCache.put(keyword, new SoftReference(list));
				}
				SearchMessage searchMessage = new SearchMessage(keyword, list, callback);
				msg = loader.obtainMessage(1001, searchMessage);
			}
			// Sending through the Handler moves delivery onto the loader's thread, where the
			// listener may safely touch views.
			loader.sendMessage(msg);
		}
	}
}
