/*
 * Receives a form entity pushed back through a callback bundle and shows it in a mock form tab. If
 * the host already has a detail-hasten view, that view takes the new entity and refreshes.
 * Otherwise a new tab form view is built with this tab's index and bundle, then placed at the top
 * of the container. It becomes the host's detail-hasten view when its style matches.
 * MockFormPullCallback stores an instance as the tag of a tab's content layout.
 */
package com.nd.android.pandareader.zone.style.view.form;

import android.os.Bundle;
import android.widget.LinearLayout;

import com.nd.android.pandareader.common.CallbackBundleReceiver;
import com.nd.android.pandareader.zone.style.view.FormView;
import com.nd.netprotocol.FormEntity;
import com.nd.netprotocol.NdDataConst.FormStyle;

import java.io.Serializable;
import com.nd.netprotocol.NdDataConst;

final class MockFormEntityCallback implements CallbackBundleReceiver {
    
    final MockFormPullCallback owner;
    private final int index;
    private final Bundle args;
    private final LinearLayout container;

    MockFormEntityCallback(MockFormPullCallback owner, int index, Bundle args, LinearLayout container) {
        this.owner = owner;
        this.index = index;
        this.args = args;
        this.container = container;
    }

    @Override
    public Object onCommandResult(Bundle extras) {
        if (extras != null) {
            Serializable object = extras.getSerializable("call_back_form_entity");
            // Bundles without the call_back_form_entity key, or holding a value of another type,
            // are ignored.
            if (object != null && object instanceof FormEntity) {
                FormEntity entity = (FormEntity) object;
                if (owner.parent.host.detailHastenView != null) {
                    owner.parent.host.detailHastenView.set(entity);
                    owner.parent.host.detailHastenView.refresh2();
                } else if (owner.parent.host.styleViewBuilder != null) {
                    FormView streamView = StyleWidgetMockFormView.createTabFormView(owner.parent.host, index, entity, args);
                    if (streamView != null) {
                        // Index 0 puts the new view above the forms already loaded in the
                        // container.
                        container.addView(streamView, 0, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                        owner.parent.host.attachView(streamView, 128);
                        if (streamView.getStyle() == NdDataConst.FormStyle.DETAIL_HASTEN) {
                            owner.parent.host.detailHastenView = (StyleDetailHastenFormView) streamView;
                        }
                    }
                }
            }
        }
        // Always returns true, including when nothing was shown.
        return true;
    }
    
}
