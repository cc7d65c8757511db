/*
 * Forwards a click to MockTabFlowerEggFormView.handleFormClick, passing the layout, image, badge
 * flag, count label and caption form captured when the listener was built.
 */
package com.nd.android.pandareader.zone.style.view.form;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nd.netprotocol.FormEntity;

final class MockTabFlowerEggClickListener implements View.OnClickListener
{
	MockTabFlowerEggClickListener(MockTabFlowerEggFormView view, LinearLayout linear, ImageView image, boolean bDeleteBadge, TextView text, FormEntity.StyleForm7 captionForm) {
		
		//将本属性复制一个
		flowerEggView = view;
		
		//设置参数
		linearLayout = linear;
		imageView = image;
		showBadge = bDeleteBadge;
		countText = text;
		// The form is kept by reference, so a click sees the form's state at click time.
		captionForm7 = captionForm;
		
	}

	//本页面对应的caption form
	private final FormEntity.StyleForm7 captionForm7;

	//UI和业务控件
	private final ImageView imageView;
	private final LinearLayout linearLayout;
	private final boolean showBadge;
	private final TextView countText;

	
	final MockTabFlowerEggFormView flowerEggView;
	
	
	@Override
	public final void onClick(View view)
	{
		//处理点击事件
		flowerEggView.handleFormClick(linearLayout, imageView, showBadge, countText, captionForm7);

	}
	
}
