/*
 * Feeds a grid with the current day or night scheme thumbnails plus a trailing custom-colour text
 * cell. Every cell carries its position as a tag and shares the panel's click and long-click
 * listeners, which read that tag. All state is read live from ThemeSettingPanel at call time.
 */
package com.nd.android.pandareader.setting;

import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nd.android.pandareader_ssj.R;

/**
 * 阅读方案表格：当前模式（日间或夜间）的方案缩略图，点击选用，长按编辑
 */
final class SchemeAdapter extends BaseAdapter {

	final ThemeSettingPanel owner;

	SchemeAdapter(ThemeSettingPanel owner) {
		this.owner = owner;
	}

	private ReaderScheme[] currentSchemes() {
		ReaderScheme[] list = owner.dayMode ? owner.daySchemes : owner.nightSchemes;
		return list != null ? list : owner.schemes;
	}

	private Drawable thumbnailAt(int position) {
		Drawable[] thumbnails = owner.dayMode ? owner.dayThumbnails : owner.nightThumbnails;
		// Positions past the thumbnail array give null, leaving the cell without an image instead
		// of throwing.
		return thumbnails != null && position < thumbnails.length ? thumbnails[position] : null;
	}

	/** The mode's schemes, then the cell of its custom colours (SchemeItemClickListener's theme cell). */
	public final int getCount() {
		ReaderScheme[] list = currentSchemes();
		// Example: with 5 day schemes the count is 6 and position 5 is the custom cell; the shared
		// fallback list gets no extra cell.
		return list == null ? 0 : list == owner.schemes ? list.length : list.length + 1;
	}

	public final Object getItem(int position) {
		return position < currentSchemes().length ? currentSchemes()[position] : null;
	}

	public final long getItemId(int position) {
		return position;
	}

	public final View getView(int position, View convertView, ViewGroup parent) {
		// A null item is the custom-colour cell, which is never recycled from convertView.
		if (getItem(position) == null) {
			TextView custom = new TextView(owner.activity);
			custom.setText(R.string.custom_color);
			custom.setGravity(Gravity.CENTER);
			custom.setTag(Integer.valueOf(position));
			custom.setOnClickListener(owner.tagClickListener);
			custom.setOnLongClickListener(owner.tagLongClickListener);
			return custom;
		}
		ImageView view = convertView instanceof ImageView ? (ImageView) convertView : new ImageView(owner.activity);
		view.setScaleType(ImageView.ScaleType.FIT_CENTER);
		view.setImageDrawable(thumbnailAt(position));
		view.setTag(Integer.valueOf(position));
		view.setOnClickListener(owner.tagClickListener);
		view.setOnLongClickListener(owner.tagLongClickListener);
		return view;
	}
}
