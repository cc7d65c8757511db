/*
 * Adapts entries of the second list template to the shared entry list: each row shows the entry's
 * image and its non-empty text fields joined into lines. Blank fields are dropped, so the row has
 * no empty lines in it.
 */
package com.nd.android.pandareader.zone.personal.adapter;

import android.app.Activity;
import android.widget.ImageView;
import com.nd.netprotocol.NdTempl2Data;

/**
 * The lists of the second template: up to six text lines an entry.
 */
public final class Templ2Adapter extends EntryAdapter {

	public Templ2Adapter(Activity activity) {
		super(activity);

	}

	public static class Templ2ViewHolder extends ViewHolder {
		public NdTempl2Data.Entry entry;

		Templ2ViewHolder(ImageView imageView, NdTempl2Data.Entry entry) {
			super(imageView, false, null);
			this.entry = entry;
		}
	}

	@Override
	ViewHolder createHolder(ImageView imageView, Object entry) {
		return new Templ2ViewHolder(imageView, (NdTempl2Data.Entry) entry);
	}

	@Override
	String imageOf(Object item) {
		NdTempl2Data.Entry entry = (NdTempl2Data.Entry) item;
		return entry.imageUrl;
	}

	@Override
	String textOf(Object item) {
		NdTempl2Data.Entry entry = (NdTempl2Data.Entry) item;
		// The six fields stay in order, and empty ones are skipped by join.
		return join(entry.ctt_1, entry.ctt_2, entry.ctt_3, entry.ctt_4, entry.ctt_5, entry.ctt_6);
	}

	/**
	 * Joins the given lines with newlines, skipping null and empty ones: ("a", null, "", "b")
	 * gives "a\nb", and all-empty input gives "".
	 */
	private static String join(String... lines) {
		StringBuilder builder = new StringBuilder();
		for (String line : lines) {
			if (line != null && line.length() > 0) {
				// A separator goes in only before a line that follows one already written, so the
				// result never starts or ends with a newline.
				if (builder.length() > 0) {
					builder.append('\n');
				}
				builder.append(line);
			}
		}
		return builder.toString();
	}
}
