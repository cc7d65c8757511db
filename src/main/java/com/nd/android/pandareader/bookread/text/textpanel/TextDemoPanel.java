/*
 * Renders a preview of the reader's text settings: a title line and a body line drawn with the
 * chosen size, spacing, bold, italic, underline, typeface and background. refreshFromSettings
 * loads every value from AppSettings and the string resources, and the setters then let a settings
 * screen override single values. onDraw takes one of two paths. With drawMode 0 it fills the
 * background and draws both lines one character at a time through drawParagraphs. With any other
 * mode it lays the text out with TextLayout, wraps lines, stops at a bottom limit in some read
 * modes and repaints the bottom strip with the background in others.
 */
package com.nd.android.pandareader.bookread.text.textpanel;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import com.nd.android.pandareader.common.PageCurlUtils;
import com.nd.android.pandareader.setting.AppSettings;
import com.nd.android.pandareader.setting.color.TypefaceManager;
import com.nd.android.pandareaderlib.util.LogUtils;
import com.nd.android.pandareader_ssj.R;

/**
 * 设置界面中，文字设置相关的预览面板
 * 
 * 
 */
public class TextDemoPanel extends View {

	/**
	 * Size in pixels; setTextsize converts from dp, setTextSize takes pixels.
	 */
	private int textSize = 20;

	private int verticalSpacing = 10;

	private int horizontalSpacing = 0;

	private int paddingLeft = 20;

	private boolean bold = false;

	private boolean underline = false;

	private Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	/**
	 * Pen position used by drawParagraphs; x must start at paddingLeft before each draw.
	 */
	private float penX = 0;

	private float penY = 0;

	private AppSettings settings;

	/**
	 * 底部余出的内容
	 */
	private static final int bottomInset = TextDraw.paddingSmall;

	/**
	 * Both arrays must be non-empty when drawing, because the last character is read directly.
	 */
	private char[] titleChars = null;

	private char[] bodyChars = null;

	// 背景颜色
	private int backgroundColor = 0;

	// 当前绘制模式
	private int drawMode = 0;

	private Bitmap backgroundBitmap = null;

	private Context context;

	/**
	 * When true, onDraw draws the book box and insets the layout by its rect.
	 */
	private boolean drawPadding = false;

	private boolean backgroundImageEnabled = false;

	private boolean typefaceEnabled = true;

	private boolean textureEnabled = false;

	public TextDemoPanel(Context context) {
		super(context);
		this.context = context;
	}

	/**
	 * Only this constructor loads settings. A view built with the one-argument constructor has
	 * settings null until refreshFromSettings runs, and onDraw reads settings.
	 */
	public TextDemoPanel(Context context, AttributeSet attrs) {

		super(context, attrs);
		this.context = context;
		refreshFromSettings();
	}

