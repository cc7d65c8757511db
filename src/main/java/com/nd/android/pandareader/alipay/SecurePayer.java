package com.nd.android.pandareader.alipay;

import android.app.Activity;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Handler;

import com.alipay.android.app.IAlixPay;
import com.alipay.android.app.IRemoteServiceCallback;

/**
 * 支付宝支付
 * 
 */

public final class SecurePayer
{
	static String logTag = "MobileSecurePayer";
	Integer lock = Integer.valueOf(0);
	IAlixPay service = null;
	boolean busy = false;
	Activity activity = null;
	
	ServiceConnection connection = new AlixServiceConnection(this);
	IRemoteServiceCallback callback = new PayServiceCallback(this);
	
	public final boolean start2(String s, Handler handler, Activity activity)
	{
	    boolean flag;
	    // Only one payment runs at a time. PayTask clears busy after the remote pay call returns.
	    if(busy)
	    {
			flag = false;
	    }
	    else
	    {
			busy = true;
			this.activity = activity;
			
			if(service == null)
			{
			    // Binding is asynchronous, so PayTask waits on lock until the connection sets
			    // service. Flag 1 is Context.BIND_AUTO_CREATE. The intent names the payment app's
			    // package: Android binds no service by its action alone.
			    activity.getApplicationContext().bindService(new Intent(IAlixPay.class.getName()).setPackage(AlipayPayment.alipayPackage), connection, 1);
			}
			
			// The remote pay call blocks, so it runs on its own thread.
			Thread thread = new Thread(new PayTask(this, s, handler));
			thread.start();
			flag = true;
	    }
	    return flag;
	}
}
