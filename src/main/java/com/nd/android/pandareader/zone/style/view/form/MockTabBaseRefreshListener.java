/*
 * On any action result, even a null one, reloads the form's StyleLayout if it has one, and then
 * calls the static MockTabBaseFormView.refreshStyleActivity.
 */
package com.nd.android.pandareader.zone.style.view.form;

import com.nd.android.pandareader.zone.style.view.StyleLayout;
import com.nd.android.pandareader.zone.ndaction.NdActionCallback;
import com.nd.netprotocol.NdActionData;

final class MockTabBaseRefreshListener implements NdActionCallback
{
	
	MockTabBaseRefreshListener(MockTabBaseFormView view) {
		mockTabView = view;
	}
	
	final MockTabBaseFormView mockTabView; 
    
	@Override
	public final void onActionResult(NdActionData data)
	{
		//刷新页面
		StyleLayout styleLayout = mockTabView.getStyleLayout();
		if (styleLayout != null)
		{
			styleLayout.reload(true, true);
		}
		
		// This call runs whether or not a layout was found.
		MockTabBaseFormView.refreshStyleActivity();
	}

	@Override
	public final void onActionError(NdActionData data)
	{
		
	}
}
