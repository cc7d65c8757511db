/*
 * Opens an NDB magazine document and shows it as three sliding thumbnail views (previous, current,
 * next), with image, text, grouped, whole-page and ad views stacked above them by a ViewStack. A
 * layer stack tracks depth: one entry is the page container, two means a navigation point is open
 * inside the page, and deeper entries are closed one view at a time. Keys, touches and numeric
 * result codes all go through handleResultCode, which turns pages through turnPage, navigatePage,
 * playEffect, goBack/goForward and navigateTo. The pendingDirection and pendingPageTarget fields
 * carry a page turn's intent forward to shiftThumbs and applyPendingJump once the turn completes.
 */
package com.nd.android.pandareader.bookread.ndb;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Display;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsoluteLayout;
import android.widget.Gallery;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.nd.android.pandareader.ActivityType;
import com.nd.android.pandareader.bookread.ndb.magazine.MagazineConfig;
import com.nd.android.pandareader.bookread.ndb.magazine.MagazineStore;
import com.nd.android.pandareader.bookread.ndb.effect.EffectBuffer;
import com.nd.android.pandareader.bookread.ndb.effect.EffectCallback;
import com.nd.android.pandareader.bookread.ndb.effect.EffectView;
import com.nd.android.pandareader.bookread.ndb.effect.geometry.Point2;
import com.nd.android.pandareader.bookread.ndb.effect.slide.SlideEffectBuffer;
import com.nd.android.pandareader.bookread.ndb.effect.curl.CurlEffectBuffer;
import com.nd.android.pandareader.bookread.ndb.ui.GestureTracker;
import com.nd.android.pandareader.bookread.ndb.ui.ViewAnimations;
import com.nd.android.pandareader.bookread.ndb.ui.ViewStack;
import com.nd.android.pandareader.bookread.ndb.view.AdView;
import com.nd.android.pandareader.bookread.ndb.view.BaseLayerView;
import com.nd.android.pandareader.bookread.ndb.view.ScrollComposeLayerView;
import com.nd.android.pandareader.bookread.ndb.view.ImageLayerView;
import com.nd.android.pandareader.bookread.ndb.view.TextLayerView;
import com.nd.android.pandareader.bookread.ndb.view.ThumbImageView;
import com.nd.android.pandareader.bookread.ndb.view.WholeModeView;
import com.nd.android.pandareader.common.ToastUtil;
import com.nd.android.pandareader.common.view.SeekBarStyle;
import com.nd.android.pandareader.favorite.FavoriteStore;
import com.nd.android.pandareader.favorite.model.FavoriteItem;
import com.nd.android.pandareader.util.ReaderUtils;
import com.nd.android.pandareader.skin.SkinManager;
import com.nd.android.pandareader_ssj.R;
import com.nd.android.pandareaderlib.parser.ndb.Callback;
import com.nd.android.pandareaderlib.parser.ndb.Encypt;
import com.nd.android.pandareaderlib.parser.ndb.ImageUtils;
import com.nd.android.pandareaderlib.parser.ndb.NdbBookReader;
import com.nd.android.pandareaderlib.parser.ndb.element.BookAttributes;
import com.nd.android.pandareaderlib.parser.ndb.element.CompressedTextElement;
import com.nd.android.pandareaderlib.parser.ndb.element.ContainerElement;
import com.nd.android.pandareaderlib.parser.ndb.element.GroupLayer;
import com.nd.android.pandareaderlib.parser.ndb.element.ImageElement;
import com.nd.android.pandareaderlib.parser.ndb.element.JumpElement;
import com.nd.android.pandareaderlib.parser.ndb.element.Layer;
import com.nd.android.pandareaderlib.util.LogUtils;
import com.nd.android.pandareaderlib.util.StringUtils;

import java.io.IOException;
import java.util.Stack;

/**
 * Reader activity whose state is split across the shared layer stack, the three thumbnail views
 * and the flags pageTurning, effectRunning and layoutLocked; most methods must run on the UI
 * thread because they touch views directly.
 */
public class MagazineActivity extends MagazineViewActivity {
    /** 加载上下页 */
    private static final byte LOAD_PAGE = (byte) 3;
    /** 向右（下）翻页动作 */
    private static final byte FLING_LEFT = (byte) 2;

    /** 向左（上）翻页动作 */
    private static final byte FLING_RIGHT = (byte) 1;

    /**
     * Resting value of pendingDirection; with it shiftThumbs only requests a layout, and
     * shiftThumbs always restores it after acting.
     */
    private static final byte DEFAULT_ACTION = (byte) 0;

    /**
     * Shared by the effect settings screen and the configuration action, so onActivityResult
     * handles both results in the same branch.
     */
    private static final int EFFECT_REQUEST_CODE = 10001;

    /**
     * What-code used by navigatePage to retry a page change 50 ms later when it could not handle
     * it at once.
     */
    private static final int TASK_PAGE_CHANGE = 3;
    
    // 变量
    private volatile boolean navigating = true;
	/** 当前分页文件 */
	NdbBookReader document;

	/** 分层打开时的层次 */
	private Stack layerStack;

	/** 根视图 */
	private ViewGroup rootView;

    /** 缩略图视图层 */
    AbsoluteLayout thumbLayout;

    /** 当前页 */
    ThumbImageView currentThumbView;
    
    /** 前页 */
    ThumbImageView prevThumbView;
    
    /** 后页 */
    ThumbImageView nextThumbView;

	/** 图片视图层 */
	private ImageLayerView imageLayerView;

	/** 文本视图层 */
	private TextLayerView textLayerView;

	/** 组合视图层 */
	private ScrollComposeLayerView composeLayerView;

	/** 全页展示视图层 */
	WholeModeView wholeModeView;

	/** 广告视图层 */
	private AdView adView;

	/** 翻页动画结束时是否轮换缩略图 */
	boolean thumbsNeedRefresh = true;

	/** 待执行的缩略图变换动作 */
	private byte pendingDirection = 0;

	/** 翻页后待打开的导航点序号 */
	private int pendingPageTarget = -1;

	/** 翻页时正在播放动画 */
	boolean pageTurning;
	
	/** 是否处于目录锁定状态 */
	boolean layoutLocked = false;

	/** 目录缩略图 */
	private Drawable[] thumbDrawables = null;

	boolean initialized = false;

	boolean ready = false;

	/**
	 * Set to the current page when the jump panel opens (result code 8).
	 */
	int jumpPage = -1;

	/**
	 * Attached to both thumbLayout and wholeModeView in onCreate, so both page-level views share
	 * one touch handler.
	 */
	View.OnTouchListener touchListener = new JumpLayoutTouchListener(this);

	/** 分层视图回调 */
	private Callback layerCallback;

	/** 翻页动画回调 */
	private EffectCallback effectListener;
	
	/** 翻页动画视图 */
	private EffectView effectView;

	/** 翻页动画是否在运行 */
	boolean effectRunning;

	/** 图层堆叠管理 */
	ViewStack viewManager;

	/** 页面事件处理 */
	Handler handler;
    /** 图层出现动画 */
    private Animation layerEntryAnimation;

    /** 提示消息 */
	private Toast toast;

	/** 根据层类型获取出现动画 */
	final Animation getEntryAnimation(Layer layer) {
		// Images and group layers share the single preloaded layerEntryAnimation instance; text
		// layers get a freshly loaded animation on every call; containers and anything else get
		// null, which navigateTo treats as no animation.
		if (layer instanceof ImageElement
				|| layer instanceof GroupLayer) {
			return layerEntryAnimation;
		}
		if (layer instanceof CompressedTextElement) {
			return AnimationUtils.loadAnimation(this, R.anim.text_layer_entry);
		}
		return null;
	}

