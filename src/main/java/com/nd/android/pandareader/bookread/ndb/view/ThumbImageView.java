/*
 * A zoomable page layer that shows a container element's image with two overlays: a mark layer
 * holding a MarkView per selected hotspot, and a highlight layer for the last tapped hotspot. The
 * image comes either from already loaded children or from ReaderExecutor.submitLoad. Message code
 * 1, whose object must be the current layer, then installs the drawable and rebuilds the marks.
 * onShow and onReset zoom by a factor of 1.4 per step, with pageIndex counting steps. While
 * zoomed, touches drag the content within bounds, and a short tap is mapped back to unzoomed
 * coordinates, resolved to one hotspot, highlighted and reported through code 3 as 10000 plus its
 * index. attachFrom takes over another instance's loaded image and swaps mark layers with it.
 */
package com.nd.android.pandareader.bookread.ndb.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.AbsoluteLayout;
import android.widget.ImageView;

import com.nd.android.pandareader.bookread.ndb.AdConstants;
import com.nd.android.pandareader.bookread.ndb.effect.geometry.Point2;
import com.nd.android.pandareader_ssj.R;
import com.nd.android.pandareaderlib.parser.ndb.ImageUtils;
import com.nd.android.pandareaderlib.parser.ndb.ReaderExecutor;
import com.nd.android.pandareaderlib.parser.ndb.element.ContainerElement;
import com.nd.android.pandareaderlib.parser.ndb.element.GroupLayer;
import com.nd.android.pandareaderlib.parser.ndb.element.HotspotElement;
import com.nd.android.pandareaderlib.parser.ndb.element.ImageElement;
import com.nd.android.pandareaderlib.parser.ndb.element.JumpElement;
import com.nd.android.pandareaderlib.parser.ndb.element.Layer;

import java.util.ArrayList;
import java.util.List;

public class ThumbImageView extends BaseLayerView {
	protected static final String TAG = ImageUtils.getLogTag(ThumbImageView.class);

	/**
	 * Alpha 0 makes the mark background fully transparent.
	 */
	private static final int MARK_BACKGROUND_COLOR = Color.argb(0, 128, 128, 128);
	private ViewGroup root;
	private Point2 downPoint;
	private boolean marksVisible = true;
	private boolean showAllMarks = false;
	private ImageView thumbImage;//底图
	private AbsoluteLayout markLayer;//标记层
	/**
	 * Rects in view coordinates from getHotRects for the current size; index i matches hotspot i.
	 */
	private List hitRects;//需要热点标记的位置   
	private Point2 lastPoint;
	/**
	 * Last action that moved the drag state forward; a drag starts only after movement from
	 * ACTION_DOWN exceeds 20 px.
	 */
	private int lastAction;

	/**
	 * After setupView this is the same object as root, so the scroll reads in dragContent all see
	 * one offset.
	 */
	private View contentView;
	private ContainerElement layer;
	/**
	 * Stored by setBaseLayer and used only in the not-ready log message.
	 */
	private int layerPosition;
	private AbsoluteLayout highlightLayer;

	public ThumbImageView(Context context) {
		super(context);
	}

	public ThumbImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ThumbImageView(Context context, AttributeSet attrs, int style) {
		super(context, attrs, style);
	}

	private static int distanceSquared(int x1, int y1, int x2, int y2) {
		// Squared distance is enough because it is only used to compare which center is nearer.
		return (x1-x2)*(x1-x2)+(y1-y2)*(y1-y2);
	}

	private void dragContent(float dx, float dy) {
		// The allowed scroll is half the extra size at the current zoom, in content units. With
		// width 480 and zoom 1.4, that is 480·0.4/1.4/2 ≈ 68, so horizontal scroll is held within
		// ±68.
		int overWW = (int)(AdConstants.screenWidth * (zoom-1) / zoom / 2);
		int overHW = (int)(AdConstants.screenHeight * (zoom-1) / zoom / 2);
		View con = this.contentView;
		if (con.getScrollX() + dx > overWW) {
			dx = overWW - con.getScrollX();
		}
		if (root.getScrollY() + dy > overHW) {
			dy = overHW - con.getScrollY();
		}
		if (dx + root.getScrollX() < -overWW) {
			dx = -overWW - con.getScrollX();
		}
		if (dy + root.getScrollY() < -overHW) {
			dy = -overHW - con.getScrollY();
		}
		con.scrollBy((int)dx, (int)dy);
	}

