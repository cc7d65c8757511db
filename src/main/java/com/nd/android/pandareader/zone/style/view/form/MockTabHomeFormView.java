/*
 * Builds a home tab button from a StyleForm7: a centred horizontal row with an optional 24dp
 * picture before the caption in one line of black text, 38dp high and as wide as its parent.
 * onDataBound lets the base class take the data first, then installs the row. The picture loads
 * through drawablePullover with MockTabHomeImageListener, and a tap reaches handleFormClick
 * through MockTabFormClickListener. onDataChanged ignores later data.
 */
package com.nd.android.pandareader.zone.style.view.form;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nd.android.pandareader.util.ReaderUtils;
import com.nd.android.pandareader_ssj.R;
import com.nd.netprotocol.FormEntity.StyleForm7;
import com.nd.netprotocol.NdDataConst.MockType;

/**
 * A home tab button: its picture and caption; a tap opens its link.
 */
public class MockTabHomeFormView extends MockTabBaseFormView {

    public MockTabHomeFormView(Context context) {
        super(context);
    }

    public MockTabHomeFormView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public final Enum getStyle() {
        return MockType.TAB_HOME;
    }

    @Override
    public final void onDataBound(Object data, Bundle extras) {
        super.onDataBound(data, extras);

        // Null unless the data is a StyleForm7; setLayoutView is called either way.
        LinearLayout layout = null;
        if (data instanceof StyleForm7) {
            StyleForm7 formObj = (StyleForm7) data;
            layout = new LinearLayout(getContext());
            layout.setOrientation(LinearLayout.HORIZONTAL);
            layout.setGravity(Gravity.CENTER);

            ImageView imageView = new ImageView(getContext());
            // Without a loader or an image name no request is made, and the row holds only the
            // caption.
            if (drawablePullover != null && !TextUtils.isEmpty(formObj.img)) {
                drawablePullover.submitLoad(formObj.img, 0, new MockTabHomeImageListener(this, imageView));
                layout.addView(imageView, new LinearLayout.LayoutParams(ReaderUtils.dpToPixels(24), ReaderUtils.dpToPixels(24)));
            }
            TextView captionView = new TextView(getContext());
            captionView.setTextColor(getResources().getColor(R.color.common_black));
            captionView.setGravity(Gravity.CENTER);
            captionView.setSingleLine(true);
            captionView.setText(formObj.caption);
            layout.addView(captionView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT));
            // The image view is passed even when it was never added to the row.
            layout.setOnClickListener(new MockTabFormClickListener(this, layout, imageView, captionView, formObj));
        }
        setLayoutView(layout, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                ReaderUtils.dpToPixels(38)));
    }

    @Override
    public final void onDataChanged(Object data, Bundle extras) {
    }
}