	private void drawParagraphs(Canvas canvas) {

		// The first baseline sits one text size plus half the line spacing below the top.
		penY = textSize + (verticalSpacing / 2);

		// 第一行，相邻的字母数字之间不加字间距
		for (int i = 0; i < titleChars.length - 1; i++) {

			canvas.drawText(titleChars[i] + "", penX, penY, textPaint);

			// Spacing follows each character except between two ASCII letters or digits, so Latin
			// words and numbers stay tight: "ab" gets no gap between a and b, but a gap follows b
			// when a CJK character comes next.
			if ((titleChars[i] >= 'a' && titleChars[i] <= 'z')
					|| (titleChars[i] >= 'A' && titleChars[i] <= 'Z')
					|| (titleChars[i] >= '0' && titleChars[i] <= '9')) {
				if ((titleChars[i + 1] >= 'a' && titleChars[i + 1] <= 'z')
						|| (titleChars[i + 1] >= 'A' && titleChars[i + 1] <= 'Z')
						|| (titleChars[i + 1] >= '0' && titleChars[i + 1] <= '9')) {
					penX += textPaint.measureText(titleChars[i] + "");
				} else {
					penX += textPaint.measureText(titleChars[i] + "")
							+ horizontalSpacing;
				}
			} else {
				penX += textPaint.measureText(titleChars[i] + "")
						+ horizontalSpacing;
			}
		}

		// The last character is drawn outside the loop because the loop looks one character ahead.
		canvas.drawText(titleChars[titleChars.length - 1] + "", penX, penY,
				textPaint);
		if (underline) {
			// The underline runs from the left padding to the end of the last glyph, textSize/6
			// below the baseline.
			canvas.drawLine(paddingLeft, penY
					+ textSize / 6, penX
					+ textPaint.measureText(titleChars[titleChars.length - 1]
							+ ""), penY + textSize / 6,
					textPaint);
		}
		// Resets x and moves down one line height for the body line.
		penX = paddingLeft;
		penY += textSize + verticalSpacing;

		// 第二行
		for (int i = 0; i < bodyChars.length - 1; i++) {
			canvas.drawText(bodyChars[i] + "", penX, penY, textPaint);
			if ((bodyChars[i] >= 'a' && bodyChars[i] <= 'z')
					|| (bodyChars[i] >= 'A' && bodyChars[i] <= 'Z')
					|| (bodyChars[i] >= '0' && bodyChars[i] <= '9')) {
				if ((bodyChars[i + 1] >= 'a' && bodyChars[i + 1] <= 'z')
						|| (bodyChars[i + 1] >= 'A' && bodyChars[i + 1] <= 'Z')
						|| (bodyChars[i + 1] >= '0' && bodyChars[i + 1] <= '9')) {
					penX += textPaint.measureText(bodyChars[i] + "");
				} else {
					penX += textPaint.measureText(bodyChars[i] + "")
							+ horizontalSpacing;
				}
			} else {
				penX += textPaint.measureText(bodyChars[i] + "")
						+ horizontalSpacing;
			}
		}
		canvas.drawText(bodyChars[bodyChars.length - 1] + "", penX, penY,
				textPaint);
		if (underline) {
			canvas.drawLine(paddingLeft, penY
					+ textSize / 6, penX
					+ textPaint.measureText(bodyChars[bodyChars.length - 1]
							+ ""), penY + textSize / 6,
					textPaint);
		}
		// Leaves x at the left padding so the next draw starts there.
		penX = paddingLeft;
	}

	public final void refreshFromSettings() {

		settings = AppSettings.getInstance();

		// Clears TextLayout's shared cache when the settings ask for a layout reset, so new
		// metrics are used.
		if (settings.needResetLayout()) {

			TextLayout.resetCache();
		}

		titleChars = getResources().getString(R.string.app_name).toCharArray();

		bodyChars = getResources().getString(R.string.demo_line2).toCharArray();

		releaseBitmap();
		// Only a bitmap drawable is kept; any other drawable leaves the preview on its solid
		// colour.
		if (settings.getBackgroundDrawable(context) != null
				&& (settings.getBackgroundDrawable(context) instanceof BitmapDrawable)) {
			backgroundBitmap = ((BitmapDrawable) settings.getBackgroundDrawable(context))
					.getBitmap();
		}

		backgroundColor = settings.getBackgroundColor();
		if (settings.getUnderline() != null) {
			this.underline = true;
		} else {
			this.underline = false;
		}
		float scaledDensity = getContext().getResources().getDisplayMetrics().scaledDensity;
		// Converts the size setting, offset plus 12, from sp to px with rounding: offset 4 at
		// scaledDensity 2 gives 32.5, truncated to 32.
		textSize = new Float(scaledDensity * (settings.getTextSizeOffset() + 12)
				+ 0.5f).intValue();

		textPaint.setTextSize(textSize);

		verticalSpacing = settings.getLineSpacing();

		horizontalSpacing = settings.getCharSpacing();

		if (settings.getBold() != null) {
			textPaint.setFakeBoldText(true);
		} else {
			textPaint.setFakeBoldText(false);
		}
		if (settings.getItalic() != null) {
			// Italic is faked with a -0.3 horizontal skew.
			textPaint.setTextSkewX(-0.3f);
		} else {
			textPaint.setTextSkewX(0.0f);
		}

		textPaint.setColor(settings.getTextColor());

		penX = paddingLeft;
	}

	public final void setItalic(boolean italicEnabled) {

		if (!italicEnabled) {
			textPaint.setTextSkewX(0.0f);
		} else {
			textPaint.setTextSkewX(-0.3f);
		}
	}

