/*
 * On click, registers a new CommentResultListener with the shared ResultCallbackManager under the
 * stored StyleForm9's commentId. The listener is built from this object, the form and the stored
 * view, and each click registers a new one.
 */
package com.nd.android.pandareader.zone.style.view.form;

import android.view.View;

import com.nd.android.pandareader.common.ResultCallbackManager;
import com.nd.netprotocol.FormEntity;

final class StyleCommentFollowClickListener implements View.OnClickListener
{
	StyleCommentFollowClickListener(StyleCommentFormView view, FormEntity.StyleForm9 form, View view2) {
		
		//将本属性复制一个
		commentView = view; 
		
		//设置参数
		form9 = form;
		clicked = view2;
	}
	
	final StyleCommentFormView commentView;
	
	private final FormEntity.StyleForm9 form9;
	private final View clicked;

	@Override
	public final void onClick(View view)
	{
		//按评论ID注册结果回调
		ResultCallbackManager.getInstance().register(form9.commentId,
				new CommentResultListener(this, form9, clicked));
	}
	
}
