/*
 * Holds one page of book text drawn into a bitmap borrowed from BitmapPool, together with the
 * PageLayout paragraphs drawn on it, and answers position queries by walking those paragraphs'
 * used heights from topOffset downward. The constructor sizes the bitmap and, when the page is
 * wider than tall, lends it with swapped dimensions and rotates the canvas so paragraphs still
 * draw along the long axis. layoutParagraphFull draws a paragraph and records topOffset,
 * contentBottom and bottomGap, which findYOfOffset, isOverflowAt and locatePosition then use as
 * bounds. After recycle the paragraph list is null and most lookups return defaults.
 */
package com.nd.android.pandareader.bookread.text.textpanel;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

import com.nd.android.pandareader.bookread.text.readfile.PageLayout;
import com.nd.android.pandareader.common.PageCurlUtils;
import com.nd.android.pandareader.common.StatusBarUtil;
import com.nd.android.pandareader.setting.AppSettings;
import com.nd.android.pandareaderlib.util.BitmapPool;
import com.nd.android.pandareaderlib.util.LogUtils;

import java.util.LinkedList;

/**
 * 电子书绘制缓存
 */
public final class PageBitmap {
	/**
	 * Added to both bitmap dimensions; nothing in this class assigns it, so it stays 0.
	 */
	private static int padding = 0;
	/**
	 * Borrowed from BitmapPool in the constructor and handed back in recycle.
	 */
	private Bitmap bitmap = null;
	/**
	 * 每页段落集合
	 */
	private LinkedList paragraphs = new LinkedList();
	private float cachedHeight = Float.MIN_VALUE;
	
	/**
	 * 图片高度
	 */
	private int drawHeight = 0;
	/**
	 * 窗口可视高度
	 */
	private int visibleHeight = 0;
	/**
	 * 文字偏移位置
	 */
	private float topOffset = 0.0F;
	/**
	 * 文字底偏移位置
	 */
	private float contentBottom = 0.0F;
	private long anchorId = 0;
	/**
	 * Text height below the top of the first line: contentBottom - topOffset - textSize, zeroed by
	 * clearParagraphs.
	 */
	private float bottomGap = 0.0F;
	/**
	 * Draws into bitmap; when rotated it carries the 270-degree rotation and translation set up in
	 * the constructor.
	 */
	private Canvas canvas = null;
	/**
	 * Baseline given to the first layout while firstMeasure is true; redraw restarts from it.
	 */
	private float initialBaseline = 0.0F;
	private boolean firstMeasure = true;
	/**
	 * 是否使用图片旋转
	 */
	private boolean rotated = false;

	private boolean dirty = false;
	
	/**
	 * 
	 * @param width
	 *            图片宽
	 * @param height
	 *            排版高
	 * @param visibleHeight
	 *            可视高
	 */
	public PageBitmap(int width, int height, int visibleHeight) {
		int bmpWidth = width + padding;
		int bmpHeight = height + padding;

		// In portrait the width also takes the left and right insets of the page-curl box.
		Rect boxRect = PageCurlUtils.getBoxRect();
		if (AppSettings.getInstance().getOrientation() == Configuration.ORIENTATION_PORTRAIT) {
			bmpWidth += (boxRect.left + boxRect.right);
		}
		// The bitmap must be at least as tall as the visible area so text laid out down to
		// visibleHeight fits.
		if (visibleHeight > bmpHeight) {
			LogUtils.debug("if (drawHeight > bmpHeight !!!!!!!!!!!!!!!!!!!!!!) {" + visibleHeight + "  " + bmpHeight);
			bmpHeight = visibleHeight;
		}
		// Snaps to the pool's free bitmap height when within 20 pixels, e.g. 1180 needed and 1192
		// free gives 1192; 1180 against 1200 keeps 1180.
		int bitmapHeightDebug = BitmapPool.getInstance().getFreeBitmapHeight();
		int debugOffset = (bitmapHeightDebug - bmpHeight);
		if (Math.abs(debugOffset) < 20) {
			bmpHeight = bitmapHeightDebug;
		}
		this.visibleHeight = visibleHeight;
		this.drawHeight = bmpHeight;
		// A page wider than tall gets a bitmap lent with width and height swapped, so its long
		// side runs vertically.
		if (bmpHeight < bmpWidth) {
			rotated = true;
			bitmap = BitmapPool
					.getInstance()
					.lendBitmap(bmpHeight, bmpWidth);
			canvas = new Canvas(bitmap);
		} else {
			rotated = false;
			bitmap = BitmapPool
					.getInstance()
					.lendBitmap(bmpWidth, bmpHeight);
			canvas = new Canvas(bitmap);
		}
		if (rotated) {
			// Rotates about the centre of the square on the shorter edge, then shifts by the edge
			// difference so the rotated drawing lands inside the bitmap.
			int diameter = (canvas.getWidth() < canvas.getHeight()) ? canvas
					.getWidth() : canvas.getHeight();
			canvas.rotate(270, diameter / 2, diameter / 2);

			AppSettings.getInstance().getOrientation();
			canvas.translate(-Math.abs(canvas.getHeight()
					- canvas.getWidth()), 0);

			canvas.save();
			// With rotation the page's drawing height is the long side, bmpWidth.
			drawHeight = bmpWidth;
		}
	}

