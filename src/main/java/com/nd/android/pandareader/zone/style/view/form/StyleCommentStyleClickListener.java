/*
 * On click, reports a COMMENT style click to the form view's onStyleClickListener, if one is set,
 * passing the stored image text, the clicked view and the view's extras.
 */
package com.nd.android.pandareader.zone.style.view.form;

import android.view.View;

import com.nd.netprotocol.NdDataConst;

final class StyleCommentStyleClickListener implements View.OnClickListener
{
	StyleCommentStyleClickListener(StyleCommentFormView view, String imgText) {
		
		//将本属性复制一个
		commentView = view; 
		
		//设置参数
		style = imgText;
	}
	
	final StyleCommentFormView commentView;
	
	private final String style;

	@Override
	public final void onClick(View view)
	{
		if (commentView.onStyleClickListener != null)
		{
			commentView.onStyleClickListener.onStyleClicked(NdDataConst.FormStyle.COMMENT, style, view, commentView.extras);
		}
	}
}