	public final void setBackgroundImageEnabled(boolean enabled) {
		this.backgroundImageEnabled = enabled;
	}

	public final void setTypefaceEnabled(boolean enabled) {
		this.typefaceEnabled = enabled;
	}

	public final void setTextureEnabled(boolean enabled) {
		this.textureEnabled = enabled;
	}

	/**
	 * Applies the values set since: the text size, and the settings' background when an image or
	 * a texture is on.
	 */
	public final void applySettings() {
		textPaint.setTextSize(textSize);
		releaseBitmap();
		// The background bitmap is loaded again only when an image or texture is enabled;
		// otherwise it stays cleared.
		if ((backgroundImageEnabled || textureEnabled)
				&& settings.getBackgroundDrawable(context) instanceof BitmapDrawable) {
			backgroundBitmap = ((BitmapDrawable) settings.getBackgroundDrawable(context)).getBitmap();
		}
	}

	public final void releaseBitmap() {
		// Drops the reference only; nothing here recycles the bitmap.
		if (backgroundBitmap != null) {
			backgroundBitmap = null;
		}
	}

	public final void setBold(boolean boldEnabled) {

		this.bold = boldEnabled;
		textPaint.setFakeBoldText(bold);
	}

	public final void setUnderline(boolean underlineEnabled) {

		this.underline = underlineEnabled;
	}

