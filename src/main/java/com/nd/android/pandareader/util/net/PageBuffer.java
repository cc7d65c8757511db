/*
 * Downloads a url over HttpURLConnection into a byte array and returns it as a
 * ByteArrayInputStream, whose available() reports the full remaining length; the connection is
 * disconnected on every path, which is possible because the body is already in memory.
 */
package com.nd.android.pandareader.util.net;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Fetches a whole page into memory, so that its length is known (available()) before it is
 * written out.
 */
public final class PageBuffer {

	/** The body of the page at url, or null when the server does not answer it with 2xx. */
	public static InputStream openStream(String url) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		// The connect and the read each wait at most 30000 ms.
		conn.setConnectTimeout(30000);
		conn.setReadTimeout(30000);
		try {
			int code = conn.getResponseCode();
			// Example: 204 passes, while 301 or 404 make the method return null without reading
			// the body.
			if (code < 200 || code >= 300) {
				return null;
			}
			InputStream in = new BufferedInputStream(conn.getInputStream());
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			try {
				byte[] buffer = new byte[8192];
				int n;
				// Reads in 8192-byte chunks until end of stream; the whole body is held in memory,
				// so its size is bounded only by the heap.
				while ((n = in.read(buffer)) != -1) {
					out.write(buffer, 0, n);
				}
			} finally {
				in.close();
			}
			return new ByteArrayInputStream(out.toByteArray());
		} finally {
			conn.disconnect();
		}
	}
}
