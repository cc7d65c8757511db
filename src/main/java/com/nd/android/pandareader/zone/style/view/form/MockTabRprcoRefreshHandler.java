/*
 * On any message, calls MockTabRprcoFormView.showRewardCommentGuide with the form view and layout
 * the handler was built with.
 */
package com.nd.android.pandareader.zone.style.view.form;

import android.os.Handler;
import android.os.Message;
import android.widget.LinearLayout;

final class MockTabRprcoRefreshHandler extends Handler
{
	@Override  
	public final void handleMessage(Message msg)
	{
		MockTabRprcoFormView.showRewardCommentGuide(rprcoView, layout); 
	}
	
	/**
	 * It uses the no-argument Handler constructor, so it runs on the looper of the thread that
	 * creates it.
	 */
	MockTabRprcoRefreshHandler(MockTabRprcoFormView view, LinearLayout linear) {

		//将本属性复制一个
		rprcoView = view;
		
		//设置参数
		layout = linear;
	}
	
	final MockTabRprcoFormView rprcoView;
	
	private final LinearLayout layout;

}