	private void rebuildMarks(HotspotElement hotspotElement) {
		// Old marks are removed first. With a null element nothing else happens, and hitRects
		// keeps its previous value.
		this.markLayer.removeAllViews();
		if (hotspotElement != null) {
			this.hitRects = hotspotElement.getHotRects(getWidth(), getHeight());
			List hotspots = hotspotElement.getHotspots();
			int size = this.hitRects.size();
			for (int i = 0; i < size; i++) {
				JumpElement je = ((JumpElement)hotspots.get(i));
				// With showAllMarks every hotspot is marked; otherwise only jump type 1 whose
				// jumpIndex names an existing image or group child.
				boolean marked = showAllMarks;
				if (!showAllMarks) {
					marked = je.jumpType==1;
					if (marked) {
						List children = this.layer.getChildren();
						if (children==null || je.jumpIndex<0 || children.size() <= je.jumpIndex) {
							marked = false;
						} else {
							Layer child = (Layer)this.layer.getChildren().get(je.jumpIndex);
							marked = (child instanceof ImageElement) || (child instanceof GroupLayer) ;
						}
					}
				}
				if (marked) {
					Rect rect = (Rect)hitRects.get(i);
					AbsoluteLayout.LayoutParams params = new AbsoluteLayout.LayoutParams(
							AbsoluteLayout.LayoutParams.WRAP_CONTENT, AbsoluteLayout.LayoutParams.WRAP_CONTENT, rect.left, rect.top);
					params.width = rect.width();
					params.height = rect.height();
					MarkView mark = new MarkView(getContext());
					mark.setBackgroundColor(MARK_BACKGROUND_COLOR);
					this.markLayer.addView(mark, params);
				}
			}
			requestLayout();
		}
	}

	private void loadLayerImage() {
		// 如果底图不存在,用这个方法获取数据
		ReaderExecutor.submitLoad(this.layer, new ThumbLayerLoadCallback(this));
	}

	private void resetZoom(boolean animate) {
		// pageIndex 0 means no zoom step is active, so there is nothing to undo.
		if (pageIndex != 0) {
			contentView.scrollTo(0, 0);
			if (animate) {
				Animation anim = createScaleAnimation(zoom, 1.0);
				contentView.startAnimation(anim);
			} else {
				contentView.clearAnimation();
				contentView.requestLayout();
			}
			pageIndex = 0;
			zoom = 1; 
		}
	}

	public final int handleTap(Point2 point) {
		if (this.hitRects == null) {
			return -1;
		} else {
			// Undoes the centered zoom. With width 480 and zoom 1.4, a tap at x 240 becomes
			// (240+96)/1.4 = 240, so the center stays the center, and the content scroll is then
			// added.
			float x = point.x + getWidth() * (zoom-1) / 2 ;
			float y = point.y + getHeight() * (zoom-1) / 2 ;
			// 锁定原始坐标
			x /= zoom;
			y /= zoom;
			x += contentView.getScrollX();
			y += contentView.getScrollY();
			List hits = new ArrayList();
			int size = this.hitRects.size();
			for (int i = 0; i < size; i++) {
				if (((Rect)this.hitRects.get(i)).contains((int)x, (int)y)) {
					hits.add(Integer.valueOf(i));
				}
			}

			size = hits.size();
			// Returns -1 without rects, 0 when nothing is hit, otherwise the number of rects hit.
			if (size == 0) {
				return 0;
			}

			int chosen = 0;

			// The zoom is reset only after the scroll offset has been used in the coordinate
			// mapping above.
			resetZoom(false);
			chosen = ((Integer)hits.get(0)).intValue();
			Log.i(TAG, "click: " + chosen);
			if (size > 1) {
				int tapX = (int)x, tapY = (int)y;
				for (int j = 1; j < size; j++) {
					// 多个门限点处理
					int candidate = ((Integer)hits.get(j)).intValue();
					Rect chosenRect = (Rect)this.hitRects.get(chosen);
					Rect candidateRect = (Rect)this.hitRects.get(candidate);
					// Among overlapping hits, a rect nested inside the current choice wins. An
					// enclosing one is skipped, and otherwise the one whose center is nearer the
					// tap is kept.
					if (chosenRect.contains(candidateRect)) { 
						// r2被包含, 选小
						chosen = candidate;
					} else if (candidateRect.contains(chosenRect)) {
						// 不取
					} else {
						// 取距离中心近的
						int chosenDistance = distanceSquared(tapX, tapY, chosenRect.centerX(), chosenRect.centerY());
						int candidateDistance = distanceSquared(tapX, tapY, candidateRect.centerX(), candidateRect.centerY());
						chosen = chosenDistance > candidateDistance ? candidate:chosen;
					}
				}
			}
			// Draws the highlight now and reports the chosen index later.
			highlightRect(chosen);
			resendLater(Integer.valueOf(chosen));
			return size;
		}
	}

	public final ImageView init() {
		return thumbImage;
	}

