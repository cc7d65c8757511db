/*
 * Adapter that draws one row per DownloadData in the manager's list: name, size, a state icon
 * wired to the manager's click listener, and a progress bar with percent text. Each call inflates
 * a fresh row and does not reuse convertView. Until setItems is called, the adapter reports no
 * rows, so getView is not asked for any.
 */
package com.nd.android.pandareader.download;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.nd.android.pandareader_ssj.R;
import com.nd.android.pandareaderlib.util.StringUtils;

import java.util.ArrayList;

final class DownloadListAdapter extends BaseAdapter
{
	public final void setItems(ArrayList al)
	{
		items = al;
	}

	@Override
	public final int getCount()
	{
		return items != null ? items.size() : 0;
	}

	@Override
	public final Object getItem(int position)
	{
		// Returns the position itself, not the DownloadData at that position.
		return Integer.valueOf(position);
	}

	@Override
	public final long getItemId(int position)
	{
		return (long)position;
	}

	@Override
	public final View getView(int position, View convertView, ViewGroup parent)
	{
		LinearLayout convertLayout = (LinearLayout)manager.inflater
				.inflate(R.layout.downloadmanageritem, null);
		DownloadData data = (DownloadData)items.get(position);
		((TextView)convertLayout.findViewById(R.id.name)).setText(data.getMimeType());
		// The size is the file-name field parsed as a long, and a non-numeric value throws
		// NumberFormatException. A size of 0 replaces the formatted size with the "unknown" text.
		long fSize = Long.parseLong(data.getFileName());
		((TextView)convertLayout.findViewById(R.id.size)).setText(StringUtils
				.formatFileSize(fSize));
		if (fSize == 0L)
		{
			((TextView)convertLayout.findViewById(R.id.size)).setText(manager
					.getString(R.string.unknow));
		}
		ImageView downloadstate = (ImageView)convertLayout
				.findViewById(R.id.downloadstate);
		// The icon's view id becomes the row position, so the click listener can index
		// downloadList with view.getId().
		downloadstate.setId(position);
		downloadstate.setOnClickListener(manager.clickListener);
		// Priority 0 shows the downloading icon, 1 the paused icon and 3 the waiting icon; any
		// other value keeps the layout's default image.
		switch (data.getPriority())
		{
		case 0:
			downloadstate.setImageResource(R.drawable.downloadstate);
			break;

		case 1:
			downloadstate.setImageResource(R.drawable.pausestate);
			break;

		case 3:
			downloadstate.setImageResource(R.drawable.waitstate);
			break;
		}
		((ProgressBar)convertLayout.findViewById(R.id.magazinedownprocess))
				.setProgress(data.getProgress());
		TextView state = (TextView)convertLayout.findViewById(R.id.progresstext);
		// A progress of 0 shows no percent text instead of "0%".
		if (data.getProgress() == 0)
		{
			state.setText("");
		}
		else
		{
			state.setText((new StringBuilder(String.valueOf(data.getProgress())))
					.append("%").toString());
		}
		return convertLayout;
	}

	private ArrayList items;
	final DownloadManager manager;

	private DownloadListAdapter(DownloadManager downloadmanager)
	{
		super();
		items = null;
		manager = downloadmanager;
	}

	/**
	 * The byte argument is ignored; this package-visible constructor only delegates to the private
	 * one.
	 */
	DownloadListAdapter(DownloadManager downloadmanager, byte unused)
	{
		this(downloadmanager);
	}
}
