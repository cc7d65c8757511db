/*
 * Answers every request with the same upload page. A POST is parsed first, and each uploaded file
 * is copied into the folder before the page is returned. parseBody fills the map with the
 * temporary files NanoHTTPD wrote, while the file names the browser sent arrive as parameters
 * under the same field names.
 */
package com.nd.miniserver;

import android.text.TextUtils;

import com.nd.android.pandareader.util.file.FileNameUtil;
import com.nd.android.pandareaderlib.util.LogUtils;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import fi.iki.elonen.NanoHTTPD;

/**
 * The Wi-Fi transfer screen's web server: serves a page with an upload form and saves each file posted
 * with it into the folder. NanoHTTPD does the HTTP and reads the form.
 */
final class TransferServer extends NanoHTTPD {

	/**
	 * FileTransferActivity shows this port in the address it displays.
	 */
	static final int PORT = 8080;

	private final File folder;
	private final String title;

	TransferServer(File folder, String title) {
		super(PORT);
		this.folder = folder;
		this.title = title;
	}

	@Override
	public Response serve(IHTTPSession session) {
		// Any other method, GET included, only gets the page.
		if (Method.POST.equals(session.getMethod())) {
			// each file of the form, saved in a temporary file under "file", "file1"...; its name under the same key
			Map<String, String> files = new HashMap<String, String>();
			// browsers name no charset and send the file names in UTF-8, which NanoHTTPD would read as ASCII
			session.getHeaders().put("content-type", new ContentType(session.getHeaders().get("content-type")).tryUTF8().getContentTypeHeader());
			try {
				// A body that cannot be parsed gets 400 with the exception's message as plain
				// text; String.valueOf turns a null message into "null".
				session.parseBody(files);
			} catch (Exception e) {
				LogUtils.error(e);
				return newFixedLengthResponse(Response.Status.BAD_REQUEST, MIME_PLAINTEXT, String.valueOf(e.getMessage()));
			}
			for (Map.Entry<String, String> file : files.entrySet()) {
				// Field names are matched by key, so a file and its name meet only when they were
				// sent in the same form field.
				List<String> names = session.getParameters().get(file.getKey());
				// a form sent with no file chosen names none
				if (names != null && !names.isEmpty() && !TextUtils.isEmpty(names.get(0))) {
					// new File(name).getName() keeps only the last path element; for example
					// "a/b.txt" is saved as "b.txt" directly in the folder.
					FileNameUtil.copyFile(file.getValue(), new File(folder, new File(names.get(0)).getName()).getPath());
				}
			}
		}
		// A POST gets the same page back, so the browser can send more files. The response does
		// not report the result of the copies.
		return newFixedLengthResponse("<html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body><h3>"
				+ title + "</h3><form method=\"post\" enctype=\"multipart/form-data\">"
				+ "<input type=\"file\" name=\"file\" multiple> <input type=\"submit\"></form></body></html>");
	}
}