	@Override
	protected final void handleMessage(Message msg) {
		switch (msg.what) {
		case 1:
			// Results for a layer that was replaced in the meantime are dropped.
			if (msg.obj == this.layer) {
				HotspotElement hotspotElement = this.layer.getMainBlock();
				if (hotspotElement != null) {
					setBackgroundColor(this.layer.getBackgroundColor());
					this.thumbImage.setImageDrawable(hotspotElement.getDrawable());
					rebuildMarks(hotspotElement);
				} else {
					ImageElement imageElement = this.layer.getImageElement();
					if (imageElement != null) {
						setBackgroundColor(this.layer.getBackgroundColor());
						this.thumbImage.setImageDrawable(imageElement.getDrawable());
					} else {
						// With no image at all, the view is cleared so no stale picture or marks
						// remain.
						setBackgroundColor(this.layer.getBackgroundColor());
						this.thumbImage.setImageDrawable(null);
						rebuildMarks((HotspotElement)null);
						Log.e(TAG, "not ready: " + this.layerPosition);
					}
				}
			}
			break;
		case 2:
			// Code 2 is posted 1200 ms after highlightRect, so each highlight is transient.
			this.highlightLayer.removeAllViews();
			break;
		case 3:
			// Offsets the hotspot index by 10000 in the reported code.
			notifySuccess(((Integer)msg.obj).intValue() + 10000);
			break;
		default:
			break;
		}
	}

	@Override
	protected final int getLayoutIdValue() {
		return R.layout.thumb_layer;
	}

	@Override
	protected final void setupView(ViewGroup root) {
		// The layout's first child must hold the image, mark layer and highlight layer at child
		// indexes 0, 1 and 2.
		this.root = (ViewGroup) root.getChildAt(0);
		this.thumbImage = (ImageView)this.root.getChildAt(0);
		this.thumbImage.setScaleType(ImageView.ScaleType.FIT_CENTER);
		this.markLayer = (AbsoluteLayout) this.root.getChildAt(1);
		this.highlightLayer = (AbsoluteLayout) this.root.getChildAt(2);
		this.downPoint = new Point2();
		this.contentView = this.root;
	}

	/**
	 * Resets this view's zoom. An empty source clears this view; a source without a drawable
	 * starts a fresh load.
	 */
	public final void attachFrom(ThumbImageView source) {
		this.resetZoom(false);
		if (source.layer==null) {
			onHide();
			return;
		}
		this.layer = source.layer;
		Drawable drawable = source.thumbImage.getDrawable();
		if (drawable == null) {
			this.markLayer.removeAllViews();
			this.hitRects = null;
			this.loadLayerImage();
		} else {
			// drawable存在直接接过
			this.highlightLayer.removeAllViews();
			source.highlightLayer.removeAllViews();
			this.thumbImage.setImageDrawable(drawable);
			// Shares the source's rect list rather than recomputing it.
			this.hitRects = source.hitRects;
			setBackgroundColor(this.layer.getBackgroundColor());
			// Each mark layer is removed from its parent before being added to the other, because
			// a view can have only one parent. The marks follow the image without a rebuild.
			this.root.removeView(this.markLayer);
			source.root.removeView(source.markLayer);
			this.root.addView(source.markLayer);
			source.root.addView(this.markLayer);
			AbsoluteLayout temp = this.markLayer;
			this.markLayer = source.markLayer;
			source.markLayer = temp;
		}
	}
	/* 指定标记显示状态 */
	public final void setMarkState(boolean visible, boolean showAll) {
		this.marksVisible = visible;
		this.showAllMarks = showAll;
		this.markLayer.setVisibility(this.marksVisible ? View.VISIBLE:View.GONE);
	}

	/* 刷新标记显示 */
	public final void refreshMarks(boolean visible, boolean showAll) {
		// Marks are rebuilt only when showAll changes and a layer is present.
		if (this.showAllMarks != showAll && this.layer != null) {
			this.showAllMarks = showAll;
			this.rebuildMarks(this.layer.getMainBlock());
		}
		this.showAllMarks = showAll;
		this.marksVisible = visible;
		this.markLayer.setVisibility(this.marksVisible ? View.VISIBLE:View.GONE);
	}