	public static int getPadding() {
		return padding;
	}

	/**
	 * Fills with colour 0 (fully transparent); null or recycled bitmaps are skipped.
	 */
	public static void clearBitmap(Bitmap content) {
		if (content != null && !content.isRecycled()) {
			content.eraseColor(0);
		}
	}

	public static boolean isEnabled() {
		return false;
	}

	/**
	 * y 坐标偏移
	 * 
	 * @param offsetY
	 * @param offset
	 * @param lineHeight
	 * @param textSize
	 * @return
	 */
	public final float findYOfOffset(float offsetY, float offset,
			float lineHeight, float textSize) {
		// Offsets beyond the laid-out text height give 0.
		if (offsetY > this.contentBottom - this.topOffset) {
			return 0.0F;
		}
		PageLayout p = null;
		float currentOffset = this.topOffset;
		// Skips zero-height paragraphs and adds each passed paragraph's height plus the spacing
		// offset until one reaches offsetY.
		for (int i = 0; i < this.paragraphs.size(); i++) {
			if (((PageLayout) this.paragraphs.get(i)).getUsedHeight() != 0.0F) {
				p = (PageLayout) this.paragraphs.get(i);
				if (p.getUsedHeight() + currentOffset + offset >= offsetY) {
					break;
				}
				if (p.getUsedHeight() != 0.0F) {
					currentOffset += ((PageLayout) this.paragraphs.get(i))
							.getUsedHeight() + offset;
				}
			}
		}
		if (p == null) {
			return 0.0F;
		}
		int line = (int) ((offsetY - currentOffset) / lineHeight);
		if ((offsetY - currentOffset) % lineHeight > 3.0F * textSize / 4.0F) {
			line++;
		}
		if (line > p.getLineCount() - 1) {
			line = p.getLineCount() - 1;
		}
		if (line > 0) {
			currentOffset += line * lineHeight;
		}
		return currentOffset;
	}

	/**
	 * 获取指定位置的文字Y坐标
	 * 
	 * @param paragraphIndex
	 * @param charOffset
	 * @param y
	 * @param mode
	 * @return
	 */
	public final float getTextAt(int paragraphIndex, int charOffset, float y,
			int mode) {
		// Null after recycle; the index is then clamped into the list's range.
		if (this.paragraphs == null) {
			return 0.0F;
		}
		if (paragraphIndex < 0) {
			paragraphIndex = 0;
		}
		if (paragraphIndex >= this.paragraphs.size()) {
			paragraphIndex = this.paragraphs.size() - 1;
		}
		PageLayout p = (PageLayout) this.paragraphs.get(paragraphIndex);
		// A complete paragraph returns the incoming y, cut to an int; others measure through
		// getTextEndX with this canvas and rotation.
		if (p.isComplete()) {
			return (int) y;
		}
		y = p.getTextEndX(this.canvas, charOffset, y, mode, this.rotated);
		return y;
	}

	/**
	 * 获取段落Y坐标
	 * 
	 * @param pageId
	 * @param lineOffset
	 * @param offset
	 * @param lineHeight
	 * @return
	 */
	public final float getParagraphYById(long pageId, int lineOffset,
			float offset, float lineHeight) {
		// Sums paragraph heights plus offset from topOffset until the paragraph whose start
		// position equals pageId, then adds (lineOffset - startIndex) lines, e.g. baseline 100,
		// lineOffset 5, startIndex 2, lineHeight 40 gives 220; no match logs and returns 0.
		float baseline = this.topOffset;
		for (int paragraphIndex = 0; paragraphIndex < this.paragraphs.size(); paragraphIndex++) {
			if (((PageLayout) this.paragraphs.get(paragraphIndex))
					.getStartPos() == pageId) {
				return (lineOffset - ((PageLayout) this.paragraphs
						.get(paragraphIndex)).getStartIndex())
						* lineHeight + baseline;
			}

			if (((PageLayout) this.paragraphs.get(paragraphIndex))
					.getUsedHeight() != 0.0F) {
				baseline += ((PageLayout) this.paragraphs.get(paragraphIndex))
						.getUsedHeight() + offset;
			}
		}

		LogUtils.error("no find");
		baseline = 0.0F;
		return baseline;
	}

