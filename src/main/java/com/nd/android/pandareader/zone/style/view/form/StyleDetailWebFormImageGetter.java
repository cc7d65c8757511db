/*
 * Html.ImageGetter that looks up each image URL with fetchDrawable on the form's drawablePullover;
 * it returns null when there is no loader or nothing comes back.
 */
package com.nd.android.pandareader.zone.style.view.form;

import android.graphics.drawable.Drawable;
import android.text.Html;

/**
 * Gives the title markup its images, loaded through the form's drawable cache.
 */
final class StyleDetailWebFormImageGetter implements Html.ImageGetter
{
	final StyleDetailWebFormView view;

	StyleDetailWebFormImageGetter(StyleDetailWebFormView view)
	{
		this.view = view;
	}

	@Override
	public final Drawable getDrawable(String url)
	{
		Drawable d = null;
		if (view.drawablePullover != null)
		{
			d = view.drawablePullover.fetchDrawable(null, url, 0);
		}
		if (d != null)
		{
			// A drawable draws only within its bounds, which here are set to the image's own size.
			d.setBounds(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
		}
		return d;
	}
}
