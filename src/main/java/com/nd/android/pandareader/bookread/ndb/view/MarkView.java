/*
 * A FrameLayout that inflates the mark_view layout in every constructor and adds it as its single
 * child, so creating it in code or from XML gives the same content.
 */
package com.nd.android.pandareader.bookread.ndb.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import com.nd.android.pandareader_ssj.R;

public class MarkView extends FrameLayout {
    public MarkView(Context context) {
        super(context);
        inflateMarkView();
    }

    public MarkView(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflateMarkView();
    }

    public MarkView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        inflateMarkView();
    }

    private void inflateMarkView() {
        // With a null root, the layout params of the inflated root are not applied, so addView
        // gives it FrameLayout's defaults.
        View markView = LayoutInflater.from(getContext()).inflate(R.layout.mark_view, null);
        addView(markView);
    }
}
