/*
 * Pull-to-refresh wrapper for a web view. An AbsoluteLayout holds a header (arrow, spinner, tip
 * text) placed refreshOffset pixels above the top, with an InnerWebView filling the area below.
 * When the page is at its top, downward drags in dispatchTouchEvent scroll the whole group to a
 * negative scrollY at half speed, and onScrollChanged flips the arrow and text as the pull crosses
 * -refreshOffset. Releasing past that point shows the spinner, sets refreshing and sends message
 * 1123 to WebGroupHandler after 500 ms, which reloads the web view; exitRefreshing or stopPulling
 * on the web view end that state.
 */
package com.nd.android.pandareader.common.view;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.WebView;
import android.widget.AbsoluteLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Scroller;
import android.widget.TextView;

import com.nd.android.pandareader.AppConfig;
import com.nd.android.pandareader.common.UrlUtils;
import com.nd.android.pandareader.util.ReaderUtils;
import com.nd.android.pandareader_ssj.R;
import com.nd.android.pandareaderlib.util.LogUtils;

public class WebGroup extends AbsoluteLayout {
    /**
     * Header height in pixels, static so it is shared by all instances and computed by the first
     * initViews that finds it 0; a release pulled beyond it starts a refresh.
     */
    private static int refreshOffset;
    private View header;
    private ImageView arrowImage;
    private ProgressBar progressBar;
    private Animation pullDownAnimation;  
    private Animation refreshAnimation;
    private TextView tipText;
    private MotionEvent downEvent;
    private boolean dragging;
    private boolean touchDown;
    private int screenHeight;
    private int lastTouchY;
    /**
     * True while the arrow points down; together with allowArrowAnim it lets each flip animation
     * start once per threshold crossing rather than on every scroll step.
     */
    private boolean arrowDown = true;
    private boolean allowArrowAnim = true;
    /**
     * When false, dispatchTouchEvent passes touches straight to the children and no pull can
     * start; InnerWebView.loadUrl clears it for one URL prefix.
     */
    private boolean refreshEnabled = true;
    
    public WebGroup(Context context) {
        super(context);
        initViews(context);
    }
    
