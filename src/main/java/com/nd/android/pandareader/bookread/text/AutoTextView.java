/*
 * Rewraps the view's text once, on its first draw, so that it fits a fixed number of lines and
 * ends in "..." when cut short. The text is walked one character at a time and split at each
 * newline and wherever the measured width would pass the view's width. The resulting lines are
 * capped at a line count, and the last kept line is shortened to make room for the ellipsis. The
 * result is written back with setText, and the laidOut flag keeps later draws from repeating the
 * work. The setMaxLines override stores the count that onDraw later reads.
 */
package com.nd.android.pandareader.bookread.text;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class AutoTextView extends TextView {
	private boolean laidOut = false;
	private int maxLines = 1;
	private String ellipsis = "...";

	public AutoTextView(Context context) {
		super(context);
	}

	public AutoTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public AutoTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (!laidOut) {
			laidOut = true;
			String originalText = super.getText().toString();
			Paint textPaint = super.getPaint();
			float width = super.getWidth();
			int nTxtLen = originalText.length();
			// Lines that fit the height, by integer division: a height of 100 with a line height
			// of 30 gives 3.
			int maxLines = super.getHeight() / super.getLineHeight();
			// A stored count other than the default 1 overrides the height-based one, so an
			// explicit setMaxLines(1) behaves like the default.
			maxLines = this.maxLines != 1 ? this.maxLines : maxLines;
			super.setMaxLines(maxLines);
			List<String> newlines = new ArrayList<String>();
			// i is the start of the current line and j the exclusive end of the candidate piece; j
			// grows by one character per pass.
			for (int i = 0, j = 1; i < nTxtLen; j++) {
				if (originalText.substring(j - 1, j).equals("\n")) {
					int nEnterBefore = j - 1;// 遇到回车的
					newlines.add(originalText.substring(i, nEnterBefore));
					i = j;
				}
				else if (textPaint.measureText(originalText, i, j) > width) {
					newlines.add(originalText.substring(i, j - 1));
					i = j - 1;
					// measure again from the new line start at the same end position
					j--;
				}
				else if (j == nTxtLen) {
					newlines.add(originalText.substring(i, j));
					break;
				}
			}
			StringBuffer sbText = new StringBuffer();
			if (newlines.size() <= maxLines) {
				for (int i = 0; i < newlines.size(); i++) {
					sbText.append(i == 0 ? "" : "\n");
					sbText.append(newlines.get(i));
				}
			}
			else {
				for (int i = 0; i < maxLines; i++) {
					if (i == maxLines - 1) {
						String text = new String();
						// The last kept line gets the ellipsis directly if it still fits.
						// Otherwise its prefix grows one character at a time until prefix plus
						// ellipsis is too wide, then backs off by one.
						float tw = textPaint.measureText(newlines.get(i) + ellipsis);
						if (tw <= width) {
							text = newlines.get(i) + ellipsis;
						}
						else {
							for (int j = 1; newlines.get(i).length() > 0; j++) {
								if (textPaint.measureText(newlines.get(i).substring(0, j) + ellipsis) > width) {
									text = newlines.get(i).substring(0, --j) + ellipsis;

									break;
								}
							}
						}
						newlines.set(i, text);
					}
					sbText.append(i == 0 ? "" : "\n");
					sbText.append(newlines.get(i));
				}
			}
			super.setText(sbText.toString());
		}
		super.onDraw(canvas);
	}

	@Override
	public void setMaxLines(int maxLines) {
		super.setMaxLines(maxLines);
		this.maxLines = maxLines;
	}

}