	@Override
	protected void onDraw(Canvas canvas) {
        int drawShowMode=0;
		// Read mode 0 maps to show mode 1, which keeps the full height, never cuts lines at
		// layoutLimit, and repaints the bottom strip afterwards.
		drawShowMode = settings.getReadMode() == 0 ? 1 : 0;
		textPaint.setTypeface(typefaceEnabled ? TypefaceManager.getTypeface(settings.getFont()) : Typeface.DEFAULT);
		Rect edge = new Rect(0, 0, 0, 0);
		if (drawPadding) {

			// edge supplies the left and right insets for the TextLayout path and stays all zero
			// without padding.
			edge = PageCurlUtils.getBoxRect();
			PageCurlUtils.drawBookBox(canvas, this.getMeasuredWidth(),
					this.getMeasuredHeight());
		}

		int width = this.getMeasuredWidth();

		int height = this.getMeasuredHeight()
				- (drawShowMode == 1 ? 0 : bottomInset);
		// In show mode 0 this is the lowest baseline allowed, reduced again by one line spacing.
		float layoutLimit = (float) (height - TextDraw.bottomPadding);
		if (drawShowMode == 0) {

			layoutLimit -= verticalSpacing;
		}

		if (drawMode == 0) {
			// Background mode 2 always uses the solid colour, even when a bitmap is loaded.
			if (this.settings.getBackgroundMode() != 2) {
				// 绘制背景
				if (this.backgroundBitmap == null
						|| this.backgroundBitmap.isRecycled()) {
					// 设置一个纯色背景
					canvas.drawARGB(255, Color.red(backgroundColor),
							Color.green(backgroundColor),
							Color.blue(backgroundColor));
				} else {
					try {
						// A copy of the bitmap is stretched over the whole canvas.
						Bitmap src = this.backgroundBitmap.copy(
								this.backgroundBitmap.getConfig(), false);
						canvas.drawBitmap(
								src,
								new Rect(
										0,
										0,
										this.backgroundBitmap
												.getWidth(),
										this.backgroundBitmap
												.getHeight()),
								new Rect(0, 0, canvas.getWidth(), canvas
										.getHeight()), null);
					} catch (Throwable t) {
						// 调用bitmap拷贝方法时，如果内存不足，则直接使用原BITMAP绘制背景图片
						LogUtils.error(t);
						canvas.drawBitmap(
								this.backgroundBitmap,
								new Rect(
										0,
										0,
										this.backgroundBitmap
												.getWidth(),
										this.backgroundBitmap
												.getHeight()),
								new Rect(0, 0, canvas.getWidth(), canvas
										.getHeight()), null);
					}
				}
			} else {
				canvas.drawARGB(255, Color.red(backgroundColor),
						Color.green(backgroundColor), Color.blue(backgroundColor));
			}
			drawParagraphs(canvas);
		} else {
			// This path starts the first baseline at TextDraw.marginLeft plus one text size.
			penY = TextDraw.marginLeft;
			penY += textSize;

			// computeCharX receives one -1 per character of the text.
			int[] startIndex = new int[titleChars.length];
			for (int i = 0; i < startIndex.length; i++) {
				startIndex[i] = -1;
			}
			// The layout width excludes the box insets, and the returned x values are relative to
			// the left inset, so edge.left is added when drawing.
			TextLayout tl = new TextLayout(textPaint,
					width- (edge.left + edge.right), horizontalSpacing);
			tl.prepare();

			float[] location = tl.computeCharX(
					new StringBuffer(new String(titleChars)),
					startIndex, 0);
			for (int i = 0; i < titleChars.length; i++) {
				if (i != 0) {
					// A wrap is detected when a character's x is not right of the previous one,
					// unless the previous one is HIDDEN. The pen then drops one line, and in show
					// mode 0 drawing stops once it passes layoutLimit.
					if (location[i] <= location[i - 1]
							&& location[i - 1] != TextLayout.HIDDEN) {
						// 绘制横线
						if (this.underline) {
							// 绘制下划线，比标准下划线额外长1个字符的宽度
							canvas.drawLine(TextDraw.bottomOffset, penY + 3,
									location[i - 1] + textSize,
									penY + 3, this.textPaint);
						}
						penY += textSize + verticalSpacing;
						if (drawShowMode == 0) {
							if (penY > layoutLimit)
								break;
						}
					}
				}
				// The final line's underline is drawn here because no later wrap will draw it.
				if (this.underline && i == titleChars.length - 1) {
					// 绘制下划线，比标准下划线额外长1个字符的宽度
					canvas.drawLine(TextDraw.bottomOffset, penY + 3,
							location[i] + textSize, penY + 3,
							this.textPaint);
				}

				canvas.drawText(titleChars[i] + "", location[i] + edge.left,
						penY, textPaint);
			}

			// Paragraph gap: mode 0 adds two line heights, mode 1 adds one and other modes add
			// none; then one more line height and the configured paragraph spacing follow. With
			// textSize 30, spacing 10, mode 1 and paragraph spacing 0, the gap is 80.
			int paragraphV_spacing = settings.getParagraphSpacingMode();
			if (paragraphV_spacing == 0)
				penY += (textSize + verticalSpacing) << 1;
			else if (paragraphV_spacing == 1)
				penY += textSize + verticalSpacing;

			penY += textSize + verticalSpacing;
			penY += settings.getParagraphSpacing();

			startIndex = new int[bodyChars.length];
			for (int i = 0; i < startIndex.length; i++) {
				startIndex[i] = -1;
			}

			location = tl.computeCharX(
					new StringBuffer(new String(bodyChars)),
					startIndex, 0);
			// The body is skipped entirely when the gap alone has pushed it past the limit in show
			// mode 0.
			if (!(penY > layoutLimit && drawShowMode == 0)) {
				for (int i = 0; i < bodyChars.length; i++) {
					if (i != 0) {
						if (location[i] <= location[i - 1]
								&& location[i - 1] != TextLayout.HIDDEN) {
							// 绘制横线
							if (this.underline) {
								// 绘制下划线，比标准下划线额外长1个字符的宽度
								canvas.drawLine(TextDraw.bottomOffset, penY + 3,
										location[i - 1] + textSize, penY + 3,
										this.textPaint);
							}
							penY += textSize + verticalSpacing;
							if (drawShowMode == 0) {
								if (penY > layoutLimit)
									break;
							}
						}
					}
					if (this.underline && i == bodyChars.length - 1) {
						// 绘制下划线，比标准下划线额外长1个字符的宽度
						canvas.drawLine(TextDraw.bottomOffset, penY + 3,
								location[i] + textSize, penY + 3,
								this.textPaint);
					}

					canvas.drawText(bodyChars[i] + "", location[i] + edge.left,
							penY, textPaint);
				}
			}

			// In show mode 1 the bottomPadding-high strip under the text is repainted with the
			// background, covering text drawn into it.
			if (drawShowMode != 0) {
				if (this.backgroundBitmap == null
						|| this.backgroundBitmap.isRecycled()) {
					// 设置一个纯色的背景
					Paint backgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
					backgroundPaint.setColor(settings.getBackgroundColor());
					canvas.drawRect(new Rect(edge.left+TextDraw.bottomOffset, this.getMeasuredHeight()
							- edge.bottom - TextDraw.bottomPadding,
							width - edge.right-TextDraw.bottomInset, this.getMeasuredHeight()),
							backgroundPaint);
				} else {
					// f is view height over bitmap height, so dividing by f turns view pixels into
					// bitmap pixels.
					float f = (float) this.getMeasuredHeight()
							/ (float) this.backgroundBitmap.getHeight();

					// 设置一个背景图片
					Rect dst_r = new Rect((int) (edge.left
							/ f), (int) ((this
							.getMeasuredHeight() - TextDraw.bottomPadding) / f),
							(int) (this.backgroundBitmap.getWidth() - edge.right
									/ f), (int) ((this.getMeasuredHeight()) / f));
					Rect src_r = new Rect(edge.left, this
							.getMeasuredHeight()
							- TextDraw.bottomPadding, width - edge.right,
							this.getMeasuredHeight());
					try {
						Bitmap src = this.backgroundBitmap.copy(
								this.backgroundBitmap.getConfig(), false);
						canvas.drawBitmap(src, dst_r, src_r, this.textPaint);
					} catch (Throwable t) {
						// 调用bitmap拷贝方法时，如果内存不足，则直接使用原BITMAP绘制背景图片
						LogUtils.error(t);
						canvas.drawBitmap(this.backgroundBitmap, dst_r, src_r,
								this.textPaint);
					}
				}
			}
		}
	}

