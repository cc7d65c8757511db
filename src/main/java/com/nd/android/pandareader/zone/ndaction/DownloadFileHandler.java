/*
 * Parses download item text "url,extension,name[,bookId]" into the action: the url, the
 * URL-decoded file extension, a decoded and sanitized save-as name, and an optional book id.
 */
package com.nd.android.pandareader.zone.ndaction;

import android.text.TextUtils;

import com.nd.android.pandareader.common.UrlUtils;
import com.nd.android.pandareader.util.file.FileNameUtil;

import java.net.URLDecoder;

final class DownloadFileHandler implements NdActionHandler
{
	@Override
	public final void apply(NdActionLink action, String itemText)
	{
		String[] params = TextUtils.split(itemText, ",");
		// Four or more fields; anything past index 3 is ignored, and book_id is stored as given.
		if (params != null && params.length >= 4)
		{
			action.setUrl(params[0]);
			action.put("file_extension", UrlUtils.normalize(URLDecoder.decode(params[1])));
			action.put("save_as_file_name", FileNameUtil.sanitize(UrlUtils.normalize(URLDecoder.decode(params[2]))));
			action.put("book_id", params[3]);
		}
		else if (params != null && params.length >= 3)
		{
			action.setUrl(params[0]);
			action.put("file_extension", UrlUtils.normalize(URLDecoder.decode(params[1])));
			action.put("save_as_file_name", FileNameUtil.sanitize(UrlUtils.normalize(URLDecoder.decode(params[2]))));
		}
		else if (params != null && params.length == 1)
		{
			// A bare url gets extension "0" and the current time in milliseconds as its file name.
			// Exactly two fields match no branch, so nothing is set.
			action.setUrl(params[0]);
			action.put("file_extension", "0");
			action.put("save_as_file_name", Long.toString(System.currentTimeMillis()));
		}
	}
}
