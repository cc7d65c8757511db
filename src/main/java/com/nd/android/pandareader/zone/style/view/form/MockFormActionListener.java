/*
 * Action checker for a mock form tab. When an action link arrives, it asks the host's data
 * pullover for the linked style form data. The reply goes to a MockFormPullCallback bound to this
 * tab's layouts, index, bundle and link.
 */
package com.nd.android.pandareader.zone.style.view.form;

import android.os.Bundle;
import android.widget.LinearLayout;

import com.nd.android.pandareader.common.cache.RequestFlag;
import com.nd.android.pandareader.common.cache.RequestType;
import com.nd.android.pandareader.common.UrlUtils;
import com.nd.android.pandareader.zone.ndaction.ActionChecker;
import com.nd.android.pandareader.zone.ndaction.NdActionLink;
import com.nd.netprotocol.NdStyleFormData;

final class MockFormActionListener implements ActionChecker {
    
    final StyleWidgetMockFormView host;
    /**
     * Tab index, sent as the request flag so that the pull callback can drop replies meant for
     * another tab.
     */
    private final int viewIndex;
    private final LinearLayout contentLayout;
    private final LinearLayout listLayout;
    private final Bundle args;
    
    MockFormActionListener(StyleWidgetMockFormView host, int viewIndex, LinearLayout contentLayout, LinearLayout listLayout, Bundle args) {
        this.host = host;
        this.viewIndex = viewIndex;
        this.contentLayout = contentLayout;
        this.listLayout = listLayout;
        this.args = args;
    }

    @Override
    public boolean handle(int code, NdActionLink action) {
        if (action != null) {
            if (host.dataPullover != null) {
                // The URL is formatted before the pull; with no pullover, the action is skipped
                // without a request.
                host.dataPullover.pull(RequestType.ACT, code, UrlUtils.formatUrl(action.getUrl()),
                        NdStyleFormData.class, new RequestFlag(viewIndex), null, new MockFormPullCallback(this, contentLayout, listLayout, viewIndex, args, action), false);
            }
        }
        // Reports the action as handled even when nothing was requested.
        return true;
    }
    
}
