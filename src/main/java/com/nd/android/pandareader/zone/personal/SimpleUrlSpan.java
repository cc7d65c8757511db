/*
 * A clickable span that, when tapped inside a TextView, tints its own character range with a
 * background color and clears that tint half a second later through a Handler message. It then
 * hands its url to a registered listener, or else opens it through MetaDetail.metaAction or an
 * explicit browser-activity intent, depending on the app's package name. setPosition supplies the
 * range to tint, so it should be called before the span can be clicked.
 */
package com.nd.android.pandareader.zone.personal;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.style.BackgroundColorSpan;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.TextView;

import com.nd.android.pandareader.ApplicationInit;
import com.nd.android.pandareader.home.PushInfoTask;
import com.nd.android.pandareader_ssj.R;

/***
 * 
 * @description 处理TextView里(SpannableString)内文字的Html标签为url,这样既可以不管文字的显示
 *              还可以有链接
 */
public class SimpleUrlSpan extends ClickableSpan {
	private String url;
	private TextView mTextView;
	/**
	 * Character range set by setPosition; both stay 0 until then, which makes the tint span empty.
	 */
	int start;
	int end;
	/** 延时清除点击时添加的背景色 */
	private Handler mSpanHandler = new Handler() {
		// Only message code 2, the one posted by onClick, is handled; it removes every
		// BackgroundColorSpan on the saved text, not only this span's, and re-sets the text so the
		// TextView redraws.
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 2 && mBackgroundSpand != null) {
				BackgroundColorSpan[] spans = mBackgroundSpand.getSpans(0,
						mBackgroundSpand.length(), BackgroundColorSpan.class);
				for (BackgroundColorSpan span : spans) {
					mBackgroundSpand.removeSpan(span);
				}
				if (mTextView != null) {
					mTextView.setText(mBackgroundSpand);
				}
			}
		}
	};
	SpannableString mBackgroundSpand;

	@Override
	public void onClick(final View widget) {
		if (widget != null && widget instanceof TextView) {
			mTextView = (TextView) widget;
			final CharSequence text = mTextView.getText();
			if (text != null && text instanceof SpannableString) {
				mBackgroundSpand = (SpannableString) text;
				// The tint is added only when the text is a SpannableString; with
				// SPAN_EXCLUSIVE_INCLUSIVE, text inserted at end would grow it.
				mBackgroundSpand.setSpan(new BackgroundColorSpan(
						ApplicationInit.appContext.getResources().getColor(
								R.color.bg_url_click)), start, end,
						Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
			}

			if (mSpanHandler != null) {
				// The clear is posted even when no tint was added, and it then does nothing.
				mSpanHandler.sendEmptyMessageDelayed(2, 500);
			}

		}
		// A listener takes precedence over both built-in routes and receives the widget as given,
		// possibly null.
		if (mUrlClickListener != null) {
			mUrlClickListener.onClick(url, widget);
		} else {
			if (!ApplicationInit.appContext.getPackageName().equals(
					"com.nd.android.pandareader.style")) {
				// Opens nothing unless the constructor's context is an Activity.
				if (context != null && context instanceof Activity) {
					MetaDetail.metaAction((Activity) context, url, false);
				}
			} else if (widget != null) {
				// The target activity is named explicitly inside the package returned by
				// PushInfoTask, and started from the clicked widget's context.
				String packageId = PushInfoTask.getPackageId();
				final Intent intent = new Intent();
				intent.setClassName(packageId, "com.nd.android.pandareader.zone.ShowInfoBrowserActivity");
				intent.putExtra("code_visit_url", url);
				widget.getContext().startActivity(intent);
			}
		}

	}

	private Context context;

	public SimpleUrlSpan(Context context, String url) {
		this.context = context;
		this.url = url;
	}

	@Override
	public void updateDrawState(TextPaint ds) {
		super.updateDrawState(ds);
	}

	public interface OnUrlClickListener {
		void onClick(String url, View view);
	}

	private OnUrlClickListener mUrlClickListener;

	public void setOnUrlClickListener(OnUrlClickListener urlClickListener) {
		mUrlClickListener = urlClickListener;
	}

	public void setPosition(int start, int end) {
		this.start = start;
		this.end = end;
	}

}
