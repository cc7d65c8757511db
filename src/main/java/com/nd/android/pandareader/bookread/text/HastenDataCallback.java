/*
 * Turns the pulled hasten response into messages for the activity's hastenHandler: code 0 for
 * success, code 1 for failure with an optional text. On success the response is also put in a
 * Bundle under "action_data" and passed to ResultCallbackManager under the key "hasten_callback".
 */
package com.nd.android.pandareader.bookread.text;

import android.os.Bundle;
import android.os.Message;

import com.nd.android.pandareader.common.ResultCallbackManager;
import com.nd.android.pandareader.common.cache.PullListener;
import com.nd.android.pandareader.common.cache.RequestFlag;
import com.nd.netprotocol.NdActionData;

final class HastenDataCallback implements PullListener
{
    final HastenActivity activity;

    HastenDataCallback(HastenActivity activity)
    {
        this.activity = activity;
    }

	public final void onError(int errCode, int subErrCode, RequestFlag requestFlag)
	{
		// Sends code 1 without an object, unlike the response failures below, which attach a text.
		activity.hastenHandler.sendEmptyMessage(1);
	}

	public final void onPulled(int requestCount, Object resultObject, RequestFlag requestFlag)
	{
		NdActionData actionData = (NdActionData)resultObject;
		if (actionData != null)
		{
			// Success needs resultState 10000 and isActionNewStatus both set. State 10000 without
			// that flag reports actionData.message; any other state reports errMsg.
			if (actionData.resultState == 10000)
			{
				if (actionData.isActionNewStatus)
				{
                    activity.hastenHandler.sendEmptyMessage(0);
					Bundle bundle = new Bundle();
					bundle.putSerializable("action_data", actionData);
					ResultCallbackManager.getInstance().takeResult("hasten_callback", bundle);
				}
				else
				{
					activity.hastenHandler.obtainMessage(1, actionData.message);
					Message message = activity.hastenHandler.obtainMessage(1, actionData.message);
					activity.hastenHandler.sendMessage(message);
				}
				
			}
			else
			{
                activity.hastenHandler.sendMessage(activity.hastenHandler.obtainMessage(1, actionData.errMsg));
			}
		}
	}
}