	/** 播放翻页动画 */
	private synchronized void playEffect(int width, int height) {
		// The height argument doubles as the direction: 2000 turns forward and 2001 back, as
		// navigatePage calls with (1004, 2000) and (1005, 2001). Both values are also written into
		// the buffer as screen width and height, and width is passed to setPhrase.
		try {
			// Only one effect may run at a time; finishScrollEffect clears the flag when it ends.
			if (effectRunning) {
				return;
			}

			int effect = pageLoader.getEffect();
			// Effect 0 means no animation, so the page changes at once through goToPage with
			// currentPage plus or minus one.
			if (effect == 0) {
				if (height == 2000) {
					// 向下翻页
					goToPage(document.currentPage + 1);
				} else if (height == 2001) {
					// 向上翻页
					goToPage(document.currentPage - 1);
				}

				return;
			}
			EffectBuffer eb;
			// Effect 1 selects the slide buffer and 4 the curl buffer; every other non-zero value
			// uses the base EffectBuffer.
			switch (effect) {
			case 1:
				eb = new SlideEffectBuffer();
				break;
			case 4:
				eb = new CurlEffectBuffer();
				break;
			default:
				eb = new EffectBuffer();
				break;
			}

			try {
				// The current thumbnail is always captured; a forward turn adds the next thumbnail
				// as the back bitmap, a backward turn adds the previous thumbnail as the current
				// bitmap.
				eb.setNextBitmap(ImageUtils.captureView(currentThumbView));

				if (height == 2000) {
					eb.setBackBitmap(ImageUtils.captureView(nextThumbView));
				} else if (height == 2001) {
					eb.setCurrentBitmap(ImageUtils.captureView(prevThumbView));
				}

				eb.initialize(this);
			} catch (Throwable e) {
				// Capture or initialisation failed, which includes errors such as running out of
				// memory because Throwable is caught; after a GC request the turn falls back to a
				// plain goToPage in the same direction.
				System.gc();

				if (pageLoader.getEffect() == 0) {
					pageLoader.setEffect(0);
					ToastUtil.show(R.string.hint_close_zine_effect);
				}

				if (height == 2000) {
					// 向下翻页
					goToPage(document.currentPage + 1);
				} else if (height == 2001) {
					// 向上翻页
					goToPage(document.currentPage - 1);
				}

				return;
			}

			eb.resetOffsetY();
			eb.resetBottomInset();

			// Edges come from the full display size recorded in onCreate, not from the measured
			// content area.
			eb.setRightEdge(AdConstants.screenWidth);
			eb.setBottomEdge(AdConstants.screenHeight);
			eb.setScreenWidth(width);
			eb.setScreenHeight(height);

			// 设置翻页速度
			effectView.setSpeed(pageLoader.getSpeed());
			// The callback is created on first use and reused for later effects.
			if (effectView.startEffect(effect, eb,
					effectListener == null ? (effectListener = new ScrollEffectCallback(
							this)) : effectListener)) {
				// Once the effect starts, the layer stack is advanced with mode 2, which skips the
				// slide animation because the effect already draws the transition.
				effectRunning = true;
				if (height == 2000) {
					goBack(2);
				} else if (height == 2001) {
					goForward(2);
				}

				// The effect view is made visible only after startEffect accepted the buffer.
				effectView.setPhrase(width);
				effectView.setVisibility(View.VISIBLE);
			}
		} catch (Exception e) {
			// Any other failure gets the same fallback, so a page turn still happens even when the
			// effect cannot be shown.
			System.gc();

			if (pageLoader.getEffect() == 0) {
				pageLoader.setEffect(0);
				ToastUtil.show(R.string.hint_close_zine_effect);
			}

			if (height == 2000) {
				// 向下翻页
				goToPage(document.currentPage + 1);
			} else if (height == 2001) {
				// 向上翻页
				goToPage(document.currentPage - 1);
			}
		}
	}

	/** 偏移视图位置 */
	private static void offsetView(View parent, View view, int offset) {
		((AbsoluteLayout.LayoutParams) view.getLayoutParams()).x += offset;
		// Moves the view horizontally by changing the x of its AbsoluteLayout params (the view
		// must sit in an AbsoluteLayout or the cast fails); the parent's requestLayout makes the
		// new x take effect. onCreate parks prev one screen width to the left and next one to the
		// right.
		parent.requestLayout();
	}

	/** 显示指定的层 */
	private void showLayer(ViewGroup v) {
		// The thumbnail and whole-page views are base views: everything else is hidden before one
		// of them is shown.
		if (v == thumbLayout) {
			viewManager.hideAll();
			v.setVisibility(View.VISIBLE);
		} else if (v == wholeModeView) {
			viewManager.hideAll();
			v.setVisibility(View.VISIBLE);
		} else if(v == imageLayerView) {
			// An image layer is laid on top of a compose layer without hiding it only while the
			// layout is locked and the compose layer is on top; in every other case it replaces
			// the current top view.
			if(!layoutLocked || !viewManager.isTopOneOf(new View[]{composeLayerView})) {
				viewManager.hideTopView();
			}
			viewManager.bringToFront(v);
		} else if(v == textLayerView) {
			viewManager.hideTopView();
			viewManager.bringToFront(v);
		} else if(v == composeLayerView) {
			viewManager.hideTopView();
			viewManager.bringToFront(v);
		}
        // Runs after every branch, including a view that matches none of them.
        viewManager.refreshLayerViews();
    }

	/** 压入指定层 */
	private void pushLayer(BaseLayerView view, Layer layer, Animation animation)
			throws IOException {
		// The view learns whether a further navigation point and a further page exist, so it can
		// offer the next step.
		view.setBaseLayer(layer, document.hasNextNavPoint(),
				document.hasNextPage());
		// Pushing here keeps the stack size equal to the navigation depth that goBack and
		// goForward branch on.
		layerStack.push(layer);

		View topView = viewManager.getTopVisibleView();
		// Skips re-showing a view that is already on top, which would otherwise hide it through
		// hideTopView.
		if (topView != view) {
			showLayer(view);
		}

		if (animation != null) {
		    try {
                // Data is loaded before the entry animation starts; an IOException is ignored so
                // the animation still plays.
                layer.loadDataTimed(document.getBookReader());
            } catch (IOException e) {
            }
			view.getView().startAnimation(animation);
		}

		// The background fades only when the previous top view was not a layer view, so stacking
		// one layer over another does not fade twice.
		view.toggleBackgroundFade(!(topView == imageLayerView || topView == textLayerView
				|| topView == composeLayerView));
	}

	/** 跳转到指定层 */
	final void navigateTo(Layer layer, Animation animation) {
		// A null layer or a container means navigation at page level rather than opening a layer
		// inside the page.
		if (layer == null || layer instanceof ContainerElement) {
			if (animation != null) {
				pageState.isWhole();

				animation.setAnimationListener(new PageAnimationEndListener(this));
				// Fill is turned off for the current thumbnail so it snaps back once the animation
				// ends.
				animation.setFillEnabled(false);
				currentThumbView.startAnimation(animation);

				// The neighbour slides the same distance so both move together: on FLING_LEFT the
				// current view moves by -screenWidth and the next view, parked at +screenWidth,
				// also moves by -screenWidth to end at 0; fillAfter keeps it there.
				if (pendingDirection == FLING_LEFT) {
					animation = ViewAnimations.slide(-AdConstants.screenWidth);
					animation.setFillAfter(true);
					nextThumbView.startAnimation(animation);
				} else if (pendingDirection == FLING_RIGHT) {
					animation = ViewAnimations.slide(AdConstants.screenWidth);
					animation.setFillAfter(true);
					prevThumbView.startAnimation(animation);
				}
			} else {
				// Without an animation, the thumbnails rotate and the stack resets at once; in
				// whole mode the layers are rebuilt, the turn is marked over and any pending jump
				// runs.
				shiftThumbs();
				resetToRoot();

				if (pageState.isWhole()) {
					resetLayers();
				}

				pageTurning = false;
				applyPendingJump();
			}
		} else {
			try {
				// A layer without children is not pushed, so nothing changes on screen.
				if(layer.getChildren() != null) {
				if (layer instanceof ImageElement) {
					pushLayer(imageLayerView, layer, animation);
				} else if (layer instanceof CompressedTextElement) {
					pushLayer(textLayerView, layer, animation);
				} else if (layer instanceof GroupLayer) {
					pushLayer(composeLayerView, layer, animation);
				}
				}
			} catch (IOException e) {
			    // A missing file and a malformed layer produce different toasts; both are logged.
			    Toast.makeText(getApplicationContext(), R.string.file_not_exist, Toast.LENGTH_SHORT ).show();
				LogUtils.error(e);
			} catch (Exception e) {
			    Toast.makeText(getApplicationContext(), R.string.fileFormatError, Toast.LENGTH_SHORT).show();
			    LogUtils.error(e);
			}
		}
	}

