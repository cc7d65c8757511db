/*
 * Closes a MockTabRprcoFormView popup when the Back or Menu key is pressed.
 */
package com.nd.android.pandareader.zone.style.view.form;

import android.view.KeyEvent;
import android.view.View;
import android.widget.PopupWindow;

final class MockTabRprcoBackKeyListener implements View.OnKeyListener
{
	
	MockTabRprcoBackKeyListener(MockTabRprcoFormView view, PopupWindow popup) {

		//将本属性复制一个
		rprcoView = view;
		
		//设置参数
		popupWindow = popup;
	}

	
	final MockTabRprcoFormView rprcoView;
	
	//UI和业务控件
	private final PopupWindow popupWindow;
	
	@Override
	public final boolean onKey(View v, int keyCode, KeyEvent event)
	{
        if(keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_MENU)  
        {
            if(popupWindow != null) {
            	
            	popupWindow.dismiss();
            	
            }

            // Both keys are consumed even when there is no popup, and because no key action is
            // checked, press and release both arrive here; every other key returns false and
            // passes on.
            return true;
        }
        
        return false;
	}
}
