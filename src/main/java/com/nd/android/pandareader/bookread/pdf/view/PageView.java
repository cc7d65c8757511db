/*
 * Lays out one page as two layers: pageImage shows the whole page rendered into pageBitmap at the
 * size that fits the parent, and renderedView holds a sharp patch of the visible area once the
 * page is zoomed past that size. setPage computes the fitted size and starts the whole-page
 * render, preparePage blanks the view first, and renderVisibleArea queues patch renders.
 * Subclasses supply the pixels through drawPage and the links through getPageLinks; dispatchDraw
 * marks those links over both layers.
 */
package com.nd.android.pandareader.bookread.pdf.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.nd.android.pandareader.bookread.pdf.LinkInfo;
import com.nd.android.pandareader.common.PageSize;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * One page of a document: the whole page drawn to fit the parent, and, when the reader view
 * zooms in, a sharp rendering of the visible part laid over it. Subclasses draw the pages.
 */
abstract class PageView extends ViewGroup {
	/**
	 * Shared by every PageView, so all patch renders run one at a time in the order they are
	 * submitted.
	 */
	private static final ExecutorService renderExecutor = Executors.newSingleThreadExecutor();

	final Context context;
	final Handler handler = new Handler();
	/**
	 * The space a page is fitted into; it also serves as the size while no page is known.
	 */
	private final PageSize parentSize;

	int pageIndex = -1;
	/** page size in points, and the size the page is shown at before zooming */
	private PageSize pageSize;
	/**
	 * Null only before the first preparePage or setPage; getFittedSize covers that case.
	 */
	private PageSize fittedSize;

	/**
	 * Reused across pages while the fitted size is unchanged, so turning between pages of equal
	 * size allocates nothing.
	 */
	Bitmap pageBitmap;
	ImageView pageImage;
	ProgressBar loadingIndicator;
	/**
	 * Page links in points, in the same space as pageSize; dispatchDraw draws nothing while this
	 * is null.
	 */
	LinkInfo[] links;
	private boolean highlightLinks;
	/**
	 * Alpha 0x40 keeps the page readable under the link marks.
	 */
	private final Paint linkPaint = new Paint();

	/**
	 * Added only while the page is zoomed past its fitted size, and removed whenever the page or
	 * the zoom changes.
	 */
	PageBitmapView renderedView;
	PageSize renderedSize;
	Rect renderedArea;
	private PageRenderTask renderTask;

	PageView(Context context, PageSize parentSize) {
		super(context);
		this.context = context;
		this.parentSize = parentSize;
		setBackgroundColor(Color.WHITE);
		linkPaint.setColor(0x402080ff);
	}

	/**
	 * Draws the part (x, y, width, height) of the page scaled to pageWidth x pageHeight into the
	 * top left of bitmap.
	 */
	abstract void drawPage(Bitmap bitmap, int pageWidth, int pageHeight, int x, int y, int width, int height);

	/**
	 * Links for the current pageIndex, in page points with the origin at the top left.
	 */
	abstract LinkInfo[] getPageLinks();

	final int getPageIndex() {
		return pageIndex;
	}

	/** Empties the view while the size of page index is looked up */
	final void preparePage(int index) {
		// The pending whole-page render is cancelled before the index changes, so it cannot finish
		// for the old page.
		cancelRender();
		this.pageIndex = index;
		this.pageSize = null;
		// While the size is unknown the view takes the whole parent, so the loading state fills
		// the screen.
		this.fittedSize = parentSize;
		this.links = null;
		if (pageImage != null) {
			pageImage.setImageBitmap(null);
		}
		removeRenderedView();
		requestLayout();
	}

	/** Shows page index of the given size (in points), fitted into the parent */
	final void setPage(int index, PageSize size) {
		cancelRender();
		this.pageIndex = index;
		// A missing size falls back to PageSize.defaultSize, so the scale below never divides by a
		// null size.
		this.pageSize = size == null ? PageSize.defaultSize() : size;
		// Taking the smaller ratio fits the whole page: a 1080x1920 parent and a 612x792 page give
		// min(1.765, 2.424) = 1.765, so the fitted size is 1080x1397.
		float scale = Math.min(parentSize.width / (float) pageSize.width, parentSize.height / (float) pageSize.height);
		// Each side is at least 1 pixel, because Bitmap.createBitmap rejects a zero size.
		this.fittedSize = new PageSize(Math.max(1, (int) (pageSize.width * scale)), Math.max(1, (int) (pageSize.height * scale)));
		this.links = null;
		removeRenderedView();

		if (pageImage == null) {
			pageImage = new ImageView(context);
			pageImage.setScaleType(ImageView.ScaleType.FIT_XY);
			addView(pageImage);
		}
		if (pageBitmap == null || pageBitmap.getWidth() != fittedSize.width || pageBitmap.getHeight() != fittedSize.height) {
			// The image is detached before recycle, so it never draws a recycled bitmap.
			pageImage.setImageBitmap(null);
			if (pageBitmap != null) {
				pageBitmap.recycle();
			}
			pageBitmap = Bitmap.createBitmap(fittedSize.width, fittedSize.height, Bitmap.Config.ARGB_8888);
		}
		// The render is sized to the fitted page, matching pageBitmap exactly.
		renderTask = new PageRenderTask(this, fittedSize.width, fittedSize.height);
		renderTask.execute();
		requestLayout();
	}

