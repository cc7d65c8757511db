/*
 * Does the network work for online books. fetchBookList downloads an XML list and turns each item
 * element into a BookInfo. loadCover downloads a cover image to local storage and scales it to a
 * page size. Both return a LoadResult whose code starts as "fail" and changes only once a response
 * arrives, so callers test for "0" to detect success.
 */
package com.nd.android.pandareader.bookread.text;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import com.nd.android.pandareader.bookshelf.BookFileUtils;
import com.nd.android.pandareader.common.PageSize;
import com.nd.android.pandareader.common.ResultMessage;
import com.nd.android.pandareader.download.DownloadClient;
import com.nd.android.pandareader.download.HttpMethod;
import com.nd.android.pandareaderlib.util.LogUtils;
import com.nd.android.pandareaderlib.storage.StoragePaths;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public final class OnlineBookApi {

	/**
	 * The code is the text of the first code element anywhere in the document. "0" leads to
	 * parsing, and any other value is returned with no items. When the code is "0" but there are
	 * no item elements, items stays null rather than becoming an empty list.
	 */
	public static LoadResult fetchBookList(String url) {
		LoadResult result = new LoadResult();
		result.setCode("fail");
		if (DownloadClient.isNetworkAvailable() && !TextUtils.isEmpty(url)) {
			Document document = DownloadClient
					.create(HttpMethod.get).readDocument(url);
			if (document != null) {
				// Assumes the document has a code element with a text child; a missing element
				// leaves the result as "fail".
				NodeList nodes = document.getElementsByTagName("code");
				Element element = (Element) nodes.item(0);
				NodeList children = element != null ? element.getChildNodes() : null;
				if (children != null && children.getLength() > 0) {
					String code = children.item(0).getNodeValue().trim();
					result.setCode(code);
					if ("0".equals(code)) {
						// Values are reset for each item, so a missing tag leaves null
						String bookId = null;
						String bookName = null;
						String resTypeCaption = null;
						String imgUrl = null;
						String href = null;
						String author = null;
						String memo = null;
						NodeList items = document.getElementsByTagName("item");
						if (items != null && items.getLength() > 0) {
							List list = new ArrayList();
							for (int i = 0; i < items.getLength(); i++) {
								Node node = items.item(i);
								// Only element nodes become books.
								if (node.getNodeType() == Node.ELEMENT_NODE) {
									Element itemElement = (Element) node;
									bookId = bookName = resTypeCaption = imgUrl = href = author = memo = null;
									// Each field is read in its own try so one missing tag does
									// not drop the item; that field stays null instead.
									try {
										// getElementsByTagName searches every descendant of the
										// item, so a nested tag with the same name also matches;
										// only the first in document order is used.
										nodes = itemElement
												.getElementsByTagName("bookid");
										element = (Element) nodes.item(0);
										children = element.getChildNodes();
										// Only the first child node is read, so text split across
										// several nodes keeps just its first part.
										bookId = children.item(0)
												.getNodeValue().trim();
									} catch (Exception e) {
										LogUtils.error(e);
									}
									try {
										nodes = itemElement
												.getElementsByTagName("bookname");
										element = (Element) nodes.item(0);
										children = element.getChildNodes();
										bookName = children.item(0)
												.getNodeValue().trim();
									} catch (Exception e) {
										LogUtils.error(e);
									}
									try {
										nodes = itemElement
												.getElementsByTagName("restypecaption");
										element = (Element) nodes.item(0);
										children = element.getChildNodes();
										resTypeCaption = children.item(0)
												.getNodeValue().trim();
									} catch (Exception e) {
										LogUtils.error(e);
									}
									try {
										nodes = itemElement
												.getElementsByTagName("imgurl");
										element = (Element) nodes.item(0);
										children = element.getChildNodes();
										imgUrl = children.item(0).getNodeValue()
												.trim();
									} catch (Exception e) {
										LogUtils.error(e);
									}
									try {
										nodes = itemElement
												.getElementsByTagName("ReadOnlineHref");
										element = (Element) nodes.item(0);
										children = element.getChildNodes();
										// Unlike the fields above, every child is trimmed and the
										// pieces are joined with no separator, so children " Tom "
										// and " Lee" give "TomLee".
										StringBuffer sb = new StringBuffer();
										for (int j = 0; j < children
												.getLength(); j++) {
											sb.append(children.item(j)
													.getNodeValue().trim());
										}
										href = sb.toString();
									} catch (Exception e) {
										LogUtils.error(e);
									}
									try {
										nodes = itemElement
												.getElementsByTagName("author");
										element = (Element) nodes.item(0);
										children = element.getChildNodes();
										StringBuffer sb = new StringBuffer();
										for (int j = 0; j < children
												.getLength(); j++) {
											sb.append(children.item(j)
													.getNodeValue().trim());
										}
										author = sb.toString();
									} catch (Exception e) {
										LogUtils.error(e);
									}
									try {
										nodes = itemElement
												.getElementsByTagName("introduction");
										element = (Element) nodes.item(0);
										children = element.getChildNodes();
										StringBuffer sb = new StringBuffer();
										for (int j = 0; j < children
												.getLength(); j++) {
											sb.append(children.item(j)
													.getNodeValue().trim());
										}
										memo = sb.toString();
									} catch (Exception e) {
										LogUtils.error(e);
									}
									// The item is added even when every field is null.
									BookInfo bookInfo = new BookInfo(author,
											bookName, bookId, resTypeCaption,
											imgUrl, href, memo);
									list.add(bookInfo);
								}
							}
							result.setItems(list);
						}
					}
				}
			}
		}
		return result;
	}

	public static LoadResult loadCover(String url, PageSize pageSize) {
		LoadResult result = new LoadResult();
		result.setCode("fail");
		try {
			if (DownloadClient.isNetworkAvailable() && !TextUtils.isEmpty(url)
					&& pageSize != null) {
				// The local file name comes from the url through BookFileUtils.toFileName, so the
				// same url always maps to the same path under /temp.
				String path = BookFileUtils.toFileName(url);
				path = "/temp/" + path + ".jpg";
				String local = StoragePaths.resolveFilePath(
						path, 20971520L);
				// An empty resolved path stops here, and the code stays "fail".
				if (!TextUtils.isEmpty(local)) {
					// postForm writes the response into the file at local. A ResultMessage code of
					// 0 means the download worked.
					ResultMessage message = DownloadClient
							.create(HttpMethod.get).postForm(url, local);
					if (message != null && message.getCode() == 0) {
						// The code becomes "0" before decoding. So an undecodable file, or an
						// exception while scaling such as one caused by a zero pageSize width,
						// still returns "0" with null data.
						result.setCode("0");
						Bitmap bmp = BitmapFactory.decodeFile(local);
						if (bmp != null) {
							// Scaled to the exact page size, ignoring aspect ratio; the full-size
							// bitmap is recycled afterwards, unless it is the one returned, to
							// free its memory.
							Bitmap cache = Bitmap.createScaledBitmap(bmp,
									pageSize.width, pageSize.height, true);
							result.setData(cache);
							if (cache != bmp) bmp.recycle();
						}
					}
				}
			}
		} catch (Exception e) {
			LogUtils.error(e);
		}
		return result;
	}
}
