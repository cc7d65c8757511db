/*
 * On click, runs the entity's tabButtonAction through NdActionHelper.doUserAction with the view's
 * resType and actionListener. The form view's context is cast to Activity, so the view must be
 * hosted directly in an Activity context.
 */
package com.nd.android.pandareader.zone.style.view.form;

import android.app.Activity;
import android.view.View;

import com.nd.android.pandareader.zone.ndaction.NdActionHelper;
import com.nd.netprotocol.FormEntity;

final class StyleCommentTabClickListener implements View.OnClickListener
{	
	StyleCommentTabClickListener(StyleCommentFormView view, FormEntity formEntity) {

		//将本属性复制一个
		commentView = view; 
		
		//设置参数
		entity = formEntity;
	}
	
	final StyleCommentFormView commentView;
	
	private final FormEntity entity;

	@Override
	public final void onClick(View view) {
		NdActionHelper.doUserAction((Activity)commentView.getContext(), entity.tabButtonAction,
				commentView.resType, commentView.actionListener);
	}
	
}
