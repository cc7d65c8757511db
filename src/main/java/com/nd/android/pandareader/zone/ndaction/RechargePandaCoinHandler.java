/*
 * Parses recharge item text "pid,base64Params". It stores the whole decoded text, then the pid and
 * the Base64-decoded second field.
 */
package com.nd.android.pandareader.zone.ndaction;

import android.text.TextUtils;

import com.nd.android.pandareader.common.UrlUtils;
import com.nd.android.pandareader.zone.softwarecommend.Base64Codec;
import com.nd.android.pandareaderlib.util.LogUtils;
import com.nd.android.pandareaderlib.util.StringUtils;

import java.net.URLDecoder;

final class RechargePandaCoinHandler implements NdActionHandler
{
	@Override
	public final void apply(NdActionLink action, String itemText)
	{
		// The whole text is stored before the empty check, so an empty text still leaves this
		// entry.
		action.put("message_recharge_panda_coin", UrlUtils.normalize(URLDecoder.decode(itemText)));
		
		if (StringUtils.isEmpty(itemText))
			return;
		
		String[] params = TextUtils.split(itemText, ",");
		// Fewer than two fields store only the message entry; fields after the second are ignored.
		if (params != null && params.length >= 2)
		{
			action.put("rechargepandacoin_pid", UrlUtils.normalize(params[0]));
			
			LogUtils.debug("alipayParams: " + params[1]);
			// The decoded bytes become a String in the platform default charset.
			String decoded = new String(Base64Codec.decode(params[1]));
			LogUtils.debug("alipayParams(Base64): " + decoded);
			
			action.put("rechargepandacoin_params", UrlUtils.normalize(decoded));
		}
	}
}
