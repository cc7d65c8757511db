package com.nd.android.pandareader.zone.ndaction;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;

/**
 * Main-thread message handler for a ReadMetaNdAction. Code 2 starts the Intent carried in obj,
 * code 1 shows the action's waiting dialog and code 0 hides it.
 */
final class ReadMetaHandler extends Handler
{
	final ReadMetaNdAction action;
	
	ReadMetaHandler(ReadMetaNdAction action)
	{
		this.action = action;
	}
	
	@Override
	public final void handleMessage(Message message)
	{
		switch (message.what)
		{
			case 2:
				Object object = message.obj;
				// A null obj or one that is not an Intent is dropped without starting anything.
				if ((object != null) && (object instanceof Intent))
				{
					Intent intent = (Intent) object;
					
					// Extras are added only for the listenbook and listenonline actions, and only
					// while the action's loading flag is set.
					if ((action.getActionName().equals("listenbook") || action.getActionName().equals("listenonline")) &&
							action.loading)
					{
						//加入自动续听标记
						intent.putExtra("key_auto_scroll", false);
						intent.putExtra("key_auto_playbook_from_bookshop", 1);
					}

					action.getContext().startActivity(intent);
				}
				break;
			case 0:
				action.hideWaitingDialog();
				break;
			case 1:
				action.showWaitingDialog();
				break;
			// Any other code is passed to the base Handler.
			default:
				super.handleMessage(message);
				break;
		}
	}
}
