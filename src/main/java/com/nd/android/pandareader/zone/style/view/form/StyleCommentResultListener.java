/*
 * Merges the forms returned by a comment action into a StyleCommentFormView. Each returned form is
 * added through appendDataWithClone unless its first item is a StyleForm11, in which case the form
 * is set aside. If the view showed zero comments with a single tip item and the result now reports
 * comments, the tip is removed from both the data and the layout. After refresh2, the set-aside
 * form is handed in a Bundle to a CallbackBundleReceiver in the parent view's tag, and a result
 * with no forms reloads the layout instead.
 */
package com.nd.android.pandareader.zone.style.view.form;

import android.os.Bundle;
import android.view.View;
import android.view.ViewParent;

import com.nd.android.pandareader.common.CallbackBundleReceiver;
import com.nd.android.pandareader.zone.style.view.PageDirection;
import com.nd.android.pandareader.zone.style.view.StyleLayout;
import com.nd.android.pandareader.zone.ndaction.NdActionCallback;
import com.nd.netprotocol.FormEntity;
import com.nd.netprotocol.NdActionData;

final class StyleCommentResultListener implements NdActionCallback
{
	StyleCommentResultListener(StyleCommentFormView view) {
		//将本属性复制一个
		commentView = view; 
	}
	
	final StyleCommentFormView commentView;
	
	@Override
	public final void onActionResult(NdActionData data) {

		if (data != null)
		{
			if (data.formList != null && !data.formList.isEmpty())
			{
				FormEntity formEntity = null;
				FormEntity.StyleForm emptyTip = null;
				
				Object data2 = commentView.getData();
				int commentCount = -1;
				if (data2 != null && data2 instanceof FormEntity)
				{
					formEntity = (FormEntity)data2;
					commentCount = formEntity.recordCount;
					// A record count of 0 with exactly one item marks that item as the empty-list
					// tip.
					if (commentCount == 0 && formEntity.dataItemList != null && formEntity.dataItemList.size() == 1)
					{
						emptyTip = formEntity.dataItemList.get(0);
					}
				}
				
				int newCommentcount = -1;
				FormEntity lastForm = null;
				// Walks from the last form to the first, and newCommentcount takes the first
				// recordCount other than -1 met on the way, starting from the end of the list.
				for (int k = data.formList.size() - 1; k >= 0; -- k)
				{
					FormEntity newEntity = data.formList.get(k);
					newCommentcount = newCommentcount == -1 ? newEntity.recordCount : newCommentcount;
					
					//首项为StyleForm11的表单不追加显示，只记下供回传
					FormEntity.StyleForm styleForm;
					if (newEntity.dataItemList == null || newEntity.dataItemList.isEmpty()
							|| (styleForm = newEntity.dataItemList.get(0)) == null
							|| !(styleForm instanceof FormEntity.StyleForm11))
					{
						commentView.appendDataWithClone(newEntity, PageDirection.FRIST, true);
					}
					else
					{
						// If several forms have a StyleForm11 first item, the one nearest the
						// front of the list is kept, since it is visited last.
						lastForm = newEntity;
					}
				}
				
				// For example, an old recordCount of 0 with one tip item and a new count of 3
				// removes the tip from the data, and removeSecondChild is applied to listLayout.
				if (commentCount == 0 && newCommentcount > 0 && formEntity != null && formEntity.dataItemList != null && emptyTip != null)
				{
					formEntity.dataItemList.remove(emptyTip);
					StyleCommentFormView.removeSecondChild(commentView.listLayout);
				}

				commentView.refresh2();
				//将表单回传给父视图tag中的接收者
				if (data.isActionNewStatus && 5 == commentView.commentType && lastForm != null)
				{
					// Only a receiver set as the tag of the direct parent is reached, and a tag of
					// any other type is skipped.
					ViewParent parent = commentView.getParent();
					if(parent != null && parent instanceof View){
						Object tag = ((View)parent).getTag();
						if(null != tag){
							if(tag instanceof CallbackBundleReceiver){
								CallbackBundleReceiver receiver = ((CallbackBundleReceiver)tag);
								Bundle bd = new Bundle();
								bd.putSerializable("call_back_form_entity", lastForm);
								receiver.onCommandResult(bd);
							}
						}
					}
				}
			}
			else
			{
				// With a missing or empty form list there is nothing to merge, so the whole layout
				// is reloaded instead.
				StyleLayout layout = commentView.getStyleLayout();
				if (layout != null)
				{
					layout.reload(true, true);
				}
			}
		}
	}

	@Override
	public final void onActionError(NdActionData data) {
		
	}
	
}
