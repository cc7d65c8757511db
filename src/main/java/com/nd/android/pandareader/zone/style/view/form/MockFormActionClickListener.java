/*
 * Click handler on the mock form that sends the user to the recharge flow through the action
 * helper, using the host's activity.
 */
package com.nd.android.pandareader.zone.style.view.form;

import android.view.View;

import com.nd.android.pandareader.zone.ndaction.NdActionHelper;

final class MockFormActionClickListener implements View.OnClickListener {
    
    final StyleWidgetMockFormView host;
    
    MockFormActionClickListener(StyleWidgetMockFormView host) {
        this.host = host;
    }

    @Override
    public void onClick(View v) {
        NdActionHelper.create(host.getActivity()).goToRecharge();
    }
    
}