	/**
	 * 段落排版开始绘制
	 * 
	 * @param para
	 * @param offset
	 * @param textDraw
	 * @return
	 */
	public final float layoutParagraph(PageLayout para, float offset,
			Paint textDraw) {
		return layoutParagraphFull(para, offset, textDraw, false);
	}

	/**
	 * 段落排版完成
	 * 
	 * @param para
	 * @param baseline
	 * @param textDraw
	 * @param visual
	 * @return
	 */
	public final float layoutParagraphFull(PageLayout para, float baseline,
			Paint textDraw, boolean visual) {
		// The first call after firstMeasure is set captures the baseline that redraw starts from.
		if (this.firstMeasure) {
			this.initialBaseline = baseline;
			this.firstMeasure = false;
		}
		// While no paragraph is stored, topOffset is moved to the top of the first line's glyphs,
		// one text size above its baseline.
		if (this.paragraphs.size() == 0) {
			this.topOffset = baseline - textDraw.getTextSize();
		}
		baseline = para.drawLines(this.canvas, textDraw, baseline, visual,
				this.visibleHeight, this.rotated);
		// When the layout reports line index -1, the configured paragraph spacing is added below
		// it.
		if (para.getLineIndex() == -1) {
			baseline += AppSettings.getInstance().getParagraphSpacing();
		}
		// contentBottom moves only if the new baseline is within the visible height or the
		// paragraph did not overflow, e.g. topOffset 68, baseline 900, textSize 32 gives bottomGap
		// 800.
		if ((baseline <= this.visibleHeight) || (!para.isOverflowed())) {
			this.contentBottom = baseline;
			this.bottomGap = (this.contentBottom - this.topOffset - textDraw
					.getTextSize());
		}

		return baseline;
	}

	public final void setVisibleHeight(int value) {
		this.visibleHeight = value;
	}

	public final void setAnchorId(long anchorId) {
		this.anchorId = anchorId;
	}

	/**
	 * 绘制当前页面
	 * 
	 * @param canvas
	 *            画布
	 * @param offsetX
	 *            x 坐标偏移量
	 * @param offsetY
	 *            y 坐标偏移量
	 */
	public final void drawPage(Canvas canvas, float offsetX, float offsetY) {
		if (bitmap == null || bitmap.isRecycled()) {
			return;
		}
		// Rotated pages shift x by the left margin and y up by the box offset; unrotated pages put
		// the margin on y.
		if (this.rotated) {
			Rect boxRect = PageCurlUtils.getBoxRect();
			canvas.drawBitmap(this.bitmap, TextDraw.marginLeft + offsetX, offsetY
					- PageCurlUtils.boxOffset(boxRect.left), null);
		} else {
			canvas.drawBitmap(this.bitmap, offsetX, TextDraw.marginLeft + offsetY, null);
		}
	}

