/*
 * Non-empty text with no comma becomes the description; text that contains a comma, or is empty,
 * is ignored.
 */
package com.nd.android.pandareader.zone.ndaction;

import android.text.TextUtils;

final class ShareHandler implements NdActionHandler
{
	@Override
	public final void apply(NdActionLink action, String itemText)
	{
		String[] params = TextUtils.split(itemText, ",");
		if (params != null && params.length == 1)
		{
			action.setDescription(params[0]);
		}
	}
}
