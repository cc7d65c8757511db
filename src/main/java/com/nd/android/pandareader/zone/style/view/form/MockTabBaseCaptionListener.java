/*
 * Handles an action result for a MockTabBaseFormView. When the result has a new status, it
 * rewrites the count label as the caption plus the new count, using the flower_or_egg format
 * string and CaptionTextHelper. It then updates the two selection views and the badge through
 * MockTabBaseFormView.updateSelectState.
 */
package com.nd.android.pandareader.zone.style.view.form;

import android.content.res.Resources;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.nd.android.pandareader.common.view.CaptionTextHelper;
import com.nd.android.pandareader.zone.ndaction.NdActionCallback;
import com.nd.android.pandareader_ssj.R;
import com.nd.netprotocol.FormEntity;
import com.nd.netprotocol.NdActionData;

final class MockTabBaseCaptionListener implements NdActionCallback
{
	MockTabBaseCaptionListener(MockTabBaseFormView view, TextView text, FormEntity.StyleForm7 form, View view2,
			View view3, boolean bDeleteBadge) {
		
		//将本属性复制一个
		mockTabView = view;
		
		//设置参数
		countText = text;
		caption = form;
		firstView = view2;
		secondView = view3;
		// The flag is passed unchanged to updateSelectState as its third argument.
		showBadge = bDeleteBadge;
	}
	
	final MockTabBaseFormView mockTabView;

	//UI和业务控件
	private final TextView countText;
	private final FormEntity.StyleForm7 caption;
	private final View firstView;
	private final View secondView;
	private final boolean showBadge;
	

	@Override
	public final void onActionResult(NdActionData data)
	{
		// Nothing changes unless isActionNewStatus is true, so the status passed to
		// updateSelectState below is always true.
		if (data != null && data.isActionNewStatus)
		{
			if (countText != null && caption != null)
			{
				// An empty count keeps the old label text, but selection state is still updated as
				// long as the label and caption exist.
				if (!TextUtils.isEmpty(data.actionNewCountString))
				{
					Resources res = mockTabView.getResources();
					String caption7 = res.getString(R.string.flower_or_egg, 
							caption.caption, data.actionNewCountString);
					CharSequence caption7Formatted = CaptionTextHelper.format(mockTabView.getContext(), caption7);
					countText.setText(caption7Formatted);
				}
				MockTabBaseFormView.updateSelectState(firstView, secondView, showBadge, data.isActionNewStatus);
			}
		}
	}

	@Override
	public final void onActionError(NdActionData data)
	{
		
	}
}
