/*
 * Runs one payment on the background thread that SecurePayer.start2 starts. It blocks on the
 * payer's lock until AlixServiceConnection sets service, then makes the remote calls. Afterwards
 * it clears busy, unbinds, and posts the returned string to the handler with what 1.
 */
package com.nd.android.pandareader.alipay;

import android.os.Handler;
import android.os.Message;

final class PayTask implements Runnable
{
	final SecurePayer payer;
	private final String info;
	private final int messageWhat;
	private final Handler handler;

	PayTask(SecurePayer alixpay, String s, Handler handler1)
	{
	    super();
	    payer = alixpay;
	    info = s;
	    messageWhat = 1;
	    handler = handler1;
	}

	public final void run()
	{
	    Message message;
	    try
	    {
	        synchronized(payer.lock)
	        {
	            if(payer.service == null)
	            {
	            	payer.lock.wait();
	            }
	        }
	        payer.service.a(payer.callback);
	        String resultInfo = payer.service.a(info);
	        payer.busy = false;
	        payer.service.b(payer.callback);
	        payer.activity.getApplicationContext().unbindService(payer.connection);
	        message = new Message();
	        message.what = messageWhat;
	        message.obj = resultInfo;
	        handler.sendMessage(message);
	    }
	    catch (Exception localException)
	    {
	        localException.printStackTrace();
	        message = new Message();
	        message.what = messageWhat;
	        message.obj = localException.toString();
	        handler.sendMessage(message);
	    }
	}
}
