/*
 * Listener through which the download service keeps the manager's list screen current. It finds
 * rows by retry count and checksum, updates the DownloadData in place, and then either refreshes
 * the adapter or writes into the visible row's view. Every method first checks that the manager is
 * not destroyed, so updates arriving after the screen closes are dropped. asBinder returns null.
 */
package com.nd.android.pandareader.download;

import android.os.IBinder;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.nd.android.pandareader_ssj.R;
import com.nd.android.pandareaderlib.util.LogUtils;
import com.nd.android.pandareaderlib.util.StringUtils;

final class DownloadViewUpdater implements DownloadListener
{
	@Override
	public IBinder asBinder()
	{
		return null;
	}

	/**
	 * Handled exactly like onPaused.
	 */
	@Override
	public final void onPausedUpdate(int type, String id)
	{
		onPaused(type, id);
	}

	@Override
	public final void onPaused(int type, String id)
	{
		if (!manager.destroyed && manager.downloadList != null)
		{
			int size = manager.downloadList.size();
			// Every row matching both type and id gets priority 1 (paused), and the adapter is
			// refreshed once per match.
			for (int i = 0; i < size; i++)
			{
				DownloadData data = (DownloadData)manager.downloadList.get(i);
				if (data.getRetryCount() == type && data.getChecksum().equals(id))
				{
					data.setPriority(1);
					((DownloadListAdapter)manager.listView.getAdapter()).notifyDataSetChanged();
				}
			}
		}
	}

	@Override
	public final void onStarted(int type, String id)
	{
		// As in onPaused, downloadList is checked for null here.
		if (!manager.destroyed && manager.downloadList != null)
		{
			int size = manager.downloadList.size();
			for (int i = 0; i < size; i++)
			{
				DownloadData data = (DownloadData)manager.downloadList.get(i);
				if (data.getRetryCount() == type && data.getChecksum().equals(id))
				{
					// Priority 0 is the downloading state the adapter draws with the download
					// icon.
					data.setPriority(0);
					((DownloadListAdapter)manager.listView.getAdapter()).notifyDataSetChanged();
				}
			}
		}
	}

	@Override
	public final void onWaiting(int type, String id)
	{

		if (!manager.destroyed && manager.downloadList != null)
		{
			int size = manager.downloadList.size();
			for (int i = 0; i < size; i++)
			{
				DownloadData data = (DownloadData)manager.downloadList.get(i);
				if (data.getRetryCount() == type && data.getChecksum().equals(id))
				{
					// Priority 3 is the waiting state.
					data.setPriority(3);
					((DownloadListAdapter)manager.listView.getAdapter()).notifyDataSetChanged();
				}
			}
		}
	}

	@Override
	public final void refreshList()
	{
		// Unlike the other methods, this one does not check downloadList. It redraws the list,
		// then dismisses the dialog the manager registered under id 0.
		if (!manager.destroyed)
		{
			((DownloadListAdapter)manager.listView.getAdapter()).notifyDataSetChanged();
			manager.dismissDialog(0);
		}
	}

	@Override
	public final void updateProgress(int type, String id, int progress)
	{
		if (!manager.destroyed && manager.downloadList != null)
		{
			// progress is in tenths of a percent, so 537 becomes 53.7; the stored progress
			// truncates to 53.
			float f = progress / 10.0F;
			int size = manager.downloadList.size();
			// Only visible rows have child views, so row i is child i - firstPosition; with first
			// visible row 4, row 6 is child 2.
			int firstPosition = manager.listView.getFirstVisiblePosition();
			for (int i = 0; i < size; i++)
			{
				if (((DownloadData)manager.downloadList.get(i)).getRetryCount() != type
						|| !((DownloadData)manager.downloadList.get(i)).getChecksum().equals(id))
				{
					continue;
				}
				((DownloadData)manager.downloadList.get(i)).setProgress((int)f);
				// Rows above the first visible one have no child view; their progress is saved and
				// the adapter draws it when they scroll in.
				if (i < firstPosition)
				{
					// This returns rather than continuing, so the first match that is off screen
					// or has no view ends the whole update.
					return;
				}
				LinearLayout itemView = (LinearLayout)manager.listView.getChildAt(i - firstPosition);
				if (itemView == null)
				{
					return;
				}
				ProgressBar progressBar = (ProgressBar)itemView.findViewById(R.id.magazinedownprocess);
				TextView progressTextView = (TextView)itemView.findViewById(R.id.progresstext);
				progressBar.setProgress((int)f);
				// The text keeps the decimal place while the bar gets the truncated whole percent.
				progressTextView.setText((new StringBuilder(String.valueOf(f))).append("%").toString());
			}
		}
	}

