/*
 * Dialog button listener that closes the dialog and then passes the download data on. If a
 * listener was given, the data goes to it as a message. Otherwise the file_extension parameter and
 * the type of the action's context decide whether a download screen opens or the download service
 * is bound.
 */
package com.nd.android.pandareader.zone.ndaction;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Message;
import android.os.Parcelable;

import com.nd.android.pandareader.bookread.text.TextViewerActivity;
import com.nd.android.pandareader.common.ServiceBinder;
import com.nd.android.pandareader.download.DownloadData;
import com.nd.android.pandareader.download.DownloadManagerService;
import com.nd.android.pandareader.download.DownloadPanel;
import com.nd.android.pandareader.download.NewDownloadPanel;
import com.nd.android.pandareader.util.NumberUtils;

final class DownloadClickListener implements DialogInterface.OnClickListener
{
	/**
	 * May be null; when it is set, it receives the data and no screen or service is started.
	 */
	private final ActionHandler listener;
	private final DownloadData data;
	final DownloadNdAction action;
	private final NdActionLink params;
	
	DownloadClickListener(DownloadNdAction action, ActionHandler listener, DownloadData data, NdActionLink params)
	{
		this.action = action;
		this.listener = listener;
		this.data = data;
		this.params = params;
	}
	
	@Override
	public final void onClick(DialogInterface dialog, int which)
	{
		dialog.dismiss();
		if (listener != null)
		{
			// Message code 3100, with the DownloadData as obj.
			Message message = new Message();
			message.what = 3100;
			message.obj = data;
			listener.sendMessage(message);
		}
		else
		{
			// isDigits runs first so parseInt only sees digit strings; "12" or "14" take this
			// branch, while "3" or "abc" fall through to DownloadPanel.
			if (NumberUtils.isDigits(params.get("file_extension")) &&
					(Integer.parseInt(params.get("file_extension")) == 12 || 
					 Integer.parseInt(params.get("file_extension")) == 14))
			{
				// Inside a TextViewerActivity the new panel opens as an activity; any other
				// context hands the data to DownloadManagerService through
				// DownloadServiceCallback.
				if (action.getContext() != null && action.getContext() instanceof TextViewerActivity)
				{
					Intent intent = new Intent(action.getContext(), NewDownloadPanel.class);
					// The cast needs the DownloadData to be Parcelable; if it is not, a
					// ClassCastException is thrown here.
					intent.putExtra("download_data", (Parcelable) data);
					action.getContext().startActivity(intent);
				}
				else
				{
					DownloadServiceCallback callback = new DownloadServiceCallback(this, data);
					// Binds with the application context rather than the action's own context.
					ServiceBinder.getInstance().bind(action.getContext().getApplicationContext(), DownloadManagerService.class, callback);
				}
			}
			else
			{
				Intent intent = new Intent(action.getContext(), DownloadPanel.class);
				intent.putExtra("download_data", (Parcelable) data);
				action.getContext().startActivity(intent);
			}
		}
	}
}
