/*
 * Shows a WIN_MESSAGE form as one message card, or as a vertical stack of cards when the form has
 * several items; the data may also be a single StyleForm5. buildMessageView turns each StyleForm5
 * into an optional title and subtitle, followed by either an HTML body in a WebView or plain text
 * in a SmartTextView. That text can be clamped to maxRows with an expand control below it. The
 * item_show_extend flag on the style view decides whether the clamp applies; toggleShowExtend
 * flips it and each card build reads it.
 */
package com.nd.android.pandareader.zone.style.view.form;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nd.android.pandareader.common.view.SmartTextView;
import com.nd.android.pandareader.util.ReaderUtils;
import com.nd.android.pandareader.zone.style.view.FormView;
import com.nd.android.pandareader.zone.style.view.StyleView;
import com.nd.android.pandareader_ssj.R;
import com.nd.netprotocol.FormEntity;
import com.nd.netprotocol.FormEntity.StyleForm;
import com.nd.netprotocol.FormEntity.StyleForm5;
import com.nd.netprotocol.NdDataConst;
import com.nd.netprotocol.NdDataConst.FormStyle;

import java.util.ArrayList;

/**
 * 
 * 悬浮窗消息传送样式
 * 
 */
public class StyleWinMessageFormView extends FormView {
	
	/**
	 * One client is shared by every WebView this view builds.
	 */
	private WebViewClient webViewClient = new MessageWebViewClient(this);
	/**
	 * Set each time buildMessageView makes an HTML card, so it holds the latest WebView built.
	 */
	private WebView webView;

	public StyleWinMessageFormView(Context context) {
		super(context);
	}

	public StyleWinMessageFormView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Flips item_show_extend on the style view; buildMessageView reads this flag with a default of
	 * true and clamps text to maxRows only while it is true.
	 */
	static void toggleShowExtend(StyleWinMessageFormView view) {
		StyleView styleView = view.getStyleView();
		if (styleView != null) {
			styleView.toggleBoolean("item_show_extend");
		}
	}

	@Override
	public final Enum<?> getStyle() {
		return NdDataConst.FormStyle.WIN_MESSAGE;
	}

	@Override
	public final void onDataBound(Object data, Bundle bundle) {
		super.onDataBound(data, bundle);
		View view = null;
		if (data != null) {
			StyleForm5 msgForm = null;
			if (data instanceof FormEntity) {
				FormEntity form = (FormEntity) data;
				if (form != null && form.style == FormStyle.WIN_MESSAGE) {
					if (form.dataItemList != null && !form.dataItemList.isEmpty()) {
						ArrayList<StyleForm> items = form.dataItemList;
						int size = items.size();
						// The list is non-empty here, so this branch means exactly one item, which
						// the shared code below turns into a card.
						if (size <= 1) {
							StyleForm item = items.get(0);
							
							if (item != null) {
								msgForm = (StyleForm5) item;
							}
						} else {
							// With several items, each non-null item becomes a card stacked
							// vertically at full width, and items whose card comes back null are
							// skipped.
							LinearLayout layout = new LinearLayout(getContext());
							layout.setOrientation(LinearLayout.VERTICAL);
							
							view = layout;
							
							for (StyleForm item : items) {
								if (item != null) {
									msgForm = (StyleForm5) item;
									View itemView = buildMessageView(msgForm);
									
									if (itemView != null) {
										layout.addView(itemView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
									}
								}
							}
							// Cleared so the shared step below does not replace the stacked layout
							// with a card for the last item.
							msgForm = null;
						}
					}
				}
			} else if ((data instanceof StyleForm)
					&& (data instanceof StyleForm5)) {
				// A bare StyleForm5 passed as data is shown as a single card.
				msgForm = (StyleForm5) data;
			}

			if (msgForm != null) {
				view = buildMessageView(msgForm);
			}
		}
		// view is null when the data is null or unusable, or when no card could be built from it.
		setLayoutView(view, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT));
	}

	@Override
	public final void onDataChanged(Object data, Bundle bundle) {
	    // Inherited pagination state picks which listener is notified: with hasNext set,
	    // styleViewMoreListener gets onPagination(null) and then onLoading(false); otherwise
	    // styleLayoutMoreListener gets the same calls. A null listener is skipped.
	    if(hasNext){
            if(styleViewMoreListener != null){
                styleViewMoreListener.onPagination(null);
                styleViewMoreListener.onLoading(false);
            }
        }else{
            if(styleLayoutMoreListener != null){
                styleLayoutMoreListener.onPagination(null);
                styleLayoutMoreListener.onLoading(false);
            }
        }
	}
	
	
	@Override
	public final void refresh() {
		super.refresh();
		// Destroys the WebView held in the field and clears the field, so a second refresh skips
		// it.
		if (webView != null) {
			webView.destroy();
			webView = null;
		}
	}

