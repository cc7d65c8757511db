/*
 * Adapter for the plug-in list rows, bound to the same ArrayList the activity holds. setUsed
 * changes made to its items show after notifyDataSetChanged. Each row shows a poster and a name,
 * and which state views appear depends on the plug-in type.
 */
package com.nd.android.pandareader.plugin;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nd.android.pandareader_ssj.R;
import com.nd.netprotocol.NdPlugInData.PlugInData;

import java.util.ArrayList;

/**
 * 增强器列表适配器
 */
public final class PlugInListAdapter extends BaseAdapter {
	private Context context;
	/**
	 * Holds PlugInData items; getCount needs setPlugIns to have been called first.
	 */
	private ArrayList plugIns;

	public PlugInListAdapter(Context mcontext) {
		context = mcontext;
	}

	public final void setPlugIns(ArrayList arr) {
		this.plugIns = arr;
	}

	@Override
	public final int getCount() {
		return plugIns.size();
	}

	@Override
	public final Object getItem(int position) {
		// Positions past the end give null rather than throwing; negative positions still go to
		// the list.
		if (position >= plugIns.size())
			return null;
		else
			return (PlugInData) plugIns.get(position);
	}

	@Override
	public final long getItemId(int position) {
		return position;
	}

	@Override
	public final View getView(int position, View convertView, ViewGroup parent) {

		if (convertView == null)
			convertView = LayoutInflater.from(context.getApplicationContext()).inflate(R.layout.layout_plugin_item,
					null);

		// Row id is set to the position and overwritten on every bind, including recycled views.
		convertView.setId(position);
		PlugInData plugIn = (PlugInData) plugIns.get(position);

		// 图标
		PlugInHelper.loadPoster(plugIn,(ImageView) convertView.findViewById(R.id.poster));
		((TextView) convertView.findViewById(R.id.name)).setText(plugIn.getName());

		// Type 2 hides both state views. Types 1 and 3 always show the text label, but show the
		// icon only when the plug-in is installed.
		switch (((PlugInData) plugIns.get(position)).getType()) {
		case 2:
			convertView.findViewById(R.id.img_state).setVisibility(View.INVISIBLE);
			convertView.findViewById(R.id.tv_state).setVisibility(View.INVISIBLE);
			break;

		case 1:
		case 3:
			convertView.findViewById(R.id.img_state).setVisibility(plugIn.isUsed() ? View.VISIBLE: View.INVISIBLE);
			convertView.findViewById(R.id.tv_state).setVisibility(View.VISIBLE);
			((TextView)convertView.findViewById(R.id.tv_state)).setText(plugIn.isUsed() ? R.string.plugin_state_installed : R.string.plugin_state_uninstall);
			break;
		}

		// PlugInItemClickListener reads this tag on a tap, so it is set on every bind, recycled
		// views included.
		convertView.setTag(plugIn);

		return convertView;
	}
}