    public WebGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }
    
    public WebGroup(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initViews(context);
    }
    
    /**
     * Animates the group's scroll from its current position to (0, targetY) over duration ms;
     * computeScroll applies the Scroller's steps frame by frame.
     */
    private void smoothScrollTo(int targetY, int duration) {
        int startX = getScrollX();
        int startY = getScrollY();
        int dx = 0 - startX;
        int dy = targetY - startY;
        scroller.startScroll(startX, startY, dx, dy, duration);
        invalidate();
    }

    Scroller scroller;
    private void initViews(Context context) {
    	
    	screenHeight = getResources().getDisplayMetrics().heightPixels;
    	scroller = new Scroller(context);
    	
    	// Reads only the down-arrow drawable's bounds (inJustDecodeBounds, no pixels decoded) and
    	// passes its height through ReaderUtils.dpToPixels.
    	if(refreshOffset == 0){
	    	//获取 头布局的高度    	
    		BitmapFactory.Options opts = new BitmapFactory.Options();
	    	opts.inJustDecodeBounds = true;
	    	BitmapFactory.decodeResource(getResources(), R.drawable.tag_scroll_orientation_down, opts);
	    	refreshOffset = ReaderUtils.dpToPixels(opts.outHeight);
    	}    	
    	
        header = View.inflate(getContext(), R.layout.layout_tag_scroll, null);
        arrowImage = (ImageView) header.findViewById(R.id.tag_scroll_image);
        arrowImage.setImageResource(R.drawable.tag_scroll_orientation_down);
        
        progressBar = (ProgressBar) header.findViewById(R.id.tag_progress_bar);
        progressBar.setVisibility(View.GONE);
        
        tipText = (TextView) header.findViewById(R.id.tag_text);
        tipText.setText(R.string.tag_scroll_down);
        
        // The header sits at y = -refreshOffset, above the visible area, so it appears only when
        // the group is scrolled to a negative scrollY.
        LayoutParams md1 = new AbsoluteLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT, 0, -refreshOffset);
        addView(header, 0, md1);
        
        webView = new InnerWebView(context);
        webView.setOnLongClickListener(new WebGroupLongClickListener(this));
        
        // The web view fills the group from the origin, at child index 1 after the header.
        md1 = new AbsoluteLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT, 0, 0);
        addView(webView, 1, md1);
    }
    
    /**
     * Hides the arrow and stops its animation, then shows the progress bar; each view is changed
     * only if it is not already in that state.
     */
    private void showProgress() {
		if (arrowImage != null && arrowImage.getVisibility() != View.GONE) {
			arrowImage.clearAnimation();
			arrowImage.setVisibility(View.GONE);
		}
		if (progressBar != null && progressBar.getVisibility() != View.VISIBLE) {
			progressBar.setVisibility(View.VISIBLE);
		}
	}
    
    /**
     * Loads the flip-back animation on first use; fillAfter keeps the arrow in the animation's end
     * pose after it finishes.
     */
    private Animation getPullDownAnimation() {
    	if(pullDownAnimation == null){
	    	synchronized (InnerWebView.class) {
	    		if(pullDownAnimation == null){
	    			pullDownAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.tag_down);
		            pullDownAnimation.setFillAfter(true);
	    		}
	    	}
    	}
    	return pullDownAnimation;
    }
    
    private Animation getRefreshAnimation() {
    	if(refreshAnimation == null){
	    	synchronized (InnerWebView.class) {
	    		if(refreshAnimation == null){
			        refreshAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.tag_refresh);
			        refreshAnimation.setFillAfter(true);
	    		}
	    	}
    	}
    	return refreshAnimation;
    }
    
    WebGroup.InnerWebView webView;
    
    public final WebGroup.InnerWebView getWebView() {
        return webView;
    }
    
    /**
     * Destroys and detaches the web view, drops its scroller and reload listener, detaches the tip
     * text background's callback, removes the header, and clears the animations and scroller.
     * dispatchTouchEvent, onScrollChanged and computeScroll read webView or scroller without null
     * checks, so call this only when the group is no longer used.
     */
    public final void release() {
        if (webView != null) {
        	webView.destroy();
        	removeView(webView);
        	webView.scroller = null;
        	webView.onReloadListener = null;
        	webView = null;
        }
        if (tipText != null && tipText.getBackground() != null) {
            tipText.getBackground().setCallback(null);
        }
        if (this.header != null) {
            removeView(header);
            header = null;
        }
        pullDownAnimation = null;
        refreshAnimation = null;
        scroller = null;
        removeAllViews();
    }

    /**
     * While the Scroller runs, each frame moves to its current position, or to the final one once
     * finished, and invalidate requests the next frame until computeScrollOffset returns false.
     */
    @Override
    public void computeScroll() {
    	super.computeScroll();
    	if (scroller.computeScrollOffset()) {
            if (scroller.isFinished()){
                scrollTo(scroller.getFinalX(), scroller.getFinalY());
			} else {
				scrollTo(scroller.getCurrX(), scroller.getCurrY());
			}
			invalidate();
		}    			
    }

    /**
     * Set by a release past the threshold or by enterRefreshing, and cleared by exitRefreshing or
     * stopPulling. While it is set, onScrollChanged keeps the loading display and another release
     * sends no second reload.
     */
    boolean refreshing;
    /**
     * Set by stopPulling and cleared by enterRefreshing.
     */
    boolean stopped;
    /**
     * 分发Touch事件
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        if(!refreshEnabled){
        	return super.dispatchTouchEvent(event);
        }
        int action = event.getAction();
        action = action & MotionEvent.ACTION_MASK;
        boolean result = false;
        if (action == MotionEvent.ACTION_MOVE) {
        	// The offset is positive when the finger moves up. Example: last y 300, now y 340
        	// gives -40, and the group scrolls by (int)(-20 + 0.5) = -19, about half the finger's
        	// travel.
        	int offset = lastTouchY - (int) event.getY();
        	int scrollY = getScrollY();
        	int webScrollY = webView.getScrollY();
        	// The group takes the drag while already pulled down, or when the page is at its top
        	// and the finger moves down; otherwise lastTouchY follows the finger so a later pull
        	// starts from the current point.
        	if (scrollY < 0 || (webScrollY == 0 && offset < 0)) {
        		dragging = true;
        		// Moves of 6 pixels or less neither scroll nor update lastTouchY, so small moves
        		// add up until one passes the threshold.
        		if(Math.abs(offset) > 6){
            		scrollBy(0, (int) (offset / 2.0f + 0.5f));
            		lastTouchY = (int) event.getY();        			
        		}
        	}else {
        		lastTouchY = (int) event.getY();
        	}
        }else if (action == MotionEvent.ACTION_DOWN){
        	lastTouchY = (int) event.getY();
        	downEvent = MotionEvent.obtain(event);
        	touchDown = true;
        }else if(action == MotionEvent.ACTION_UP){
        	 //是否隐藏刷新布局
        	int scrollY = getScrollY();
        	// Released beyond the header height: a refresh starts unless one is running, and the
        	// header settles fully in view at -refreshOffset over 500 ms. Example with
        	// refreshOffset 60: scrollY -90 refreshes, while scrollY -40 springs back to 0 over
        	// 1000 ms.
        	if (scrollY < -refreshOffset) {
				if (!refreshing) {
					if (tipText != null) {
						tipText.setText(R.string.tag_scroll_loading);
					}
					showProgress();
					refreshing = true;
					// 延迟后由handler触发重新加载
					handler.sendEmptyMessageDelayed(1123, 500);
				}
				smoothScrollTo(-refreshOffset, 500);
			} else if (scrollY < 0 && scrollY >= -refreshOffset) {
				smoothScrollTo(0, 1000);
			}         	        	
        }
    	
        // Every event is still passed on, so the web view sees the touches that moved the group
        // too.
        result = super.dispatchTouchEvent(event);
        return result;
    }
    
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return super.onInterceptTouchEvent(ev);
    }
    
    /**
     * Scroll事件
     */
    @Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		// Every group scroll also requests a layout of the web view. Outside a refresh, the arrow
		// and spinner are reset first and the display then follows scrollY.
		webView.requestLayout();
		//重置text view 显示状态
		if (!refreshing) {
			if (arrowImage != null && arrowImage.getVisibility() != View.VISIBLE) {
				arrowImage.setVisibility(View.VISIBLE);
			}
			if (progressBar != null && progressBar.getVisibility() != View.GONE) {
				progressBar.setVisibility(View.GONE);
			}
			int scrollY = getScrollY();
			// At or beyond -refreshOffset the arrow flips up once and the text asks for release;
			// back inside the header height, allowArrowAnim limits the flip back down to once.
			if (scrollY <= -refreshOffset) {
				if (arrowImage != null && arrowDown) {
					arrowImage.startAnimation(getRefreshAnimation());
					arrowDown = false;
				}
				if (tipText != null) {
					tipText.setText(R.string.tag_scroll_refresh);
				}
				allowArrowAnim = true;
			} else if (scrollY < 0 && scrollY > -refreshOffset) {
				if (arrowImage != null && !arrowDown && allowArrowAnim) {
					arrowImage.startAnimation(getPullDownAnimation());
					allowArrowAnim = false;
				}
				if (tipText != null) {
					tipText.setText(R.string.tag_scroll_down);
				}
				arrowDown = true;
			}
		} else {
			// During a refresh, any scroll re-applies the spinner and loading text.
			if (tipText != null) {
				showProgress();
				tipText.setText(R.string.tag_scroll_loading);
			}
		}
	}
    
    /**
     * 重写触屏操作
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
    	int action = event.getAction();
        action = action & MotionEvent.ACTION_MASK;
        if (action == MotionEvent.ACTION_UP) {
			dragging = false;
		}
        
        return super.onTouchEvent(event);
    }
    
    @Override
    public void scrollBy(int dx, int dy) {
    	super.scrollBy(dx, dy);
    }
    
    @Override
    public void scrollTo(int x, int y) {
    	// Clamps both coordinates to 0 or below, so the group can reveal the header above but
    	// never scrolls down or sideways past its content. Example: scrollTo(0, 25) lands at (0,
    	// 0), scrollTo(0, -30) stays at -30.
    	super.scrollTo(x > 0 ? 0 : x, y > 0 ? 0 : y);
    }

    /**
     * 是否可以刷新
     */
    public void setRefreshEnable(boolean refreshEnable) {
		this.refreshEnabled = refreshEnable;
	}
    
    /**
     * Receives the delayed message 1123 that performs the reload after a pull.
     */
    private Handler handler = new WebGroupHandler(this);
    /**
     * Web view tied to its group. Its own Scroller serves smoothScrollToTop, and it sets the
     * group's refresh flags. It adds user parameters to loaded URLs, lets a ReloadListener
     * intercept reload, and keeps its visibility in step with the group.
     */
    public class InnerWebView extends WebView {
        /** The group this web view is shown in. */
        public final WebGroup getWebGroup() {
            return WebGroup.this;
        }

        public InnerWebView(Context context) {
            super(context);
            scroller = new Scroller(context);
            this.setFocusableInTouchMode(true);
        }
        
        /**
         * Animates the page, not the group, back to (0, 0) over 1000 ms through this view's
         * Scroller and computeScroll.
         */
        public final void smoothScrollToTop() {
            int startX = getScrollX();
            int startY = getScrollY();
            int dx = 0 - startX;
            int dy = 0 - startY;
            scroller.startScroll(startX, startY, dx, dy, 1000);
            invalidate();
        }
        
        /**
         * Marks the group as refreshing without a pull, so a release past the header sends no
         * further reload until exitRefreshing or stopPulling.
         */
        public final void enterRefreshing() {
            WebGroup.this.refreshing = true;
        	WebGroup.this.stopped = false;
        }

        /**
         * Jumps the group back to 0 at once, with no animation, if the header is showing, then
         * clears refreshing so the arrow display returns on the next scroll.
         */
        public final void exitRefreshing() {
        	int scrollY = WebGroup.this.getScrollY();
			if (scrollY < 0) {
				WebGroup.this.scrollTo(0, 0);
			}
			WebGroup.this.refreshing = false;
        }

        Scroller scroller;
        
        @Override
        public void computeScroll() {
        	super.computeScroll();
        	if (scroller.computeScrollOffset()) {
                if (scroller.isFinished()){
                    scrollTo(scroller.getFinalX(), scroller.getFinalY());
    			} else {
    				scrollTo(scroller.getCurrX(), scroller.getCurrY());
    			}
    			invalidate();
    		}    			
        }

        private OnLoadUrlListener onLoadUrlListener;
        ReloadListener onReloadListener;

        /**
         * Does the same as exitRefreshing and also sets the group's stopped flag.
         */
        public final void stopPulling() {
        	int scrollY = WebGroup.this.getScrollY();
			if (scrollY < 0) {
				WebGroup.this.scrollTo(0, 0);
			}
			WebGroup.this.stopped = true;
			WebGroup.this.refreshing = false;
        }
        
        @Override
        public boolean dispatchTouchEvent(MotionEvent motionEvent) {
            return super.dispatchTouchEvent(motionEvent);
        }
        
        public final WebGroup getOwner() {
			return WebGroup.this;
		}
        
        @Override
        public int getVisibility() {
        	// Reports the group's visibility rather than the web view's own; setVisibility below
        	// keeps the two in step.
        	return WebGroup.this.getVisibility();
        }
        
        @Override
        public void loadDataWithBaseURL(String baseUrl, String data,
                String mimeType, String encoding, String historyUrl) {
            // historyUrl goes through UrlUtils.appendUserParams before the data is loaded.
            super.loadDataWithBaseURL(baseUrl, data, mimeType, encoding, UrlUtils.appendUserParams(historyUrl));
        }
        
        @Override
        public void loadUrl(String url) {
        	// URLs with the payment prefix turn the group's pull-to-refresh off and are loaded
        	// unchanged.
        	boolean isPayUrl = false;
        	if(!TextUtils.isEmpty(url) && url.startsWith("http://pay.example/StoreMobile/mpay/pay.html?")){
        		isPayUrl = true;
    		}
        	
        	//是否支付链接
        	if(isPayUrl){
        		setRefreshEnable(false);
        	}
        	
        	if(!isPayUrl && (onLoadUrlListener == null || onLoadUrlListener.canLoadUrl())){
        		//转换包含UserId的Url
        		String userId = ReaderUtils.getUserId();	        	
	        	if(!TextUtils.isEmpty(url) && !TextUtils.isEmpty(userId) 
	        			&& !url.contains(userId) && !url.equals("about:blank")
	        			&& !url.startsWith("file:///android_asset/") && !url.contains(AppConfig.exemptUrlPart)){
	        		url = UrlUtils.appendUserParams(url);
	        	}
        	
        	}
        	super.loadUrl(url);
        }

        @Override
        protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        	super.onScrollChanged(l, t, oldl, oldt);
    		// Once the page itself is scrolled more than 6 pixels down, a running group animation
    		// is stopped and a pulled-down group snaps back to 0, so the header never stays open
    		// over a scrolled page.
    		if(WebGroup.this.scroller != null && !WebGroup.this.scroller.isFinished() && t > 6){
    			WebGroup.this.scroller.forceFinished(true);
    		}
    	    int scrollY = WebGroup.this.getScrollY();
    	    if(scrollY != 0 && t > 6){
    	    	WebGroup.this.scrollTo(0, 0);
    	    }
        }

        @Override
        public void reload() {
            try {
                String url = getUrl();
                // A ReloadListener returning true takes over the reload. Otherwise the
                // connection-error asset page and about:blank go back in history instead of
                // reloading. Exceptions are logged rather than thrown.
                if (onReloadListener == null || !onReloadListener.handleReload(this)) {
                	if ("file:///android_asset/NetConnectError.htm".equals(url) || "about:blank".equals(url)) {
                        goBack();
                    } else {
                        super.reload();
                    }
                }
            } catch (Exception e) {
            	LogUtils.debug(e);
            }
        }

        @Override
        public void scrollBy(int x, int y) {
            super.scrollBy(x, y);
        }
        
        @Override
        public void scrollTo(int x, int y) {
            super.scrollTo(x, y);
        }

        public void setOnLoadUrlListener(OnLoadUrlListener listener) {
			this.onLoadUrlListener = listener;
		}

		public void setOnReloadListener(ReloadListener listener) {
			this.onReloadListener = listener;
		}
		
		@Override
		public void setVisibility(int visibility) {
			super.setVisibility(visibility);
			// Also applied to the group, so hiding the web view hides the header with it.
			WebGroup.this.setVisibility(visibility);
		}
    }
}
