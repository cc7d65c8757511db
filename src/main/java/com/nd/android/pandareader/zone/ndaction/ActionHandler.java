/*
 * Forwards messages posted to this Handler to one ActionResultListener. Code 3100 passes msg.obj
 * as data, 3101 signals completion and 3102 an error, each on the handler's looper thread.
 */
package com.nd.android.pandareader.zone.ndaction;

import android.os.Handler;
import android.os.Message;

public final class ActionHandler extends Handler
{

    private ActionResultListener listener;

    public final void setListener(ActionResultListener listener)
    {
        this.listener = listener;
    }

    @Override
    public final void handleMessage(Message msg)
    {
        int what = msg.what;

        switch (what)
        {
        // 完成
        case 3101:
            if (listener != null)
            {
                listener.onComplete();
            }
            break;

        // 出错
        case 3102:
            if (listener != null)
            {
                listener.onError();
            }
            break;

        // 数据
        case 3100:
            if (listener != null)
            {
                listener.onData(msg.obj);
            }
            break;

        // Without a listener, the three known codes are dropped; any other code goes to the base
        // Handler.
        default:
            super.handleMessage(msg);
            break;
        }
    }

}