	/**
	 * Leaves renderTask null, so a second call does nothing.
	 */
	private void cancelRender() {
		if (renderTask != null) {
			renderTask.cancel(true);
			renderTask = null;
		}
	}

	private void removeRenderedView() {
		if (renderedView != null) {
			removeView(renderedView);
			renderedView = null;
		}
		// The size and area are cleared even when no view exists, so onLayout never places a stale
		// patch.
		renderedSize = null;
		renderedArea = null;
	}

	/** Size the page takes before the reader view zooms */
	final PageSize getFittedSize() {
		// Before any page is set this falls back to the parent size, which onMeasure relies on.
		return fittedSize == null ? parentSize : fittedSize;
	}

	final void setLinkHighlighting(boolean highlight) {
		this.highlightLinks = highlight;
		invalidate();
	}

	/** The view became the one on screen */
	final void onShown() {
		// Only sets visibility; drawing work is started by setPage and renderVisibleArea.
		setVisibility(View.VISIBLE);
	}

	/** The view left the screen: its sharp rendering is no longer needed */
	final void onHidden() {
		// The whole-page bitmap is kept, so the page shows at once when it returns.
		removeRenderedView();
	}

	/**
	 * Renders the part of the zoomed page that lies within the parent sharply, on a worker thread;
	 * the page is shown at width x height with its top left at (left, top) of the parent.
	 */
	final void renderVisibleArea(int left, int top, int width, int height) {
		// At or below the fitted width the whole-page image is already sharp enough, so the patch
		// is dropped instead of rendered.
		if (pageSize == null || width <= getFittedSize().width) {
			removeRenderedView();
			return;
		}
		// Assumes the view is attached to a parent; the parent's size bounds the visible part.
		View parent = (View) getParent();
		Rect visible = new Rect(0, 0, width, height);
		// The parent's rectangle is moved into page coordinates. Example: a page zoomed to
		// 2160x2794 at left -500 and top -300 in a 1080x1920 parent gives visible
		// (500,300)-(1580,2220). With no overlap, the current patch is left as it is.
		if (!visible.intersect(-left, -top, parent.getWidth() - left, parent.getHeight() - top)) {
			return;
		}
		// One patch view is reused for every zoom step on this page.
		if (renderedView == null) {
			renderedView = new PageBitmapView(context);
			addView(renderedView);
		}
		// A new bitmap the size of the visible part is made on each call: 1080x1920 in the example
		// above.
		Bitmap bitmap = Bitmap.createBitmap(visible.width(), visible.height(), Bitmap.Config.ARGB_8888);
		// The reader view lays this view out at the zoomed size, so the area is in its coordinates.
		Rect dest = new Rect(visible);
		// The page size and index travel in the PageTag, so a result can be matched against the
		// page this view shows later.
		renderExecutor.submit(new RenderCallable(this, visible, bitmap, new PageSize(width, height),
				new PageTag(pageIndex, pageSize, dest), renderedView, dest));
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Exact specs from the reader view win, which lets it size the page at its zoomed
		// dimensions; otherwise the fitted size is used.
		PageSize size = getFittedSize();
		int width = MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.EXACTLY ? MeasureSpec.getSize(widthMeasureSpec) : size.width;
		int height = MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.EXACTLY ? MeasureSpec.getSize(heightMeasureSpec) : size.height;
		setMeasuredDimension(width, height);
		// The indicator is measured at its natural size so onLayout can centre it.
		if (loadingIndicator != null) {
			loadingIndicator.measure(MeasureSpec.UNSPECIFIED, MeasureSpec.UNSPECIFIED);
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		// Children are laid out in this view's own coordinates, so pageImage always fills it, at
		// whatever size the zoom gives.
		int width = r - l;
		int height = b - t;
		if (pageImage != null) {
			pageImage.layout(0, 0, width, height);
		}
		// The patch is placed only when both view and area exist; otherwise it keeps its last
		// bounds.
		if (renderedView != null && renderedArea != null) {
			renderedView.layout(renderedArea.left, renderedArea.top, renderedArea.right, renderedArea.bottom);
		}
		if (loadingIndicator != null) {
			int w = loadingIndicator.getMeasuredWidth();
			int h = loadingIndicator.getMeasuredHeight();
			// Centred by halving the spare space on each side.
			loadingIndicator.layout((width - w) / 2, (height - h) / 2, (width + w) / 2, (height + h) / 2);
		}
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		// Children are drawn first, so the link marks lie over both the page and the patch.
		super.dispatchDraw(canvas);
		if (highlightLinks && links != null && pageSize != null) {
			// Links are in points, so they scale by the current size over the page size: at width
			// 1224 for a 612-point page, a link at x=50 draws at x=100.
			float scaleX = getWidth() / (float) pageSize.width;
			float scaleY = getHeight() / (float) pageSize.height;
			for (LinkInfo link : links) {
				canvas.drawRect(link.rect.left * scaleX, link.rect.top * scaleY, link.rect.right * scaleX,
						link.rect.bottom * scaleY, linkPaint);
			}
		}
	}
}
