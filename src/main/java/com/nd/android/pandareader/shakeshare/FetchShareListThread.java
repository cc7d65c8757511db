/*
 * Background thread that fetches one page of the shake-share list from the server and fills the
 * owning activity's item list. It signs the request with a digest of the device id, location,
 * timestamp, user id and a salt, downloads the XML reply, and on status code "0" records the page
 * count and appends one ShareItem per item element. Every exit, including errors and early
 * returns, runs the finally block, which clears the activity's hasMore flag and posts message 0
 * for a refresh or 1 for a further page to the activity's handler.
 */
package com.nd.android.pandareader.shakeshare;

import android.text.TextUtils;

import com.nd.android.pandareader.AppConfig;
import com.nd.android.pandareader.ApplicationInit;
import com.nd.android.pandareader.common.UrlUtils;
import com.nd.android.pandareader.download.DownloadClient;
import com.nd.android.pandareader.download.HttpMethod;
import com.nd.android.pandareader.util.ReaderUtils;
import com.nd.android.pandareaderlib.digest.FileDigest;
import com.nd.android.pandareaderlib.parser.ndb.NdbBookReader;
import com.nd.android.pandareaderlib.util.LogUtils;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

final class FetchShareListThread extends Thread {
	final ShakeShareObtainedActivity activity;
	
	private final boolean refresh;
	private final int pageIndex;
	
	FetchShareListThread(ShakeShareObtainedActivity activity, boolean refresh, int pageIndex) {
		super();
		
		this.activity = activity;
		this.refresh = refresh;
		this.pageIndex = pageIndex;
	}