	/** 打开导航链接 */
	final void openLink(JumpElement link) {
		// 获取导航指定的目标容器
		Layer layer = document.resolveNavPoint(link);
		// An unresolved link is only logged, and the screen stays as it was.
		if (layer == null) {
			// 目标不存在
			LogUtils.error("not found layer. invalid ndb format");
			return;
		}

		// A container target is a whole page, so it is loaded through goToPage with the link's
		// jumpIndex rather than pushed as a layer.
		if (layer instanceof ContainerElement) {
			goToPage(link.jumpIndex);
			return;
		}
		Animation animation = getEntryAnimation(layer);
		navigateTo(layer, animation);
	}

	/** 翻页 */
	private void turnPage(boolean isNext) {
		// Page turns are ignored until loadDocument has set the document.
		if(document == null) {
			return;
		}
		if (isNext) {
			// Action 2000 means forward and 2001 backward throughout navigatePage and playEffect.
			if (document.hasNextPage()) {
				navigatePage(2000);
			} else {
				// Past the last page, the ad view is shown when ad files exist; otherwise the
				// last-page toast is shown, except while an effect is running.
				if (adView.hasAdFiles()) {
					// 有广告
					viewManager.bringToFront(adView);
					adView.setBaseLayer(null);
				} else if (!effectRunning) {
					showToast(R.string.last_page);
				}
			}
		} else {
			if (document.hasPrevPage()) {
				navigatePage(2001);
			} else if (!effectRunning) {
				showToast(R.string.first_page);
			}
		}
	}

	/**
	 * Each view takes the content of the one after it in the argument list and the last view is
	 * hidden: with (prev, current, next), prev shows the old current, current shows the old next,
	 * and next is hidden until shiftThumbs loads it. An empty call does nothing.
	 */
	static void rotateThumbs(ThumbImageView... params) {
		if (params.length > 0) {
			for (int i = 0; i < params.length - 1; i++) {
				params[i].attachFrom(params[i + 1]);
			}

			params[params.length - 1].onHide();
		}
	}

	/** 显示弹出消息 */
	private void showToast(int resId) {
		// A single Toast is reused, so a new message replaces the old one instead of queuing
		// behind it.
		if (toast != null) {
			toast.cancel();
			toast.setText(resId);
		} else {
			toast = Toast.makeText(getApplicationContext(), resId,
					Toast.LENGTH_SHORT);
		}

		toast.show();
	}

	/** 跳转到后一个层 */
	private void goBack(int mode) {
		// Ignored while a slide animation runs; the slide's end resets pageTurning through
		// resetPageAnimationMode.
		if (pageTurning) {
			return;
		}
		Layer layer;
		// The size is read before popping, so 1 means the page root is on top and 2 means one
		// navigation point is open.
		int size = layerStack.size();
		layer = (Layer) layerStack.pop();
		// At page root the document advances a page; if there is no next page the popped root is
		// pushed back so the stack never empties.
		if (size == 1) {
			if (document.nextPage()) {
				pendingDirection = FLING_LEFT;

				Animation animation = null;
				// Only mode 0 slides and marks the turn as running; other modes, such as 2 from
				// the effect path, change page without animation.
				if (mode == 0) {
					// mode 为 0 时使用滑动动画
					animation = ViewAnimations.slide(-AdConstants.screenWidth);
					pageTurning = true;
				}
				navigateTo(document.getCurLayer(), animation);
			} else {
				layerStack.push(layer);
			}
		} else if (size == 2) {
			// With one navigation point open, the next point on the same page replaces it,
			// recycling the old layer; a point with no layer leaves the stack unchanged.
			if (document.nextNavPoint()) {
				Layer targetLayer = document.getCurrentNavLayer();
				if (targetLayer != null) {
					layer.recycle();
					Animation animation = getEntryAnimation(targetLayer);
					navigateTo(targetLayer, animation);
				} else {
					layerStack.push(layer);
				}
			} else {
				// With no next point on the page, the layer is dropped and the next page loads;
				// pendingPageTarget 0 makes applyPendingJump open the first point there. Without a
				// next page, DEFAULT_ACTION keeps the thumbnails as they are.
				layer.recycle();
				if (document.nextPage()) {
					pendingPageTarget = 0;
					pendingDirection = FLING_LEFT;
				} else {
					pendingDirection = DEFAULT_ACTION;
				}
				navigateTo(document.getCurLayer(), null);
			}
		} else {
			// Deeper stacks close the top view through popLayer instead of moving between pages.
			popLayer();
		}
	}

	/** 跳转到前一个层 */
	private void goForward(int mode) {
		// Mirrors goBack in the backward direction and is likewise ignored during a slide.
		if (pageTurning) {
			return;
		}
		Layer layer;
		int size = layerStack.size();
		layer = (Layer) layerStack.pop();
		// At page root the document steps back a page; if there is none the root is restored.
		if (size == 1) {
			if (document.prevPage()) {
				pendingDirection = FLING_RIGHT;

				Animation animation = null;
				if (mode == 0) {
					// mode 为 0 时使用滑动动画
					animation = ViewAnimations.slide(AdConstants.screenWidth);
					pageTurning = true;
				}
				navigateTo(document.getCurLayer(), animation);
			} else {
				layerStack.push(layer);
			}
		} else if (size == 2) {
			// With one navigation point open, the previous point on the same page replaces it.
			if (document.prevNavPoint()) {
				Layer targetLayer = document.getCurrentNavLayer();
				if (targetLayer != null) {
					layer.recycle();
					Animation animation = getEntryAnimation(targetLayer);
					navigateTo(targetLayer, animation);
				} else {
					layerStack.push(layer);
				}
			} else {
				// With no earlier point, the previous page loads and the Integer.MAX_VALUE target
				// is later passed to getNavPoint by applyPendingJump.
				layer.recycle();
				if (document.prevPage()) {
					pendingPageTarget = Integer.MAX_VALUE;
					pendingDirection = FLING_RIGHT;
				} else {
					pendingDirection = DEFAULT_ACTION;
				}
				navigateTo(document.getCurLayer(), null);
			}
		} else {
			// Deeper stacks close the top view instead.
			popLayer();
		}
	}

