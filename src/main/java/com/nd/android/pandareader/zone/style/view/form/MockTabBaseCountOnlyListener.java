/*
 * Updates a count label from an action result, without any status check and without changing
 * selection or badge.
 */
package com.nd.android.pandareader.zone.style.view.form;

import android.text.TextUtils;
import android.widget.TextView;

import com.nd.android.pandareader.zone.ndaction.NdActionCallback;
import com.nd.netprotocol.NdActionData;

final class MockTabBaseCountOnlyListener implements NdActionCallback
{
	MockTabBaseCountOnlyListener(MockTabBaseFormView view, TextView text) {
		
		//将本属性复制一个
		mockTabView = view;
		
		//设置参数
		countText = text;
	}
	
	final MockTabBaseFormView mockTabView;
	
	
	//UI和业务控件
	private final TextView countText;

	@Override
	public final void onActionResult(NdActionData data)
	{
		if (data != null && countText != null)
		{
			// Only a positive count replaces the label, so "0" or a negative value leaves the old
			// text; any non-empty value must parse as an integer.
			if (!TextUtils.isEmpty(data.actionNewCountString) && Integer.parseInt(data.actionNewCountString)>0)
			{
				countText.setText(data.actionNewCountString);
			}
		}
	}

	@Override
	public final void onActionError(NdActionData data)
	{
		
	}
	
}
