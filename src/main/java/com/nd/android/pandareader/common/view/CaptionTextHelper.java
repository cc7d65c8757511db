/*
 * Static helpers for text and progress widgets. HTML captions go through htmlToSpannable, which
 * parses them and keeps only the links. Each link becomes a SimpleUrlSpan wired to an optional
 * click listener, colored green and underlined. setHtmlTextWithListener then puts the result into
 * a TextView with a link movement method so the spans receive taps. colorizeNumbers instead colors
 * every integer in plain text. The remaining helpers reach private fields and methods of View,
 * AbsSeekBar and ProgressBar by reflection and swallow or log failures; SeekBarTouchListener calls
 * forceRefreshProgress for touches near a bar's ends. Many public methods near the end are
 * alternate names that forward to these.
 */
package com.nd.android.pandareader.common.view;

import android.content.Context;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ForegroundColorSpan;
import android.text.style.URLSpan;
import android.text.style.UnderlineSpan;
import android.view.View;
import android.widget.AbsSeekBar;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import com.nd.android.pandareader.ApplicationInit;
import com.nd.android.pandareader.zone.personal.SimpleUrlSpan;
import com.nd.android.pandareader.zone.personal.SimpleUrlSpan.OnUrlClickListener;
import com.nd.android.pandareader_ssj.R;
import com.nd.android.pandareaderlib.util.LogUtils;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class CaptionTextHelper {
    public static SpannableString colorizeNumbers(Context context, CharSequence text) {
    	// The color comes from the application context; the context argument is only checked for
    	// null.
    	int linkContentColor = ApplicationInit.appContext.getResources().getColor(R.color.common_red);
    	
    	SpannableString ss = null;
        if (context == null || TextUtils.isEmpty(text)) { return ss; }
        
        ss = new SpannableString(text);	            
        // Matches an optional minus sign followed by digits, and each match gets its own span.
        // Example: "Page -12 of 30" colors "-12" (index 5 to 8) and "30" (12 to 14); "3.5" would
        // give two separate spans, "3" and "5".
        Matcher matcher = Pattern.compile("-?\\d+").matcher(text);
        while(matcher.find()){
        	ss.setSpan(new ForegroundColorSpan(linkContentColor), matcher.start(), matcher.end(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return ss;
    }
	
	/**
	 * 按标签将Html转换为Text
	 */
	public static SpannableStringBuilder htmlToSpannable(Context context, String source, OnUrlClickListener urlListener){
		SpannableStringBuilder ssb = null;
		// Returns null, not an empty builder, for a null context or empty source;
		// setHtmlTextWithListener checks the same cases before calling.
		if (context == null || TextUtils.isEmpty(source)) { return ssb; }
		
		Spanned s = Html.fromHtml(source);
		ssb = new SpannableStringBuilder(s);
		// Drops every span Html.fromHtml produced (bold, italics, links), so only the link
		// decoration added below survives; the loop still reads link positions from the unchanged
		// s.
		ssb.clearSpans();
		URLSpan[] spans = s.getSpans(0, s.length(), URLSpan.class);
		for (URLSpan span : spans) {
			int start = s.getSpanStart(span);
			int end = s.getSpanEnd(span);
			SimpleUrlSpan usl = new SimpleUrlSpan(context, span.getURL());
			usl.setPosition(start, end);
			usl.setOnUrlClickListener(urlListener);
			// Each link range gets three spans: the clickable SimpleUrlSpan carrying its URL and
			// listener, the green color and an underline.
			ssb.setSpan(usl, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			ssb.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.meta_account_green)),
				    start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			ssb.setSpan(new UnderlineSpan(), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		return ssb;
	}
	
	/**
	 * 将source中Html标签文本进行处理后设置到TextView中
	 */
	public static void setHtmlText(Context context, TextView textView, String source){
		setHtmlTextWithListener(context, textView, source, null);
	}
	
	public static void setHtmlTextWithListener(Context context, TextView textView, String source, OnUrlClickListener urlListener){
		// On a null context, null view or empty source, the TextView keeps its previous text.
		if(context == null || textView == null || TextUtils.isEmpty(source)){
			return;
		}
		textView.setText(htmlToSpannable(context, source, urlListener));	
		// Without LinkMovementMethod the clickable spans in the text would not receive taps.
		textView.setMovementMethod(LinkMovementMethod.getInstance());
	}
	
	/**
	 * 
	 * 强制执行View的onDraw()方法
	 */
	public static void forceDraw(View view){
		if (view == null) return;
		try {
			// mPrivateFlags is private to View, so it is read and written through reflection with
			// setAccessible; any exception is logged and the method returns.
			Field field = View.class.getDeclaredField("mPrivateFlags");
			if (field != null) {
				field.setAccessible(true);
				int drawnFlag = field.getInt(view);
				// If getDrawnFlag could not read the constant it returns 0, the OR changes
				// nothing, and only the invalidate has an effect.
				drawnFlag |= getDrawnFlag();
				field.setInt(view, drawnFlag);
				view.invalidate();
			}
		} catch (Exception ex) {
			LogUtils.error(ex);
		}
	}
	
	/**
	 * 查找android.view.View.DRAWN 以标识不必改编译textSDK
	 */
	private static int drawnFlag;
	/**
	 * Reads View's static DRAWN constant once and caches it in drawnFlag, using 32 when the read
	 * yields 0. If the field cannot be read, the cache stays 0 and the lookup is tried again on
	 * the next call.
	 */
	private static int getDrawnFlag() {
		if (drawnFlag == 0) {
			try {
				Field field = View.class.getDeclaredField("DRAWN");
				if (field != null) {
					field.setAccessible(true);
					drawnFlag = field.getInt(null);
					if (drawnFlag == 0) {
						drawnFlag = 32;
					}
				}
			}
			catch (Exception ex) {
				// ignore
			}
		}
		return drawnFlag;
	}
	
	/**
	 * 是否可以让用户拖动SeekBar
	 */
	public static void setUserSeekable(AbsSeekBar bar, boolean seekable){
		if(bar == null) return;
		try {
			// mIsUserSeekable is private to AbsSeekBar; if setting it fails, the exception is
			// dropped and the bar keeps its current behavior.
			Field mIsUserSeekableField = AbsSeekBar.class.getDeclaredField("mIsUserSeekable");
			if (mIsUserSeekableField != null) {
				mIsUserSeekableField.setAccessible(true);
				mIsUserSeekableField.setBoolean(bar, seekable);
			}
		}
		catch (Exception ex) {
		    // ignore
		}
	}
	
	/**
	 * 强制刷新进度
	 */
	public static void forceRefreshProgress(ProgressBar progressBar){
		if (progressBar == null) return;
		try {
			int progress = progressBar.getProgress();
			
			// Calls the private refreshProgress(int, int, boolean) with the progress layer id, the
			// current progress and false, redrawing without changing the value; any failure is
			// ignored.
			Method refreshProgressMethod = ProgressBar.class.getDeclaredMethod("refreshProgress", int.class ,int.class, boolean.class);
			if (refreshProgressMethod != null) {
				refreshProgressMethod.setAccessible(true);
				refreshProgressMethod.invoke(progressBar, android.R.id.progress, progress, false);
			}
		} catch (Exception ex) {
			//ignore
		}
	}
	
	public static void installTouchListener(SeekBar bar){
		if (bar == null) return;
		// A new SeekBarTouchListener replaces whatever touch listener the bar already had.
		bar.setOnTouchListener(new SeekBarTouchListener(bar));
	}

	/** Brings the bar's thumb and track drawables to the bar's state (enabled, pressed) and redraws it. */
	public static void applyCaptionStyle(ProgressBar bar) {
		if (bar == null) {
			return;
		}
		// The thumb is updated only for AbsSeekBar subclasses that have one; a null thumb or
		// progress drawable is skipped.
		int[] state = bar.getDrawableState();
		if (bar instanceof AbsSeekBar && ((AbsSeekBar) bar).getThumb() != null) {
			((AbsSeekBar) bar).getThumb().setState(state);
		}
		if (bar.getProgressDrawable() != null) {
			bar.getProgressDrawable().setState(state);
		}
		bar.invalidate();
	}

	/** Called when the bar is pressed or let go: its drawables follow. */
	public static void onPressedStateChanged(ProgressBar bar) {
		applyCaptionStyle(bar);
	}

	/** Readies a reader's seek bar: its drawables follow its state from now on. */
	public static void attach(SeekBar bar) {
		applyCaptionStyle(bar);
	}

	public static void setVisible(SeekBar bar, boolean visible) {
		if (bar != null) {
			// INVISIBLE rather than GONE, so the bar keeps its layout space while hidden.
			bar.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
		}
	}

	// The names the store's views and the readers use for the helpers above.

	public static void apply(Context context, TextView textView, String source, OnUrlClickListener urlListener) {
		setHtmlTextWithListener(context, textView, source, urlListener);
	}

	/**
	 * The overloads without a listener pass null as the click listener to every SimpleUrlSpan they
	 * create.
	 */
	public static void setCaption(Context context, TextView textView, String source) {
		setHtmlText(context, textView, source);
	}

	public static void setCaption(Context context, TextView textView, String source, OnUrlClickListener urlListener) {
		setHtmlTextWithListener(context, textView, source, urlListener);
	}

	public static void setCaptionText(Context context, TextView textView, String source, OnUrlClickListener urlListener) {
		setHtmlTextWithListener(context, textView, source, urlListener);
	}

	public static void setLinkText(Context context, TextView textView, String source) {
		setHtmlText(context, textView, source);
	}

	public static void setLinkText(Context context, TextView textView, String source, OnUrlClickListener urlListener) {
		setHtmlTextWithListener(context, textView, source, urlListener);
	}

	public static void setupLink(Context context, TextView textView, String source) {
		setHtmlText(context, textView, source);
	}

	public static SpannableStringBuilder parseCaption(Context context, String source, OnUrlClickListener urlListener) {
		return htmlToSpannable(context, source, urlListener);
	}

	public static SpannableStringBuilder format(Context context, String source) {
		return htmlToSpannable(context, source, null);
	}

	public static SpannableString buildSpannable(Context context, CharSequence text) {
		return colorizeNumbers(context, text);
	}

	public static SpannableString decorateCaption(Context context, CharSequence text) {
		return colorizeNumbers(context, text);
	}

	/** Readies a seek bar: it takes touches, and its drawables follow its state. */
	public static void apply(ProgressBar bar) {
		// Progress bars that are not SeekBars get no touch listener, only the drawable state
		// update.
		if (bar instanceof SeekBar) {
			installTouchListener((SeekBar) bar);
		}
		applyCaptionStyle(bar);
	}

	public static void applyStyle(ProgressBar bar) {
		apply(bar);
	}

	public static void setupSeekBar(ProgressBar bar) {
		apply(bar);
	}
}
