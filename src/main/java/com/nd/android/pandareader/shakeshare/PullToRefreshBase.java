/*
 * Vertical layout that adds pull-to-refresh to an adapter view created by a subclass: a header
 * sits above a FrameLayout that holds the list with an overlay layout drawn on top, and a negative
 * top padding keeps the header hidden. Touches on the adapter view come into onTouch, which keeps
 * a three-sample history of Y positions, starts a pull only when the list is at its top and the
 * finger moves down, and scrolls the whole layout to reveal the header. The state goes from NORMAL
 * to PULLING once the pull passes the header height, then to REFRESHING on release, when the
 * listener is called; resetHeader brings it back to NORMAL.
 */
package com.nd.android.pandareader.shakeshare;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.nd.android.pandareader.StyleableAttrs;
import com.nd.android.pandareader_ssj.R;

public abstract class PullToRefreshBase extends LinearLayout implements OnTouchListener {

	/**
	 * Set through the overridden setOnTouchListener; receives the adapter view's touches that
	 * onTouch does not consume.
	 */
	private OnTouchListener userTouchListener;
	private AdapterView adapterView;

	/**
	 * Natural header height, measured once in the constructor; it serves both as the hidden top
	 * padding and as the pull distance needed to reach PULLING.
	 */
	private int headerHeight;
	private TextView labelText;
	private String pullLabel;
	private String refreshingLabel;
	private String releaseLabel;
	private ProgressBar progressBar;
	private ImageView arrowImage;
	private static final int STATE_NORMAL = 0;
	private static final int STATE_PULLING = 1;
	private static final int STATE_REFRESHING = 2;
	/**
	 * Within this class only resetHeader leaves STATE_REFRESHING, so the owner must call it when
	 * the refresh ends, or touches stay swallowed.
	 */
	private int state = STATE_NORMAL;
	private OnRefreshListener onRefreshListener;
	private Animation flipAnimation;
	private Animation reverseFlipAnimation;

	private View topLayout = null;
	private FrameLayout container = null;

	private View imageLayout = null;
	private View textLayout = null;

	public static final int NONE_STYLE_IMAGE = 0;
	public static final int NONE_STYLE_TEXT = 1;

	private boolean enabled = true;

	private final Handler handler = new Handler();
	private ScrollRunnable scrollRunnable;
	/**
	 * -1 means no pull has started; otherwise this holds the raw Y of the move that started the
	 * pull.
	 */
	private float pullStartY = -1;
	/**
	 * Last three Y positions in layout coordinates, oldest first; 0 marks an empty slot and blocks
	 * direction detection until the slot is filled.
	 */
	private final float[] pullHistory = new float[3];

	public PullToRefreshBase(Context context) {
		this(context, null);
	}

