/*
 * Plain holder for a file row's name label and check box, filled once and reused along with the
 * row view.
 */
package com.nd.android.pandareader.shakeshare;

import android.widget.CheckBox;
import android.widget.TextView;

/**
 * The views of one row of the file list (kept as the row's tag).
 */
public final class FileViewHolder {
	public TextView nameView;
	public CheckBox checkBox;
}
