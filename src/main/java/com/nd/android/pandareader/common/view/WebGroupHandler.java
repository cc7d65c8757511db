/*
 * Handler for WebGroup's delayed messages. Message 1123 reloads the group's web view if it has not
 * been released, and message 1133 with a MotionEvent object passes it to the group's
 * onInterceptTouchEvent.
 */
package com.nd.android.pandareader.common.view;

import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;

final class WebGroupHandler extends Handler
{
    final WebGroup owner;
    
    WebGroupHandler(WebGroup group)
    {
    	owner = group;
    }

    /** @see Handler#handleMessage(Message) */
    @Override
    public final void handleMessage(Message msg)
    {
        super.handleMessage(msg);
        if (msg.what == 1123)
        {
            if (owner.webView != null)
            {
            	owner.webView.reload();
            }
        }
        else if(msg.what == 1133 && msg.obj != null){
        	owner.onInterceptTouchEvent((MotionEvent)msg.obj);
        }
    }
}
