/*
 * Handles the server side of paid content: resolving a resource's download address, sending two
 * kinds of batch purchase request, and tracking which chapters of a book are bought.
 * getDownloadMessage and the batch methods read the XML reply's resultState/code. They turn "0"
 * into a ResultMessage with code 5 plus data fields, and anything else into the server's code,
 * description and error texts. On one error reply (code -12 with title 4) they log in again and
 * retry once against a backup address. Purchased chapter IDs are streamed from the server and held
 * in ChapterIdCache, whose sets isChapterPurchased reads and addPurchasedChapters extends in
 * place.
 */
package com.nd.android.pandareader.payment;

import android.content.Context;
import android.text.TextUtils;

import com.nd.android.pandareader.ApplicationInit;
import com.nd.android.pandareader.AppConfig;
import com.nd.android.pandareader.DeveloperConfig;
import com.nd.android.pandareader.common.ResultMessage;
import com.nd.android.pandareader.common.ToastUtil;
import com.nd.android.pandareader.common.UrlUtils;
import com.nd.android.pandareader.download.DownloadClient;
import com.nd.android.pandareader.download.DownloadData;
import com.nd.android.pandareader.download.HttpMethod;
import com.nd.android.pandareader.backup.MultipartEncoder;
import com.nd.android.pandareader.util.DeviceInfo;
import com.nd.android.pandareader.util.NumberUtils;
import com.nd.android.pandareader.util.ReaderUtils;
import com.nd.android.pandareader.zone.novelzone.Chapter;
import com.nd.android.pandareader.zone.sessionmanage.SessionManager;
import com.nd.android.pandareader.zone.sessionmanage.login.UserLogin;
import com.nd.android.pandareaderlib.parser.ndb.NdbBookReader;
import com.nd.android.pandareaderlib.util.LogUtils;
import com.nd.android.pandareaderlib.util.StringEncoder;
import com.nd.android.pandareaderlib.util.XmlUtils;
import com.nd.android.pandareader_ssj.R;

import ext.codec.digest.hash.util.Md5;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * 工具类，提供分章购买的相关信息和操作
 */
public final class PurchasedChapterLoader {

