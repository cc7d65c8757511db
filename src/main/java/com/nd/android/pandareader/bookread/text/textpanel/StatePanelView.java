/*
 * Draws the reading status strip: a progress bar with a percentage label along the top, and under
 * it the current time on the left and the book name on the right. While the view is attached to a
 * window it receives the system time broadcasts through StatePanelReceiver on its own Handler.
 * Each draw also checks whether refreshIntervalMs has passed since the last history notice and, if
 * so, sends an empty message to the handler given to setHistoryHandler. In read mode 1 the side
 * insets come from the page-curl box; otherwise a 5dp left margin is used.
 */
package com.nd.android.pandareader.bookread.text.textpanel;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Handler;
import android.text.format.Time;
import android.view.View;

import com.nd.android.pandareader.common.PageCurlUtils;
import com.nd.android.pandareader.setting.AppSettings;
import com.nd.android.pandareader.util.ReaderUtils;
import com.nd.android.pandareader_ssj.R;

import java.text.DecimalFormat;

public class StatePanelView extends View {

	/**
	 * One minute between history notices sent from drawStatusLine.
	 */
	private static int refreshIntervalMs = 60000;

	private final Handler handler = new Handler();

	private float percent;
	private String filename;
	private Time time = null;
	String timeText;
	Paint paint;
	private long lastHistoryTime = 0;
	private Handler historyHandler = null;
	private DecimalFormat percentFormat = new DecimalFormat("###0.0");
	private final BroadcastReceiver timeReceiver = new StatePanelReceiver(this);
	private AppSettings settings = AppSettings.getInstance();
	protected boolean attached;
	private float textSize;
	int leftPadding;
	private int rightPadding;
	float baseline;

	private boolean menuShown;

	/**
	 * Pads to two digits, so 7 becomes "07" and 12 stays "12".
	 */
	private static String formatTwoDigits(int values) {

		return values >= 10 ? String.valueOf(values) : "0"
				+ String.valueOf(values);
	}

	private void drawStatusLine(Canvas c) {

		String timeStr = null;
		paint.setTextSize(textSize);

		// In read mode 1 the text stays inside the page-curl box; in other modes it sits 5dp from
		// the left edge with no right inset.
		final int left = settings.getReadMode() == 1 ? PageCurlUtils.getBoxRect().left
				: (int) (ReaderUtils.dpToPixels(5));
		final int right = settings.getReadMode() == 1 ? PageCurlUtils.getBoxRect().right
				: 0;

		time.setToNow();

		// The notice only goes out when a draw happens, and only when that draw comes at least
		// refreshIntervalMs after the previous notice or after setHistoryHandler.
		if (System.currentTimeMillis() - lastHistoryTime >= refreshIntervalMs) {

			lastHistoryTime = System.currentTimeMillis();
			if (historyHandler != null) {
				historyHandler.sendEmptyMessage(0);
			}
		}

		final int hours = time.hour;
		final int mins = time.minute;
		timeStr = formatTwoDigits(hours) + ":" + formatTwoDigits(mins);
		timeText = timeStr;
		// 文件名过长时逐步截短并以省略号结尾
		while (paint.measureText(timeText) + paint.measureText(filename) >= c.getWidth()
				- left - right - ReaderUtils.dpToPx(35)) {
			// Each pass drops four characters and appends three dots, so the name gets one
			// character shorter per pass until time and name fit with 35dp to spare. The shortened
			// name is stored back into the field.
			filename = filename.substring(0, filename.length() - 4) + "...";
		}

		c.drawText(timeText, (float) left, this.baseline, paint);

		float nameWidth = paint.measureText(filename);
		// The name is right-aligned, 10dp in from the right inset.
		c.drawText(filename, (float) (c.getWidth() - nameWidth - right - ReaderUtils.dpToPx(10)), this.baseline, paint);
	}

	public StatePanelView(Context ctx) {

		super(ctx);
		initPaint();

		time = new Time();
		Resources res = getResources();
		textSize = res.getDimension(R.dimen.state_text_size);

		leftPadding = settings.getReadMode() == 1 ? PageCurlUtils
				.getBoxRect().left : (int) (ReaderUtils.dpToPixels(5));
		rightPadding = settings.getReadMode() == 1 ? PageCurlUtils
				.getBoxRect().right : 0;
		baseline = ReaderUtils.dpToPx(26);
	}

	public final float getPercent() {

		return this.percent;
	}

	public final String getFilename() {

		return this.filename;
	}

	public final void initPaint() {

		paint = new Paint();
		paint.setAntiAlias(true);
		paint.setColor(settings.getTextColor());
	}

	@Override
	protected void onAttachedToWindow() {

		super.onAttachedToWindow();

		// attached keeps the receiver from being registered twice; onDetachedFromWindow clears it
		// after unregistering.
		if (!attached) {

			attached = true;

			IntentFilter filter = new IntentFilter();

			filter.addAction(Intent.ACTION_TIME_TICK);
			filter.addAction(Intent.ACTION_TIME_CHANGED);
			filter.addAction(Intent.ACTION_TIMEZONE_CHANGED);

			// Passing handler delivers the time broadcasts on the thread that created this view.
			getContext().registerReceiver(timeReceiver, filter, null, handler);
		}
	}

	@Override
	protected void onDetachedFromWindow() {

		super.onDetachedFromWindow();

		if (attached) {

			getContext().unregisterReceiver(timeReceiver);
			attached = false;
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {

		paint.setTextSize(textSize);
		// The bar leaves room for the widest label, "100.0%", plus 5px. percent is a fraction, so
		// 0.25 fills a quarter of w.
		float w = canvas.getWidth() - leftPadding - rightPadding
				- paint.measureText("100.0%") - 5;
		float pos = percent * w + leftPadding;
		
		// Draws a faint full-length 2dp track, then an opaque 4dp segment up to pos, both 8dp from
		// the top.
		paint.setStrokeWidth(ReaderUtils.dpToPx(2));
		paint.setAlpha(100);
		canvas.drawLine(leftPadding, ReaderUtils.dpToPx(8), leftPadding + w,
				ReaderUtils.dpToPx(8), paint);
		paint.setAlpha(255);
		paint.setStrokeWidth(ReaderUtils.dpToPx(4));
		canvas.drawLine(leftPadding, ReaderUtils.dpToPx(8), pos, ReaderUtils.dpToPx(8), paint);
		paint.setStrokeWidth(ReaderUtils.dpToPx(1));

		String str = "0.0";
		if (this.percentFormat != null) {

			// A percent of 0.256 formats as "25.6".
			str = percentFormat.format(percent * 100);
		}

		canvas.drawText(str + "%", leftPadding + w + 5, ReaderUtils.dpToPx(12), paint);

		// Runs last, after the stroke width and alpha have been set back.
		drawStatusLine(canvas);
	}

	public void setFilename(String filename) {

		this.filename = filename;
	}

	public void setHistoryHandler(Handler pageHistoryEventHandler) {
		// Restarts the interval so the first notice comes a full refreshIntervalMs after the
		// handler is set.
		lastHistoryTime = System.currentTimeMillis();
		this.historyHandler = pageHistoryEventHandler;
	}

	public void setMenuShow(boolean menuShow) {

		this.menuShown = menuShow;
	}

	public void setPercent(float percent) {

		this.percent = percent;
	}
}
