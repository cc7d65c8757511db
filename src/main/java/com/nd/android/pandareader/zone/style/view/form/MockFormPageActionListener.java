/*
 * Action checker for a paged mock form tab. It pulls the linked style form data through the host's
 * pullover and passes the reply to MockFormPageCallback. Unlike MockFormActionListener, it hands
 * the action URL to the pull without formatting it.
 */
package com.nd.android.pandareader.zone.style.view.form;

import android.os.Bundle;
import android.widget.LinearLayout;

import com.nd.android.pandareader.common.cache.RequestFlag;
import com.nd.android.pandareader.common.cache.RequestType;
import com.nd.android.pandareader.zone.ndaction.ActionCallback;
import com.nd.android.pandareader.zone.ndaction.NdActionLink;
import com.nd.netprotocol.NdStyleFormData;

final class MockFormPageActionListener implements ActionCallback {
    
    final StyleWidgetMockFormView host;
    /**
     * Tab index, sent as the request flag so the callback can drop replies meant for another tab.
     */
    private final int index;
    private final LinearLayout contentLayout;
    private final LinearLayout listLayout;
    private final Bundle args;
    
    MockFormPageActionListener(StyleWidgetMockFormView host, int index, LinearLayout contentLayout, LinearLayout listLayout, Bundle args) {
        this.host = host;
        this.index = index;
        this.contentLayout = contentLayout;
        this.listLayout = listLayout;
        this.args = args;
    }

    @Override
    public boolean handle(int code, NdActionLink action) {
        if (action != null) {
            if (host.dataPullover != null) {
                host.dataPullover.pull(RequestType.ACT, code, action.getUrl(),
                        NdStyleFormData.class, new RequestFlag(index), null, new MockFormPageCallback(this, contentLayout, listLayout, index, args, action), false);
            }
        }
        // Reports the action as handled even when no pull was made because the link or the
        // pullover was null.
        return true;
    }
    
}
