/*
 * Handles a tap on the expand control of a message form. It hides the control, lets the host
 * toggle its extended state, then lifts the line limit on the content text.
 */
package com.nd.android.pandareader.zone.style.view.form;

import android.view.View;

import com.nd.android.pandareader.common.view.SmartTextView;

final class MessageExpandClickListener implements View.OnClickListener {
    
    final StyleWinMessageFormView host;
    private final SmartTextView contentView;
    
    MessageExpandClickListener(StyleWinMessageFormView host, SmartTextView contentView) {
        this.host = host;
        this.contentView = contentView;
    }

    @Override
    public void onClick(View v) {
        // Setting the control to GONE right away means it cannot be tapped a second time.
        v.setVisibility(View.GONE);
        StyleWinMessageFormView.toggleShowExtend(host);
        // A null content view still gets the toggle; only the line-limit change is skipped.
        if (contentView != null) {
            contentView.setMaxLines(Integer.MAX_VALUE);
        }
    }
    
}