	@Override
	public final void run() {
		try {
			// hasMore is true while this run is in progress; the finally block sets it false
			// whatever the outcome.
			this.activity.hasMore = true;
			
			String mobileKey = NdbBookReader.getDeviceId(ApplicationInit.appContext);
			long timestamp = System.currentTimeMillis();
			
			// The signed string joins device id, longitude, latitude, altitude, timestamp, user id
			// and salt in this fixed order with no separators; all but user id and salt are also
			// sent below as query parameters, so the ts value must be this same reading.
			StringBuilder buf = new StringBuilder(String.valueOf(mobileKey));
			
			buf.append(this.activity.longitude);
			buf.append(this.activity.latitude);
			buf.append(this.activity.altitude);
			buf.append(timestamp);
			buf.append(ReaderUtils.getUserId());
			buf.append("YOUR_SIGN_SALT");
			
			String sign = new FileDigest().hash(buf.toString());
			
			StringBuffer urlBuf = new StringBuffer(UrlUtils.buildUrl(AppConfig.shakeShareListUrl));
			
			String mobileKeyParam = "&mobilekey=" + mobileKey;

			urlBuf.append(mobileKeyParam);
			
			String longtitude = "&longitude=" + this.activity.longitude;
			urlBuf.append(longtitude);
			
			String latitude = "&latitude=" + this.activity.latitude;
			urlBuf.append(latitude);
			
			String altitude = "&altitude=" + this.activity.altitude;
			urlBuf.append(altitude);
			
			String ts = "&ts=" + timestamp;
			urlBuf.append(ts);
			
			String signParam = "&sign=" + sign;
			urlBuf.append(signParam);
			
			String pageIndexParam = "&pi=" + this.pageIndex;
			urlBuf.append(pageIndexParam);
			
			String url = urlBuf.toString();			
			Document document = DownloadClient.create(HttpMethod.get).readDocument(url);
			
			// A null document ends the run before the list is touched, so a failed refresh leaves
			// the old items in place.
			if (document == null) {
				return;
			}
			
			if (this.refresh) {
				this.activity.items.clear();
			}
			
			// If the reply has no code element, item(0) yields null and the next call throws; the
			// outer catch logs it and the finally block still notifies the handler.
			NodeList status = document.getElementsByTagName("code");
			Element statusElement = (Element) status.item(0);
			NodeList childNodes = statusElement.getChildNodes();
			
			if (childNodes == null || childNodes.getLength() <= 0) {
				return;
			}
			
			String codeNodeValue = childNodes.item(0).getNodeValue().trim();
			
			//如果请求执行成功
			if ("0".equals(codeNodeValue)) {
				// loading is set true for code "0" and code "9" and left untouched for any other
				// code.
				this.activity.loading = true;
				
				// pagenum sets currentIndex, the bound LoadMoreScrollListener compares page
				// against; an empty value gives 0, and a non-numeric value throws
				// NumberFormatException, which skips all items.
				status = document.getElementsByTagName("pagenum");
				statusElement = (Element) status.item(0);
				childNodes = statusElement.getChildNodes();
				
				if (childNodes != null && childNodes.getLength() > 0) {
					String pageNumber = childNodes.item(0).getNodeValue().trim();
					
					if (!TextUtils.isEmpty(pageNumber)) { 
						this.activity.currentIndex = Integer.parseInt(pageNumber);
					} else {
						this.activity.currentIndex = 0;
					}				
				}
				
				
				// These variables are declared outside the loop and are reset for each item, so a
				// field missing from one item stays null.
				String ndAction = null;
				
				String actionUrl = null;
				
				String bookName = null;					
				String resImg = null;
				String shareUserName = null;
				String userImgURL = null;
				String size = null;							

				String shareTime = null;					
				String distance = null;
				
				NodeList list = document.getElementsByTagName("item");
				// With no item elements nothing is added, but a refresh has already emptied the
				// list.
				if (list == null || list.getLength() <= 0) {
					return;
				}
				
				for (int i = 0, cnt = list.getLength(); i < cnt; i++) {
					Node node = list.item(i);
					if (node.getNodeType() != Node.ELEMENT_NODE) {
						continue;
					}
					
					Element book = (Element) node;
					ndAction = actionUrl = bookName = resImg = shareUserName = size = shareTime = distance = null;
					
					// Each field is read in its own try block: a missing tag or empty element
					// throws a NullPointerException, which is logged, leaving that field null
					// while the other fields and items are still read.
					try {
						Node actionUrlNode = book.getElementsByTagName("actionUrl").item(0);
						NodeList actionUrlNodes = actionUrlNode.getChildNodes();						
						actionUrl = actionUrlNodes.item(0).getNodeValue().trim();						
					} catch (Exception e) {
						LogUtils.error(e);
					}
					
					try {
						Node ndActionNode = book.getElementsByTagName("ndaction").item(0);
						NodeList ndActionNodes = ndActionNode.getChildNodes();						
						ndAction = ndActionNodes.item(0).getNodeValue().trim();
					} catch (Exception e) {
						LogUtils.error(e);
					}
					
					try {
						Node nameNode = book.getElementsByTagName("name").item(0);
						NodeList nameNodes = nameNode.getChildNodes();						
						bookName = nameNodes.item(0).getNodeValue().trim();
					} catch (Exception e) {
						LogUtils.error(e);
					}
					
					try {
						Node resImgNode = book.getElementsByTagName("ResImg").item(0);
						NodeList resImgNodes = resImgNode.getChildNodes();						
						resImg = resImgNodes.item(0).getNodeValue().trim();
					} catch (Exception e) {
						LogUtils.error(e);
					}
					
					try {
						Node shareUserNameNode = book.getElementsByTagName("shareUserName").item(0);
						NodeList shareUserNameNodes = shareUserNameNode.getChildNodes();						
						shareUserName = shareUserNameNodes.item(0).getNodeValue().trim();
					} catch (Exception e) {
						LogUtils.error(e);
					}
					
					try {
						Node sizeNode = book.getElementsByTagName("size").item(0);
						NodeList sizeNodes = sizeNode.getChildNodes();						
						size = sizeNodes.item(0).getNodeValue().trim();
					} catch (Exception e) {
						LogUtils.error(e);
					}
					
					try {
						Node shareTimeNode = book.getElementsByTagName("shareTime").item(0);
						NodeList shareTimeNodes = shareTimeNode.getChildNodes();						
						shareTime = shareTimeNodes.item(0).getNodeValue().trim();
					} catch (Exception e) {
						LogUtils.error(e);
					}
					
					try {
						Node distanceNode = book.getElementsByTagName("distance").item(0);
						NodeList distanceNodes = distanceNode.getChildNodes();						
						distance = distanceNodes.item(0).getNodeValue().trim();
					} catch (Exception e) {
						LogUtils.error(e);
					}		
					
					// Items are appended in document order; with refresh false they follow the
					// items already in the list.
					this.activity.items.add(new ShareItem(
							ndAction, actionUrl, bookName, 
							resImg, shareUserName, userImgURL, 
							size, shareTime, distance, 0));
				}

				return;
			}
			
			// Code "9" adds no items but still sets loading; any other code leaves the list as
			// cleared or as before.
			if ("9".equals(codeNodeValue)) {
				this.activity.loading = true;
			}
		} catch (Exception e) {
			LogUtils.error(e);
		} finally {
			this.activity.hasMore = false;
			
			// Message 0 follows a refresh and 1 a further page; with no handler the run ends
			// without notice.
			if (this.activity.handler != null) {
				if (refresh) {
					this.activity.handler.sendEmptyMessage(0);
				} else {
					this.activity.handler.sendEmptyMessage(1);
				}			
			}
		}
	}
}