    /**
     * 获取下载信息
     * 
     * @param strQueryUrl 根据PaymentEntity的信息构造的终端接口地址
     * @return 指定的资源的下载信息
     */
    public static ResultMessage getDownloadMessage(String strQueryUrl, boolean allowBackup) {
        // Defaults to -90, which stays when the reply has no document or its root has no children;
        // an empty URL gives -20, and any exception while fetching or parsing gives -12.
        ResultMessage message = new ResultMessage(-90);
        if (TextUtils.isEmpty(strQueryUrl)) {
            // 地址无效
            message = new ResultMessage(-20);
        } else {
            try {
                DownloadClient loader = DownloadClient.getClient(HttpMethod.get);
                Document doc = loader.readDocument(strQueryUrl);
                if (doc != null) {
                    if (DeveloperConfig.getInstance().isLogEnabled()) {
                        LogUtils.debug(XmlUtils.documentToString(doc));
                    }
                    Element eltRoot = doc.getDocumentElement();
                    if (eltRoot != null && eltRoot.hasChildNodes()) {
                        String strCode = XmlUtils.getTextAtPath(eltRoot, "resultState/code");
                        if ("0".equals(strCode)) {
                            // 成功，取得下载地址
                            String strDownloadUrl = XmlUtils.getTextAtPath(eltRoot, "data/item/downloadUrl");
                            // Code 5 is set only when an address is present; with an empty one the
                            // result keeps code -90 but still receives the flags and extra read
                            // below.
                            if (!TextUtils.isEmpty(strDownloadUrl)) {
                               
                              //对下载地址进行处理
                                message = new ResultMessage(5);
                                // Only the file name between the last '/' and the last '.' is
                                // encoded as UTF-8, with '+' then replaced by "%20"; the folder
                                // part and the extension stay as sent. Example: "x/y/name.zip"
                                // gives start 3 and end 8, so "name" is encoded between "x/y/" and
                                // ".zip". A slash at position 0, no slash, or no dot after the
                                // last slash leaves the address unchanged.
                                int startPosition = strDownloadUrl.lastIndexOf("/");
                                int endPosition = strDownloadUrl.lastIndexOf(".");
                                if(startPosition > 0 && endPosition > startPosition){
                                    String fileNameOld = strDownloadUrl.substring(startPosition + 1, endPosition);
                                    String fileNameUtf8 = StringEncoder.encode(fileNameOld, "utf-8").replace("+", "%20");
                                    StringBuilder sb = new StringBuilder(strDownloadUrl.substring(0, startPosition + 1));
                                    sb.append(fileNameUtf8).append(strDownloadUrl.substring(endPosition));
                                    strDownloadUrl = sb.toString();
                                }
                                
                                message.setDefaultUrl(strDownloadUrl);
                               
                            }
                            message.setFlags(DownloadData.getTypeFromLabel(XmlUtils.getTextAtPath(eltRoot, "data/item/type")));
                            message.setExtra(XmlUtils.getTextAtPath(eltRoot, "data/item/returnmsg"));
                        } else {
                            // 提示错误信息
                            String strDescription = XmlUtils.getTextAtPath(eltRoot, "resultState/description");
                            // The server's code and description go into the result, and each error
                            // element's text becomes an item, which showErrorToast and
                            // PaymentDialogBuilder display.
                            message = new ResultMessage(strCode, strDescription);
                            Element eltErrorList = XmlUtils.findElement(eltRoot, "resultState/errorList");
                            if (eltErrorList != null) {
                                List<Element> errors = XmlUtils.findElements(eltErrorList, "error");
                                if (errors != null && !errors.isEmpty()) {
                                    for (Element elt : errors) {
                                        message.addItem(XmlUtils.getElementText(elt));
                                    }
                                }
                            }
                            // 判断是否尝试访问备份域名
                            if (allowBackup && SessionManager.isLoggedIn() && message.getCode() == -12 && !TextUtils.isEmpty(message.getTitle())
                                    && NumberUtils.isDigits(message.getTitle()) && Integer.parseInt(message.getTitle()) == 4) {
                                // A retry needs allowBackup, a logged-in session, code -12, a
                                // title that parses to 4, and then a successful autoLogin. The
                                // recursive call passes false, so at most one retry happens, and
                                // its result replaces this one. If autoLogin fails, the error
                                // result is returned as is.
                                if (UserLogin.getInstance().autoLogin()) {
                                    strQueryUrl = UrlUtils.getBackupUrl(strQueryUrl);
                                    message = getDownloadMessage(strQueryUrl, false);
                                }
                            }

                        }
                    }
                }

            } catch (Exception ex) {
                // Every exception, network or XML, ends as -12 and is logged; the backup retry is
                // not tried on this path.
                message = new ResultMessage(-12);
                LogUtils.error(ex);
            }
        }
        return message;
    }

    /**
     * 批量购买计费。
     * 根据生成的url，传递指定的文件到服务器计费，并将服务器返回的结果保存在文件中，此方法的调用是阻塞式的。
     * 建议在后台线程运行。
     * 
     * @param uri 请求地址
     * @param requestBody 请求内容
     * @param strOutputPath 输出文件地址
     * @return 服务器应答信息
     */
    public static ResultMessage sumBatchPurchase(String uri, byte[] requestBody, String strOutputPath, boolean allowBackup) {
        ResultMessage msg = null;
        LogUtils.debug(">>>>>>> SumBatchPurchaseUrl: " + uri);
        // The -90 default is replaced by the transfer result; an empty uri gives -20 instead.
        msg = new ResultMessage(-90);
        if (!TextUtils.isEmpty(uri)) {
            DownloadClient loader = DownloadClient.getClient(HttpMethod.post);
            loader.setResponseBody(requestBody);
            loader.setHeaders(MultipartEncoder.getDefaultHeaders());
            File fileOut = new File(strOutputPath);
            // The old output file is removed first so the parse below can only read the reply to
            // this request.
            fileOut.delete();
            msg = loader.postFormWithRetry(uri, strOutputPath, true, -1);
            // A transfer result other than 0 is returned unchanged, without parsing the file.
            if (msg != null && msg.getCode() == 0) {
                Document document = XmlUtils.parsePath(strOutputPath);
                if (document != null && DeveloperConfig.getInstance().isLogEnabled()) {
                    LogUtils.debug(XmlUtils.documentToString(document));
                }
                msg = parseSumBatchResult(document);
                // 判断是否尝试访问备份域名
                if (allowBackup && SessionManager.isLoggedIn() && msg != null && msg.getCode() == -12 && !TextUtils.isEmpty(msg.getTitle())
                        && NumberUtils.isDigits(msg.getTitle()) && Integer.parseInt(msg.getTitle()) == 4) {
                    // Same one-time backup rule as getDownloadMessage; the retry reuses the
                    // request bytes and output path, and its result is returned directly.
                    if (UserLogin.getInstance().autoLogin()) {
                        uri = UrlUtils.getBackupUrl(uri);
                        return sumBatchPurchase(uri, requestBody, strOutputPath, false);
                    }
                }
            }
        } else {
            msg = new ResultMessage(-20);
        }
        return msg;
    }

