/*
 * Holds the views and form of one tab button and, on click, hands them to the owning
 * MockTabBaseFormView's handleFormClick, always with false as the fourth argument; the clicked
 * view itself is not used.
 */
package com.nd.android.pandareader.zone.style.view.form;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.nd.netprotocol.FormEntity;

/**
 * Forwards a tab button's click to its form view with the views and form of the button.
 */
final class MockTabFormClickListener implements View.OnClickListener
{
	/**
	 * The image may be null, as the cooperate tab passes it.
	 */
	MockTabFormClickListener(MockTabBaseFormView view, View layout, ImageView image, TextView text, FormEntity.StyleForm7 form) {
		formView = view;
		this.layout = layout;
		imageView = image;
		textView = text;
		this.form = form;
	}

	final MockTabBaseFormView formView;
	private final View layout;
	private final ImageView imageView;
	private final TextView textView;
	private final FormEntity.StyleForm7 form;

	@Override
	public final void onClick(View view)
	{
		formView.handleFormClick(layout, imageView, false, textView, form);
	}
}
