/*
 * Wraps a scrollable content view in a frame that adds pull-down refresh and pull-up loading. The
 * constructors build and add a header hidden just above the top edge, a footer hidden just below
 * the bottom edge and a full-size error view. A touch-down records the start point and finds which
 * child takes the touch. The group takes over later moves when that child is an AdapterView,
 * ScrollView or WebView already at the matching edge, and scrolls itself by a damped distance
 * while switching the header or footer between pull and release states. Lifting the finger either
 * springs back to 0 or enters the refreshing state and calls onRefresh, which lasts until the
 * caller runs the matching complete method. Every scrollTo here is followed by a report to that
 * side's listener, if one is set, with the same y.
 */
package com.nd.android.pandareader.zone.personal;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import com.nd.android.pandareader_ssj.R;

//包含刷新、加载的容器布局，实现下拉刷新和上拉加载，目标view（即显示正文内容的view）必须为AdapterView、WebView、ScollView及其子类
public class RefreshGroup extends FrameLayout {
	// 无刷新功能
	public static final int MODE_NONE = 0;

	// 可刷新、可加载
	public static final int MODE_BOTH = 1;

	// 可上拉加载
	public static final int MODE_UP = 2;

	// 可下拉刷新
	public static final int MODE_DOWN = 3;

	/**
	 * Minimum vertical move, from the platform's scaled touch slop, before onInterceptTouchEvent
	 * may take a drag from the child.
	 */
	private int mTouchSlop;

	// 初始刷新状态
	private static final int STATE_RESET = 0;

	// 上拉加载状态
	private static final int STATE_UP = 1;

	// 下拉刷新状态
	private static final int STATE_DOWN = 2;

	// 拉动中、未达到释放距离状态
	private static final int STATE_PULL = 3;

	// 已达到释放距离、松开即刷新状态
	private static final int STATE_RELEASE = 4;

	// 正在刷新或正在加载状态
	private static final int STATE_REFRESH = 5;

	// 刷新或加载的模式
	private int mode;

	// 页脚视图
	private LinearLayout mFooterView;

	// 页眉视图
	private LinearLayout mHeaderView;

	// 页脚视图高度
	private int mFooterViewHeight;

	// 页眉视图高度
	private int mHeaderViewHeight;

	/**
	 * One Rect reused by every hit test in findTargetView.
	 */
	private Rect mRect;

	// 页脚视图文本
	private TextView mFooterTextView;

	// 页眉视图文本
	private TextView mHeaderTextView;

	// 页脚视图提示
	private ProgressBar mFooterProgressBar;

	// 页眉视图提示
	private ProgressBar mHeaderProgressBar;

	// 页脚视图图标
	private ImageView mFooterImageView;

	// 页眉视图图标
	private ImageView mHeaderImageView;

	// 页脚视图向上变换动画
	private Animation mFooterImageViewAnimationUp;

	// 页脚视图向下变换动画
	private Animation mFooterImageViewAnimationDown;

	// 页眉视图向上变换动画
	private Animation mHeaderImageViewAnimationUp;

	// 页眉视图向下变换动画
	private Animation mHeaderImageViewAnimationDown;

	// 页脚刷新监听器
	private OnRefreshListener mOnFooterViewRefreshListener;

	// 页眉刷新监听器
	private OnRefreshListener mOnHeaderViewRefreshListener;

	// 页脚视图状态
	private int mFooterViewState;

	// 页眉视图状态
	private int mHeaderViewState;

	// 拉动状态初始为0，上拉为1，下拉为2
	private int mPullState;

	/**
	 * Text line of the error view; resetErrorMessage puts mErrorViewNoneText back into it.
	 */
	private TextView mErrorTextView;

	/**
	 * Icon of the error view, starting with the meta_none drawable.
	 */
	private ImageView mErrorImageView;

	/**
	 * Full-size error panel inflated as a ScrollView; it starts visible and is only switched
	 * between VISIBLE and INVISIBLE, so it keeps its place in the layout.
	 */
	private ScrollView mErrorView;

	// 页脚视图上拉加载文本
	private String mFooterViewPullToRefreshText;

	// 页眉视图下拉刷新文本
	private String mHeaderViewPullToRefreshText;

	// 页脚视图释放加载文本
	private String mFooterViewReleaseToRefreshText;

	// 页眉视图释放刷新文本
	private String mHeaderViewReleaseToRefreshText;

	// 页脚视图加载中文本
	private String mFooterViewRefreshingText;

	// 页眉视图刷新中文本
	private String mHeaderViewRefreshingText;

	/**
	 * Default error message, read from the network_error string.
	 */
	private String mErrorViewNoneText;