    /**
     * Reads a saved reply. On "0" the result has code 5, the item's message and its hrefurl as
     * detail; otherwise it carries the server's code, description and error texts. A null document
     * or childless root gives -90, and an exception is logged with the result built so far
     * returned.
     */
    private static ResultMessage parseSumBatchResult(Document document) {
        ResultMessage resultMsg = new ResultMessage(-90);
        if (document != null) {
            try {
                Element eltRoot = document.getDocumentElement();
                if (eltRoot != null && eltRoot.hasChildNodes()) {

                    String strCode = XmlUtils.getTextAtPath(eltRoot, "resultState/code");
                    if ("0".equals(strCode)) {
                        // 成功
                        resultMsg = new ResultMessage(5);
                        resultMsg.setMessage(XmlUtils.getTextAtPath(eltRoot, "data/item/message"));

                        resultMsg.setDetail(XmlUtils.getTextAtPath(eltRoot, "data/item/hrefurl"));

                    } else {
                        // 提示错误信息
                        String strDescription = XmlUtils.getTextAtPath(eltRoot, "resultState/description");
                        resultMsg = new ResultMessage(strCode, strDescription);
                        Element eltErrorList = XmlUtils.findElement(eltRoot, "resultState/errorList");
                        if (eltErrorList != null) {
                            List<Element> errors = XmlUtils.findElements(eltErrorList, "error");
                            if (errors != null && !errors.isEmpty()) {
                                for (Element elt : errors) {
                                    resultMsg.addItem(XmlUtils.getElementText(elt));
                                }
                            }
                        }
                    }
                }
            } catch (Exception e) {
                LogUtils.error(e);
            }
        }
        return resultMsg;
    }

    /**
     * 获取指定资源已购买的章节信息
     * 
     * @param entity 以查询的资源
     * @return 指定资源已购买的章节
     */
    public static Set getPurchasedChapterIds(PaymentEntity entity) {
        final Set set = new HashSet();
        // Only entities in state 5 are queried; a null entity or any other state gives an empty
        // set.
        if (entity != null && entity.getState() == 5) {
            try {
                // Passing true skips the cached copy, so the server is asked whenever the network
                // is up.
                final Set purchasedChapters = queryPurchasedChapters(entity.getBookId(), entity.getPriority(), true);
                // Copied into a new set so the caller can change it without touching the cached
                // one.
                set.addAll(purchasedChapters);
            } catch (Exception e) {
                LogUtils.debug(e);
            }
        } // end if
        return set;
    }