	/** 计算内容区域在屏幕上的位置与尺寸，随后开始加载文档 */
	static void measureScreen(MagazineActivity activity) {
		// Static so a handler or thread can call it with the activity; any failure, including the
		// deliberate throw below, reposts TASK_RELOAD_CONTENT to retry 20 ms later.
		try {
			// Slots 0 and 1 receive the screen x and y of the content area; slot 2 is filled below
			// with the space left under it.
			AdConstants.screenLocation = new int[3];
			activity.thumbLayout.getLocationOnScreen(AdConstants.screenLocation);
			AdConstants.contentWidth = activity.thumbLayout.getWidth();
			AdConstants.contentHeight = activity.thumbLayout.getHeight();
			// A zero width means layout has not finished yet, so the retry path is taken.
			if (AdConstants.contentWidth == 0) {
				// 布局尚未完成
				throw new RuntimeException();
			}
			AdConstants.contentRect = new Rect(0, 0, AdConstants.contentWidth, AdConstants.contentHeight);
			Rect rect = new Rect(AdConstants.contentRect);
			// The touch area is the content area shrunk by 25 px on every side: a 480x800 area
			// gives (25, 25, 455, 775).
			rect.inset(25, 25);
			AdConstants.touchRect = rect;
			// Space below the content: with a screen height of 800, top y of 50 and content height
			// of 700, the value is 800 - (50 + 700) = 50.
			AdConstants.screenLocation[2] = AdConstants.screenHeight
					- (AdConstants.screenLocation[1] + AdConstants.contentHeight);
			// Measurements are stored before the document loader starts, so layout sizes are known
			// when pages are drawn.
			new DocumentLoadThread(activity, (byte) 0).start();
		} catch (Exception e) {
			activity.handler.sendMessageDelayed(activity.handler.obtainMessage(TASK_RELOAD_CONTENT), 20L);
		}
	}

	/** 跳转到指定页 */
	final void goToPage(int targetPage) {
		// Any layout lock is dropped, because a direct jump leaves the layer that held it.
		layoutLocked = false;

		try {
			// A failed index change is only logged, and the rest of the method works with whatever
			// page is current.
			document.setPageIndex(targetPage);
		} catch (Exception e) {
			LogUtils.error(e);
		}

		ContainerElement layer = document.getCurLayer();
		currentThumbView.setBaseLayer(layer);
		// LOAD_PAGE makes shiftThumbs reload both neighbours rather than rotate, since the jump
		// may be to any page.
		pendingDirection = LOAD_PAGE;
		navigateTo(layer, null);

		// On pages carrying attribute 3, the top view is hidden, once more when layoutLocked is
		// set, and the root is laid out again.
		if (layer.matchesAttrib((short) 3)) {
			if (layoutLocked) {
				viewManager.hideTopView();
			}
			viewManager.hideTopView();
			rootView.requestLayout();
		}
	}

	/** 文档加载完成后刷新页面 */
	static void onPageLoaded(MagazineActivity activity) {
		// Static entry point that fills the current thumbnail and the two beside it from the page
		// index chosen in loadDocument.
		activity.currentThumbView.setBaseLayer(activity.document.getCurLayer());
		activity.prevThumbView.setBaseLayer(activity.document.getLayer(activity.document.currentPage - 1));
		activity.nextThumbView.setBaseLayer(activity.document.getLayer(activity.document.currentPage + 1));
		if (activity.pageState.isWhole()) {
			activity.resetLayers();
		}
		// The title is set only when a title bar exists.
		if (activity.titleLayout != null) {
			((TextView) activity.findViewById(R.id.name_label)).setText(activity.document.getTitle());
		}
		// Closes the waiting indicator shown in onCreate.
		activity.hideWaiting();
	}

	/** 加载下一页或下一节 */
	final void navigatePage(int action) {
		// The volatile flag turns away a nested or concurrent call while one is being handled; it
		// is set back to true at the end.
		if(!navigating) {
			return;
		}
		try {
		navigating = false;
		boolean handled = false;
		// Page changes are handled here only when the document allows layer navigation.
		if (document != null && document.canNavigateLayers()) {
			// A second request while an effect plays finishes that effect instead of starting
			// another turn.
			if (effectRunning) {
				effectView.finishEffect();
			} else {
				if (action == 2000) {
					// 向左翻页 -> 向下翻页
					if (pendingPageTarget < 0
							|| !document.canShowNextLayer()) {
						playEffect(1004, 2000);
					} else {
						goBack(2);
					}
				} else if (action == 2001) {
					// 向右翻页 -> 向上翻页
					if (pendingPageTarget < 0
							|| !document.canShowPrevLayer()) {
						playEffect(1005, 2001);
					} else {
						goForward(2);
					}
				}
				handled = true;
			}
		}
		// Unhandled requests, such as before the document is ready, are retried after 50 ms;
		// removing earlier messages keeps at most one retry queued.
		if (!handled) {
			handler.removeMessages(TASK_PAGE_CHANGE);
			Message msg = handler.obtainMessage(TASK_PAGE_CHANGE, action);
			handler.sendMessageDelayed(msg, 50);
		}
		navigating = true;
		} catch (Exception e) {
		    LogUtils.error(e);
		}
		
	}

