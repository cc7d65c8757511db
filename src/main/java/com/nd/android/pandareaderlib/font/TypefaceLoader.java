/*
 * Loads a Typeface from a font file. It returns null when the file is null or missing, or when
 * creating the typeface throws. After useErrorHint, such failures also show a short toast that
 * names the file.
 */
package com.nd.android.pandareaderlib.font;

import android.content.Context;
import android.graphics.Typeface;
import android.widget.Toast;

import com.nd.android.pandareader_ssj.R;
import com.nd.android.pandareaderlib.util.LogUtils;

import java.io.File;

public final class TypefaceLoader {

	private int hintResId;
	private Context context;

	public TypefaceLoader(Context context) {
		this.context = context;
	}

	public final Typeface loadTypeface(File file) {
		Typeface typeface = null;
		if (file != null && file.exists()) {
			try {
				typeface = Typeface.createFromFile(file);
			} catch (Exception e) {
				// hintResId stays 0 until useErrorHint is called, so by default failures are only
				// logged.
				if (hintResId != 0) {
					Toast.makeText(context,
							context.getString(hintResId, file.getName()),
							Toast.LENGTH_SHORT).show();
				}

				LogUtils.error(e);
			}
		}

		return typeface;
	}

	public final void useErrorHint() {
		hintResId = R.string.hint_typeface_error;
	}
}
