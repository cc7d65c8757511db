/*
 * Abstract FormView whose constructors pass straight through to FormView; reset is an empty hook
 * that a subclass can override, and callers may invoke it on any hero form.
 */
package com.nd.android.pandareader.zone.style.view.form;

import android.content.Context;
import android.util.AttributeSet;

import com.nd.android.pandareader.zone.style.view.FormView;

/**
 * Base of the hero ranking forms (the heroes, more heroes, a hero's details).
 */
public abstract class HeroAreaBaseFormView extends FormView
{
	public HeroAreaBaseFormView(Context context)
	{
		super(context);
	}

	public HeroAreaBaseFormView(Context context, AttributeSet attributeSet)
	{
		super(context, attributeSet);
	}

	/**
	 * Drops what the form kept from its last data, before it is bound again; nothing here.
	 */
	public void reset()
	{
	}
}
