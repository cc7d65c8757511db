/*
 * Adds nothing to TextView: any strikethrough comes from spans in the text it is given, and both
 * constructors only pass their arguments on.
 */
package com.nd.android.pandareader.common.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * The TextView that shows prices, the old one struck through by the spans appended to it.
 */
public class StriketTextView extends TextView {

	public StriketTextView(Context context) {
		super(context);
	}

	public StriketTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