	@Override
	protected void onMeasure(int wSpec, int wMeasure) {

		// Our largest size
		int wSize = MeasureSpec.getSize(wSpec);
		int wMode = MeasureSpec.getMode(wSpec);

		// Falls back to 500px wide and 80dp tall when the parent gives an UNSPECIFIED bound;
		// otherwise it takes the offered size.
		int w = 500;

		// Refine our size based on the available space
		if (wMode == MeasureSpec.AT_MOST || wMode == MeasureSpec.EXACTLY) {
			w = wSize;
		}

		int hSize = MeasureSpec.getSize(wMeasure);
		int hMode = MeasureSpec.getMode(wMeasure);

		int h = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
				80, getResources().getDisplayMetrics());

		if (hMode == MeasureSpec.AT_MOST || hMode == MeasureSpec.EXACTLY) {
			h = hSize;
		}
		setMeasuredDimension(w, h);
	}

	public void setBackground(int background) {

		this.backgroundColor = background;
	}

	public void setColor(int color) {

		this.textPaint.setColor(color);
	}

	/**
	 * 设置绘制效果的模式。
	 * 
	 * @param drawMode_
	 *            绘制模式
	 */
	public void setDrawMode(int drawMode_) {

		this.drawMode = drawMode_;
	}

	/**
	 * 是否绘制边距
	 */
	public void setDrawPaddingEnable(boolean drawPadding) {

		this.drawPadding = drawPadding;
	}

	public void setH_spacing(int h_spacing) {

		this.horizontalSpacing = h_spacing;
	}

	public void setParagraphData(String title, String body) {

		// Both strings must be non-empty, since the drawing code reads their last character.
		this.titleChars = title.toCharArray();
		this.bodyChars = body.toCharArray();
	}

	// 单位像素
	public void setTextSize(int textsize) {

		// Unlike setTextsize, this takes pixels and leaves the paint alone until applySettings
		// runs.
		this.textSize = textsize;
	}

	/**
	 * 设置字号，单位：dp
	 * 
	 * @param textsize
	 */
	public void setTextsize(int textsize) {

		float density = getContext().getResources().getDisplayMetrics().density;
		// Converts dp to px with rounding: 16dp at density 1.5 gives 24.5, truncated to 24.
		this.textSize = new Float(textsize * density + 0.5f)
				.intValue();
		textPaint.setTextSize(textSize);
	}

	public void setV_spacing(int v_spacing) {

		this.verticalSpacing = v_spacing;
	}
}