    /**
     * 查询所有购买的分章(或整本)信息
     * 
     * @return 指定资源已购买的章节
     */
    public static Set queryPurchasedChapters(String bookId, int compact_type, boolean allowCache) {
        Set result = null;
        // Only with allowCache false is a cached set returned, and it is the cached instance
        // itself, so changes the caller makes persist; with true, or with nothing cached, the
        // server is asked.
        if (!allowCache && ChapterIdCache.hasCachedChapterIds(bookId)) {
            result = ChapterIdCache.getCachedChapterIds(bookId);
        } else {
            // With no network, or no stream opened, this empty set is returned and nothing is
            // cached.
            result = new HashSet(); // result cannot be null

            if (DownloadClient.isNetworkAvailable()) {
                final int timeStamp = ReaderUtils.randomDigit();
                // The random ts value indexes AppConfig.SIGN_KEYS and is also sent as the ts
                // parameter.
                final String key = AppConfig.SIGN_KEYS[timeStamp];

                String baseUrl = null;
                if (TextUtils.isEmpty(baseUrl)) {
                    baseUrl = AppConfig.BASE_URL;
                }

                final String mobileKey = NdbBookReader.getDeviceId(ApplicationInit.appContext);
                final String imsi = DeviceInfo.getDeviceImsi();

                final Context context = ApplicationInit.appContext;

                final String sessionId = SessionManager.getSessionId();

                // sign is the MD5 hex of bookId, mobile key, IMSI, ts and the chosen key joined in
                // that order, so any change to one part or to the order yields a different sign.
                StringBuilder md5Key = new StringBuilder(String.valueOf(bookId)).append(mobileKey).append(imsi).append(timeStamp).append(key);
                final String sign = Md5.toHex(md5Key.toString());

                StringBuffer queryUrl = new StringBuffer(baseUrl);
                final String mediaType = "4";
                final String qt = "1006";

                UrlUtils.appendParam(queryUrl, "mt", new String[] { mediaType });
                UrlUtils.appendParam(queryUrl, "qt", new String[] { qt });
                UrlUtils.appendParam(queryUrl, "ts", new String[] { timeStamp + "" });
                UrlUtils.appendParam(queryUrl, "sign", new String[] { sign });
                UrlUtils.appendParam(queryUrl, "bookid", new String[] { bookId });
                UrlUtils.appendParam(queryUrl, "mobilekey", new String[] { mobileKey });
                UrlUtils.appendParam(queryUrl, "imsi", new String[] { imsi });
                UrlUtils.appendParam(queryUrl, "sessionid", new String[] { sessionId });
                UrlUtils.appendParam(queryUrl, "ver", new String[] { "19" });

                // restype is sent only for a known type; -1 leaves it out and logs an error.
                if (compact_type != -1) {
                    UrlUtils.appendParam(queryUrl, "restype", new String[] { compact_type + "" });
                } else {
                    LogUtils.error("unkonw bookType!!!");
                }
                String full_url = queryUrl.toString();

                DownloadClient ndc = DownloadClient.getClient(HttpMethod.get);
                InputStream input = ndc.openStream(full_url);

                if (input != null) {
                    XmlPullParserFactory pullFactory;
                    try {
                        pullFactory = XmlPullParserFactory.newInstance();

                        XmlPullParser xmlPullParser = pullFactory.newPullParser();
                        xmlPullParser.setInput(input, "UTF-8");
                        int eventType = xmlPullParser.getEventType();
                        String code = "0";
                        // Parsing stops at the end of the document or as soon as a code element
                        // holds anything but "0"; chapter IDs read before that point stay in the
                        // result.
                        while (eventType != XmlPullParser.END_DOCUMENT && code.equals("0")) {
                            String xmlTag = xmlPullParser.getName();
                            switch (eventType) {
                            case XmlPullParser.START_TAG: {
                                // Each chapterid text is trimmed before it is added, so repeated
                                // IDs collapse into one set entry.
                                if ("code".equalsIgnoreCase(xmlTag)) {
                                    code = xmlPullParser.nextText().trim();
                                    LogUtils.debug("code: " + code);
                                    break;
                                }
                                if ("chapterid".equalsIgnoreCase(xmlTag)) {
                                    String chapterId = xmlPullParser.nextText().trim();
                                    LogUtils.debug("chapterID: " + chapterId);
                                    result.add(chapterId);
                                    break;
                                }
                            }
                            }
                            eventType = xmlPullParser.next();
                        }

                    } catch (XmlPullParserException e) {
                        e.printStackTrace();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }

                    // Stored even after a parse exception, so a partial list can be cached;
                    // passing true means a map with no recorded session is written without first
                    // being cleared.
                    ChapterIdCache.putCachedChapterIds(bookId, result, true);
                } // end if

            } // end if
        } // end if

        return result;
    }

