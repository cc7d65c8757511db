/*
 * A shelf tile for a book file or a folder. loadCover sets the image from ShelfCoverCache, or
 * falls back to the empty-cover drawable. onDraw adds nothing more for existing directories. For
 * other paths it draws the title, then either a download-progress mask or an online marker, then a
 * full mask when pressed or selected, and a centred check when selected. Touches toggle the press
 * highlight and post a delayed message to a CoverHandler.
 */
package com.nd.android.pandareader.bookshelf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

import com.nd.android.pandareader.ApplicationInit;
import com.nd.android.pandareader.util.ReaderUtils;
import com.nd.android.pandareader_ssj.R;

import java.io.File;
import java.util.ArrayList;

public class BookShelfImageView extends ImageView {

	// 支持的文件类型
	private final static String[] fileSuffixes = ApplicationInit.appContext.getResources().getStringArray(R.array.list_file);

	private String titleText; // 封面标题

	private String filePath;

	private boolean showTitle = true;

	private Paint titlePaint; // 封面标题字体
	boolean effectActive = false; // 触摸效果
	private boolean touchEffectEnabled = true;
	/**
	 * -1 means no download shown; otherwise a percentage from 0 to 100.
	 */
	private int downloadProgress = -1;
	private boolean selected = false; // 书籍图标是否被选中

	private Paint maskPaint;
	private Drawable defaultCoverDrawable = null;

	private String coverTag = "";

	private Handler coverHandler = new CoverHandler(this);

	public BookShelfImageView(final Context context) {
		super(context);
	}

	public BookShelfImageView(final Context context, final AttributeSet attrs) {
		super(context, attrs);
	}

	public BookShelfImageView(final Context context, final AttributeSet attrs, final int defStyle) {
		super(context, attrs, defStyle);
	}

	// 画半透明蒙板，用于下载进度效果
	private void drawMask(final Canvas canvas, final float remaining) {
		// The paint is created on first use and reused for every later mask.
		if (maskPaint == null) {
			maskPaint = new Paint();
			maskPaint.setColor(ApplicationInit.appContext.getResources().getColor(R.color.alpha_gray));
		}

		final Rect r = new Rect(0, 0, getWidth(), getHeight());
		// remaining is the fraction still missing, from 0 to 1. With remaining at 0.25 the top quarter is left
		// uncovered and the bottom three quarters are masked. Values of 99.9999 or more mask the
		// whole view.
		if (remaining < 99.9999F) {
			r.top += (1 - remaining) * r.height(); // 高度增加
		}
		canvas.drawRect(r, maskPaint);
	}

	private void drawTitle(final Canvas canvas, String text) {

		// Both checks test the text, but only the parameter is drawn; onDraw passes titleText for
		// both.
		if (!TextUtils.isEmpty(titleText) && !TextUtils.isEmpty(text)) {

			// Strips the extension only if the lowercased title ends with one of the listed
			// suffixes; other dotted titles are drawn whole.
			if (text.lastIndexOf('.') != -1) {
				for (final String element : BookShelfImageView.fileSuffixes) {
					if (text.toLowerCase().endsWith(element)) {
						text = text.substring(0, text.lastIndexOf('.'));
						break;
					}
				}
			}

			if (titlePaint == null) {
				titlePaint = new Paint();
				titlePaint.setColor(Color.BLACK);
				titlePaint.setAntiAlias(true);
				titlePaint.setTextSize(ReaderUtils.spToPx(12));
			}

			final int width = getWidth();
			final int height = getHeight();

			final int textWidth = 0;
			final int textHeight = 0;

			final Rect txtRect = new Rect(0, 0, textWidth, textHeight);

			// The text box is 70% of the width, centred, with its top at 26% of the height and its
			// bottom at w. For a 100x140 view: left 16, right 86, top 36 plus 3dp, bottom 70 plus
			// 6dp.
			final int w = (int) (width * 0.7);

			txtRect.left = (width - w) / 2 + 1;
			txtRect.right = txtRect.left + w;
			txtRect.top = (int) (height * 0.26);
			txtRect.bottom = w;

			txtRect.top += ReaderUtils.dpToPixels(3);
			txtRect.bottom += ReaderUtils.dpToPixels(6);

			ShelfCoverCache.getInstance();

			ShelfCoverCache.drawWrappedText(canvas, text, txtRect, titlePaint);

		}
	}

	/**
	 * Counts any entry in the directory, using File.list, which is null for non-directories. A
	 * non-empty folder only asks the cache for its cover; this method does not change the view's
	 * image.
	 */
	public final void refreshCover() {
		boolean isEmptyFolder = true;

		if (!TextUtils.isEmpty(filePath)) {
			final File f = new File(filePath);

			if (f.exists()) {
				final String[] names = f.list();
				if (names != null && names.length > 0) {
					isEmptyFolder = false;
				}
			}

		}

		if (isEmptyFolder) {
			setImageResource(R.drawable.shelf_book_empty_cover);
		} else {
			@SuppressWarnings("unused")
			final
			Bitmap bmp = ShelfCoverCache.getInstance().getShelfCover(new File(filePath), false);
		}
	}

