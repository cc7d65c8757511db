/*
 * Parses "itemId,name,price,payUrl[,bookId]" into book_* entries. Only the name is URL-decoded and
 * sanitized; the other fields are just normalized.
 */
package com.nd.android.pandareader.zone.ndaction;

import android.text.TextUtils;

import com.nd.android.pandareader.common.UrlUtils;
import com.nd.android.pandareader.util.file.FileNameUtil;

import java.net.URLDecoder;

final class PayPandaCoinHandler implements NdActionHandler
{
	@Override
	public final void apply(NdActionLink action, String itemText)
	{
		String[] params = TextUtils.split(itemText, ",");
		// Five or more fields also add book_id, stored without normalizing. Exactly four fields
		// skip it, and fewer than four set nothing.
		if (params != null && params.length >= 5)
		{
			action.put("book_itemid", UrlUtils.normalize(params[0]));
			action.put("book_name", FileNameUtil.sanitize(UrlUtils.normalize(URLDecoder.decode(params[1]))));
			action.put("book_price", UrlUtils.normalize(params[2]));
			action.put("book_pay_url", UrlUtils.normalize(params[3]));
			action.put("book_id", params[4]);
		}
		else if (params != null && params.length >= 4)
		{
			action.put("book_itemid", UrlUtils.normalize(params[0]));
			action.put("book_name", FileNameUtil.sanitize(UrlUtils.normalize(URLDecoder.decode(params[1]))));
			action.put("book_price", UrlUtils.normalize(params[2]));
			action.put("book_pay_url", UrlUtils.normalize(params[3]));
		}
	}
}