	/** 打开文档并定位到上次阅读的页 */
	final boolean loadDocument() {
		// Starts at page 0 unless an offset from the intent or the favourites record overrides it.
		int pageIndex = 0;
		Intent intent = getIntent();
		String bookId = intent.getStringExtra("bookId");
		String path;
		// A bookId extra selects the path from MagazineStore; otherwise the intent's data path is
		// used, or null when there is none.
		if (StringUtils.isEmpty(bookId)) {
			if (intent.getData() == null) {
				path = null;
			} else {
				path = intent.getData().getPath();
			}
			document = NdbBookReader.open(path);
		} else {
			path = MagazineStore.findByBookId(this, bookId).getSeries();
			document = NdbBookReader.open(path);
		}
		boolean result;
		// The document must open and report itself cached; otherwise the cannot-open error dialog
		// is requested and false is returned.
		if (document != null && document.isCached()) {
			// A document not bound to this device is refused with the not-authorised error.
			if (!document.isBoundToDevice(this)) {
				String errMessage = getString(R.string.ndb_not_authorized);
				handler.sendMessage(handler.obtainMessage(
						TASK_SHOW_ERROR_DIALOG, errMessage));
				result = false;
			} else {
				// A book opened by path alone has no id yet, so it is registered from its
				// attributes and the new id is used as the source tag.
				if (StringUtils.isEmpty(bookId)) {
					BookAttributes attributes = document.buildBookInfo(getString(R.string.date_format));
					try {
						bookId = MagazineStore.addBook(this, attributes);
						MagazineStore.findByBookId(this, bookId);
					} catch (Throwable e) {
						LogUtils.error(e);
					}
				}
				document.setContext(getBaseContext());
				document.setSourceTag(bookId);
				Encypt.loadNativeLibrary(this);
				// -1 means the caller gave no section offset, so the page saved in the favourites
				// record for this path is used, when the record exists.
				int sectOffset = intent.getIntExtra("sectOffset", -1);
				if (sectOffset == -1) {
					// 从收藏记录中读取上次阅读的页
					FavoriteStore store = new FavoriteStore();
					try {
						store.open();
						if (!store.isMissing(path)) {
							sectOffset = store.getPageIndex(path);
						}
					} catch (Exception e) {
					} finally {
						try {
							store.close();
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
					if (sectOffset != -1) {
						pageIndex = sectOffset;
					}
				} else {
					pageIndex = sectOffset;
				}
				try {
					document.setPageIndex(pageIndex);
				} catch (Exception e) {
					LogUtils.error(e);
				}
				// A fresh stack holds only the current page container, so size 1 means page root.
				layerStack = new Stack();
				layerStack.push(document.getCurLayer());
				// Thumbnails for every page feed the jump gallery and are recycled in finish.
				thumbDrawables = document.getAllThumbnails(ThumbnailGalleryAdapter.thumbWidth,
						ThumbnailGalleryAdapter.thumbHeight);
				result = true;
			}
		} else {
			String errMessage = getString(R.string.can_not_open_ndb);
			handler.sendMessage(handler.obtainMessage(
					TASK_SHOW_ERROR_DIALOG, errMessage));
			result = false;
		}
		return result;
	}

	/** 根据页面状态刷新层 */
	final void resetLayers() {
		// 清空所有的层
		layerStack.clear();
		layerStack.push(document.getCurLayer());

		// Pages without image content use the thumbnail view; others use the whole-page view.
		if (!document.hasImageContent()) {
			// 缩略图层
			showLayer(thumbLayout);
		} else {
			try {
				wholeModeView.setBaseLayer(document.getCurLayer(),
						document.hasNextPage());
				showLayer(wholeModeView);
			} catch (IOException e) {
			    Toast.makeText(getApplicationContext(), R.string.file_not_exist, Toast.LENGTH_SHORT ).show();
				LogUtils.error(e);
			} catch (Exception e) {
			    Toast.makeText(getApplicationContext(), R.string.fileFormatError, Toast.LENGTH_SHORT).show();
			    LogUtils.error(e);
			}
		}
	}

	/** 变换缩略图 */
	final void shiftThumbs() {
		// 加载上一页和下一页
		if (pendingDirection == FLING_LEFT) {
			// 加载下一页
			if (thumbsNeedRefresh) {
				// The document page has already moved, so after rotating, the view at the new edge
				// is loaded with currentPage plus one. A false thumbsNeedRefresh skips one
				// rotation and is set back to true.
				rotateThumbs(prevThumbView, currentThumbView, nextThumbView);
			}
			thumbsNeedRefresh = true;
			nextThumbView.setBaseLayer(document
					.getLayer(document.currentPage + 1));
		} else if (pendingDirection == FLING_RIGHT) {
			// 加载上一页
			if (thumbsNeedRefresh) {
				// Backward version: rotation runs the other way, and prev is then loaded with
				// currentPage minus one.
				rotateThumbs(nextThumbView, currentThumbView, prevThumbView);
			}
			thumbsNeedRefresh = true;
			prevThumbView.setBaseLayer(document
					.getLayer(document.currentPage - 1));
		} else if (pendingDirection == LOAD_PAGE) {
			// 加载上下页面
			prevThumbView.setBaseLayer(document
					.getLayer(document.currentPage - 1));
			// A direct jump reloads both neighbours around the new current page.
			nextThumbView.setBaseLayer(document
					.getLayer(document.currentPage + 1));
		}
		thumbLayout.requestLayout();
		// Reset so a later call does not rotate a second time for the same turn.
		pendingDirection = DEFAULT_ACTION;
	}

	/** The page turn is over, so a new one may start */
	final void resetPageAnimationMode() {
		// goBack and goForward return early while pageTurning is set, so clearing it lets them run
		// again.
		pageTurning = false;
	}

	/** The page-turn effect is over */
	final void finishScrollEffect() {
		// Lets playEffect start a new effect and stops navigatePage from treating the next request
		// as a request to finish one.
		effectRunning = false;
	}

	/** Loads the pages beside the current one into the side thumbnails */
	final void updateThumbViews() {
		prevThumbView.setBaseLayer(document.getLayer(document.currentPage - 1));
		nextThumbView.setBaseLayer(document.getLayer(document.currentPage + 1));
		thumbLayout.requestLayout();
	}

	/** 打开翻页后待跳转的导航点 */
	final void applyPendingJump() {
		// A jump waits only outside whole mode; the target is cleared before use so it is consumed
		// once.
		if (pendingPageTarget >= 0 && !pageState.isWhole()) {
			JumpElement link = document.getNavPoint(pendingPageTarget);
			pendingPageTarget = -1;
			if (link != null) {
				// Only jump type 1 is followed; the page is reloaded before the link opens.
				if (link.jumpType == 1) {
					document.reloadPage();
					openLink(link);
					return;
				}
			}
		}
	}

	/**
	 * Drops every open layer back to the page root and shows the thumbnail view.
	 */
	final void resetToRoot() {
		// 清空所有的层
		layerStack.clear();
		layerStack.push(document.getCurLayer());
		showLayer(thumbLayout);
	}
	
    /** 后退一层 */
    private boolean popLayer() {
        // The top view is always hidden, but the stack is popped only above its root entry, so the
        // page root stays.
        viewManager.hideTopView();
        if (layerStack.size() > 1) {
            layerStack.pop();
        }
        layoutLocked = false;
        // Back on the thumbnails, the area of the current navigation point is highlighted.
        if (viewManager.isTopOneOf(new View[]{thumbLayout})) {
            currentThumbView.highlightRect(document.getNavIndex());
        }
        rootView.requestLayout();
        return true;
    }

    /** 获取当前阅读进度 */
    private float getReadProgress() {
        // Fraction of pages before the current one, with the last page counted as complete: with
        // 10 pages, page 4 gives 0.4 and page 9 gives 1.0 instead of 0.9.
        return (document.currentPage < document.getPageCount() - 1) ? (float) (document.currentPage)
                / document.getPageCount()
                : 1.0f;
    }

	@Override
    protected final void reloadContent() {
		// Closes the activity and resets the shared AdConstants values.
		finish();
		AdConstants.reset();
	}

	@Override
    protected final boolean handleResultCode(int resultCode) {
		// Every result code first rechecks the device binding; an unbound document shows the error
		// and the code is dropped.
		if (!document.isBoundToDevice(this)) {
			String errMessage = getString(R.string.ndb_not_authorized);
			handler.sendMessage(handler.obtainMessage(
					TASK_SHOW_ERROR_DIALOG, errMessage));
			return true;
		}
		switch (resultCode) {
		case 1:
			createLayerView().onShow();
			break;
		case 2:
			createLayerView().onReset();
			break;
		case 3:
			// Code 3 jumps to the start page, or shows a no-catalog toast when the document
			// reports a negative index.
			int page = document.getStartPageIndex();
			if (page >= 0) {
				goToPage(page);
			} else {
				ToastUtil.showLong(R.string.no_catalog);
			}
			break;
		case 4:
			hideMenu();
			// Code 4 moves backward; while scrollMode is 1 the first press only closes the
			// toolbar.
			if (scrollMode == 1) {
				clearNightMode();
			} else {
				if(layoutLocked) {
					popLayer();
				} else if (viewManager.isTopOneOf(new View[]{adView})) {
					viewManager.hideTopView();
				} else {
					// At the first navigation point of an open layer, with a previous page
					// available, the layer closes and the MAX_VALUE target is set so the page turn
					// below is followed by applyPendingJump.
					if (viewManager.isTopOneOf(imageLayerView,
							textLayerView, composeLayerView)
							&& document.canNavigateLayers()
							&& !document.hasPrevNavPoint()
							&& document.hasPrevPage()) {
						popLayer();
						pendingPageTarget = Integer.MAX_VALUE;
					}
					// Page-level views turn the page, whole mode rebuilding its layers first;
					// inside a layer, goForward(0) slides instead.
					if (viewManager.isTopOneOf(wholeModeView, thumbLayout)) {
						if (viewManager.isTopOneOf(new View[]{wholeModeView})
								&& document.hasPrevPage()) {
							resetLayers();
						}
						turnPage(false);
					} else {
						goForward(0);
					}
				}
			}
			break;
		case 5:
			hideMenu();
			// Code 5 mirrors code 4 forward; with the ad view on top the reader is already past
			// the last page, so only the toast appears.
			if (scrollMode == 1) {
				clearNightMode();
			} else {
				if(layoutLocked) {
					popLayer();
				} else if (viewManager.isTopOneOf(new View[]{adView})) {
					showToast(R.string.last_page);
				} else {
					if (viewManager.isTopOneOf(imageLayerView,
							textLayerView, composeLayerView)
							&& document.canNavigateLayers()
							&& !document.hasNextNavPoint()
							&& document.hasNextPage()) {
						popLayer();
						// Target 0 makes applyPendingJump open the first navigation point of the
						// next page.
						pendingPageTarget = 0;
					}
					if (viewManager.isTopOneOf(wholeModeView, thumbLayout)) {
						if (viewManager.isTopOneOf(new View[]{wholeModeView})
								&& document.hasNextPage()) {
							resetLayers();
						}
						turnPage(true);
					} else {
						goBack(0);
					}
				}
			}
			break;
		case 8:
			// Code 8 reloads the current page and opens the jump panel with its title, seek bar,
			// page label and thumbnail gallery.
			goToPage(document.currentPage);
			jumpPage = document.currentPage;
			View jumpView = findViewById(R.id.jumpLayout);
			View.OnTouchListener l = new JumpViewTouchListener(this);
			jumpView.setOnTouchListener(l);

			jumpView.setVisibility(View.VISIBLE);
			if (viewManager.isTopOneOf(new View[]{wholeModeView}) && wholeModeView != null) {
				wholeModeView.setJumpView(findViewById(R.id.jumpLayout));
			}
			Animation anim = AnimationUtils.loadAnimation(this,
					R.anim.show_anim);
			jumpView.requestFocus();
			jumpView.startAnimation(anim);

			TextView view = (TextView) jumpView.findViewById(R.id.title);
			view.setText(document.getTitle());

			Gallery gallery = (Gallery) findViewById(R.id.thumbGallery);
			SeekBar seekBar = (SeekBar) jumpView
					.findViewById(R.id.jumpSeekBar);

            // The seek bar covers page indexes: 20 pages give a range from 0 to 19.
            seekBar.setMax(document.getPageCount() - 1);
            seekBar.setProgress(document.currentPage);

            TextView status = (TextView) findViewById(R.id.Seekbar_Status);
            status.setText(document.getPageLabel(seekBar.getProgress()));

            GallerySelectListener selectListener = new GallerySelectListener(
                    this, seekBar);

			seekBar.setOnSeekBarChangeListener(new SeekBarChangeHandler(this, gallery, seekBar));

			SeekBarStyle.apply(seekBar);

			gallery.setAdapter(new ThumbnailGalleryAdapter(
					getApplicationContext(), thumbDrawables));
			gallery.setOnTouchListener(new GalleryTouchListener(this,
					gallery, selectListener));
			gallery.setOnItemClickListener(new GalleryItemClickListener(this));

			gallery.setSelection(document.currentPage);
			gallery.setOnItemSelectedListener(selectListener);

			findViewById(R.id.cancelButton).setOnClickListener(
					new GoToPageClickListener(this));
			break;
		case 9:
			// Code 9 switches between whole and focus mode and rebuilds the matching base view.
			pageState.toggle();
			layoutLocked = false;
			if (pageState.isWhole()) {
				resetLayers();
			} else {
				resetToRoot();
			}
			break;
		case 10:
			// Codes 10 and 12 open settings screens whose results come back under
			// EFFECT_REQUEST_CODE.
			Intent effectIntent = new Intent(this, EffectActivity.class);
			startActivityForResult(effectIntent, EFFECT_REQUEST_CODE);
			break;
		case 12:
			Intent intent = new Intent("nd.android.magazine.CONFIG");
			startActivityForResult(intent, EFFECT_REQUEST_CODE);
			break;
		case 16:
			// Zoom controls are offered only outside whole mode.
			if (!pageState.isWhole()) {
				showZoomControls();
			}
			break;
		case 15:
		case 21:
			showAddBookmarkView(document.getPath(),
					document.getTitle(), 0,
					getReadProgress(), document.currentPage);
			break;
		case 7:
			refresh();
			break;
		case 20:
			showMenu();
			break;
		case 13:
			// Code 13 flips option eight, keeps option sixteen, and redraws marks on all three
			// thumbnails.
			boolean isOpt8 = !pageLoader.isOptionEight();
			boolean isOpt16 = pageLoader.isOptionSixteen();
			pageLoader.setHighFlags(isOpt8, isOpt16);
			currentThumbView.refreshMarks(isOpt8, isOpt16);
			prevThumbView.refreshMarks(isOpt8, isOpt16);
			nextThumbView.refreshMarks(isOpt8, isOpt16);
			break;
		case 14:
			isOpt8 = pageLoader.isOptionEight();
			// Code 14 flips option sixteen only while option eight is on.
			if (!isOpt8) {
				break;
			}
			isOpt16 = !pageLoader.isOptionSixteen();
			pageLoader.setHighFlags(isOpt8, isOpt16);
			currentThumbView.refreshMarks(isOpt8, isOpt16);
			prevThumbView.refreshMarks(isOpt8, isOpt16);
			nextThumbView.refreshMarks(isOpt8, isOpt16);
			break;
		case 11:
		case 17:
		case 18:
			// Codes 11, 17 and 18 close the jump panel when it is visible; otherwise they close
			// the top layer.
			if (findViewById(R.id.jumpLayout).getVisibility() == View.VISIBLE) {
				findViewById(R.id.jumpLayout).setVisibility(View.GONE);
				if (viewManager.isTopOneOf(new View[]{wholeModeView}) && wholeModeView != null) {
					wholeModeView.setJumpView(null);
				}
			} else {
				popLayer();
			}
			break;
		case 19:
			// Code 19 clears two low flags when options two and four are both set and sets them
			// otherwise, then saves the position and reopens the activity.
			int flag = 0;
			isOpt8 = pageLoader.isOptionTwo();
			if (isOpt8 && pageLoader.isOptionFour()) {
				flag = 1;
			}
			titleLayout = (ViewGroup) rootView
					.findViewById(R.id.main_ezine_titleLayout);
			boolean isOpt1 = pageLoader.isOptionOne();
			if (flag == 1) {
				pageLoader.setLowFlags(isOpt1, false, false);
			} else {
				pageLoader.setLowFlags(isOpt1, true, true);
			}
			savePosition();
			reopenActivity();
			break;
		default:
			hideMenu();
			break;

		}
		// Every code is reported as handled, including unknown ones that only hide the menu.
		return true;
    }

	@Override
    protected final void savePosition() {
		try {
			// The source tag is the book id set in loadDocument; progress is saved only when it
			// exists and the page index is not negative.
			String pos = document.getSourceTag();
			int pageIndex = document.currentPage;

			if (pos != null && pageIndex >= 0) {
				MagazineStore.saveProgress(this, pos, pageIndex, document
						.getLayerLabel());
			}

			String bookId = document.getPath();
			String title = document.getLayerLabel();
			float progress = getReadProgress();
			// 更新收藏记录
			FavoriteStore store = new FavoriteStore();
			store.open();
			store.deleteByBookId(bookId);
        	FavoriteItem item1 = new FavoriteItem();
        	item1.setBookId(bookId);
        	item1.setBookOffset(0L);
        	item1.setTitle(title);
			item1.setProgress((int) (progress * 100));
			item1.setTimestamp(System.currentTimeMillis());
			item1.setPageIndex(document.currentPage);
			store.insert(item1);
			store.close();
		} catch (Throwable e) {
			LogUtils.error(e);
		}
	}

	@Override
    protected final BaseLayerView createLayerView() {
		// When the thumbnail view is on top, the current thumbnail acts as the layer view; any
		// other top view is cast directly.
		View view = viewManager.getTopVisibleView();
		if (view == thumbLayout) {
			view = currentThumbView;
		}
		return (BaseLayerView) view;
	}

	@Override
    protected final void onPageSwitch() {
		// Opens the bookmark view for the current page with a callback to receive its result.
		showAddBookmarkView(document.getPath(), document
				.getTitle(), 0, getReadProgress(), document.currentPage,
				new BookmarkResultCallback(this));
	}

	@Override
    protected final void applyNightMode() {
		super.applyNightMode();
		// scrollMode 1 marks the toolbar as open; the key and touch handlers then only close it on
		// the next input.
		scrollMode = 1;
		
        titleLayout.setOnClickListener(pageButtonClickListener);

		TextView pageModeItem = (TextView) findViewById(R.id.text_menu_item_4);
		pageModeItem.setText(pageState.getLabel());
		// The page-mode item is disabled while the ad view is on top, and its icon follows whole
		// or focus mode.
		pageModeItem.setClickable(!viewManager.isTopOneOf(new View[]{adView}));
		if (pageState.isWhole()) {
			pageModeItem.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(
					R.drawable.menu_whole_selector), null, null);
		} else {
			pageModeItem.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(
					R.drawable.menu_focus_selector), null, null);
		}

		SkinManager.getInstance().applySkin(pageModeItem, false);

        toolBar.setVisibility(View.VISIBLE);
        toolBar.startAnimation(showAnimation);
	}

