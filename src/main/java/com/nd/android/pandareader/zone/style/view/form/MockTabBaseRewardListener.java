/*
 * Handles a reward action result for a MockTabBaseFormView. With data, it shows the new count and
 * reports it as "reward_coin" through sendCommentResult; with null data, it reloads the layout
 * instead. Nothing happens when the form has no StyleLayout.
 */
package com.nd.android.pandareader.zone.style.view.form;

import android.text.TextUtils;
import android.widget.TextView;

import com.nd.android.pandareader.zone.style.view.StyleLayout;
import com.nd.android.pandareader.zone.ndaction.NdActionCallback;
import com.nd.netprotocol.NdActionData;

final class MockTabBaseRewardListener implements NdActionCallback
{
	MockTabBaseRewardListener(MockTabBaseFormView formView, TextView rewardCountText) {
		
		//将本属性复制一个
		mockTabView = formView;
		
		//设置参数
		rewardText = rewardCountText;
	}
	
	final MockTabBaseFormView mockTabView;
	
	//UI和业务控件
	private final TextView rewardText;
	
	@Override
	public final void onActionResult(NdActionData data)
	{
		StyleLayout styleLayout = mockTabView.getStyleLayout();
		if (styleLayout != null)
		{
			if (data != null)
			{
				if (!TextUtils.isEmpty(data.actionNewCountString))
				{
					// rewardText is used without a null check, so it must be set whenever a
					// non-null result arrives.
					rewardText.setText(data.actionNewCountString);
				}
				
				try
				{
					// This also runs when the count is empty or null, and that parse fails into
					// the catch below.
					int value = Integer.parseInt(data.actionNewCountString);
					
					MockTabBaseFormView.sendCommentResult(mockTabView, styleLayout, "reward_coin", value);
				}
				catch (NumberFormatException e)
				{
					// A missing or non-numeric count is not reported.
				}
			}
			else
			{
				styleLayout.reload(true, true);
			}
		}
	}

	@Override
	public final void onActionError(NdActionData data)
	{
		
	}
	
}
