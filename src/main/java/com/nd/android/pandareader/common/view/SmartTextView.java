/*
 * Shows text with end ellipsizing and keeps the full text from the last setOriginalText call. The
 * listener is called after every layout pass, not only the first.
 */
package com.nd.android.pandareader.common.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * A TextView that keeps its original text: shown in full or cut with an ellipsis at the
 * maximum line count; the listener hears once the text is laid out.
 */
public class SmartTextView extends TextView {

	private String originalText;

	private OnLoadCompleteListener ellipseListener;

	public SmartTextView(Context context) {
		this(context, null);
	}

	public SmartTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setEllipsize(TextUtils.TruncateAt.END);
	}

	/**
	 * Text set through plain setText is not recorded, so getOriginalText still returns the last
	 * value given here.
	 */
	public void setOriginalText(String text) {
		this.originalText = text;
		setText(text);
	}

	public String getOriginalText() {
		return originalText;
	}

	public void setOnEllipseListener(OnLoadCompleteListener listener) {
		this.ellipseListener = listener;
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		if (ellipseListener != null) {
			ellipseListener.onLoadComplete();
		}
	}
}