	@Override
    protected final void clearNightMode() {
		super.clearNightMode();
		// Back to scrollMode 0, so keys and touches turn pages again.
		scrollMode = 0;
        rootView.requestLayout();
        
        toolBar.setVisibility(View.GONE);
        toolBar.startAnimation(hideAnimation);
	}

	@Override
    public void finish() {
		super.finish();
		// Recycles each thumbnail bitmap that is still alive; every entry is expected to be a
		// BitmapDrawable.
		if (thumbDrawables != null) {
			for (int i = 0; i < thumbDrawables.length; i++) {
				if (thumbDrawables[i] != null
						&& ((BitmapDrawable) thumbDrawables[i]).getBitmap() != null
						&& !((BitmapDrawable) thumbDrawables[i]).getBitmap()
								.isRecycled()) {
					((BitmapDrawable) thumbDrawables[i]).getBitmap().recycle();
					thumbDrawables[i] = null;
				}
			}
			thumbDrawables = null;
		}

	}

	@Override
    protected final boolean hasNextPage() {
		// Reports whether a bookmark exists for this document at the current page.
		return hasBookMark(document.getPath(), 0,
				document.currentPage);
	}

	@Override
    public ActivityType getActivityType() {
		return ActivityType.magazine;
	}

	@Override
    protected final boolean hasPreviousPage() {
		// Passes the current page to delectBookMark and returns its result.
		return delectBookMark(document.getPath(), -1, document.getTitle(),
				0, document.currentPage, 0);
	}