    /**
     * 显示购买失败对应的错误消息
     */
    public static void showErrorToast(ResultMessage msg) {
        if (msg != null) {
            // The text is the message, then ':' and each non-empty item followed by ';'. Example:
            // message "Failed" with items "a", "" and "b" gives "Failed:a;b;"; with no message the
            // text starts with ':'.
            StringBuilder builder = new StringBuilder(TextUtils.isEmpty(msg.getMessage()) ? "" : msg.getMessage());
            List<String> elts = msg.getItems();
            if (elts != null && !elts.isEmpty()) {
                builder.append(":");
                for (String strError : elts) {
                    if (!TextUtils.isEmpty(strError)) {
                        builder.append(strError).append(";");
                    }
                }
            }
            // Only when both message and items are empty is a resource chosen by code: -13 shows a
            // data format error, -11 a network error, and any other code the download failure
            // text.
            if (TextUtils.isEmpty(builder)) {
                int resId = R.string.download_fail;
                switch (msg.getCode()) {
                case -13: {
                    resId = R.string.hint_data_format_error;
                    break;
                }
                case -11: {
                    resId = R.string.network_error;
                    break;
                }
                }
                ToastUtil.show(resId);
            } else {
                ToastUtil.show(builder.toString());
            }

        }
    }

    public static void addPurchasedChapters(String bookId, int type, Collection chapterIds) {
        // A null or empty book ID or an empty collection does nothing.
        if (TextUtils.isEmpty(bookId) || chapterIds == null || chapterIds.isEmpty()) {
            return;
        }
        try {
            // With false, a cached set comes back as the cached instance, so addAll updates the
            // cache directly; without one the server list is fetched first and the IDs are added
            // to the set that call returns.
            Set set = queryPurchasedChapters(bookId, type, false);
            if (set != null) {
                set.addAll(chapterIds);
            } else {
                set = new HashSet();
                set.addAll(chapterIds);
                ChapterIdCache.putCachedChapterIds(bookId, set, false);
            }

        } catch (Exception e) {
            LogUtils.error(e);
        }
    }

    public static boolean isChapterPurchased(String bookID, int bookType, Chapter chapter) {
        boolean result = false;
        try {
            Set set = queryPurchasedChapters(bookID, bookType, false);
            // A chapter counts as bought when either its chapter ID or its alternate ID is in the
            // set; a null chapter or an empty set gives false.
            if (chapter != null && set != null && !set.isEmpty() && (set.contains(chapter.getChapterId()) || set.contains(chapter.getAltChapterId()))) {
                result = true;

            }

        } catch (Exception e) {
            // Any exception is logged and the chapter is reported as not bought.
            LogUtils.error(e);
        }
        return result;
    }

    /**
     * 批量购买计费。
     * 根据生成的url，传递指定的文件到服务器计费，并将服务器返回的结果保存在文件中，此方法的调用是阻塞式的。
     * 建议在后台线程运行。
     * 
     * @param uri 请求地址
     * @param requestBody 请求内容
     * @param strOutputPath 输出文件地址
     * @return 服务器应答信息
     */
    public static ResultMessage batchPurchase(String uri, byte[] requestBody, String strOutputPath, boolean allowBackup) {
        ResultMessage msg = null;
        LogUtils.debug(">>>>>>> BatchPurchaseUrl: " + uri);
        // Same request flow as sumBatchPurchase; only the reply parser differs.
        msg = new ResultMessage(-90);
        if (!TextUtils.isEmpty(uri)) {
            DownloadClient loader = DownloadClient.getClient(HttpMethod.post);
            loader.setResponseBody(requestBody);
            loader.setHeaders(MultipartEncoder.getDefaultHeaders());
            File fileOut = new File(strOutputPath);
            fileOut.delete();
            msg = loader.postFormWithRetry(uri, strOutputPath, true, -1);
            if (msg != null && msg.getCode() == 0) {
                Document document = XmlUtils.parsePath(strOutputPath);
                if (document != null && DeveloperConfig.getInstance().isLogEnabled()) {
                    LogUtils.debug(XmlUtils.documentToString(document));
                }
                msg = parseBatchPurchaseResult(document);
                // 判断是否尝试访问备份域名
                if (allowBackup && SessionManager.isLoggedIn() && msg != null && msg.getCode() == -12 && !TextUtils.isEmpty(msg.getTitle())
                        && NumberUtils.isDigits(msg.getTitle()) && Integer.parseInt(msg.getTitle()) == 4) {
                    if (UserLogin.getInstance().autoLogin()) {
                        uri = UrlUtils.getBackupUrl(uri);
                        // One-time backup retry under the same conditions, with false passed so it
                        // cannot repeat.
                        return batchPurchase(uri, requestBody, strOutputPath, false);
                    }
                }
            }
        } else {
            msg = new ResultMessage(-20);
        }
        return msg;
    }