	public final void highlightRect(int index) {
		// The index is clamped into the rect range. When hitRects is null or empty, the exception
		// is caught and nothing is drawn.
		if (index < 0) {
			index = 0;
		}
		
		try {
			if (index >= this.hitRects.size()) {
				index = this.hitRects.size() - 1;
			}
			
			Rect rect = (Rect)this.hitRects.get(index);
			AbsoluteLayout.LayoutParams lp = new AbsoluteLayout.LayoutParams(
					AbsoluteLayout.LayoutParams.WRAP_CONTENT, AbsoluteLayout.LayoutParams.WRAP_CONTENT, rect.left, rect.top);
	
			lp.width = rect.width();
			lp.height = rect.height();
			this.highlightLayer.removeAllViews();
			View view = new View(getContext());
			view.setBackgroundResource(R.drawable.border_dark_blue);
			this.highlightLayer.addView(view, lp);
			this.postDelayed(2, 1200);
		} catch (Exception e) {
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		// ---------------------
		// check state
		// ---------------------
		if (this.pageIndex == 0) {
			return false;
		}
		Point2 clickPoint = new Point2(event.getX(), event.getY());
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			this.downPoint.x = event.getX();
			this.downPoint.y = event.getY();
			this.lastPoint = clickPoint;
			this.lastAction = event.getAction();
			break;

		case MotionEvent.ACTION_MOVE:
			if (lastAction == MotionEvent.ACTION_DOWN) {
				if (this.downPoint.distanceTo(clickPoint) < 20) {
					break;
				} else {
					this.lastAction = event.getAction();
				}
			} else if (lastAction != MotionEvent.ACTION_MOVE || this.lastPoint == null) {
				break;
			}
			// Dragging moves the content opposite to the finger's motion, by the change since the
			// last point.
			this.dragContent(this.lastPoint.x - clickPoint.x, this.lastPoint.y - clickPoint.y);
			this.lastPoint = clickPoint;
			break;
		case MotionEvent.ACTION_UP:
			this.dragContent(this.lastPoint.x - clickPoint.x, this.lastPoint.y - clickPoint.y);
			this.lastPoint = null;
			this.lastAction = event.getAction();
			// A release within 20 px of the press counts as a tap.
			if (this.downPoint.distanceTo(clickPoint) < 20) {
				handleTap(clickPoint);
			}
			break;

		case MotionEvent.ACTION_CANCEL:
			this.lastPoint = null;
			this.lastAction = event.getAction();
			break;

		default:
			break;
		}
		requestLayout();
		return true;
	}

	@Override
	public final void onHide() {
		// Dropping layer also makes any pending code 1 for the old layer be ignored.
		this.markLayer.removeAllViews();
		this.hitRects = null;
		this.layer = null;
		this.thumbImage.setImageDrawable(null);
	}

	@Override
	public final boolean isPageable() {
		return true;
	}

	@Override
	public final void onShow() {
		if (canTurnPage(true)) {
			Log.w(TAG, "zoonIn: " + this.pageIndex );
			// Each step multiplies zoom by 1.4, so two steps reach 1.96.
			float scale = zoom * 1.4F;
			Animation anim = createScaleAnimation(zoom, scale);
			this.pageIndex = this.pageIndex + 1;
			zoom = scale; 
			this.contentView.startAnimation(anim);
			
		} else {
			Log.w(TAG, "step: " + this.pageIndex);
		}
	}

	@Override
	public final void onReset() {
		if (canTurnPage(false)) {
			Log.w(TAG, "zoonOut: " + this.pageIndex);
			// At the first step resetZoom restores exactly 1 instead of dividing, so no rounding
			// drift carries over.
			if (pageIndex == 1) {
				resetZoom(true);
			} else {
				float scale = zoom / 1.4F;
				Animation anim = createScaleAnimation(zoom, scale);
				this.pageIndex = this.pageIndex - 1;
				zoom = scale;
				this.contentView.startAnimation(anim);
			}
		} else {
			Log.w(TAG, "step: " + pageIndex);
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		onHide();
		// Pending codes 1–3 are removed so no load result, highlight clear or report runs after
		// detachment.
		removeMessages(1);
		removeMessages(2);
		removeMessages(3);
	}

	@Override
	public void setBaseLayer(Layer baseLayer, Object... args) {
		if ((baseLayer != null) && (baseLayer instanceof ContainerElement)) {
			int position = -1;
			// args[0] is an optional Integer position; it defaults to -1.
			if (args!=null && args.length>0 && args[0] instanceof Integer) {
				position = ((Integer)args[0]).intValue();
			}
			ContainerElement containerElement = (ContainerElement) baseLayer;
			// Work happens only for a new container. The background shows white until the image
			// arrives.
			if (this.layer != containerElement) {
				setBackgroundColor(Color.WHITE);
				onHide();
				resetZoom(false);
				// 设置参数
				this.layer = containerElement;
				this.layerPosition = position;
				// 取底图和热点
				this.highlightLayer.removeAllViews();
				if (containerElement != null) {
					if (containerElement.hasLoadedChildren()) {
						postMessage(containerElement);
					} else {
						this.loadLayerImage();
					}
				}
			}
		}
	}
}
