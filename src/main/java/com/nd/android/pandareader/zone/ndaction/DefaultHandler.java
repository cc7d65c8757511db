/*
 * Fallback parser the dispatcher uses for tags with no registered handler; it splits the item text
 * at its first comma into url and title.
 */
package com.nd.android.pandareader.zone.ndaction;

import com.nd.android.pandareader.common.UrlUtils;

final class DefaultHandler implements NdActionHandler
{
	@Override
	public final void apply(NdActionLink action, String itemText)
	{
		int index = itemText.indexOf(',');
		// The test is index > 0, so text that begins with a comma, e.g. ",T", becomes the url
		// whole, comma included.
		if (index > 0)
		{
			action.setUrl(itemText.substring(0, index));
			action.setTitle(UrlUtils.normalize(itemText.substring(index + 1)));
		}
		else
		{
			action.setUrl(itemText);
		}
	}
}
