/*
 * Forwards a click to MockTabRprcoFormView.handleFormClick, passing the layout, text view, badge
 * flag, count label and caption form captured when the listener was built.
 */
package com.nd.android.pandareader.zone.style.view.form;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nd.netprotocol.FormEntity;

final class MockTabRprcoClickListener implements View.OnClickListener
{
	MockTabRprcoClickListener(MockTabRprcoFormView view, LinearLayout linear, TextView text, boolean bDeleteBadge, TextView countText, FormEntity.StyleForm7 captionForm) {
		
		//将本属性复制一个
		rprcoView = view;
		
		//设置参数
		linearLayout = linear;
		textView = text;
		showBadge = bDeleteBadge;
		// The this. prefix is needed here because the parameter has the same name as the field.
		this.countText = countText;
		captionForm7 = captionForm;
	
	}
	
	final MockTabRprcoFormView rprcoView;

	
//本页面对应的caption form
	private final FormEntity.StyleForm7 captionForm7;
	
	//UI和业务控件
	private final LinearLayout linearLayout;
	private final TextView textView;
	private final boolean showBadge;
	private final TextView countText;

	
	@Override
	public final void onClick(View view) {
		
		//处理点击事件
		rprcoView.handleFormClick(linearLayout, textView, showBadge, countText, captionForm7);

    }
	
}