    /**
     * Reads a batch purchase reply. On "0" the result has code 5, a subCode from data's
     * downloadcount attribute and a summary from its message attribute. It also gets one extra per
     * item, mapping the item's id to its rewritten download address. Any other code gives the
     * server's code, description and error texts. A null document or childless root gives -90, and
     * an exception is logged with the partly filled result returned.
     */
    private static ResultMessage parseBatchPurchaseResult(Document document) {
        ResultMessage resultMsg = new ResultMessage(-90);
        if (document != null) {
            try {
                Element eltRoot = document.getDocumentElement();
                if (eltRoot != null && eltRoot.hasChildNodes()) {

                    String strCode = XmlUtils.getTextAtPath(eltRoot, "resultState/code");
                    if ("0".equals(strCode)) {
                        // 成功，取得下载地址
                        resultMsg = new ResultMessage(5);
                       
                        String datadownloadcount = "";

                        Element element = XmlUtils.findElement(eltRoot, "data");
                        if (element != null) {
                            // Only an all-digit count is parsed; one too large for int, such as
                            // "99999999999", throws NumberFormatException, which is logged and
                            // leaves subCode unset.
                            datadownloadcount = element.getAttribute("downloadcount");
                            if (!TextUtils.isEmpty(datadownloadcount) && TextUtils.isDigitsOnly(datadownloadcount)) {
                                try {
                                    resultMsg.setSubCode(Integer.parseInt(datadownloadcount));
                                } catch (Exception e) {
                                    LogUtils.error(e);
                                }
                            }

                            // The summary is the data element's message attribute.
                            resultMsg.setSummary(element.getAttribute("message"));
                            
                        }
                        
                        List list = XmlUtils.findElements(eltRoot, "data/item");
                        if (list != null && list.size() > 0) {
                            Element item = null;
                            String id = null;
                            String href = null;
                            for (int i = 0; i < list.size(); i++) {
                                item = (Element) list.get(i);
                                if (item != null) {
                                    id = ((Element) item).getAttribute("id");
                                    href = XmlUtils.getTextAtPath(item, "downloadUrl");
                                    // Items missing either an id or a download address are
                                    // skipped; kept addresses get the same file name encoding as
                                    // in getDownloadMessage before being stored under their id.
                                    if (!TextUtils.isEmpty(id) && !TextUtils.isEmpty(href)) {
                                        
                                     //对下载地址进行处理
                                        int startPosition = href.lastIndexOf("/");
                                        int endPosition = href.lastIndexOf(".");
                                        if(startPosition > 0 && endPosition > startPosition){
                                            String fileNameOld = href.substring(startPosition + 1, endPosition);
                                            String fileNameUtf8 = StringEncoder.encode(fileNameOld, "utf-8").replace("+", "%20");
                                            StringBuilder sb = new StringBuilder(href.substring(0, startPosition + 1));
                                            sb.append(fileNameUtf8).append(href.substring(endPosition));
                                            href = sb.toString();
                                        }
                                        resultMsg.putExtra(id, href);
                                    }
                                }
                            }
                        }

                    } else {
                        // 提示错误信息
                        String strDescription = XmlUtils.getTextAtPath(eltRoot, "resultState/description");
                        // The server's code and description go into the result, with each error
                        // element's text added as an item.
                        resultMsg = new ResultMessage(strCode, strDescription);
                        Element eltErrorList = XmlUtils.findElement(eltRoot, "resultState/errorList");
                        if (eltErrorList != null) {
                            List<Element> errors = XmlUtils.findElements(eltErrorList, "error");
                            if (errors != null && !errors.isEmpty()) {
                                for (Element elt : errors) {
                                    resultMsg.addItem(XmlUtils.getElementText(elt));
                                }
                            }
                        }
                    }
                }
            } catch (Exception e) {
                LogUtils.error(e);
            }
        }
        return resultMsg;
    }

}
