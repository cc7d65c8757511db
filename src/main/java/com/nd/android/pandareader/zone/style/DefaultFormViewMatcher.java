/*
 * Reuse test used by the form view pool: a pooled view matches when its style is the same constant
 * as the one asked for.
 */
package com.nd.android.pandareader.zone.style;

import com.nd.android.pandareader.zone.style.view.FormView;
import com.nd.netprotocol.NdDataConst.FormStyle;
import com.nd.netprotocol.NdDataConst.MockType;

final class DefaultFormViewMatcher implements FormViewMatcher {
    final FormViewPool pool;
    
    DefaultFormViewMatcher(FormViewPool pool) {
        this.pool = pool;
    }
    
    public final boolean matches(FormView formView, Enum style, MockType mockType) {
        boolean s = false;
        
        if (formView != null) {
            Enum vs = formView.getStyle();

            if (vs == style) {
                // Only widget-button views also compare the mock type of their bound data; every
                // other style matches on style alone.
                if (style == FormStyle.OPT_WIDGET_BUTTON) {
                    s = formView.isMockType(mockType);
                } else {
                    s = true;
                }
            }
        }
        
        return s;
    }
}
