/*
 * Handles an action result for a MockTabBaseFormView: it shows the new count in a label, updates
 * the selection views and badge, and reports the count as "up_count" through sendCommentResult.
 * All of this happens only for a non-null result with isActionNewStatus set and a non-null label.
 */
package com.nd.android.pandareader.zone.style.view.form;

import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.nd.android.pandareader.zone.ndaction.NdActionCallback;
import com.nd.android.pandareader.zone.style.view.StyleLayout;
import com.nd.netprotocol.NdActionData;

final class MockTabBaseCountListener implements NdActionCallback
{
	MockTabBaseCountListener(MockTabBaseFormView view, TextView text, View view2
			, View view3, boolean bDeleteBadge) {
		
		//将本属性复制一个
		mockTabView = view;
		
		//设置参数
		countText = text;
		firstView = view2;
		secondView = view3;
		showBadge = bDeleteBadge;
	}
	
	final MockTabBaseFormView mockTabView;
	
	//UI和业务控件
	private final TextView countText;
	private final View firstView;
	private final View secondView;
	private final boolean showBadge;
	
	@Override
	public final void onActionResult(NdActionData data)
	{
		if (data != null && data.isActionNewStatus)
		{
			if (countText != null)
			{
				if (!TextUtils.isEmpty(data.actionNewCountString))
				{
					countText.setText(data.actionNewCountString);
				}
				// The badge runs even when the count string is empty; the report needs a count.
				MockTabBaseFormView.updateSelectState(firstView, secondView, showBadge, data.isActionNewStatus);
				// The layout is fetched before the count check and may be null; it is passed on to
				// sendCommentResult as it is.
				StyleLayout styleLayout = mockTabView.getStyleLayout();
				
				// Here the count must be an integer string, because parseInt is applied to any
				// non-empty value.
				if (!TextUtils.isEmpty(data.actionNewCountString))
				{
					MockTabBaseFormView.sendCommentResult(mockTabView, styleLayout, "up_count", Integer.parseInt(data.actionNewCountString));
				}
			}
		}
	}

	@Override
	public final void onActionError(NdActionData data)
	{
		
	}
	
}
