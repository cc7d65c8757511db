/*
 * A grid view that can float a bitmap copy of a dragged item in its own window above the rest of
 * the screen. startDrag hides the source item and adds an ImageView to the WindowManager near the
 * touch point. removeDragView removes that window and clears the dragging flag. It runs when a
 * touch ends or is cancelled, and when the grid is detached. The listener setters and state flags
 * only store values for the touch handlers to read.
 */
package com.nd.android.pandareader.bookshelf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.GridView;
import android.widget.ImageView;

public class BookShelfDragGridView extends GridView {
	private ImageView dragView;
	private WindowManager.LayoutParams dragParams;
	private WindowManager windowManager;
	private View dragSource; // 拖动对象
	private Rect itemRect = new Rect(); // Item矩形区域
	private int touchOffsetX; // Item内触摸点的水平偏移量
	private int touchOffsetY; // Item内触摸点的垂直偏移量
	private int itemOffsetX; // Item位置的水平偏移量
	private int itemOffsetY; // Item的垂直偏移量
	private boolean editMode = false;
	private boolean folderOpening = false;

	/**
	 * Default factor of 1.3, kept until setScale replaces it.
	 */
	private float scale = 1.3F;

	public BookShelfDragGridView(final Context context, AttributeSet attr) {
		super(context, attr);
	}

	private RefreshListener refreshListener;
	private CloseFolderListener closeFolderListener;
	private OpenFolderListener openFolderListener;
	private CreateFolderListener createFolderListener;
	private SwitchDataListener switchDataListener;
	private MoveOutFileListener moveOutFileListener;
	private IgnoreSubViewsListener ignoreSubViewsListener;
	private FolderItemListener folderItemListener;

	/**
	 * dragSource must be set before this is called, because it is hidden without a null check.
	 */
	public final void startDrag(final Bitmap bm, final int x, final int y) {
		dragging = false;
		// Removes any earlier floating view first, so at most one drag window is on screen;
		// windowManager is non-null here because it is assigned whenever dragView is added.
		if (dragView != null) {
			windowManager.removeView(dragView);
			dragView = null;
		}
		dragging = true;
		dragSource.setVisibility(View.INVISIBLE);
		dragParams = new WindowManager.LayoutParams();
		dragParams.gravity = Gravity.TOP | Gravity.LEFT; // 左上对齐
		// Keeps the finger at the same spot inside the image as inside the item, e.g. touch x=200,
		// touchOffsetX=30, itemOffsetX=10 places the image at x=180.
		dragParams.x = x - touchOffsetX + itemOffsetX;
		dragParams.y = y - touchOffsetY + itemOffsetY;
		dragParams.width = LayoutParams.WRAP_CONTENT;
		dragParams.height = LayoutParams.WRAP_CONTENT;
		// Not focusable and not touchable, so input keeps reaching the grid underneath; the screen
		// stays on during the drag and coordinates are screen-based.
		dragParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN;
		dragParams.format = PixelFormat.TRANSLUCENT;
		dragParams.windowAnimations = 0; // 消失效果
		final ImageView iv = new ImageView(getContext());
		iv.setImageBitmap(bm);
		// Kept in a field because removeDragView uses the same manager to take the view down.
		windowManager = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
		windowManager.addView(iv, dragParams);
		dragView = iv;
	}

	Bitmap dragBitmap;
	private boolean dragging = false;
	int lastX, lastY;
	private long downTime = 0;
	private Runnable longPressRunnable = new DragLongPressRunnable(this);
	@Override
	public boolean onInterceptTouchEvent(final MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_UP) {
			if (refreshListener != null) {
				final RefreshListener listener = refreshListener;
			}
		}
		return super.onInterceptTouchEvent(event);
	}

	@Override
	public boolean onTouchEvent(final MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_UP) {
			if (refreshListener != null) {
				final RefreshListener listener = refreshListener;
			}
		}
		if (folderOpening) {
			if (closeFolderListener != null) {
				final CloseFolderListener listener = closeFolderListener;
				// Only cleared when a close-folder listener is set; otherwise the flag stays true
				// across touches.
				folderOpening = false;
			}
		}
		// Ending the gesture in either way takes the floating image down so it cannot linger after
		// the finger lifts.
		if (ev.getAction() == MotionEvent.ACTION_UP || ev.getAction() == MotionEvent.ACTION_CANCEL) {
			removeDragView();
		}
		return super.onTouchEvent(ev);
	}

	/**
	 * Can be called repeatedly; with no drag view it only resets the dragging flag.
	 */
	private void removeDragView() {
		if (dragView != null) {
			windowManager.removeView(dragView);
			dragView = null;
		}
		dragging = false;
	}

	@Override
	protected void onDetachedFromWindow() {
		// Removes the floating window before detaching so it does not outlive the grid.
		removeDragView();
		super.onDetachedFromWindow();
	}

	public void setCloseFolderListener(final CloseFolderListener closeFolderListener) {
		this.closeFolderListener = closeFolderListener;
	}

	public void setCreateFolderListener(final CreateFolderListener createFolderListener) {
		this.createFolderListener = createFolderListener;
	}

	public void setEditState(final boolean editState) {
		editMode = editState;
	}

	public void setFolderOpenningState(final boolean folderOpenningState) {
		folderOpening = folderOpenningState;
	}

	public void setIgnoreSubViewsListener(final IgnoreSubViewsListener ignoreSubViewsListener) {
		this.ignoreSubViewsListener = ignoreSubViewsListener;
	}

	public void setIsFolderItem(final FolderItemListener listener) {
		folderItemListener = listener;
	}

	public void setMoveOutFileListener(final MoveOutFileListener moveOutFileListener) {
		this.moveOutFileListener = moveOutFileListener;
	}

	public void setOpenFolderListener(final OpenFolderListener openFolderListener) {
		this.openFolderListener = openFolderListener;
	}

	public void setRefreshListener(final RefreshListener rl) {
		refreshListener = rl;
	}

	public void setScale(final float factor) {
		scale = factor;
	}

	public void setSwitchDataListener(final SwitchDataListener switchDataListener) {
		this.switchDataListener = switchDataListener;
	}

}
