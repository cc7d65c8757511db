/*
 * Wraps an inflated layout of a scroll view holding one text view, plus up and down arrow images
 * that track how much text lies above or below the visible area. Every arrow update runs through
 * one handler on delayed messages. Code 1 sets both arrows from the scroll offset, code 2 decides
 * whether scrolling is needed at all, and code 3 refreshes the arrows after scrolling.
 * setTextLayer loads text and styling and then queues codes 2 and 1 so they run after the new
 * layout is measured. Releasing a touch queues code 3 twice.
 */
package com.nd.android.pandareader.bookread.ndb.view;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.nd.android.pandareader_ssj.R;
import com.nd.android.pandareaderlib.parser.ndb.ImageUtils;
import com.nd.android.pandareaderlib.parser.ndb.element.CompressedTextElement;

public class ScrollTextView extends FrameLayout {
	protected static final String TAG = ImageUtils.getLogTag(ScrollTextView.class);

	/**
	 * Created with the no-argument constructor, so it posts to the looper of the thread that runs
	 * init.
	 */
	private class ScrollTextHandler extends Handler {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				// 检查滚动标志显示
				int dis = scrollView.getHeight() - scrollView.getScrollY();
				// dis is the viewport height minus the scroll offset. For example, a 400 px
				// viewport scrolled by 100 gives 300, so a 500 px text shows the down arrow.
				boolean moreBelow = dis < textView.getHeight();
				boolean moreAbove = scrollView.getScrollY() > 0;
				ScrollTextView.this.upButton.setVisibility( moreAbove ? View.VISIBLE:View.INVISIBLE);
				ScrollTextView.this.downButton.setVisibility( moreBelow ? View.VISIBLE:View.INVISIBLE);
				break;
			case 2: 
				// 检查上下标记显示
				checkScrollNeeded();
				break;
			case 3:
				updateScrollHints();
				break;
			default:
				break;
			}
		}
	}

	private Handler handler;
	private ViewGroup contentRoot;
	ImageView upButton;
	ImageView downButton;
	ScrollView scrollView;
	TextView textView;
	
	public ScrollTextView(Context context) {
		super(context);
		init();
	}

	public ScrollTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}
	
	public ScrollTextView(Context context, AttributeSet attrs, int style) {
		super(context, attrs, style);
		init();
	}

	private void init() {
		// Guards against inflating and adding the content a second time.
		if (this.textView == null) {
			LayoutInflater layoutInflater = LayoutInflater.from(this.getContext());
			// Inflated without a parent; addView below attaches it to this frame.
			contentRoot = (ViewGroup) layoutInflater.inflate(R.layout.scroll_text, null);
			upButton   = (ImageView) contentRoot.findViewById(R.id.upButton);
			downButton = (ImageView) contentRoot.findViewById( R.id.downButton);
			scrollView = (ScrollView) contentRoot.findViewById(R.id.scrollView);
			scrollView.setVerticalScrollBarEnabled(false);
			scrollView.setVerticalFadingEdgeEnabled(false);
			scrollView.setSmoothScrollingEnabled(true);

			textView   = (TextView) scrollView.findViewById(R.id.textView);
			upButton.setOnClickListener( new ScrollUpClickListener(this) );
			downButton.setOnClickListener( new ScrollDownClickListener(this) );
			addView(contentRoot);

			upButton.setVisibility(View.INVISIBLE);
			downButton.setVisibility(View.INVISIBLE);
			// The first arrow check is delayed 500 ms so the inflated views have had a chance to
			// be measured; before that, heights read as zero.
			this.handler = new ScrollTextHandler();
			this.handler.sendMessageDelayed(this.handler.obtainMessage(1), 500);
		}
	}

	// 文字不需要滚动时隐藏两个箭头, 否则显示下箭头
	private void checkScrollNeeded() {
		// Overflow (text height minus viewport) is compared with zero once the arrows are GONE,
		// otherwise with the combined arrow heights. Text 600, viewport 500 and arrows of 40 each
		// give 100 > 80, so the down arrow is shown.
		if (textView.getHeight() - scrollView.getHeight()
				<= (upButton.getVisibility() == View.GONE ? 0 : upButton.getHeight() + downButton.getHeight())) {
			upButton.setVisibility(View.GONE);
			downButton.setVisibility(View.GONE);
		} else {
			upButton.setVisibility(View.INVISIBLE);
			downButton.setVisibility(View.VISIBLE);
		}
	}

	// 按滚动位置更新上下箭头
	private void updateScrollHints() {
		// Arrows that checkScrollNeeded set to GONE are left GONE here; both ends use a 2 px
		// tolerance.
		int scrollY = scrollView.getScrollY();
		int height = scrollView.getHeight();
		int range = textView.getHeight() - height;
		if (upButton.getVisibility() != View.GONE) {
			if (scrollY <= 2) {
				upButton.setVisibility(View.INVISIBLE);
			} else {
				upButton.setVisibility(View.VISIBLE);
			}
		}
		if (downButton.getVisibility() != View.GONE) {
			// Text 900 in a 500 viewport gives range 398, so the down arrow hides once scrollY
			// reaches 398.
			range -= 2;
			if (scrollY >= range) {
				downButton.setVisibility(View.INVISIBLE);
			} else {
				downButton.setVisibility(View.VISIBLE);
			}
		}
	}

	/**
	 * Samples the position twice, at 200 and 1000 ms, so a position reached by continued scrolling
	 * after the first sample is also reflected. The upButton check skips this before init has
	 * built the views and the handler.
	 */
	public final void refreshScrollHints() {
		if (this.upButton != null) {
			this.handler.sendMessageDelayed(this.handler.obtainMessage(3), 200);
			this.handler.sendMessageDelayed(this.handler.obtainMessage(3), 1000);
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// The scroll view handles the gesture first, and its result is returned unchanged; the
		// hint refresh only adds delayed checks.
		boolean ret = super.dispatchTouchEvent(ev);

		if (ev.getAction() == MotionEvent.ACTION_UP) {
			refreshScrollHints();
		}
		return ret;
	}

	@Override
	public void setOnClickListener(View.OnClickListener listener) {
		// The listener goes to the inner text view, not to this frame.
		textView.setOnClickListener(listener);
	}

	public void setTextLayer(CompressedTextElement element, boolean b1, boolean b2) {
		// data
		textView.setText(element.getText());
		// Index 0 is the text color, 1 the text size, 2 the background color and 3 the typeface
		// style.
		int[] colors = BaseLayerView.getColors(this.getContext(), element, true);
		textView.setTextColor( colors[0]);
		setBackgroundColor(colors[2]);
		textView.setTextSize( colors[1]);
		textView.setTypeface(Typeface.DEFAULT, colors[3]);
		upButton.setVisibility(View.INVISIBLE);
		downButton.setVisibility(View.INVISIBLE);
		// Returns to the top so the arrow state starts from offset zero.
		scrollView.fullScroll(ScrollView.FOCUS_UP);
		invalidate();
		requestLayout();
		// Both messages share a 300 ms delay and run in send order, so the scroll-needed check
		// comes before the offset-based update.
		this.handler.sendMessageDelayed(this.handler.obtainMessage(2), 300);
		this.handler.sendMessageDelayed(this.handler.obtainMessage(1), 300);
	}
}
