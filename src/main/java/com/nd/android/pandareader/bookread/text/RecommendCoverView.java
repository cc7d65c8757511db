/*
 * ImageView for a recommended book cover that can draw a one-line title over the image. The title
 * is drawn only when the textShown flag is on and text is not empty. Before drawing, a trailing
 * file suffix from the list_file string array is stripped. The text is centred within the middle
 * 64% of the view width and cut short with "..." when it is too wide. A drawable whose bitmap has
 * been recycled is dropped before drawing.
 */
package com.nd.android.pandareader.bookread.text;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.nd.android.pandareader.ApplicationInit;
import com.nd.android.pandareader.util.ReaderUtils;
import com.nd.android.pandareaderlib.util.LogUtils;
import com.nd.android.pandareader_ssj.R;

public class RecommendCoverView extends ImageView {
	/**
	 * Loaded once when the class is first used, so ApplicationInit.appContext must already be set
	 * by then.
	 */
	private static final String[] fileSuffixes = ApplicationInit.appContext.getResources().getStringArray(R.array.list_file);
	private boolean textShown = false;
	private Paint paint;
	private String text;

	private int position;

	private float textSize;

	public RecommendCoverView(Context context) {
		super(context);
		// Every constructor defaults the title size to 13sp; setTextSize applies only to a Paint
		// created after it, because the Paint is cached once built.
		textSize = ReaderUtils.spToPx(13f);
	}

	public RecommendCoverView(Context context, AttributeSet attrs) {
		super(context, attrs);
		textSize = ReaderUtils.spToPx(13f);
	}

	public RecommendCoverView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		textSize = ReaderUtils.spToPx(13f);
	}

	public final int getPosition() {
		return this.position;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		
		// Assumes any drawable here is a BitmapDrawable. Drawing a recycled bitmap throws, so the
		// drawable is cleared first.
		if (getDrawable() != null && ((BitmapDrawable) getDrawable()).getBitmap().isRecycled()) { // 如果图片被释放,防止darwable 崩溃
			setImageDrawable(null);
		}
		
		super.onDraw(canvas);
		
		if (textShown) {
			
			
			String textString = text;
			if (!TextUtils.isEmpty(text)) {
				if (!TextUtils.isEmpty(textString)) {
					
					// The text up to its last dot is kept only if it ends with a listed suffix;
					// for example, if the array held ".txt", "story.txt" would become "story".
					if(textString.lastIndexOf('.') != -1){
						for (String s : fileSuffixes){
							if(textString.endsWith(s)){
								textString = textString.substring(0,textString.lastIndexOf('.'));
								break;
							}
						}
					}
					
					if (paint == null) { //可以不用每次都New
						paint = new Paint();
						paint.setColor(Color.BLACK);
						paint.setAntiAlias(true);
						paint.setTextSize(textSize);
					}
					// Falls back to 74dp before the view has been laid out and its width is still
					// 0.
					int viewWidth = getWidth() == 0 ? ReaderUtils.dpToPixels(74f) : getWidth();
					// For a width of 100: maxWidth = 64 and paddingLeft = (100 - 64) / 2 + 1 = 19.
					int maxWidth = (int) (viewWidth * 0.64);
					int paddingLeft = (viewWidth - maxWidth) / 2 + 1;

					// The baseline offset is 26% of the view height, or 29% of the way down the
					// drawable's bounds when there is a drawable.
					int textPadingBottom = (int) (getHeight() * 0.26);
					if (getDrawable() != null) {
						textPadingBottom = (int) (getDrawable().getBounds().top
								+ (getDrawable().getBounds().bottom - getDrawable().getBounds().top) * 0.29);
					}
					int i = 0;
					float textWidth = 0;
					StringBuffer textBuffer = new StringBuffer();
					float fullWidth = paint.measureText(textString, 0, textString.length());
					
					
					// Characters are added while they still fit within maxWidth. At the first one
					// that would overflow, the last kept character is removed and "..." is
					// appended in its place. textWidth still includes the removed character's
					// width.
					if (fullWidth > maxWidth) {
						int length = textString.length();
						while (i < length) {
							char c = textString.charAt(i);
							// 可用宽度减去字符宽度
							float charWidth = paint.measureText(
									textString, i, i + 1);
	
							if (textWidth + charWidth > maxWidth) {
								try{
									// If even the first character is too wide, the buffer is empty
									// and deleteCharAt(-1) throws; the catch lets the result
									// become just "...".
									textBuffer.deleteCharAt(textBuffer
											.length() - 1);
								}catch(Exception ex){
									LogUtils.debug(ex);
								}
								textBuffer.append('.');
								textBuffer.append('.');
								textBuffer.append('.');
								break;
							} else {
								textWidth += charWidth;
								textBuffer.append(c);
								i++;
							}
						}
						float xWidth = paddingLeft;
						if (maxWidth > textWidth) {
							xWidth += (maxWidth - textWidth) / 2;
						}
						// The drawn y is half the text size plus the baseline offset computed
						// above.
						canvas.drawText(textBuffer.toString(), xWidth, paint
								.getTextSize()
								/ 2 + textPadingBottom, paint);
					} else {
						float xWidth = paddingLeft;
						if (maxWidth > fullWidth) {
							xWidth += (maxWidth - (int) fullWidth) / 2;
						}
						canvas.drawText(textString, xWidth, paint
								.getTextSize()
								/ 2 + textPadingBottom, paint);
					}
				}
			}
		}
	}

	public void setPosition(int position) {
		this.position = position;
	}

	public void setText(String string) {
		this.text = string;
	}

	public void setTextShow(Boolean isShow) {
		this.textShown = false;
	}

	public void setTextSize(float textSize) {
		this.textSize = textSize;
	}
}
