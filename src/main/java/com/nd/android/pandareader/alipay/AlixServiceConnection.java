/*
 * Passes the bound payment service to its SecurePayer. onServiceConnected sets service under the
 * lock and notifies the PayTask thread waiting in run(). onServiceDisconnected clears service, so
 * the next start2 binds again.
 */
package com.nd.android.pandareader.alipay;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.alipay.android.app.IAlixPay;

final class AlixServiceConnection implements ServiceConnection 
{
	final SecurePayer payer;
	
    AlixServiceConnection(SecurePayer alixpay)
    {
        super();
        payer = alixpay;
    }
    
    public final void onServiceConnected(ComponentName componentname, IBinder ibinder)
    {
        synchronized(payer.lock)
        {
            payer.service = IAlixPay.Stub.asInterface(ibinder);
            payer.lock.notify();
        }
    }
    
    public final void onServiceDisconnected(ComponentName componentname)
    {
        payer.service = null;
    }
}
