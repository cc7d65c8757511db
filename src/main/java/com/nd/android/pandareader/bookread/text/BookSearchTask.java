/*
 * Fetches book details for the user's favorite books, plus one optional extra book id, from the
 * book-info service and turns the XML reply into a list of BookInfo. All ids are joined into one
 * comma-separated bookids parameter of a single GET request. The reply is accepted only when its
 * first <code> element holds the text 0, and then each <item> element becomes one BookInfo. The
 * callback gets onRefresh before the background work and onDataLoaded with the list afterwards,
 * where null stands for a failure or an empty result.
 */
package com.nd.android.pandareader.bookread.text;

import android.os.AsyncTask;
import android.text.TextUtils;

import com.nd.android.pandareader.AppConfig;
import com.nd.android.pandareader.common.UrlUtils;
import com.nd.android.pandareader.download.DownloadClient;
import com.nd.android.pandareader.download.HttpMethod;
import com.nd.android.pandareaderlib.util.LogUtils;

import java.util.ArrayList;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * 按书籍ID获取书籍信息列表的异步任务
 */
public final class BookSearchTask extends AsyncTask<String, Object, Object> {

    /**
     * The callback may be null; the task still runs, but nothing is notified.
     */
    public BookSearchTask(RewardListener callback) {
        this.callback = callback;
    }

    private RewardListener callback;

