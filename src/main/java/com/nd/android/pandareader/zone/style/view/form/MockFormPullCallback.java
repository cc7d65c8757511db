/*
 * Fills a mock form tab with the forms pulled for an action link and prepares it for later entity
 * pushes. On success it hides the list layout and checks that the reply is for this tab. It builds
 * each form through the host's createTabFormView, appends it, and remembers any detail-hasten view
 * on the host. Finally it stores a MockFormEntityCallback as the content layout's tag. On error it
 * hides the list layout and shows the style layout's error view.
 */
package com.nd.android.pandareader.zone.style.view.form;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import com.nd.android.pandareader.common.cache.PullListener;
import com.nd.android.pandareader.common.cache.RequestFlag;
import com.nd.android.pandareader.util.NumberUtils;
import com.nd.android.pandareader.zone.style.view.FormView;
import com.nd.android.pandareader.zone.style.view.StyleLayout;
import com.nd.android.pandareader.zone.ndaction.NdActionLink;
import com.nd.netprotocol.FormEntity;
import com.nd.netprotocol.NdDataConst.FormStyle;
import com.nd.netprotocol.NdStyleFormData;
import com.nd.netprotocol.NdDataConst;

final class MockFormPullCallback implements PullListener {
    
    final MockFormActionListener parent;
    private final LinearLayout contentLayout;
    private final LinearLayout listLayout;
    private final int index;
    private final Bundle args;
    private final NdActionLink action;

    MockFormPullCallback(MockFormActionListener parent, LinearLayout contentLayout, LinearLayout listLayout, int index, Bundle args, NdActionLink action) {
        this.parent = parent;
        this.contentLayout = contentLayout;
        this.listLayout = listLayout;
        this.index = index;
        this.args = args;
        this.action = action;
    }

    @Override
    public void onError(int code, int sub, RequestFlag flag) {
        listLayout.setVisibility(View.GONE);
        StyleLayout styleLayout = parent.host.getStyleLayout();
        if (styleLayout != null) {
            styleLayout.showErrorView2();
        }
    }

    @Override
    public void onPulled(int code, Object object, RequestFlag flag) {
        // The cast relies on the pull having been made for NdStyleFormData, as
        // MockFormActionListener requests.
        NdStyleFormData data = (NdStyleFormData) object;
        // Missing layouts or builder drop the reply before the list layout is hidden.
        if (contentLayout == null || listLayout == null || parent.host.styleViewBuilder == null) return;
        // Hidden ahead of the flag check, so even a reply meant for another tab hides it.
        listLayout.setVisibility(View.GONE);
        if ((flag != null) && (index != flag.flag)) return; // flag不合时不处理
        if (data != null && data.formList != null) {
            // One bundle serves every form: the supplied one if present, else a fresh one.
            Bundle args;
            if (this.args != null) {
                args = this.args;
            } else {
                args = new Bundle();
            }
            // FrameCommentType is parsed from the link's comment_type parameter, or from "0" when
            // there is no action.
            args.putInt("FrameCommentType", NumberUtils.parseInt(action != null ? action.getParameter("comment_type") : "0"));
            int formSize = data.formList.size();
            for (int i = 0; i < formSize; i++) {
                FormEntity entity = data.formList.get(i);
                FormView streamView = StyleWidgetMockFormView.createTabFormView(parent.host, index, entity, args);
                if (streamView != null) {
                    contentLayout.addView(streamView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                    parent.host.attachView(streamView, 128);
                    // If several forms have the detail-hasten style, the last one appended is the
                    // one kept.
                    if (streamView.getStyle() == NdDataConst.FormStyle.DETAIL_HASTEN) {
                        parent.host.detailHastenView = (StyleDetailHastenFormView) streamView;
                    }
                }
            }
            // Set only after a reply that carries a form list; the callback reuses this tab's
            // index and bundle for entities pushed later.
            contentLayout.setTag(new MockFormEntityCallback(this, index, args, contentLayout));
        }
    }

}