	/**
	 * 设置图标
	 */
	public final void loadCover(final boolean forceRecreate) {
		// Unlike refreshCover, a folder counts as empty here unless BookFileUtils finds book files
		// in it.
		boolean isEmptyFolder = true;

		if (!TextUtils.isEmpty(filePath)) {
			final ArrayList<?> fList = BookFileUtils.listBookFiles(new File(filePath));

			if (fList != null && fList.size() > 0) {
				isEmptyFolder = false;
			}

		}

		// 如果空目录则设置默认显示
		if (isEmptyFolder) {
			setImageResource(R.drawable.shelf_book_empty_cover);
		} else {
			final Bitmap bmp = ShelfCoverCache.getInstance().getShelfCover(new File(filePath), forceRecreate);

			// A cache miss falls back to the empty-cover drawable, so the tile is never left
			// blank.
			if (bmp == null) {
				setImageResource(R.drawable.shelf_book_empty_cover);
			} else {
				setImageBitmap(bmp);
			}
		}
	}

	public final boolean isFolder() {
		// A null path or a path that is not a directory gives false.
		if (filePath != null) {
			final File f = new File(filePath);
			return f.isDirectory();
		}
		return false;
	}

	public final int getDownloadProgress() {
		return this.downloadProgress;
	}

	@Override
	protected void onDraw(final Canvas canvas) {
		super.onDraw(canvas);
		// Existing directories show only the base cover, with no title, masks or selection check.
		if (filePath != null) {
			final File f = new File(filePath);
			if (f.exists() && f.isDirectory()) {
				return; // 文件夹
			}
		}
		if (showTitle) {
			drawTitle(canvas, titleText);
		}

		if (downloadProgress != -1 && downloadProgress <= 100) { // 已经下载的部分上不显示罩子

			// E.g. progress 75 gives remaining 0.25, so the mask top moves down 75% of the height
			// and only the bottom quarter is shaded; progress 100 gives 0 and no visible mask.
			final float remaining = (100 - downloadProgress) * 0.01F;
			drawMask(canvas, remaining);
		} else if (filePath != null && filePath.toLowerCase().endsWith(".ndl") && BookshelfCache.ensureRecord(filePath, false)) { // 连接
			final Bitmap onlineBmp = ((BitmapDrawable) ApplicationInit.appContext.getResources().getDrawable(R.drawable.online_flg)).getBitmap();
			canvas.drawBitmap(onlineBmp, getWidth() - onlineBmp.getWidth(), getHeight() - onlineBmp.getHeight(), null);
		}

		// Drawing with remaining at 100 covers the whole view.
		if ((touchEffectEnabled && effectActive) || selected) {
			drawMask(canvas, 100);
		}

		if (this.selected) {
			// Drawn after the full mask, so the check stays on top of the shading.
			final Bitmap bmp = ((BitmapDrawable) ApplicationInit.appContext.getResources().getDrawable(R.drawable.edit_book_cover_selected)).getBitmap();
			canvas.drawBitmap(bmp, (getWidth() - bmp.getWidth()) / 2, (getHeight() - bmp.getHeight()) / 2, null);
		}
	}

	@Override
	public boolean onTouchEvent(final MotionEvent event) {
		// Masking drops the pointer-index bits so the action can be compared with the plain
		// constants.
		final int action = event.getAction() & MotionEvent.ACTION_MASK;
		if (action == MotionEvent.ACTION_DOWN) {
			effectActive = true;
			invalidate();
			// Each down event posts message 0 to coverHandler after 200ms.
			coverHandler.sendMessageDelayed(coverHandler.obtainMessage(0), 200);
		} else if (action == MotionEvent.ACTION_MOVE) {
			// Any movement clears the press highlight so a drag does not leave the tile shaded;
			// the view invalidates only when the flag changes.
			if (effectActive) {
				effectActive = false;
				invalidate();
			}
		} else if (action == MotionEvent.ACTION_UP) {
			effectActive = false;
			invalidate();
		}
		return super.onTouchEvent(event);
	}

	public void setDefaultCoverDrawable(final Drawable coverDrawable) {
		defaultCoverDrawable = coverDrawable;
	}

	public void setDownloadProgress(final int progressPercent) {
		// Progress only rises: at 40, a value of 30 is ignored, while -1 always resets. No redraw
		// is requested.
		if (progressPercent > downloadProgress || progressPercent == -1) {
			downloadProgress = progressPercent;
		}
	}

	public void setEffect(final boolean isEffect) {
		effectActive = isEffect;
	}

	public void setFilePath(final String filepath) {
		this.filePath = filepath;
	}

	@Override
	public void setSelected(final boolean selected) {
		this.selected = selected;
	}

	public void setText(final String text) {
		titleText = text;
	}

	/**
	 * 图标上的文字是否显示
	 */
	public void setTextShow(final Boolean isShow) {
		showTitle = isShow;
	}

	public void setTextViewMargin(final int viewMargin) {
	}

	public void setTouchEffectEnable(final boolean enabled) {
		this.touchEffectEnabled = enabled;
	}
}