	@Override
    protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		switch (requestCode) {
		case 10000: {
			// Request 10000 with result 1101 adds a bookmark when the returned summary is not
			// blank after trimming; any failure is ignored.
			if (1101 == resultCode) {
				try {
					String summary = data.getStringExtra("summary");
					if (summary != null) {
						summary = summary.trim();
						if (summary.length() != 0) {
							addBookmark(document.getPath(), summary, 0,
									getReadProgress(), document.currentPage);
						}
					}
				} catch (Throwable e) {

				}
			}

			return;
		}
		case EFFECT_REQUEST_CODE:
			// A positive result reloads the configuration; a changed mode needs a fresh activity,
			// so the position is saved first.
			if (resultCode > 0) {
				MagazineConfig config = new MagazineConfig(this);
				if (config.getMode() != pageLoader.getMode()) {
					savePosition();
					reopenActivity();
				} else {
					pageLoader = config;

					// Option eight is flipped here and flipped back by handleResultCode(13),
					// leaving it as stored while the thumbnail marks are redrawn.
					boolean isOpt8 = !pageLoader.isOptionEight();
					boolean isOpt16 = pageLoader.isOptionSixteen();
					pageLoader.setHighFlags(isOpt8, isOpt16);
					handleResultCode(13);
					if (effectView != null
							&& pageLoader.getEffect() != 0) {
					    ReaderUtils.setLayerTypeSafe(effectView, 1);
					}
				}
			}
			break;
		}
	}

	@Override
    public void onCreate(Bundle savedInstanceState) {
		// The title feature must be requested before content is set; the layout is installed
		// before super.onCreate runs.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		rootView = (ViewGroup) LayoutInflater.from(this).inflate(
				R.layout.main_ezine, null);
		setContentView(rootView);

		super.onCreate(savedInstanceState);

		showWaiting(true, 0);

		Display display = getWindowManager().getDefaultDisplay();
		// Display size is recorded before any view is positioned, because offsetView and
		// playEffect read it.
		AdConstants.screenWidth = display.getWidth();
		AdConstants.screenHeight = display.getHeight();

		LayoutInflater inflater = LayoutInflater.from(this);
		ViewGroup contentLayout = (ViewGroup) rootView
				.findViewById(R.id.contentLayout);

		thumbLayout = (AbsoluteLayout) inflater.inflate(
				R.layout.thumb, null);
		currentThumbView = (ThumbImageView) thumbLayout
				.findViewById(R.id.thumb);
		prevThumbView = (ThumbImageView) thumbLayout
				.findViewById(R.id.thumb1);
		nextThumbView = (ThumbImageView) thumbLayout
				.findViewById(R.id.thumb2);

        boolean isOpt8 = pageLoader.isOptionEight();
        boolean isOpt16 = pageLoader.isOptionSixteen();
        currentThumbView.setMarkState(isOpt8, isOpt16);
        prevThumbView.setMarkState(isOpt8, isOpt16);
        nextThumbView.setMarkState(isOpt8, isOpt16);

		// One callback instance serves all three thumbnails and every layer view.
		layerCallback = new PageChangeResultCallback(this);
		currentThumbView.setCallback(layerCallback);
		prevThumbView.setCallback(layerCallback);
		nextThumbView.setCallback(layerCallback);

		// Neighbours start one screen width off each side, ready for the slides in navigateTo.
		offsetView(thumbLayout, prevThumbView, -AdConstants.screenWidth);
		offsetView(thumbLayout, nextThumbView, AdConstants.screenWidth);

		ChapterLoadCallback loadChapterCallback = new ChapterLoadCallback(this);

		imageLayerView = new ImageLayerView(this);
        imageLayerView.setCallback(layerCallback);

		textLayerView = new TextLayerView(this);
        textLayerView.setCallback(layerCallback);

		composeLayerView = new ScrollComposeLayerView(this);
        composeLayerView.setCallback(layerCallback);
        composeLayerView.setOpenLayerCallback(loadChapterCallback);

		wholeModeView = new WholeModeView(this);
        wholeModeView.setCallback(layerCallback);
        wholeModeView.setOpenLayerCallback(loadChapterCallback);

		adView = new AdView(this);

		// Zoom controls sit bottom-right in an overlay that fills the thumbnail view.
		RelativeLayout viewRegion = new RelativeLayout(this);
		View zoomCtrl = getZoomControls();
		RelativeLayout.LayoutParams zoomParams = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		zoomParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		zoomParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		viewRegion.addView(zoomCtrl, zoomParams);

		thumbLayout.addView(viewRegion, new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.FILL_PARENT));

		// All base and layer views share one container managed by the ViewStack.
		viewManager = new ViewStack(contentLayout);
		viewManager.addViews(thumbLayout, wholeModeView, adView,
				composeLayerView, imageLayerView, textLayerView);

		// Only the thumbnail view is visible at start.
		viewManager.hideAll();
		thumbLayout.setVisibility(View.VISIBLE);

		thumbLayout.setOnTouchListener(touchListener);
		wholeModeView.setOnTouchListener(touchListener);

		// The effect view covers the whole window above the content and stays hidden until
		// playEffect starts an effect.
		effectView = new EffectView(this);
		if (effectView != null && pageLoader.getEffect() != 0) {
			ReaderUtils.setLayerTypeSafe(effectView, 1);
		}
		effectRunning = false;

		addContentView(effectView, new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.FILL_PARENT));

		effectView.setVisibility(View.GONE);

		layerEntryAnimation = AnimationUtils.loadAnimation(this,
				R.anim.layer_entry);

		handler = new MagazineHandler(this, (byte) 0);

		// The first load is delayed 20 ms so layout can finish; measureScreen retries the same
		// message if it has not.
		handler.sendMessageDelayed(handler.obtainMessage(TASK_RELOAD_CONTENT), 20);

		Intent intent = getIntent();

		// A showdir extra opens the jump panel 300 ms after start.
		if (intent.getBooleanExtra("showdir", false)) {
			handler.sendMessageDelayed(handler.obtainMessage(TASK_JUMP), 300);
		}
	}

	@Override
    protected Dialog onCreateDialog(int id) {
		return super.onCreateDialog(id);
	}

	@Override
    protected void onDestroy() {
		super.onDestroy();

		// The document reference is dropped and the ad view releases its web view.
		document = null;

		if (adView != null) {
			adView.destroyWebView();
		}
	}

	@Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		// Volume keys are always consumed but turn pages only when scrollMode is 0.
		case KeyEvent.KEYCODE_VOLUME_UP:
			if (scrollMode == 0)
				handleResultCode(4);
			return true;
		case KeyEvent.KEYCODE_VOLUME_DOWN:
			if (scrollMode == 0)
				handleResultCode(5);
			return true;
		// Shift+A sends code 14 and Shift+M sends code 13.
		case KeyEvent.KEYCODE_A:
			if (scrollMode == 0) {
				if (event.isShiftPressed()) {
					handleResultCode(14);
				}
			}
			return true;
		case KeyEvent.KEYCODE_M:
			if (scrollMode == 0) {
				if (event.isShiftPressed()) {
					handleResultCode(13);
				}
			}
			return true;
		case KeyEvent.KEYCODE_MENU:
			// The menu key is refused for an unbound document; otherwise it closes an open menu,
			// then the jump panel, and only then toggles the toolbar.
			if (!document.isBoundToDevice(this)) {
				String errMessage = getString(R.string.ndb_not_authorized);
				handler.sendMessage(handler.obtainMessage(
						TASK_SHOW_ERROR_DIALOG, errMessage));
			} else {
				if (!hideMenu()) {
					if (findViewById(R.id.jumpLayout).getVisibility() == View.VISIBLE) {
						findViewById(R.id.jumpLayout).setVisibility(
								View.GONE);
						return true;
					}
					if (scrollMode == 1) {
						clearNightMode();
					} else if (scrollMode == 0) {
						applyNightMode();
					}
				}
			}
			return true;

		// Back closes the menu, toolbar, jump panel or top layer in that order; with a single
		// visible view it calls refresh, and it is always consumed.
		case KeyEvent.KEYCODE_BACK:
			if (!hideMenu()) {
				if (scrollMode == 1) {
					clearNightMode();
				} else if (findViewById(R.id.jumpLayout).getVisibility() == View.VISIBLE) {
					findViewById(R.id.jumpLayout).setVisibility(View.GONE);
				} else if (viewManager.getVisibleCount() > 1) {
				    handleResultCode(11);
				} else {
					refresh();
				}
			}
			return true;
		}

		return super.onKeyDown(keyCode, event);
	}

	@Override
    public boolean onKeyUp(int keyCode, KeyEvent msg) {
		switch (keyCode) {
		// Volume key releases are consumed as well, matching onKeyDown.
		case KeyEvent.KEYCODE_VOLUME_UP:
		case KeyEvent.KEYCODE_VOLUME_DOWN:
			return true;
		}
		if(scrollMode == 0) {
			switch (keyCode) {
			// D-pad left and right send codes 4 and 5, and centre closes the top layer.
			case KeyEvent.KEYCODE_DPAD_LEFT:
				return handleResultCode(4);
			case KeyEvent.KEYCODE_DPAD_RIGHT:
				return handleResultCode(5);
			case KeyEvent.KEYCODE_DPAD_CENTER:
				popLayer();
				return true;
			case KeyEvent.KEYCODE_DPAD_DOWN:
			case KeyEvent.KEYCODE_DPAD_UP:
				if(scrollMode == 0) {
					// Up and down scroll whole mode, or reset the text layer when that is on top.
					if(viewManager.isTopOneOf(new View[]{wholeModeView})) {
						wholeModeView.scrollByKey();
					} else {
						if(viewManager.isTopOneOf(new View[]{textLayerView})) {
							textLayerView.init();
						}
					}
					return true;
				}
			}
		}
		return super.onKeyUp(keyCode, msg);
	}

	@Override
    protected void onPause() {
		super.onPause();
	}

	@Override
    protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
    public void onSkinChanged(boolean changeOk) {
		if (rootView != null) {
			// The root background is set to white before the parent applies the new skin.
			rootView.setBackgroundColor(Color.WHITE);
		}
		super.onSkinChanged(changeOk);
	}

	@Override
    public boolean onTouchEvent(MotionEvent event) {
		// A touch that closes the menu is not passed on, and one that closes the toolbar is
		// consumed.
		if(hideMenu()) {
			return false;
		}
		if(scrollMode == 1) {
			clearNightMode();
			return true;
		}
		// The jump panel is closed by touch only while the image layer is on top.
		if (findViewById(R.id.jumpLayout).getVisibility() == View.VISIBLE && viewManager.isTopOneOf(new View[]{imageLayerView})) {
			findViewById(R.id.jumpLayout).setVisibility(View.GONE);
			if (viewManager.isTopOneOf(new View[]{wholeModeView}) && wholeModeView != null) {
				wholeModeView.setJumpView(null);
			}
			return true;
		}
		// Gestures are tracked only on the thumbnail view; other views handle their own touches.
		if(!viewManager.isTopOneOf(new View[]{thumbLayout})) {
			return false;
		}
		// Every event feeds the tracker so a swipe can be recognised during the move as well as on
		// release.
		GestureTracker.track(event);
		switch(event.getAction()) {
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_MOVE:
			if(GestureTracker.isLongSwipe()) {
				// The tracker is reset before turning so one swipe turns exactly one page.
				if(GestureTracker.isSwipeOf(View.FOCUS_LEFT)) {
					GestureTracker.reset();
					turnPage(false);
				} else if(GestureTracker.isSwipeOf(View.FOCUS_RIGHT)) {
					GestureTracker.reset();
					turnPage(true);
				}
			} else if(GestureTracker.isTap()){
                // A current thumbnail left off position is handled by a shiftThumbs call with
                // DEFAULT_ACTION, which only requests a layout.
                if (((AbsoluteLayout.LayoutParams)currentThumbView.getLayoutParams()).x != 0) {
                    pendingDirection = 0;
                    shiftThumbs();
                }
				// The tap is converted to content coordinates by subtracting the screen offset
				// found in measureScreen.
				Point2 pointPosition = new Point2(
						event.getX() - AdConstants.screenLocation[0],
						event.getY() - AdConstants.screenLocation[1]);
				// A tap the thumbnail does not claim is split by screen thirds: at 480 px wide, x
				// above 320 sends code 5, x below 160 sends code 4, and the middle opens the
				// toolbar.
				if(currentThumbView.handleTap(pointPosition) == 0) {
					int screenWidth = getResources().getDisplayMetrics().widthPixels;
					// 大约3等分
					if(event.getX() > (screenWidth * 2)/3) {
						GestureTracker.reset();
						handleResultCode(5);
						return true;
					}
					if(event.getX() < screenWidth / 3) {
						GestureTracker.reset();
						handleResultCode(4);
						return true;
					}
					applyNightMode();
				}
			}
			break;
		}
		return true;
	}

    /**
     * Posted by onCreate when the intent asks to show the directory.
     */
    private static final int TASK_JUMP = 7;

    /**
     * Carries the error text string as the message object.
     */
    private static final int TASK_SHOW_ERROR_DIALOG = 6;

    /**
     * Posted by onCreate and reposted by measureScreen until the content area has a width.
     */
    private static final int TASK_RELOAD_CONTENT = 2;
}