	/**
	 * Direct child that accepted the last touch-down in findTargetView, or null; its scroll
	 * position decides whether a pull may start.
	 */
	private View mTargetView;

	/**
	 * Copy of the anchor event; the vertical pull distance is measured from its y.
	 */
	private MotionEvent mLastMotion;

	/**
	 * Copy of the latest touch-down seen in onInterceptTouchEvent or move seen in onTouchEvent;
	 * the reset methods move the anchor here so a drag that outlasts a refresh measures from the
	 * current finger position.
	 */
	private MotionEvent mLastMotionTemp;

	/**
	 * Group scrollY when the anchor was taken; subtracting it lets a drag that starts while a
	 * header or footer is held open continue from that offset.
	 */
	private int mLastScrollY;

	// 是否启用刷新
	private boolean refreshEnable = true;

	/**
	 * All constructors run initView, so the header, footer and error view are already children
	 * before any other child is added.
	 */
	public RefreshGroup(final Context context) {
		super(context);
		initView(context);
	}

	public RefreshGroup(final Context context, final AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}

	public RefreshGroup(final Context context, final AttributeSet attrs,
			final int defStyle) {
		super(context, attrs, defStyle);
		initView(context);
	}

	// 添加错误视图
	private void addErrorView() {

		// Fills both directions so the error view covers the whole group when it is visible.
		final LayoutParams layoutParams = new LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.FILL_PARENT);

