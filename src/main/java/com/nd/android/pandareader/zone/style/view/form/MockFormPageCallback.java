/*
 * Fills a paged mock form tab with the forms returned for an action link. On success it hides the
 * list layout and checks that the reply belongs to this tab. It then builds each form view through
 * the host's style view builder, copies the host's pullovers, listeners and tab state onto it, and
 * appends it to the content layout. On error it tells the host that the load failed.
 */
package com.nd.android.pandareader.zone.style.view.form;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import com.nd.android.pandareader.common.cache.PullListener;
import com.nd.android.pandareader.common.cache.RequestFlag;
import com.nd.android.pandareader.util.NumberUtils;
import com.nd.android.pandareader.zone.style.view.FormView;
import com.nd.android.pandareader.zone.ndaction.NdActionLink;
import com.nd.netprotocol.FormEntity;
import com.nd.netprotocol.NdStyleFormData;

final class MockFormPageCallback implements PullListener {
    
    final MockFormPageActionListener parent;
    private final LinearLayout contentLayout;
    private final LinearLayout listLayout;
    private final int index;
    private final Bundle args;
    private final NdActionLink action;

    MockFormPageCallback(MockFormPageActionListener parent, LinearLayout contentLayout, LinearLayout listLayout, int index, Bundle args, NdActionLink action) {
        this.parent = parent;
        this.contentLayout = contentLayout;
        this.listLayout = listLayout;
        this.index = index;
        this.args = args;
        this.action = action;
    }

    @Override
    public void onError(int code, int sub, RequestFlag flag) {
        parent.host.onLoadError();
    }

    @Override
    public void onPulled(int code, Object object, RequestFlag flag) {
        // The cast relies on the pull having been made for NdStyleFormData, as
        // MockFormPageActionListener requests.
        NdStyleFormData data = (NdStyleFormData) object;
        // Missing layouts or a missing builder drop the reply without even hiding the list layout.
        if (contentLayout == null || listLayout == null || parent.host.styleViewBuilder == null) return;
        // The list layout is hidden before the flag check, so a reply for another tab still hides
        // it.
        listLayout.setVisibility(View.GONE);
        if ((flag != null) && (index != flag.flag)) return; // flag不合时不处理
        if (data != null && data.formList != null) {
            // A reply with a null form list leaves the content layout unchanged.
            int size = data.formList.size();
            for (int i = 0; i < size; i++) {
                FormEntity entity = data.formList.get(i);
                FormView streamView = parent.host.styleViewBuilder.obtainFormView(parent.host.getContext(), entity, entity.style);
                if (streamView != null) {
                    // A supplied bundle is shared by all forms and overwritten on each pass; only
                    // a null one gives each form a fresh bundle.
                    Bundle args;
                    if (this.args != null) {
                        args = this.args;
                    } else {
                        args = new Bundle();
                    }
                    // formtype is parsed from the action link's parameter, or from "0" when there
                    // is no action.
                    args.putInt("formtype", NumberUtils.parseInt(action != null ? action.getParameter("formtype") : "0"));
                    // Every form but the last gets true; with three forms, indexes 0 and 1 get
                    // true and index 2 gets false.
                    args.putBoolean("tag_show_end_driver", i != size - 1 ? true : false);
                    // All host state is copied onto the view before setData, so the view has its
                    // pullovers and listeners when it binds the entity.
                    streamView.setHasNext(parent.host.hasNext);
                    streamView.setModelCode(parent.host.modelCode);
                    streamView.setStyleView(parent.host.getStyleView());
                    streamView.setStyleViewBuilder(parent.host.styleViewBuilder);
                    streamView.setDataPullover(parent.host.dataPullover);
                    streamView.setDrawablePullover(parent.host.drawablePullover);
                    streamView.setOnStyleClickListener(parent.host.onStyleClickListener);
                    streamView.setOnItemStateChangedListener(parent.host.onItemStateChangedListener);
                    streamView.setOnStyleViewMoreListener(parent.host.styleViewMoreListener);
                    streamView.setOnStyleLayoutMoreListener(parent.host.styleLayoutMoreListener);
                    streamView.setTabIndex(index);
                    // curTabIndex2 is the host's current tab as last recorded by
                    // MockFormTabListener.onPrepare.
                    streamView.setCurTabIndex(parent.host.curTabIndex2);
                    streamView.setData(entity, args);
                    // Views are appended in reply order below anything already in the content
                    // layout.
                    contentLayout.addView(streamView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                    parent.host.attachView(streamView, 128);
                }
            }
        }
    }

}