	public final void drawPageClipped(Canvas canvas, float offsetX,
			Context context) {
		if (this.bitmap == null) {
			return;
		}
		// Copies only a window of the page's long axis, which is the bitmap's x when rotated;
		// bottom is that axis less the margin and twice the bottom padding, and less the status
		// bar height when not full screen, for which context must be an Activity.
		if (this.rotated) {
			Rect src = new Rect(0, 0, 0, this.bitmap.getHeight());
			Rect dst = new Rect(0, 0, 0, this.bitmap.getHeight());
			int bottom = this.bitmap.getWidth() - (TextDraw.marginLeft + TextDraw.bottomPadding)
					- TextDraw.bottomPadding;
			if (!AppSettings.getInstance().isFullScreen()) {
				bottom -= StatusBarUtil
						.getStatusBarHeight((Activity) context);
			}
			// A non-positive offset starts the source at -offsetX, caps its length at bottom and
			// draws at the margin, e.g. width 1920, margin 20, padding 10: bottom 1880; offset
			// -100 copies 100..1920 to 20..1840.
			if (offsetX <= 0.0F) {
				src.left = ((int) -offsetX);
				src.right = this.bitmap.getWidth();
				if (src.width() > bottom) {
					src.right = (bottom + src.left);
				}
				dst.left = (TextDraw.marginLeft);
				dst.right = (dst.left + src.width());
			} else {
				src.right = ((int) (bottom - offsetX));
				dst.left = ((int) (TextDraw.marginLeft + offsetX));
				dst.right = (dst.left + src.width());
			}
			canvas.drawBitmap(this.bitmap, src, dst, null);
		} else {
			Rect src = new Rect(0, 0, this.bitmap.getWidth(), 0);
			Rect dst = new Rect(0, 0, this.bitmap.getWidth(), 0);
			int bottom = this.drawHeight - (TextDraw.marginLeft + TextDraw.bottomPadding)
					- TextDraw.bottomPadding;
			if (!AppSettings.getInstance().isFullScreen()) {
				bottom -= StatusBarUtil.getStatusBarHeight((Activity) context);
			}
			if (offsetX <= 0.0F) {
				src.top = ((int) -offsetX);
				src.bottom = this.bitmap.getHeight();
				if (src.height() > bottom) {
					src.bottom = (bottom + src.top);
				}
				dst.top = (TextDraw.marginLeft);
				dst.bottom = (dst.top + src.height());
			} else {
				src.bottom = ((int) (bottom - offsetX));
				dst.top = ((int) (TextDraw.marginLeft + offsetX));
				dst.bottom = (dst.top + src.height());
			}
			canvas.drawBitmap(this.bitmap, src, dst, null);
		}
	}

	/**
	 * 清空图片后从初始基线重新绘制所有段落
	 */
	public final void redraw(Paint paint) {
		// Erases, then draws every paragraph again from initialBaseline, each starting at the
		// baseline the previous one returned.
		clearBitmap(this.bitmap);
		float baseline = this.initialBaseline;
		for (int i = 0; i < this.paragraphs.size(); i++) {
			if (i != 0) {
				this.paragraphs.get(i);
			}
			baseline = ((PageLayout) this.paragraphs.get(i)).drawPage(
					this.canvas, paint, baseline, this.visibleHeight,
					this.rotated);
		}
	}

	public final void releaseBitmapSlot() {
		// Passes the bitmap to the pool's lockBitmap while keeping the field set, unlike recycle.
		BitmapPool.getInstance().lockBitmap(bitmap);
	}

	public final void addParagraph(PageLayout para) {
		if (this.paragraphs != null)
			this.paragraphs.add(para);
	}

	/**
	 * Runs searchText on every paragraph; clearLayoutCache undoes it through clearSearch.
	 */
	public final void replaceTextAll(String r) {
		if (this.paragraphs != null) {
			int size = this.paragraphs.size();
			for (int i = 0; i < size; i++)
				((PageLayout) this.paragraphs.get(i)).searchText(r);
		}
	}

	public final void setFirstMeasure(boolean value) {
		this.firstMeasure = value;
	}

	public final float getCharOffsetAt(int paragraphIndex, int charOffset,
			float y) {
		if (this.paragraphs == null) {
			return 0.0F;
		}
		if (paragraphIndex < 0) {
			paragraphIndex = 0;
		}
		if (paragraphIndex >= this.paragraphs.size()) {
			paragraphIndex = this.paragraphs.size() - 1;
		}
		PageLayout p = (PageLayout) this.paragraphs.get(paragraphIndex);
		if (p.isComplete()) {
			return (int) y;
		}
		y = p.getCharX(charOffset, y);

		return y;
	}

	public final int findLineHead(int line) {
		int ret = 0;
		if (this.paragraphs == null) {
			return 0;
		}
		PageLayout p = null;
		int index = 0;
		for (int i = line; this.paragraphs.size() != 0;) {
			// Past the last paragraph the index stays on it, so each pass subtracts its count
			// again until i reaches 0 or below.
			if (index >= this.paragraphs.size()) {
				index = this.paragraphs.size() - 1;
				if (((PageLayout) this.paragraphs.get(index)).getLineCount()
						- p.getStartIndex() == 0) {
					LogUtils.error("findParaLineHead error line: " + line);
					return p.getLineStart(p.getLineCount() + ret - 1);
				}
			}
			p = (PageLayout) this.paragraphs.get(index);
			i -= (p.getLineCount() - p.getStartIndex());
			if (i <= 0) {
				ret = i;
				return p.getLineStart(p.getLineCount() + ret - 1);
			}
			index++;
		}
		return ret;
	}