		addView(mErrorView, layoutParams);

	}

	// 添加页脚视图
	private void addFooterView() {

		// The footer is measured here, before any layout, so its height can size the params and
		// serve as the pull threshold.
		measureView(mFooterView);
		mFooterViewHeight = mFooterView.getMeasuredHeight();

		final LayoutParams layoutParams = new LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT, mFooterViewHeight);

		layoutParams.gravity = Gravity.BOTTOM;

		// A negative margin of its own height places the footer just below the bottom edge;
		// scrolling the group to +mFooterViewHeight shows it in full.
		layoutParams.bottomMargin = -mFooterViewHeight;

		addView(mFooterView, layoutParams);

	}

	// 添加页眉视图
	private void addHeaderView() {

		measureView(mHeaderView);
		mHeaderViewHeight = mHeaderView.getMeasuredHeight();

		final LayoutParams layoutParams = new LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT, mHeaderViewHeight);

		layoutParams.gravity = Gravity.TOP;

		// Likewise the header sits just above the top edge and is fully shown at scrollY =
		// -mHeaderViewHeight.
		layoutParams.topMargin = -mHeaderViewHeight;

		addView(mHeaderView, layoutParams);

	}

	private void checkViewLegal() {
	}

	// 初始化错误视图
	private void initErrorView(final Context context) {

		mErrorViewNoneText = context.getString(R.string.network_error);

		// Inflated without a parent, so the view has no layout params until addErrorView adds it.
		mErrorView = (ScrollView) View.inflate(context, R.layout.merrorview,
				null);

		mErrorView.setVisibility(View.VISIBLE);

		mErrorImageView = (ImageView) mErrorView.findViewById(R.id.imgv);

		mErrorImageView.setImageResource(R.drawable.meta_none);

		mErrorTextView = (TextView) mErrorView.findViewById(R.id.none);

	}

	// 初始化页脚视图
	private void initFooterView(final Context context) {

		mFooterViewState = STATE_RESET;

		// The footer arrow turns back from -180 to 0 degrees when the pull drops under the
		// threshold; each arrow rotation runs 300 ms linearly about the image centre, and
		// fillAfter keeps the end angle once it finishes.
		mFooterImageViewAnimationDown = new RotateAnimation(-180F, 0F,
				Animation.RELATIVE_TO_SELF, 0.5F, Animation.RELATIVE_TO_SELF,
				0.5F);
		mFooterImageViewAnimationDown.setInterpolator(new LinearInterpolator());
		mFooterImageViewAnimationDown.setDuration(300L);
		mFooterImageViewAnimationDown.setFillAfter(true);

		mFooterImageViewAnimationUp = new RotateAnimation(0F, -180F,
				Animation.RELATIVE_TO_SELF, 0.5F, Animation.RELATIVE_TO_SELF,
				0.5F);
		mFooterImageViewAnimationUp.setInterpolator(new LinearInterpolator());
		mFooterImageViewAnimationUp.setDuration(300L);
		mFooterImageViewAnimationUp.setFillAfter(true);

		mFooterViewPullToRefreshText = context
				.getString(R.string.tag_scroll_up);
		mFooterViewReleaseToRefreshText = context
				.getString(R.string.tag_scroll_up_refresh);
		mFooterViewRefreshingText = context
				.getString(R.string.tag_scroll_up_loading);

		mFooterView = (LinearLayout) View.inflate(context,
				R.layout.mfooterview, null);

		mFooterImageView = (ImageView) mFooterView
				.findViewById(R.id.mFooterImageView);

		mFooterImageView.setVisibility(View.VISIBLE);

		mFooterProgressBar = (ProgressBar) mFooterView
				.findViewById(R.id.mFooterProgressBar);

		mFooterProgressBar.setVisibility(View.GONE);

		mFooterTextView = (TextView) mFooterView
				.findViewById(R.id.mFooterTextView);

		mFooterTextView.setText(mFooterViewPullToRefreshText);

	}

	// 初始化页眉视图
	private void initHeaderView(final Context context) {

		mHeaderViewState = STATE_RESET;

		// The header arrow turns from 0 to 180 degrees when the pull passes the threshold, and
		// mHeaderImageViewAnimationDown turns it back.
		mHeaderImageViewAnimationUp = new RotateAnimation(0F, 180F,
				Animation.RELATIVE_TO_SELF, 0.5F, Animation.RELATIVE_TO_SELF,
				0.5F);
		mHeaderImageViewAnimationUp.setInterpolator(new LinearInterpolator());
		mHeaderImageViewAnimationUp.setDuration(300L);
		mHeaderImageViewAnimationUp.setFillAfter(true);

		mHeaderImageViewAnimationDown = new RotateAnimation(180F, 0F,
				Animation.RELATIVE_TO_SELF, 0.5F, Animation.RELATIVE_TO_SELF,
				0.5F);
		mHeaderImageViewAnimationDown
				.setInterpolator(new LinearInterpolator());
		mHeaderImageViewAnimationDown.setDuration(300L);
		mHeaderImageViewAnimationDown.setFillAfter(true);

		mHeaderViewPullToRefreshText = context
				.getString(R.string.tag_scroll_down);
		mHeaderViewReleaseToRefreshText = context
				.getString(R.string.tag_scroll_refresh);
		mHeaderViewRefreshingText = context
				.getString(R.string.tag_scroll_loading);

		mHeaderView = (LinearLayout) View.inflate(context,
				R.layout.mheaderview, null);

		mHeaderImageView = (ImageView) mHeaderView
				.findViewById(R.id.mHeaderImageView);

		mHeaderImageView.setVisibility(View.VISIBLE);

		mHeaderProgressBar = (ProgressBar) mHeaderView
				.findViewById(R.id.mHeaderProgressBar);

		mHeaderProgressBar.setVisibility(View.GONE);

		mHeaderTextView = (TextView) mHeaderView
				.findViewById(R.id.mHeaderTextView);

		mHeaderTextView.setText(mHeaderViewPullToRefreshText);

	}

	private void initView(final Context context) {

		// Pulling stays off until setMode picks a mode.
		mode = MODE_NONE;

		final ViewConfiguration configuration = ViewConfiguration
				.get(context);

		mTouchSlop = configuration.getScaledTouchSlop();

		mPullState = 0;

		mRect = new Rect();

		// The init calls must come first, because the add calls measure and attach the views they
		// inflate.
		initHeaderView(context);

		initFooterView(context);

		initErrorView(context);

		addHeaderView();

		addFooterView();

		addErrorView();

	}

	/**
	 * A header pull needs MODE_BOTH or MODE_DOWN and is refused while the footer is loading (5 is
	 * STATE_REFRESH); any other mode value disables it.
	 */
	private boolean isAllowDown() {

		return (mode == MODE_BOTH || mode == MODE_DOWN)
				&& mFooterViewState != 5;

	}

	/**
	 * A footer pull needs MODE_BOTH or MODE_UP and is refused while the header is refreshing.
	 */
	private boolean isAllowUp() {
		return (mode == MODE_BOTH || mode == MODE_UP) && mHeaderViewState != 5;

	}

	/**
	 * Tells whether the target cannot scroll further down, so an upward drag may reveal the
	 * footer; a null or unsupported view gives false.
	 */
	private boolean isTargetViewOnBottom(final View view) {

		boolean result = false;

		if (view == null) {
			return result;
		}

		if (view instanceof AdapterView<?>) {

			final AdapterView<?> adapterView = (AdapterView<?>) view;

			final int lastVisiblePosition = adapterView.getLastVisiblePosition();

			// The last item must be in view and the last child's bottom must lie within this
			// group's height; if the positions match but no child view exists, it counts as at the
			// bottom.
			if (lastVisiblePosition == adapterView.getCount() - 1) {

				final View childView = adapterView.getChildAt(adapterView
						.getChildCount() - 1);

				if (childView == null || childView.getBottom() <= getHeight()) {

					result = true;

				}

			}

		} else if (view instanceof ScrollView) {

			final ScrollView scrollView = (ScrollView) view;

			final View childView = scrollView.getChildAt(0);

			// Content fits the shown span: with content 2000 high, a group 800 high and scrollY
			// 1200, 2000 <= 800 + 1200 holds.
			if (childView == null
					|| childView.getMeasuredHeight() <= getHeight()
							+ scrollView.getScrollY()) {

				result = true;

			}

		} else if (view instanceof WebView) {

			final WebView webView = (WebView) view;

			// The content height is multiplied by the zoom scale before it is compared with the
			// shown bottom.
			result = webView.getContentHeight() * webView.getScale() <= webView
					.getHeight() + webView.getScrollY();
		}

		return result;

	}

	/**
	 * Tells whether the target shows its very top, so a downward drag may reveal the header; a
	 * null or unsupported view gives false.
	 */
	private boolean isTargetViewOnTop(final View view) {

		boolean result = false;

		if (view == null) {
			return result;
		}

		if (view instanceof AdapterView<?>) {

			final AdapterView<?> adapterView = (AdapterView<?>) view;

			final int firstVisiblePosition = adapterView
					.getFirstVisiblePosition();

			// The first item must be in view, with the first child's top at or below the list's
			// top edge.
			if (firstVisiblePosition == 0) {

				// getChildAt takes a child index, so index 0 here is the first visible child.
				final View childView = adapterView
						.getChildAt(firstVisiblePosition);

				if (childView == null || childView.getTop() >= 0) {

					result = true;

				}

			}

		} else if (view instanceof ScrollView) {

			final ScrollView scrollView = (ScrollView) view;

			if (scrollView.getScrollY() <= 0) {

				result = true;

			}

		} else if (view instanceof WebView) {

			final WebView webView = (WebView) view;

			if (webView.getScrollY() <= 0) {

				result = true;

			}

		}

		return result;

	}

	/**
	 * Measures a detached view with an unspecified width spec and, unless its params give a
	 * positive height, an unspecified height, so getMeasuredHeight returns its natural height.
	 */
	private void measureView(final View view) {
		ViewGroup.LayoutParams params = view.getLayoutParams();

		// A view inflated without a parent has no params, so it is treated as match-parent width
		// and wrap-content height.
		if (params == null) {
			params = new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.FILL_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
		}

		final int width = ViewGroup.getChildMeasureSpec(0, 0, params.width);

		final int lpHeight = params.height;

		int height;

		if (lpHeight > 0) {

			height = MeasureSpec.makeMeasureSpec(lpHeight, MeasureSpec.EXACTLY);

		} else {

			height = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);

		}

		view.measure(width, height);
	}

	/**
	 * 上拉视图
	 * 
	 * @param distance
	 *            距离
	 */
	private void pullFooterView(final int distance) {

		// Records the direction for the release handling in onTouchEvent; only initView resets
		// mPullState, so it keeps the direction of the most recent pull.
		mPullState = STATE_UP;

		int finalDistance = distance;

		if (mFooterViewState != STATE_REFRESH) {

			// Outside loading, the group moves a third of the finger travel: distance -301 gives
			// -100, since Java division truncates toward zero, so scrollY becomes 100.
			finalDistance /= 3;

		} else {

			if (Math.abs(finalDistance) > mFooterViewHeight) {

				// While loading, travel past the footer height is squeezed so that the range from
				// mFooterViewHeight to getHeight() maps onto mFooterViewHeight to getHeight()/3;
				// shorter travel is used as is.
				finalDistance = -(mFooterViewHeight + ((Math
						.abs(finalDistance) - mFooterViewHeight)
						* (getHeight() / 3 - mFooterViewHeight) / (getHeight() - mFooterViewHeight)));

			}

		}

		scrollTo(0, -finalDistance);

		if (mOnFooterViewRefreshListener != null) {

			mOnFooterViewRefreshListener.onScrollChanged(-finalDistance);

		}

		if (mFooterViewState != STATE_REFRESH) {

			// Reaching the footer height arms the release: the arrow turns and the text changes
			// once, on entry into STATE_RELEASE, not on every move.
			if (Math.abs(finalDistance) >= mFooterViewHeight) {

				if (mFooterViewState != STATE_RELEASE) {

					mFooterImageView.clearAnimation();

					mFooterImageView.startAnimation(mFooterImageViewAnimationUp);

					mFooterTextView.setText(mFooterViewReleaseToRefreshText);

					mFooterViewState = STATE_RELEASE;

				}

			} else if (Math.abs(finalDistance) < mFooterViewHeight) {

				if (mFooterViewState == STATE_RELEASE) {

					mFooterImageView.clearAnimation();

					mFooterImageView
							.startAnimation(mFooterImageViewAnimationDown);

					mFooterTextView.setText(mFooterViewPullToRefreshText);

					// 3 is STATE_PULL; the state reaches it only after leaving STATE_RELEASE, so a
					// first short pull stays in STATE_RESET.
					mFooterViewState = 3;

				}

			}

		}
	}

	/**
	 * 下拉视图
	 * 
	 * @param distance
	 *            y坐标偏移量
	 */
	private void pullHeaderView(final int distance) {

		mPullState = STATE_DOWN;

		int finalDistance = distance;

		if (mHeaderViewState != STATE_REFRESH) {

			// With a header 100 high, a finger move of 300 scrolls the group to -100 and already
			// reaches STATE_RELEASE.
			finalDistance /= 3;

		} else {

			if (Math.abs(finalDistance) > mHeaderViewHeight) {

				// Damping while refreshing, for a group 900 high and a header 100 high: distance
				// 500 gives 100 + 400 * 200 / 800 = 200, and distance 900 gives 300, a third of
				// the height.
				finalDistance = mHeaderViewHeight
						+ ((finalDistance - mHeaderViewHeight)
								* (getHeight() / 3 - mHeaderViewHeight) / (getHeight() - mHeaderViewHeight));

			}

		}

		// A negative scrollY moves the content down and reveals the header.
		scrollTo(0, -finalDistance);

		if (mOnHeaderViewRefreshListener != null) {

			mOnHeaderViewRefreshListener.onScrollChanged(-finalDistance);

		}

		if (mHeaderViewState != STATE_REFRESH) {

			// Same one-shot switching as the footer: STATE_RELEASE on reaching the header height,
			// STATE_PULL when falling back below it.
			if (Math.abs(finalDistance) >= mHeaderViewHeight) {

				if (mHeaderViewState != STATE_RELEASE) {

					mHeaderImageView.clearAnimation();

					mHeaderImageView.startAnimation(mHeaderImageViewAnimationUp);

					mHeaderTextView.setText(mHeaderViewReleaseToRefreshText);

					mHeaderViewState = STATE_RELEASE;

				}

			} else if (Math.abs(finalDistance) < mHeaderViewHeight) {

				if (mHeaderViewState == STATE_RELEASE) {

					mHeaderImageView.clearAnimation();

					mHeaderImageView
							.startAnimation(mHeaderImageViewAnimationDown);

					mHeaderTextView.setText(mHeaderViewPullToRefreshText);

					mHeaderViewState = STATE_PULL;

				}

			}

		}
	}

	// 释放页脚视图为刷新中状态
	private void releaseFooterView() {
		// Enters loading: the footer is held fully open at scrollY = mFooterViewHeight, the arrow
		// gives way to the progress bar, and onRefresh fires last, after the loading text is
		// shown.
		mFooterViewState = STATE_REFRESH;

		scrollTo(0, mFooterViewHeight);

		if (mOnFooterViewRefreshListener != null) {

			mOnFooterViewRefreshListener.onScrollChanged(mFooterViewHeight);

		}

		mFooterImageView.clearAnimation();

		mFooterImageView.setVisibility(View.GONE);

		mFooterProgressBar.setVisibility(View.VISIBLE);

		mFooterTextView.setText(mFooterViewRefreshingText);

		if (mOnFooterViewRefreshListener != null) {

			mOnFooterViewRefreshListener.onRefresh();

		}

	}

	// 释放页眉视图为加载中状态
	private void releaseHeaderView() {

		// Same as releaseFooterView for the header, held open at scrollY = -mHeaderViewHeight;
		// while this state lasts, isAllowUp refuses footer pulls.
		mHeaderViewState = STATE_REFRESH;

		scrollTo(0, -mHeaderViewHeight);

		if (mOnHeaderViewRefreshListener != null) {

			mOnHeaderViewRefreshListener.onScrollChanged(-mHeaderViewHeight);

		}

		mHeaderImageView.clearAnimation();

		mHeaderImageView.setVisibility(View.GONE);

		mHeaderProgressBar.setVisibility(View.VISIBLE);

		mHeaderTextView.setText(mHeaderViewRefreshingText);

		if (mOnHeaderViewRefreshListener != null) {

			mOnHeaderViewRefreshListener.onRefresh();

		}

	}

	// 重置页脚视图为初始状态
	private void resetFooterView() {

		// Back to idle at scrollY 0, with the arrow shown instead of the progress bar.
		mFooterViewState = STATE_RESET;

		scrollTo(0, 0);

		if (mOnFooterViewRefreshListener != null) {

			mOnFooterViewRefreshListener.onScrollChanged(0);

		}

		mFooterProgressBar.setVisibility(View.GONE);

		mFooterImageView.setVisibility(View.VISIBLE);

		mFooterTextView.setText(mFooterViewPullToRefreshText);

		// Once a touch has been seen, the anchor moves to the latest event and mLastScrollY to the
		// new scroll of 0, so a finger still down keeps dragging from where it is.
		if (mLastMotionTemp != null) {

			mLastMotion.setLocation(mLastMotionTemp.getX(),
					mLastMotionTemp.getY());

			mLastScrollY = getScrollY();

		}
	}

	// 重置页眉视图为初始状态
	private void resetHeaderView() {

		mHeaderViewState = STATE_RESET;

		scrollTo(0, 0);

		if (mOnHeaderViewRefreshListener != null) {

			mOnHeaderViewRefreshListener.onScrollChanged(0);

		}

		mHeaderProgressBar.setVisibility(View.GONE);

		mHeaderImageView.setVisibility(View.VISIBLE);

		mHeaderTextView.setText(mHeaderViewPullToRefreshText);

		if (mLastMotionTemp != null) {

			mLastMotion.setLocation(mLastMotionTemp.getX(),
					mLastMotionTemp.getY());

			mLastScrollY = getScrollY();

		}

	}

	// 开始刷新页脚视图
	public void doFooterViewRefresh() {

		// Starts loading from code with no drag; it shows the footer and calls onRefresh just as a
		// release does.
		releaseFooterView();

	}

	// 完成刷新页脚视图
	public void doFooterViewRefreshComplete() {

		// The caller must call this when loading ends; nothing else here leaves STATE_REFRESH.
		resetFooterView();

	}

	// 开始刷新页眉视图
	public void doHeaderViewRefresh() {

		releaseHeaderView();

	}

	// 完成刷新页眉视图
	public void doHeaderViewRefreshComplete() {

		resetHeaderView();

	}

	/**
	 * Hit-tests children from the last added down and returns the first one under the point that
	 * accepts a touch-down, or null; the event's action and location are restored before
	 * returning.
	 */
	protected View findTargetView(final ViewGroup viewGroup,
			final MotionEvent event) {

		final int action = event.getAction();

		final float startx = event.getX();

		final float starty = event.getY();

		// Adding the group's scroll turns the event point into the coordinates of the children's
		// layout.
		final float x = startx + viewGroup.getScrollX();

		final float y = starty + viewGroup.getScrollY();

		final Rect rect = mRect;

		// Each candidate is offered the event as a touch-down.
		event.setAction(MotionEvent.ACTION_DOWN);

		final int rectx = (int) x;

		final int recty = (int) y;

		for (int i = viewGroup.getChildCount() - 1; i >= 0; i--) {

			final View child = viewGroup.getChildAt(i);

			// An invisible child is still tested while it runs an animation.
			if ((child.getVisibility() == View.VISIBLE)
					|| (child.getAnimation() != null)) {

				child.getHitRect(rect);

				if (rect.contains(rectx, recty)) {

					final float cleft = child.getLeft();

					final float ctop = child.getTop();

					// Shifted into the child's own coordinates before dispatch.
					event.setLocation(x - cleft, y - ctop);

					if (child.dispatchTouchEvent(event)) {

						// A cancel follows at once, so the accepted probe touch-down does not stay
						// open in the child.
						event.setAction(MotionEvent.ACTION_CANCEL);

						child.dispatchTouchEvent(event);

						event.setAction(action);

						event.setLocation(startx, starty);

						return child;

					}

				}

			}

		}

		event.setAction(action);

		event.setLocation(startx, starty);

		return null;
	}

	// 获取页眉视图高度
	public int getHeaderViewHeight() {

		return mHeaderViewHeight;

	}

	// 隐藏错误视图
	public void hideErrorView() {

		if (mErrorView != null) {

			// INVISIBLE keeps the space, and findTargetView skips the panel then unless it is
			// animating.
			mErrorView.setVisibility(View.INVISIBLE);

		}

	}

	// 错误视图是否显示
	public boolean isErrorViewShow() {

		return mErrorView != null && mErrorView.getVisibility() == View.VISIBLE;

	}

	// 页脚视图是否刷新状态
	public boolean isFooterViewRefresh() {

		return mFooterViewState == STATE_REFRESH;

	}

	// 页眉视图是否刷新状态
	public boolean isHeaderViewRefresh() {

		return mHeaderViewState == STATE_REFRESH;

	}

	@Override
	protected void onFinishInflate() {

		super.onFinishInflate();

	}

	@Override
	public boolean onInterceptTouchEvent(final MotionEvent ev) {

		boolean result = false;

		switch (ev.getAction()) {

		case MotionEvent.ACTION_DOWN:

			// Clears the previous gesture's state, then takes copies of this touch-down as both
			// the anchor and the latest event.
			mLastMotion = null;

			mLastMotionTemp = null;

			mLastScrollY = 0;

			mTargetView = null;

			mLastMotion = MotionEvent.obtain(ev);

			mLastMotionTemp = MotionEvent.obtain(ev);

			mLastScrollY = getScrollY();

			// findTargetView gets its own copy, since it rewrites the action and location while
			// probing.
			mTargetView = findTargetView(this, MotionEvent.obtain(ev));

			result = super.onInterceptTouchEvent(ev);

			break;
		case MotionEvent.ACTION_MOVE:

			// Vertical travel since the anchor, less the anchor's scroll: with the header held
			// open at -100, a finger moving 50 down gives 50 + 100 = 150.
			final int distance = (int) ev.getY() - (int) mLastMotion.getY()
					- mLastScrollY;

			// Moves shorter than the touch slop are never intercepted.
			if (Math.abs(distance) >= mTouchSlop) {

				// A downward drag is taken when the target shows its top and an upward one when it
				// shows its bottom; this check ignores mode and refreshEnable, which only
				// onTouchEvent applies.
				if (distance > 0 && isTargetViewOnTop(mTargetView)) {

					result = true;

				} else if (distance < 0 && isTargetViewOnBottom(mTargetView)) {

					result = true;

				} else {

					result = super.onInterceptTouchEvent(ev);

				}

			}

			break;
		default:

			result = super.onInterceptTouchEvent(ev);
		}

		return result;
	}

	@Override
	public boolean onTouchEvent(final MotionEvent ev) {

		// With refresh off, every event gets the default handling and no pull or release runs.
		if (!refreshEnable) {

			return super.onTouchEvent(ev);

		}

		boolean result = false;

		switch (ev.getAction()) {

		case MotionEvent.ACTION_DOWN:
		default:

			result = super.onTouchEvent(ev);

			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:

			// mPullState holds the last pull direction, so a release acts on that side only.
			if (mPullState == STATE_DOWN) {

				if (mHeaderViewState != STATE_REFRESH) {

					// At or past the header height, refreshing starts; a shorter pull springs back
					// to 0.
					if (Math.abs(getScrollY()) >= mHeaderViewHeight) {

						releaseHeaderView();

					} else {

						scrollTo(0, 0);

						if (mOnHeaderViewRefreshListener != null) {

							mOnHeaderViewRefreshListener.onScrollChanged(0);

						}

					}

				} else {

					// Already refreshing: a release at or past the header height snaps to exactly
					// -mHeaderViewHeight, and a shorter one leaves the group where it is.
					if (Math.abs(getScrollY()) >= mHeaderViewHeight) {

						scrollTo(0, -mHeaderViewHeight);

						if (mOnHeaderViewRefreshListener != null) {

							mOnHeaderViewRefreshListener
									.onScrollChanged(-mHeaderViewHeight);

						}

					}

				}

			} else if (mPullState == STATE_UP) {

				if (mFooterViewState != STATE_REFRESH) {

					if (Math.abs(getScrollY()) >= mFooterViewHeight) {

						releaseFooterView();

					} else {

						scrollTo(0, 0);

						if (mOnFooterViewRefreshListener != null) {

							mOnFooterViewRefreshListener.onScrollChanged(0);

						}

					}

				} else {

					// Already loading: a release at or past the footer height snaps to exactly
					// +mFooterViewHeight; otherwise the group stays put.
					if (Math.abs(getScrollY()) >= mFooterViewHeight) {

						scrollTo(0, mFooterViewHeight);

						if (mOnFooterViewRefreshListener != null) {

							mOnFooterViewRefreshListener
									.onScrollChanged(mFooterViewHeight);

						}

					}

				}

			}

			result = super.onTouchEvent(ev);

			break;
		case MotionEvent.ACTION_MOVE:

			// Kept so the reset methods can re-anchor an ongoing drag.
			mLastMotionTemp = MotionEvent.obtain(ev);

			final int distance = (int) ev.getY() - (int) mLastMotion.getY()
					- mLastScrollY;

			if (distance > 0) {

				// Returning true keeps the pull in this view; when the pull is refused, the group
				// springs back to 0 and re-anchors on this event, so the next distance starts from
				// zero.
				if (isAllowDown() && isTargetViewOnTop(mTargetView)) {

					pullHeaderView(distance);

					return true;

				} else {

					// This runs even while a header or footer is refreshing; the group scrolls to
					// 0 but the state stays STATE_REFRESH.
					scrollTo(0, 0);

					if (mOnHeaderViewRefreshListener != null) {

						mOnHeaderViewRefreshListener.onScrollChanged(0);

					}

					mLastMotion = MotionEvent.obtain(ev);

					mLastScrollY = getScrollY();

				}

			} else if (distance < 0) {

				// An upward drag pulls the footer only when loading is allowed and the target is
				// at its bottom.
				if (isAllowUp() && isTargetViewOnBottom(mTargetView)) {

					pullFooterView(distance);

					return true;

				} else {

					scrollTo(0, 0);

					if (mOnFooterViewRefreshListener != null) {

						mOnFooterViewRefreshListener.onScrollChanged(0);

					}

					mLastMotion = MotionEvent.obtain(ev);

					mLastScrollY = getScrollY();

				}
			}

			// A distance of exactly 0 also ends here, with no scroll change.
			result = super.onTouchEvent(ev);

			break;
		}

		return result;
	}

	// 重置错误提示信息
	public void resetErrorMessage() {

		if (mErrorTextView != null) {

			mErrorTextView.setText(mErrorViewNoneText);

		}

	}

	// 设置错误图标
	public void setErrorImage(final int res) {

		if (mErrorImageView != null) {

			mErrorImageView.setImageResource(res);

		}

	}

	// 设置错误提示信息
	public void setErrorMessage(final String text) {

		if (mErrorTextView != null) {

			mErrorTextView.setText(text);

		}

	}

	public void setHeaderImageView(final int res) {

		if (mHeaderImageView != null) {

			mHeaderImageView.setImageResource(res);

		}

	}

	// 设置页眉标题颜色
	public void setHeaderTextViewColor(final int color) {

		if (mHeaderTextView != null) {

			mHeaderTextView.setTextColor(color);

		}

	}

	// 设置页眉视图内边距
	public void setHeaderViewPadding(final int left, final int top,
			final int right, final int bottom) {

		if (mHeaderView != null) {

			mHeaderView.setPadding(left, top, right, bottom);

		}

	}

	// 设置刷新模式
	public void setMode(final int mode) {

		// The value is not checked; only MODE_BOTH, MODE_UP and MODE_DOWN enable a side, so any
		// other value acts like MODE_NONE.
		this.mode = mode;

	}

	// 设置页脚刷新监听器
	public void setOnFooterViewRefreshListener(
			final OnRefreshListener onFooterViewRefreshListener) {

		mOnFooterViewRefreshListener = onFooterViewRefreshListener;

	}

	// 设置页眉刷新监听器
	public void setOnHeaderViewRefreshListener(
			final OnRefreshListener onHeaderViewRefreshListener) {

		mOnHeaderViewRefreshListener = onHeaderViewRefreshListener;

	}

	// 设置刷新是否可用
	public void setRefreshEnable(boolean refreshEnable) {
		// Only onTouchEvent reads this flag; onInterceptTouchEvent still takes drags at the edges.
		this.refreshEnable = refreshEnable;
	}

	// 显示错误视图
	public void showErrorView() {

		if (mErrorView != null) {

			mErrorView.setVisibility(View.VISIBLE);

		}

	}

	//下拉刷新时回调，参数为发起刷新的RefreshGroup
	public interface OnHeaderViewRefreshListener {

		public void onHeaderViewRefresh(RefreshGroup refreshGroup);

	}

	/**
	 * Adapts the one-method listener to OnRefreshListener, passing this group to
	 * onHeaderViewRefresh and ignoring scroll reports; both setters share one field, so it
	 * replaces any header listener set before.
	 */
	public void setOnHeaderViewRefreshListener(final OnHeaderViewRefreshListener listener) {
		setOnHeaderViewRefreshListener(new OnRefreshListener() {
			public void onRefresh() {
				listener.onHeaderViewRefresh(RefreshGroup.this);
			}

			public void onScrollChanged(int y) {
			}
		});
	}

	//该接口为刷新或加载数据时的监听器
	public interface OnRefreshListener {

		//刷新数据时调用该接口的该方法
		public void onRefresh();

		//页面滚动时调用该接口的该方法
		public void onScrollChanged(int y);

	}

}
