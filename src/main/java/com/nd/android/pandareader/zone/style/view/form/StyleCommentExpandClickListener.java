/*
 * On click, reloads the comment web view with the expanded HTML built from the stored content and
 * part index, then hides the given text view.
 */
package com.nd.android.pandareader.zone.style.view.form;

import android.view.View;
import android.widget.TextView;

final class StyleCommentExpandClickListener implements View.OnClickListener
{
	StyleCommentExpandClickListener(StyleCommentFormView view, String contentText, int nPart, TextView text) {

		//将本属性复制一个
		commentView = view; 
		
		//设置参数
		content = contentText;
		part = nPart;
		textView = text;
	}
	
	final StyleCommentFormView commentView;
	
	private final String content;
	private final int part;
	private final TextView textView;
	
	@Override
	public final void onClick(View v)
	{
		// No base URL or history URL is given, and the HTML is declared as UTF-8.
		commentView.contentWebView.loadDataWithBaseURL(null, commentView.buildExpandedHtml(content, part), "text/html", "utf-8", null);
		textView.setVisibility(View.GONE);
	}
}