	public PullToRefreshBase(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(LinearLayout.VERTICAL);
		ViewGroup header = (ViewGroup) LayoutInflater.from(context).inflate(R.layout.pull_to_refresh_header, this, false);
		labelText = (TextView) header.findViewById(R.id.pull_to_refresh_text);
		pullLabel = context.getString(R.string.tag_scroll_down);
		refreshingLabel = context.getString(R.string.tag_scroll_loading);
		releaseLabel = context.getString(R.string.tag_scroll_refresh);
		arrowImage = (ImageView) header.findViewById(R.id.pull_to_refresh_image);
		progressBar = (ProgressBar) header.findViewById(R.id.pull_to_refresh_progress);

		addView(header, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

		ViewGroup.LayoutParams lp = header.getLayoutParams();
		if (lp == null) {
			lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		}
		// The header is measured by hand because no layout pass has run yet; a fixed height is
		// measured exactly, while match_parent or wrap_content (negative values) get an
		// unspecified spec, which yields the natural height.
		int widthMeasureSpec = ViewGroup.getChildMeasureSpec(0, 0, lp.width);
		int lpHeight = lp.height;
		int heightMeasureSpec;
		if (lpHeight > 0) {
			heightMeasureSpec = MeasureSpec.makeMeasureSpec(lpHeight, MeasureSpec.EXACTLY);
		} else {
			heightMeasureSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
		}
		header.measure(widthMeasureSpec, heightMeasureSpec);
		headerHeight = header.getMeasuredHeight();

		container = (FrameLayout) LayoutInflater.from(context).inflate(R.layout.shakeshare_shared_count, this, false);
		topLayout = container.findViewById(R.id.topLayout);
		imageLayout = topLayout.findViewById(R.id.layout_image);
		imageLayout.setVisibility(View.VISIBLE);
		textLayout = topLayout.findViewById(R.id.layout_text);
		textLayout.setVisibility(View.GONE);

		adapterView = createAdapterView(context, attrs);
		adapterView.setOnTouchListener(this);

		// Re-adding topLayout after the adapter view makes it the last FrameLayout child, so it is
		// drawn over the list; -1 is MATCH_PARENT for both dimensions.
		container.removeView(topLayout);
		container.addView(adapterView, -1, -1);
		container.addView(topLayout);

		addView(container);
		// Index 2 colours the label, 1 sets this layout's background and 0 sets the list's
		// background; missing attributes leave the defaults in place.
		TypedArray a = context.obtainStyledAttributes(attrs, StyleableAttrs.pullToRefresh);
		if (a.hasValue(2)) {
			labelText.setTextColor(a.getColor(2, Color.BLACK));
		}
		if (a.hasValue(1)) {
			this.setBackgroundResource(a.getResourceId(1, -1));
		}
		if (a.hasValue(0)) {
			adapterView.setBackgroundResource(a.getResourceId(0, -1));
		}
		a.recycle();
		// Init Flip Animation

		flipAnimation = new RotateAnimation(0, -180, Animation.RELATIVE_TO_SELF, 0.5F, Animation.RELATIVE_TO_SELF, 0.5F);
		flipAnimation.setInterpolator(new LinearInterpolator());
		flipAnimation.setDuration(250);
		flipAnimation.setFillAfter(true);
		reverseFlipAnimation = new RotateAnimation(-180, 0, Animation.RELATIVE_TO_SELF, 0.5F, Animation.RELATIVE_TO_SELF, 0.5F);
		reverseFlipAnimation.setInterpolator(new LinearInterpolator());
		reverseFlipAnimation.setDuration(250);
		reverseFlipAnimation.setFillAfter(true);
		// Pulling down scrolls the layout by a negative y, which brings this hidden header into
		// view.
		setPadding(getPaddingLeft(), -headerHeight, getPaddingRight(), getPaddingBottom());

	}

	/**
	 * Any running scroll is stopped before a new one is posted; the new one starts from the
	 * current reveal, which is the negated scroll Y, and heads to offset.
	 */
	private void scrollToOffset(int offset) {
		if (scrollRunnable != null) {
			scrollRunnable.stop();
		}
		scrollRunnable = new ScrollRunnable(this, handler, -this.getScrollY(), offset);
		handler.post(scrollRunnable);
	}

	/**
	 * Offset counts the pixels of header revealed: 0 hides it and headerHeight shows it fully.
	 */
	static void scrollHeaderTo(PullToRefreshBase base, int offset) {
		base.scrollTo(0, -offset);
	}

	private void resetPullHistory() {
		for (int i = 0; i < 3; i++) {
			pullHistory[i] = 0;
		}
	}

	public final AdapterView getAdapterView() {
		return adapterView;
	}

	protected abstract AdapterView createAdapterView(Context context, AttributeSet attrs);

	/**
	 * Clears pull tracking, restores the arrow and label, and scrolls the header back out of view.
	 */
	public final void resetHeader() {
		state = STATE_NORMAL;
		resetPullHistory();
		pullStartY = -1;
		arrowImage.setVisibility(View.VISIBLE);
		progressBar.setVisibility(View.GONE);
		labelText.setText(R.string.tag_scroll_down);
		scrollToOffset(0);
	}

	/**
	 * 隐藏顶部布局
	 * 
	 */
	public final void hideHeader() {
		if (topLayout != null) {
			topLayout.setVisibility(View.GONE);
		}
	}

	/**
	 * 显示顶部布局
	 * 
	 */
	public final void showHeader() {
		if (topLayout != null) {
			topLayout.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {

		// PULL RELATED
		if (!enabled) {
			return false;
		}
		// During a refresh all touches are consumed, so the list cannot be scrolled or tapped.
		if (state == STATE_REFRESHING) {
			return true;
		}

		switch (event.getAction()) {
		case MotionEvent.ACTION_UP:
			// Release ends tracking; a release while PULLING starts the refresh and keeps the
			// header shown at headerHeight, and any other release scrolls the header away.
			resetPullHistory();
			pullStartY = -1;

			if (state == STATE_PULLING) {
				state = STATE_REFRESHING;
				labelText.setText(refreshingLabel);
				arrowImage.clearAnimation();
				arrowImage.setVisibility(View.INVISIBLE);
				progressBar.setVisibility(View.VISIBLE);
				scrollToOffset(headerHeight);
				if (onRefreshListener != null) {
					onRefreshListener.onRefresh();
				}
			} else {
				scrollToOffset(0);
			}
			break;
		case MotionEvent.ACTION_MOVE:
			// LOGIC TO DETERMINE IF WE SHOULD BE "PULLING"
			// First, see if we are already pulling or are in a state "ready
			// to be pulling"
			boolean isEligibleForPullDown = false;
			// Shifts the history left and appends the newest Y, offset by the adapter view's top.
			for (int i = 0; i < (pullHistory.length - 1); i++) {
				pullHistory[i] = pullHistory[i + 1];
			}
			pullHistory[(pullHistory.length - 1)] = (event.getY() + adapterView.getTop());

			if (enabled && (state != STATE_REFRESHING)) {
				float historyDelta = 0;
				// Direction is taken only when the spread is above 10 px: history 100,108,115
				// gives 100-115 = -15, a pull down (-1), while 100,105,108 spreads only 8 and
				// stays 0.
				if ((pullHistory[0] != 0) && (pullHistory[(pullHistory.length - 1)] != 0)
						&& (Math.abs(pullHistory[0] - pullHistory[(pullHistory.length - 1)]) > 10)) {
					historyDelta = pullHistory[0] - pullHistory[(pullHistory.length - 1)];
					if (historyDelta < 0)// pull down
					{
						historyDelta = -1;
					}
					if (historyDelta > 0)// pull up
					{
						historyDelta = 1;
					}
				}

				// PULL DOWN CHECK:
				if (historyDelta == -1) {
					// A pull may start on an empty list, or when item 0 is visible and its top is
					// not above the adapter view's top.
					if(adapterView.getCount()==0)
						isEligibleForPullDown = true;
					else if ((adapterView.getFirstVisiblePosition() == 0)&&(adapterView.getChildAt(0).getTop() >= adapterView.getTop()) ) {
						isEligibleForPullDown = true;
						}
					}
			}

			// The first eligible move only records the start Y and returns false, so the list
			// still handles that event.
			boolean scrollToPullMode = isEligibleForPullDown && (pullStartY == -1);

			if (scrollToPullMode) {
				pullStartY = event.getY();
				return false;
			}

			// Second, if we are pulling, calculate the offset needed
			if ((pullStartY != -1) && !adapterView.isPressed()) {
				float dytemp = 0;
				for (int i = 0; i < pullHistory.length; i++) {
					dytemp += pullHistory[i];
				}
				dytemp /= pullHistory.length;
				dytemp -= pullStartY;

				int topPadding = (int) Math.max(dytemp, 0);

				scrollTo(0, -topPadding);

				// Calculate the state and update the UI
				if ((state == STATE_NORMAL) && (headerHeight < topPadding)) {
					state = STATE_PULLING;
					labelText.setText(releaseLabel);
					arrowImage.clearAnimation();
					arrowImage.startAnimation(flipAnimation);
				}
				if ((state == STATE_PULLING) && (headerHeight >= topPadding)) {
					state = STATE_NORMAL;
					labelText.setText(pullLabel);
					arrowImage.clearAnimation();
					arrowImage.startAnimation(reverseFlipAnimation);
				}
				// Consumed so the list does not scroll while the header follows the finger.
				return true;
			}
			break;
		default:
			break;
		}
		// Touches not consumed above reach the user's listener.
		if (userTouchListener != null) {
			return userTouchListener.onTouch(v, event);
		}
		return false;
	}

	/**
	 * Only the reference used during refreshing changes; the given bar is not added to the header
	 * here.
	 */
	public void setHeaderProgress(ProgressBar progressBar) {
		this.progressBar = progressBar;
	}

	/**
	 * Shows either the image part or the text part of the overlay; other values change nothing.
	 */
	public void setNoneStyle(int dataState) {
		switch (dataState) {
		case PullToRefreshBase.NONE_STYLE_IMAGE:
			if (imageLayout != null) {
				imageLayout.setVisibility(View.VISIBLE);
			}
			if (textLayout != null) {
				textLayout.setVisibility(View.GONE);
			}
			break;
		case PullToRefreshBase.NONE_STYLE_TEXT:
			if (imageLayout != null) {
				imageLayout.setVisibility(View.GONE);
			}
			if (textLayout != null) {
				textLayout.setVisibility(View.VISIBLE);
			}
			break;
		default:
			break;
		}
	}

	public void setOnRefreshListener(OnRefreshListener listener) {
		this.onRefreshListener = listener;
	}

	/**
	 * Does not call super: the listener is only stored, and it receives events forwarded from
	 * onTouch.
	 */
	@Override
	public void setOnTouchListener(OnTouchListener onTouchListener) {
		this.userTouchListener = onTouchListener;
	}

	/**
	 * New labels take effect at the next state change; the text already on screen is not updated.
	 */
	public void setPullLabel(String pullLabel) {
		this.pullLabel = pullLabel;
	}

	/**
	 * False makes onTouch return false before any pull handling.
	 */
	public void setPullToRefreshEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	public void setRefreshingLabel(String refreshingLabel) {
		this.refreshingLabel = refreshingLabel;
	}

	public void setReleaseLabel(String releaseLabel) {
		this.releaseLabel = releaseLabel;
	}
}
