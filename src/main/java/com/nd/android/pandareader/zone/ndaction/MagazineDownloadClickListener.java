/*
 * Click handler for overwriting a magazine. The dialog is closed first. Then the DownloadData goes
 * either to the ActionHandler supplied by the caller, or to DownloadManagerService through
 * MagazineServiceConnection, never to both.
 */
package com.nd.android.pandareader.zone.ndaction;

import android.content.DialogInterface;
import android.os.Message;

import com.nd.android.pandareader.common.ServiceBinder;
import com.nd.android.pandareader.download.DownloadData;
import com.nd.android.pandareader.download.DownloadManagerService;

/**
 * Overwrites the magazine: the download goes to the given handler (message 3100), or else to the
 * download service.
 */
final class MagazineDownloadClickListener implements DialogInterface.OnClickListener
{
	private final ActionHandler listener;
	private final DownloadData data;
	final DownloadNdAction action;
	private final NdActionLink params;
	
	MagazineDownloadClickListener(DownloadNdAction action, ActionHandler listener, DownloadData data, NdActionLink params)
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
			// A new Message with what 3100 and the data as obj; the receiving handler decides what
			// to do with it.
			Message message = new Message();
			message.what = 3100;
			message.obj = data;
			listener.sendMessage(message);
		}
		else
		{
			MagazineServiceConnection connection = new MagazineServiceConnection(action, data);
			// The task is handed over only later, in the connection's onServiceConnected, so the
			// download is not queued within this click.
			ServiceBinder.getInstance().bind(action.getContext().getApplicationContext(), DownloadManagerService.class, connection);
		}
	}
}
