/*
 * Sends the reward request off the main thread and reads the XML reply. The reply is reported to
 * the activity's sendHandler as code 0 for success or code 1 for failure, with the error text as
 * obj when present. No view is touched from this thread.
 */
package com.nd.android.pandareader.bookread.text;

import android.os.Message;
import android.text.TextUtils;

import com.nd.android.pandareader.download.DownloadClient;
import com.nd.android.pandareader.download.HttpMethod;
import com.nd.android.pandareaderlib.util.LogUtils;
import com.nd.android.pandareaderlib.util.XmlUtils;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

final class RewardSubmitThread extends Thread {
    final ReWardActivity activity;
    private final String url;

    RewardSubmitThread(ReWardActivity activity, String url) {
        super();
        this.activity = activity;
        this.url = url;
    }

    @Override
    public final void run() {
        try {
            // The request is a plain GET on the prebuilt url; any exception in fetching or parsing
            // ends in the catch and posts code 1.
            DownloadClient downloadClient = DownloadClient.create(HttpMethod.get);
            Document doc = downloadClient.readDocument(this.url);
            if (doc != null) {
                String responseXml = XmlUtils.documentToString(doc);
                LogUtils.debug(responseXml);
                // A reply without a "code" element makes root null; the call below then throws,
                // and the catch posts code 1.
                Element root = (Element) doc.getElementsByTagName("code").item(0);
                NodeList codeNodeList = root.getChildNodes();
                if (codeNodeList != null && codeNodeList.getLength() > 0) {
                    Node item_code = codeNodeList.item(0);
                    String tmp_code = item_code.getNodeValue().trim();
                    // Success needs the first child of "code" to trim to exactly "0"; for example,
                    // " 0 " passes and "00" does not.
                    if ("0".equals(tmp_code)) {
                        this.activity.sendHandler.sendEmptyMessage(0);
                    } else {
                        String errorMsg = null;
                        // A missing "error" element throws here and ends as a bare code 1; an
                        // empty one leaves errorMsg null.
                        Node errorNode = doc.getElementsByTagName("error").item(0).getFirstChild();
                        if (errorNode != null) {
                            errorMsg = errorNode.getNodeValue().trim();
                        }
                        if (TextUtils.isEmpty(errorMsg)) {
                            this.activity.sendHandler.sendEmptyMessage(1);
                        } else {
                            Message message = this.activity.sendHandler.obtainMessage(1);
                            message.obj = errorMsg;
                            this.activity.sendHandler.sendMessage(message);
                        }
                    }
                } else {
                    this.activity.sendHandler.sendEmptyMessage(1);
                }
            } else {
                this.activity.sendHandler.sendEmptyMessage(1);
            }
        } catch (Exception e) {
            LogUtils.error(e);
            this.activity.sendHandler.sendEmptyMessage(1);
        }
    }
}