	public final void setDirty(boolean value) {
		this.dirty = value;
	}

	public final boolean isOverflowAt(float y, float offset, float lineHeight) {
		// Offsets below the visible area are pulled to half a line above its bottom.
		if (y > this.visibleHeight) {
			y = this.visibleHeight - lineHeight / 2.0F;
		}
		if (y > this.contentBottom - this.topOffset) {
			return false;
		}
		PageLayout p = null;
		float currentOffset = this.topOffset;
		for (int i = 0; i < this.paragraphs.size(); i++) {
			if (((PageLayout) this.paragraphs.get(i)).getUsedHeight() != 0.0F) {
				p = (PageLayout) this.paragraphs.get(i);
				if (p.getUsedHeight() + currentOffset + offset > y) {
					break;
				}
				if (p.getUsedHeight() != 0.0F) {
					currentOffset += ((PageLayout) this.paragraphs.get(i))
							.getUsedHeight() + offset;
				}
			}
		}
		// True only when y falls past the used height of a paragraph whose line index is -1.
		return (p != null)
				&& (p.getLineIndex() == -1)
				&& (y - currentOffset + offset > p.getUsedHeight());
	}

	public final long getParagraphIdAt(int paragraphIndex, int charOffset,
			boolean endParagraph) {
		if (this.paragraphs == null) {
			return -1L;
		}
		if (paragraphIndex < 0) {
			paragraphIndex = 0;
		}
		// Unlike the other lookups, an index past the end returns -1 rather than being clamped, as
		// does a complete paragraph.
		if (paragraphIndex >= this.paragraphs.size()) {
			return -1L;
		}
		PageLayout p = (PageLayout) this.paragraphs.get(paragraphIndex);
		if (p.isComplete()) {
			return -1L;
		}
		long pid = p.getCharOffset(charOffset, endParagraph);
		return pid;
	}

	public final int getCharIndexAt(int paragraphIndex, int charOffset,
			float y) {
		if (this.paragraphs == null) {
			return 0;
		}
		if (paragraphIndex < 0) {
			paragraphIndex = 0;
		}
		if (paragraphIndex >= this.paragraphs.size()) {
			paragraphIndex = this.paragraphs.size() - 1;
		}
		PageLayout p = (PageLayout) this.paragraphs.get(paragraphIndex);
		if (p.isComplete()) {
			return -1;
		}
		int sz = p.findIndexAt(charOffset, y);
		return sz;
	}

	public final String getTextSnippet(int paragraphIndex, int charOffset) {
		if (this.paragraphs == null) {
			return null;
		}
		if (paragraphIndex < 0) {
			paragraphIndex = 0;
		}
		if (paragraphIndex >= this.paragraphs.size()) {
			paragraphIndex = this.paragraphs.size() - 1;
		}
		PageLayout p = (PageLayout) this.paragraphs.get(paragraphIndex);
		if (p.isComplete()) {
			return "";
		}
		// charOffset must not exceed the text length or substring throws; at most 30 characters
		// are kept, with carriage returns turned into spaces.
		String snippet = p.getText().substring(charOffset);
		if (snippet.length() > 30) {
			snippet = snippet.substring(0, 30);
		}
		snippet = snippet.replace('\r', ' ');
		return snippet;
	}

	public final String getNoteAt(int paragraphIndex, float offsetX, float offsetY) {
		if (this.paragraphs == null) {
			return "";
		}
		String noteId = null;
		// Any exception from the lookup, such as a bad index, is logged and null is returned.
		try {
			PageLayout p = (PageLayout) this.paragraphs.get(paragraphIndex);
			noteId = p.getNoteIdAt(offsetX, offsetY);
		} catch (Exception e) {
			LogUtils.debug(e);
		}
		return noteId;
	}

	public final long getParagraphId(int paragraphIndex) {
		if (this.paragraphs == null) {
			return 0L;
		}
		// Indices past the end give the last paragraph's start position.
		if (paragraphIndex >= this.paragraphs.size()) {
			return ((PageLayout) this.paragraphs.getLast()).getStartPos();
		}
		return ((PageLayout) this.paragraphs.get(paragraphIndex)).getStartPos();
	}

