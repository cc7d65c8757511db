/*
 * Worker thread that fetches the comment URL with a GET request, reads the reply as XML and sends
 * resultHandler one message per run: code 0 on success, code 1 on failure, with or without a text.
 */
package com.nd.android.pandareader.bookread.text;

import android.os.Message;
import android.text.TextUtils;

import com.nd.android.pandareader.download.DownloadClient;
import com.nd.android.pandareader.download.HttpMethod;
import com.nd.android.pandareaderlib.util.LogUtils;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Sends the comment request on a worker thread and reports to resultHandler: 0 for success, 1 for
 * failure, with an optional message.
 */
final class CommentSendThread extends Thread {

	final CommentActivity activity;
	private final String url;

	CommentSendThread(CommentActivity activity, String url) {
		super();
		this.activity = activity;
		this.url = url;
	}

	@Override
	public final void run() {
		try {
			DownloadClient downloadClient = DownloadClient.create(HttpMethod.get);
			Document doc = downloadClient.readDocument(this.url);
			if (doc == null) {
				this.activity.resultHandler.sendEmptyMessage(1);
				return;
			}
			// The first <code> element's text decides the outcome; "0" means success.
			Element root = (Element) doc.getElementsByTagName("code").item(0);
			// A missing <code> element, or one with no children, counts as failure.
			NodeList codeNodeList = root == null ? null : root.getChildNodes();
			if (codeNodeList == null || codeNodeList.getLength() == 0) {
				this.activity.resultHandler.sendEmptyMessage(1);
				return;
			}
			// Only the first child is read and trimmed, so " 0 " succeeds and "00" fails. If that
			// child is an element, its value is null, so trim throws and the catch reports
			// failure.
			if ("0".equals(codeNodeList.item(0).getNodeValue().trim())) {
				this.activity.resultHandler.sendEmptyMessage(0);
				return;
			}
			// The first <error> element's text, when present, is shown on failure.
			String errorMsg = null;
			Node errorElement = doc.getElementsByTagName("error").item(0);
			if (errorElement != null && errorElement.getFirstChild() != null) {
				errorMsg = errorElement.getFirstChild().getNodeValue().trim();
			}
			if (TextUtils.isEmpty(errorMsg)) {
				this.activity.resultHandler.sendEmptyMessage(1);
			} else {
				// obtainMessage ties the message to resultHandler, so the error text is handled on
				// that handler's thread.
				Message message = this.activity.resultHandler.obtainMessage(1);
				message.obj = errorMsg;
				this.activity.resultHandler.sendMessage(message);
			}
		} catch (Exception e) {
			// Any failure, whether from the download, the parse or a cast, is logged and reported
			// as code 1 with no text.
			LogUtils.error(e);
			this.activity.resultHandler.sendEmptyMessage(1);
		}
	}
}
