/*
 * Tag handler for Html rendering that makes the images of a web detail form clickable. The
 * constructor parses the same HTML once on its own to collect its URL spans. Then, as the real
 * parse reports each closing img tag, the handler wraps that image's text range in a SimpleUrlSpan
 * for the URL span with the same index, whose clicks go to StyleDetailWebFormHtmlLinkListener.
 * imageStart, imageEnd and imageIndex carry state between tag calls, and imageIndex only grows, so
 * a second parse with the same instance would keep counting from where the first stopped.
 */
package com.nd.android.pandareader.zone.style.view.form;

import android.content.Context;
import android.text.Editable;
import android.text.Html;
import android.text.Spanned;
import android.text.style.URLSpan;

import com.nd.android.pandareader.zone.personal.SimpleUrlSpan;

import org.xml.sax.XMLReader;

public final class StyleDetailWebFormHtmlTagHandler implements Html.TagHandler {
    private int imageStart = 0;
    private int imageEnd = 0;
    private int imageIndex;
    final StyleDetailWebFormView view;
    private final Context context;
    private Spanned text;
    private URLSpan urlSpans[];

    public StyleDetailWebFormHtmlTagHandler(StyleDetailWebFormView formView, Context context, String html) {
        super();
        view = formView;
        this.context = context;
        text = Html.fromHtml(html);
        urlSpans = text.getSpans(0, text.length(), URLSpan.class);
    }

    @Override
    public final void handleTag(boolean opening, String tag, Editable editable, XMLReader xmlReader) {
        if (tag.toLowerCase().equals("img"))
            if (opening) {
                // The opening tag only records where the image's text begins; the span is set when
                // the closing tag arrives.
                imageStart = editable.length();
            } else {
                imageEnd = editable.length();
                // The n-th image is linked with the n-th URL span of the HTML
                int i = imageIndex;
                Object obj = null;
                // Images beyond the number of URL spans get no link but are still counted. For
                // example, with two links and three images, the third image stays plain.
                if (urlSpans != null && urlSpans.length > i) {
                    int j = text.getSpanStart(urlSpans[i]);
                    int k = text.getSpanEnd(urlSpans[i]);
                    // The span's position is taken from the preparsed text, while the span itself
                    // is placed over the image range of the text being built.
                    obj = new SimpleUrlSpan(context, urlSpans[i].getURL());
                    ((SimpleUrlSpan) (obj)).setPosition(j, k);
                    ((SimpleUrlSpan) (obj)).setOnUrlClickListener(new StyleDetailWebFormHtmlLinkListener(this));
                }
                if (obj != null)
                    editable.setSpan(obj, imageStart, imageEnd, 33);
                imageIndex = 1 + imageIndex;
            }
    }
}