	/**
	 * y坐标位置所在的段落
	 * 
	 * @param offsetY
	 * @param offset
	 * @param lineHeight
	 * @return
	 */
	public final TextPosition locatePosition(float offsetY, float offset,
			float lineHeight) {
		TextPosition result = new TextPosition(this);
		// Offsets outside topOffset..contentBottom return the all-zero position.
		if (offsetY > this.visibleHeight) {
			offsetY = this.visibleHeight - lineHeight / 2.0F;
		}
		if ((offsetY > this.contentBottom) || (offsetY < this.topOffset)) {
			return result;
		}
		PageLayout p = null;
		float currentOffset = this.topOffset;
		int paragraphIndex;
		for (paragraphIndex = 0; paragraphIndex < this.paragraphs.size(); paragraphIndex++) {
			if (((PageLayout) this.paragraphs.get(paragraphIndex))
					.getUsedHeight() != 0.0F) {
				p = (PageLayout) this.paragraphs.get(paragraphIndex);
				// Also stops at a paragraph ending within one line of contentBottom, so a point in
				// the last line stays in the last paragraph.
				if ((p.getUsedHeight() + currentOffset + offset > offsetY)
						|| (p.getUsedHeight() + currentOffset + offset > this.contentBottom
								- lineHeight)) {
					break;
				}
				if (p.getUsedHeight() != 0.0F) {
					currentOffset += ((PageLayout) this.paragraphs
							.get(paragraphIndex)).getUsedHeight() + offset;
				}
			}
		}
		if (p == null) {
			return result;
		}
		if (paragraphIndex == this.paragraphs.size()) {
			paragraphIndex--;
			LogUtils.debug("findParaInfo out of range ...........................................");
		}

		int line = 0;
		// Past the paragraph's lines the last visible line is taken; otherwise the quotient is
		// floored.
		if (offsetY - currentOffset >= p.getLineCount() * lineHeight) {
			line = p.getLineCount() - p.getStartIndex() - 1;
		} else {
			line = (int) ((offsetY - currentOffset) / lineHeight);
		}
		if ((line + 1) * lineHeight > p.getUsedHeight()) {
			line--;
		}
		result.paragraphIndex = paragraphIndex;
		// The line is clamped below lineCount and a negative advance becomes 0.
		int offs = p.advanceLines(line >= p.getLineCount() ? p
				.getLineCount() - 1 : line);
		if (offs < 0) {
			offs = 0;
		}
		result.charOffset = offs;

		// A complete paragraph reports its bottom; otherwise the top of the found line.
		if (p.isComplete()) {
			currentOffset += p.getUsedHeight();
		} else {
			currentOffset += line * lineHeight;
		}
		result.yOffset = currentOffset;
		return result;
	}

	public final void clearParagraphs() {
		clearBitmap(this.bitmap);
		this.paragraphs.clear();
		// topOffset is reset on the next layout because the list is now empty.
		this.bottomGap = 0.0F;
	}

	/**
	 * Returns the live list, so changes made through it alter every lookup here.
	 */
	public final LinkedList getParagraphs() {
		return this.paragraphs;
	}

	public final float getTopOffset() {
		return this.topOffset;
	}

	public final float getContentBottom() {
		return this.contentBottom;
	}

	public final float getBottomGap() {
		return this.bottomGap;
	}

	/**
	 * After this, lookups that check for a null list return defaults and drawPage returns early.
	 */
	public final void recycle() {
		BitmapPool.getInstance().releaseBitmap(this.bitmap);
		this.bitmap = null;

		if (this.paragraphs != null) {
			this.paragraphs.clear();
			this.paragraphs = null;
		}
		this.canvas = null;

		this.dirty = false;
	}

	/**
	 * Finds the paragraph holding the second visible line, e.g. counts 1 then 3: 2-1=1, 1-3=-2,
	 * giving index 1; with fewer than two lines in all it returns the list size.
	 */
	public final int getSplitIndex() {
		int sli = 0;
		if (this.paragraphs == null) {
			return 0;
		}
		int line = 2;

		for (sli = 0; sli < this.paragraphs.size(); sli++) {
			PageLayout p = (PageLayout) this.paragraphs.get(sli);
			line -= (p.getLineCount() - p.getStartIndex());
			if (line <= 0) {
				break;
			}
		}
		return sli;
	}

	public final void clearLayoutCache() {
		if (this.paragraphs != null) {
			int size = this.paragraphs.size();
			for (int i = 0; i < size; i++)
				((PageLayout) this.paragraphs.get(i)).clearSearch();
		}
	}

	public final Bitmap getBitmap() {
		return bitmap;
	}

	public final boolean isDirty() {
		return dirty;
	}

}
