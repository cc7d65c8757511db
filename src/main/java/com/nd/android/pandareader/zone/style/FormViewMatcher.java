/*
 * Strategy that tells whether a given form view fits a requested style and mock type.
 */
package com.nd.android.pandareader.zone.style;

import com.nd.android.pandareader.zone.style.view.FormView;
import com.nd.netprotocol.NdDataConst.MockType;

public interface FormViewMatcher {
    public boolean matches(FormView formView, Enum style, MockType mockType);
}