	/**
	 * The rate is written only to the visible row's rate text and is not kept in DownloadData. The
	 * adapter does not redraw it, so a row that scrolls or is redrawn shows no rate until the next
	 * update.
	 */
	@Override
	public final void updateRate(int type, String id, long rate)
	{
		if (!manager.destroyed && manager.downloadList != null)
		{
			int size = manager.downloadList.size();
			int firstPosition = manager.listView.getFirstVisiblePosition();
			for (int i = 0; i < size; i++)
			{
				if (((DownloadData)manager.downloadList.get(i)).getRetryCount() != type
						|| !((DownloadData)manager.downloadList.get(i)).getChecksum().equals(id))
				{
					continue;
				}
				if (i < firstPosition)
				{
					return;
				}
				LogUtils.info((new StringBuilder("rate=")).append(rate).toString());
				LinearLayout itemView = (LinearLayout)manager.listView.getChildAt(i - firstPosition);
				if (itemView == null)
				{
					return;
				}
				String rateMsg = StringUtils.formatFileSize(rate);
				TextView rateTextView = (TextView)itemView.findViewById(R.id.rate);
				rateTextView.setText(manager.getString(R.string.label_rate, new Object[] { rateMsg }));
			}
		}
	}

	/**
	 * Shows completed and total sizes through the download_size string in the visible row only. A
	 * later adapter redraw writes the stored file-name size back over it.
	 */
	@Override
	public final void updateSize(int type, String id, long sizeCompleted, long sizeTotal)
	{
		if (!manager.destroyed && manager.downloadList != null)
		{
			int size = manager.downloadList.size();
			int firstPosition = manager.listView.getFirstVisiblePosition();
			for (int i = 0; i < size; i++)
			{
				if (((DownloadData)manager.downloadList.get(i)).getRetryCount() != type
						|| !((DownloadData)manager.downloadList.get(i)).getChecksum().equals(id))
				{
					continue;
				}
				if (i < firstPosition)
				{
					return;
				}
				LinearLayout itemView = (LinearLayout)manager.listView.getChildAt(i - firstPosition);
				if (itemView == null)
				{
					return;
				}
				String sizeCompletedFormated = StringUtils.formatFileSize(sizeCompleted);
				String sizeTotalFormated = StringUtils.formatFileSize(sizeTotal);
				TextView sizeTextView = (TextView)itemView.findViewById(R.id.size);
				sizeTextView.setText(manager.getString(R.string.download_size, new Object[] {
						sizeCompletedFormated, sizeTotalFormated
				}));
			}
		}
	}

	/**
	 * Removes only the first matching row, updates the manager's count and refreshes the list.
	 * Returning right after the removal also stops the loop from indexing past the shortened list.
	 */
	@Override
	public final void removeTask(int type, String id)
	{
		if (manager.destroyed)
		{
			return;
		}
		if (manager.downloadList == null)
		{
			return;
		}
		int size = manager.downloadList.size();
		for (int i = 0; i < size; i++)
		{
			DownloadData data = (DownloadData)manager.downloadList.get(i);
			if (data.getRetryCount() == type && data.getChecksum().equals(id))
			{
				manager.downloadList.remove(i);
				manager.updateDownloadCount();
				((DownloadListAdapter)manager.listView.getAdapter()).notifyDataSetChanged();
				return;
			}
		}
	}

	DownloadViewUpdater(DownloadManager downloadmanager)
	{
		super();
		manager = downloadmanager;
	}

	final DownloadManager manager;
}
