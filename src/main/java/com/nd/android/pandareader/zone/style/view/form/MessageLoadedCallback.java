/*
 * Makes a text view visible once the host message form reports that its content has loaded, but
 * only when the creator asked for that.
 */
package com.nd.android.pandareader.zone.style.view.form;

import android.view.View;
import android.widget.TextView;

import com.nd.android.pandareader.common.view.OnLoadCompleteListener;

final class MessageLoadedCallback implements OnLoadCompleteListener {
    
    final StyleWinMessageFormView host;
    private final TextView view;
    private final boolean visibleOnLoad;

    MessageLoadedCallback(StyleWinMessageFormView host, TextView view, boolean visibleOnLoad) {
        this.host = host;
        this.view = view;
        this.visibleOnLoad = visibleOnLoad;
    }

    @Override
    public void onLoadComplete() {
        // With a null view or a false flag the callback leaves visibility as it was.
        if (view != null && visibleOnLoad) {
            view.setVisibility(View.VISIBLE);
        }
    }
    
}