	/**
	 * Builds one vertical card from a message. Returns null for a null message, and also when the
	 * message has neither innerHtml nor introduce, even if it has a title or subtitle, because the
	 * layout is returned only from those two branches.
	 */
	private View buildMessageView(StyleForm5 msgForm5) {
		View currentView = null;
		if (msgForm5 != null) {
            // 如标题跟副标题都不存在的情况下，内容的上边距变为10dp
            ReaderUtils.dpToPixels(15);
            int topMargin = ReaderUtils.dpToPixels(10);
            
			LinearLayout layout = new LinearLayout(getContext());
			layout.setOrientation(LinearLayout.VERTICAL);
			
			// The title is 22sp, on a single line, ellipsized at the end, with 10dp above it.
			if (!TextUtils.isEmpty(msgForm5.title)) { // HEADER - TITLE
				TextView title = new TextView(getContext());
				title.setTextColor(getResources().getColor(R.color.uniform_black));
				title.setTextSize(22);
				title.setText(msgForm5.title);
				title.setEllipsize(TextUtils.TruncateAt.END);
				title.setSingleLine();
				LinearLayout.LayoutParams layoutParam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
						LinearLayout.LayoutParams.WRAP_CONTENT);
				layoutParam.topMargin = topMargin;
				layout.addView(title, layoutParam);
			}
			if (!TextUtils.isEmpty(msgForm5.subTitle)) { // HEADER - SUB TITLE
				TextView subTitle = new TextView(getContext());
				subTitle.setTextColor(getResources().getColor(R.color.uniform_light_gray));
				subTitle.setTextSize(14);
				subTitle.setText(msgForm5.subTitle);
				subTitle.setEllipsize(TextUtils.TruncateAt.END);
				subTitle.setSingleLine();
				LinearLayout.LayoutParams layoutParam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
						LinearLayout.LayoutParams.WRAP_CONTENT);
				// The subtitle sits 2dp below a title, or 10dp from the top when there is no
				// title.
				layoutParam.topMargin = ReaderUtils.dpToPixels(TextUtils.isEmpty(msgForm5.title) ? 10 : 2);
				layout.addView(subTitle, layoutParam);
			}
			// Top margin for the text body: it stays 10dp when there is neither a title nor a
			// subtitle, and becomes 4dp otherwise. Only the text branch applies it.
			topMargin = (TextUtils.isEmpty(msgForm5.title) && TextUtils.isEmpty(msgForm5.subTitle)) ? topMargin : ReaderUtils.dpToPixels(4);
			if (!TextUtils.isEmpty(msgForm5.innerHtml)) { // HTML
				int padding = ReaderUtils.dpToPixels(2);
				// HTML cards get 6dp of padding on the left and 2dp on the other sides.
				layout.setPadding(ReaderUtils.dpToPixels(6), padding, padding, padding);
				layout.setMinimumHeight(13);
				
            	WebView html = webView = new WebView(getContext());
            	ReaderUtils.setLayerType(html, 1);
            	html.getSettings().setJavaScriptEnabled(true);
            	html.setBackgroundColor(getResources().getColor(R.color.common_background));
            	html.setWebViewClient(webViewClient);
				String data2 = msgForm5.innerHtml;
				if (TextUtils.isEmpty(data2)) {
					data2 = null;
				} else if (!data2.contains("line-height")) {
					int lineHeight = 27;
					data2 = String.format("<span style='line-height:%dpx; vertical-align:middle;' display:inline-block>", lineHeight) + data2 + 
							"</span>";
				}
				// The markup is loaded as UTF-8 text/html with an empty base URL.
				html.loadDataWithBaseURL("", data2, "text/html", "utf-8", "");
				LinearLayout.LayoutParams layoutParam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
						LinearLayout.LayoutParams.WRAP_CONTENT);
				attachView(html, 128);
				layout.addView(html, layoutParam);
				currentView = layout;

			} else if (!TextUtils.isEmpty(msgForm5.introduce)) { // TEXT VIEW
				// Text cards get 15dp of padding on the sides and bottom and none on top, since
				// the body carries its own top margin.
				int sidePadding = ReaderUtils.dpToPixels(15);
				// 3dp of extra line spacing is converted to pixels and used together with a 1.2
				// multiplier.
				float lineSpace = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 3, getResources().getDisplayMetrics());
				
				boolean showMore = true;
				StyleView styleView = getStyleView();
                if(styleView != null){
                    showMore = styleView.getBoolean("item_show_extend",true);
                }
				layout.setPadding(sidePadding, 0, sidePadding, sidePadding);
				LinearLayout.LayoutParams layoutParam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
						LinearLayout.LayoutParams.WRAP_CONTENT);
				layoutParam.topMargin = topMargin;
				LinearLayout.LayoutParams imgParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
						LinearLayout.LayoutParams.WRAP_CONTENT);
				imgParams.gravity = Gravity.RIGHT;
				SmartTextView smartTextView = new SmartTextView(getContext());
				smartTextView.setTextColor(getResources().getColor(R.color.uniform_black));
				smartTextView.setTextSize(16);
				smartTextView.setLineSpacing(lineSpace, 1.2f);
				layout.addView(smartTextView, layoutParam);
				TextView moreText = new TextView(getContext());
				moreText.setGravity(Gravity.CENTER_VERTICAL);
				moreText.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.icon_extend), null, null,
						null);
				moreText.setTextColor(getResources().getColor(R.color.uniform_light_gray));
				moreText.setTextSize(15);
				moreText.setText(R.string.extend);
				attachView(moreText, 2);
				moreText.setOnClickListener(new MessageExpandClickListener(this, smartTextView));
				// The expand control starts hidden; the callback given to the text view receives
				// it along with showMore.
				moreText.setVisibility(View.GONE);
				layout.addView(moreText, imgParams);
                smartTextView.setOnEllipseListener(new MessageLoadedCallback(this, moreText, showMore));
                // A maxRows of 0 or less means no limit. For example, maxRows 4 with showMore true
                // shows at most 4 lines, while showMore false shows every line.
                int maxRows = msgForm5.maxRows > 0 ? msgForm5.maxRows : Integer.MAX_VALUE;
				smartTextView.setMaxLines(showMore ? maxRows : Integer.MAX_VALUE);
				smartTextView.setOriginalText(msgForm5.introduce);
				smartTextView.invalidate();
				currentView = layout;
			}
		}
		return currentView;
	}
}
