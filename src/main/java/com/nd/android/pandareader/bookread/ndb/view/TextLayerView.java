/*
 * A layer view that shows a text element in a scrollable container with animated up and down
 * arrows, and maps gestures and zoom steps onto text size. setupView must run first, because every
 * other method uses the views it looks up by id. setBaseLayer fills in the text and styling.
 * handleMessage restarts the arrow animations (code 1), decides whether scrolling is needed (2),
 * refreshes the arrows from the scroll offset (3) and sizes the content's minimum height (4).
 * Touches are reported through notifySuccess codes, and onShow/onReset grow or shrink the text by
 * 3 px within the limits canTurnPage checks.
 */
package com.nd.android.pandareader.bookread.ndb.view;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.AnimationDrawable;
import android.os.Message;
import android.text.Html;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.nd.android.pandareader.bookread.ndb.ui.GestureTracker;
import com.nd.android.pandareader_ssj.R;
import com.nd.android.pandareaderlib.parser.ndb.element.CompressedTextElement;
import com.nd.android.pandareaderlib.parser.ndb.element.Layer;

public class TextLayerView extends BaseLayerView {
	ScrollView scrollView;
	/**
	 * Set by onHide and cleared by setupView; it lets code 4 stop polling for a usable height.
	 */
	private boolean contentCleared = false;
	private ViewGroup innerRoot;
	private ViewGroup contentContainer;
	private TextView textView;
	private ImageView upButton;
	private ImageView downButton;

	public TextLayerView(Context context, AttributeSet attrs, int style) {
		super(context, attrs, style);
	}

	public TextLayerView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public TextLayerView(Context context) {
		super(context);
	}

	public final void init() {
		// Queues two arrow refreshes, at 200 and 1000 ms; the null check skips this before
		// setupView has run.
		if (this.upButton != null) {
			this.sendDelayed(3, 200);
			this.sendDelayed(3, 1000);
		}
	}

	@Override
	protected final void handleMessage(Message message) {
		switch (message.what) {
		// Both arrow drawables must be AnimationDrawables; stopping before starting replays the
		// animation from its first frame.
		case 1:
			// 启动标记箭头动画
			((AnimationDrawable)upButton.getDrawable()).stop();
			((AnimationDrawable)downButton.getDrawable()).stop();
			((AnimationDrawable)upButton.getDrawable()).start();
			((AnimationDrawable)downButton.getDrawable()).start();
			break;
		case 2: 
			// 检查标志显示
			int vs = contentContainer.getHeight() - scrollView.getHeight();
			// Content 600 in a 500 viewport with 40 px arrows gives 100 > 80, so scrolling is
			// needed. Arrows are only set INVISIBLE here, never GONE, so the arrow-height
			// threshold keeps applying on later checks.
			boolean scrollNeeded = vs > (upButton.getVisibility()==GONE ? 0 : upButton.getHeight() + downButton.getHeight());
			if (scrollNeeded == false) {
				// 不需要滚动
				upButton.setVisibility(View.INVISIBLE);
				downButton.setVisibility(View.INVISIBLE);
			} else {
				// 显示下标志
				upButton.setVisibility( View.INVISIBLE);
				downButton.setVisibility( View.VISIBLE);
			}
			break;
		case 3: 
			// 移动时检查标志
			int sy = scrollView.getScrollY() ;
			int sh = scrollView.getHeight();
			// ch is the maximum scroll offset. With content 800 and viewport 500 it is 300, and
			// the down arrow stays visible while sy < 298.
			int ch = contentContainer .getHeight() - sh;
			boolean show;
			if (upButton.getVisibility() != GONE) {
				show = sy > 2;
				upButton.setVisibility( show ? View.VISIBLE:View.INVISIBLE);
			}
			if (downButton.getVisibility()!=GONE) {
				show = sy < ch - 2;
				downButton.setVisibility( show ? View.VISIBLE:View.INVISIBLE);
			}
			break;
		case 4:
			// Until the view is taller than 100 px or its content was cleared, the check is
			// repeated every second.
			if (getHeight() > 100 || contentCleared) {
				// The minimum content height is the view height less both arrows, never below 310.
				// For example, 600 − 40 − 40 gives 520.
				int offset = getHeight()  - upButton.getHeight() - downButton.getHeight();
				contentContainer.setMinimumHeight( Math.max(offset, 310));
				requestLayout();
				postInvalidate();
			} else {
				this.sendDelayed(4, 1000);
			}
			break;
		default:
			break;
		}
	}

	@Override
	protected final void setupView(ViewGroup contentView) {
		contentCleared = false;
		// -------------------------
		// setup content view
		// -------------------------
		contentView.setPadding(10, 10, 10, 10);
		innerRoot = (ViewGroup) contentView.getChildAt(0);
		upButton   = (ImageView) innerRoot.findViewById(R.id.upButton);
		downButton = (ImageView) innerRoot.findViewById( R.id.downButton);
		upButton.setVisibility(View.INVISIBLE);
		downButton.setVisibility(View.INVISIBLE);
		scrollView = (ScrollView) innerRoot.findViewById(R.id.scrollView);
		scrollView.setVerticalScrollBarEnabled(true);
		scrollView.setVerticalFadingEdgeEnabled(false);
		scrollView.setSmoothScrollingEnabled(true);
		contentContainer = (ViewGroup) scrollView.findViewById(R.id.contentContainer);
		textView   = (TextView) contentContainer.findViewById(R.id.textView);
		upButton.setOnClickListener( new TextLayerUpClickListener(this) );
		downButton.setOnClickListener( new TextLayerDownClickListener(this) );
		// Starting the animation and sizing the content both wait 500 ms for the first layout.
		this.postDelayed(1, 500);
		this.sendDelayed(4, 500);
	}