    @Override
    protected Object doInBackground(String... params) {
        ArrayList<BookInfo> list = null;
        try {
            // Starts from the favorite ids and adds params[0] only when it is non-empty: favorites
            // "12,34" and parameter "56" give "12,34,56", and with no favorites the result is just
            // "56", with no leading comma.
            StringBuffer bookids = new StringBuffer(BookCoverHelper.getFavoriteIds());
            /* 追加传入的书籍ID */
            if (params != null && params.length > 0) {
                String addcmtid = params[0];
                if (!TextUtils.isEmpty(addcmtid)) {
                    if (bookids.length() > 0) {
                        bookids.append(',');
                    }
                    bookids.append(addcmtid);
                }
            }
            StringBuffer str = new StringBuffer(UrlUtils.buildUrl(AppConfig.URL_BOOK_INFO));
            // The ids are appended as they are, without encoding, after the URL that
            // UrlUtils.buildUrl returns.
            str.append("&bookids=").append(bookids);
            Document document = DownloadClient.createSender(HttpMethod.get).readDocument(str.toString());
            // A null document means the request gave nothing usable, so the task reports null.
            if (document == null) {
                return null;
            }
            // 检查结果是否有异常 <code>0</code>
            Element codeElement = (Element) document.getElementsByTagName("code").item(0);
            // If the reply has no <code> element, item(0) is null and this line throws; the outer
            // catch turns that into a null result.
            NodeList codeNodeList = codeElement.getChildNodes();
            if (codeNodeList == null || codeNodeList.getLength() <= 0) {
                return null;
            }
            // Only the first child node counts, and it is trimmed, so " 0 " passes while any other
            // value ends the task with null.
            String code = codeNodeList.item(0).getNodeValue().trim();
            if (!"0".equals(code)) { // 非正常返回值
                return null;
            }

            // These fields are declared outside the loop and reset for each <item>. If a tag is
            // missing from one <item>, that book gets null for it.
            String bookid = null, bookname = null, restypecaption = null, imgurl = null, readonline = null, author = null, introduction = null;
            // getElementsByTagName searches the whole document in order, so every <item> at any
            // depth is read, one BookInfo each.
            NodeList bookItems = document.getElementsByTagName("item");
            if (bookItems == null || bookItems.getLength() <= 0) {
                return null;
            }
            list = new ArrayList<BookInfo>();
            // 解析过程中出错时返回已解析的部分
            try {
                for (int i = 0; i < bookItems.getLength(); i++) {
                    Node bookNode = bookItems.item(i);
                    if (bookNode.getNodeType() == Node.ELEMENT_NODE) { // 是<item>节点
                        Element bookElement = (Element) bookNode;
                        bookid = bookname = restypecaption = imgurl = readonline = author = introduction = null;
                        try {
                            Element bookIdElement = (Element) bookElement.getElementsByTagName("bookid")
                                    .item(0);
                            // Each field has its own try, so a missing tag or a tag with no text
                            // loses only that field, which stays null, and the book is still
                            // added.
                            bookid = bookIdElement.getChildNodes().item(0).getNodeValue().trim();
                        } catch (Exception e) {
                            LogUtils.error(e);
                        }
                        try {
                    bookname = ((Element) bookElement.getElementsByTagName("bookname").item(0)).getChildNodes().item(0).getNodeValue().trim();
                        } catch (Exception e) {
                            LogUtils.error(e);
                        }
                        try {
                            restypecaption = ((Element) bookElement.getElementsByTagName("restypecaption").item(0))
                                    .getChildNodes().item(0).getNodeValue().trim();
                        } catch (Exception e) {
                            LogUtils.error(e);
                        }
                        try {
                            imgurl = ((Element) bookElement.getElementsByTagName("imgurl").item(0)).getChildNodes().item(0)
                                    .getNodeValue().trim();
                        } catch (Exception e) {
                            LogUtils.error(e);
                        }
                        try {
                            NodeList readOnlineNodes = ((Element) bookElement.getElementsByTagName("ReadOnlineHref").item(0))
                                    .getChildNodes();
                            // Unlike the fields above, which read only the first child, this joins
                            // every child node, each trimmed, so text split over several text or
                            // CDATA nodes comes back as one string; a child with a null value
                            // throws and leaves readonline null rather than partial.
                            StringBuffer sbart = new StringBuffer();
                            for (int j = 0; j < readOnlineNodes.getLength(); j++) {
                                sbart.append(readOnlineNodes.item(j).getNodeValue().trim());
                            }
                            readonline = sbart.toString();
                        } catch (Exception e) {
                            LogUtils.error(e);
                        }
                        try {
                            NodeList authorNodes = ((Element) bookElement.getElementsByTagName("author").item(0))
                                    .getChildNodes();
                            // The same joining rule as ReadOnlineHref, applied to author.
                            StringBuffer sbart = new StringBuffer();
                            for (int j = 0; j < authorNodes.getLength(); j++) {
                                sbart.append(authorNodes.item(j).getNodeValue().trim());
                            }
                            author = sbart.toString();
                        } catch (Exception e) {
                            LogUtils.error(e);
                        }
                        try {
                            NodeList introductionNodes = ((Element) bookElement.getElementsByTagName("introduction").item(0))
                                    .getChildNodes();
                            // The same again for introduction; the pieces are joined with no
                            // separator between them.
                            StringBuffer sbart = new StringBuffer();
                            for (int j = 0; j < introductionNodes.getLength(); j++) {
                                sbart.append(introductionNodes.item(j).getNodeValue().trim());
                            }
                            introduction = sbart.toString();
                        } catch (Exception e) {
                            LogUtils.error(e);
                        }
                        // A BookInfo is added even when all seven fields came out null.
                        BookInfo bookInfo = new BookInfo(author, bookname, bookid, restypecaption, imgurl, readonline, introduction);
                        list.add(bookInfo);
                    }
                }
            } catch (Exception e) {
                LogUtils.error(e);
            }
        } catch (Exception e) {
            LogUtils.error(e);
            // Only failures before the item loop reach this catch, because the loop has its own;
            // they give a null result.
            list = null;
        }
        return list;
    }

    @Override
    protected void onPostExecute(Object result) {
        // 载入后的数据.
        ArrayList<BookInfo> list = (ArrayList<BookInfo>) result;
        if (this.callback != null) {
            this.callback.onDataLoaded(list);
        }
    }

    @Override
    protected void onPreExecute() {
        // onPreExecute runs on the main thread before doInBackground, so onRefresh comes before
        // any onDataLoaded call of this task.
        if (this.callback != null) {
            this.callback.onRefresh();
        }
    }

}
