/*
 * Supplies drawables for images in comment HTML through the view's drawablePullover. For each
 * image found, it adds the image's intrinsic width to one slot of the view's childSpaces or
 * itemSpaces array, chosen by the rtl flag and indexed by the size index.
 */
package com.nd.android.pandareader.zone.style.view.form;

import android.graphics.drawable.Drawable;
import android.text.Html;

final class StyleCommentImageGetter implements Html.ImageGetter
{
	StyleCommentImageGetter(StyleCommentFormView view, boolean bGbk, int nCurSizeIndex) {
		
		//将本属性复制一个
		commentView = view; 
		
		//设置参数
		rtl = bGbk;
		index = nCurSizeIndex;
	}
	
	final StyleCommentFormView commentView;
	
	private final boolean rtl;
	private final int index;
	
	@Override
	public final Drawable getDrawable(String source) {
		// With no drawablePullover, or when no image is fetched, the method returns null and no
		// width is added.
		Drawable drawable = commentView.drawablePullover != null ? commentView.drawablePullover.fetchDrawable(null, source, 0) : null;
		if (drawable != null)
		{
			// The bounds are set to the intrinsic size so the image is drawn at its own size
			// within the text.
			drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
			if (rtl)
			{
				commentView.childSpaces[index] += drawable.getIntrinsicWidth();
			}
			else
			{
				commentView.itemSpaces[index] += drawable.getIntrinsicWidth();
			}
		}
		return drawable;
	}
}