	@Override
	public final boolean canTurnPage(boolean forward) {
		float textSize = this.textView.getTextSize();
		// Forward steps are allowed only while the text is at most 30 px, and backward steps only
		// while it is at least 10 px.
		return !((forward && (textSize > 30)) || (!forward && (textSize < 10)));
	}

	@Override
	protected final int getLayoutIdValue() {
		return R.layout.text_layer;
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		float lastY = event.getY();

		// GestureTracker receives the event before dispatch; its swipe and tap answers below
		// choose the code that is reported.
		GestureTracker.track(event);
		super.dispatchTouchEvent(event);
		// ------------------------
		int up = this.upButton.getVisibility()==GONE ? 0 : upButton.getHeight();
		float delta = lastY - event.getY() - 10 - up;
		int tapY = (int)event.getY();
		switch (event.getAction()) {
		case MotionEvent.ACTION_MOVE:
			// A long left swipe reports 4 and a long right swipe reports 5, resetting the tracker
			// so one swipe is reported once. Any other move reports 0.
			if ( GestureTracker.isLongSwipe()) {
				if ( GestureTracker.isSwipeOf(View.FOCUS_LEFT)) {
					GestureTracker.reset();
					notifySuccess(4);
				} else if ( GestureTracker.isSwipeOf(View.FOCUS_RIGHT)) {
					GestureTracker.reset();
					notifySuccess(5);
				}
			} else {
				notifySuccess(0);
			}
			break;
		case MotionEvent.ACTION_UP:
			boolean tapped = GestureTracker.isTap();
			// A tap reports 11 only when its Y lies strictly between the scroll view's top and
			// bottom; otherwise the arrows are refreshed.
			boolean inScrollView = tapY > scrollView.getTop() &&
					tapY < scrollView.getBottom();

			inScrollView = inScrollView && delta < 5;

			if (tapped && inScrollView) {
				notifySuccess(11);
			} else {
				init();
			}
			break;
		default:
			break;
		}
		// Every event is consumed, whatever the children returned.
		return true;
	}

	@Override
	public final void onHide() {
		this.contentCleared = true;
		// Clearing the text also sets contentCleared, which ends code 4's polling.
		this.textView.setText(null);
	}

	@Override
	public final void onShow() {
		float textSize = this.textView.getTextSize();

		// Grows by 3 px while below 30, so 28 becomes 31 and canTurnPage(true) then refuses. The
		// arrow checks follow because the content height changes.
		if (textSize < 30) {
			this.textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize + 3);
			this.postDelayed(2, 500);
			this.init();
		}
	}

	@Override
	public final void onReset() {
		float textSize = this.textView.getTextSize();

		// Shrinks by 3 px while above 10, mirroring onShow.
		if (textSize > 10) {
			this.textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize - 3);
			this.postDelayed(2, 500);
			this.init();
		}
	}

	@Override
	public final View getView() {
		return scrollView;
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		onHide();
		// Pending codes 1–4 are removed so none of them touches the views after detachment.
		removeMessages(1);
		removeMessages(2);
		removeMessages(3);
		removeMessages(4);
	}

	@Override
	public void setBaseLayer(Layer baseLayer, Object... args) {
		if (baseLayer instanceof CompressedTextElement) {
			CompressedTextElement layer = (CompressedTextElement) baseLayer;
			// args must hold Booleans at positions 0 and 1, or the cast or unboxing throws.
			boolean hasNextNavPoint = ((Boolean)args[0]).booleanValue();
			boolean hasNextPage = ((Boolean)args[1]).booleanValue();
			String text = layer.getText();
			int[] colors = getColors(getContext(), layer, false);
			// Flagged text is rendered as HTML and keeps the layout's color, size and typeface;
			// the background color is applied in both cases.
			if (layer.hasFlagSixtyFour()) {
				textView.setText(Html.fromHtml(text));
			} else {
				textView.setText(text);
				textView.setTextColor(colors[0]);
				// The single-argument setTextSize interprets the value in sp.
				textView.setTextSize(colors[1]);
				textView.setTypeface(Typeface.DEFAULT, colors[3]);
			}
			innerRoot.setBackgroundColor(colors[2]);
			upButton  .setVisibility(INVISIBLE);
			downButton.setVisibility(INVISIBLE);
			// Scrolls to the top, then queues the scroll-needed check and the arrow animation
			// restart 300 ms later.
			scrollView.fullScroll(ScrollView.FOCUS_UP);
			this.postDelayed(2, 300);
			this.postDelayed(1, 300);
		}
	}
}
