/*
 * Drives tab switching in the mock form view. Two parallel lists on the host, tabViews and
 * tabFlags, hold one view slot and one first-visit flag per data item. onTabChanged grows them to
 * the item count and lazily builds the selected tab's view from its StyleForm7 entry. It adds that
 * view to the host with the tab group kept on top, then shows only the selected tab. onPrepare
 * records the position as the current tab, notifies the state listener and the view-more handling,
 * and pushes the index into every built tab view.
 */
package com.nd.android.pandareader.zone.style.view.form;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.nd.android.pandareader.common.view.TabChangeListener;
import com.nd.android.pandareader.common.view.TabGroup;
import com.nd.netprotocol.FormEntity.StyleForm;
import com.nd.netprotocol.FormEntity.StyleForm7;
import com.nd.netprotocol.NdDataConst.MockType;

import java.util.ArrayList;
import com.nd.netprotocol.FormEntity;
import com.nd.netprotocol.NdDataConst;

final class MockFormTabListener extends TabChangeListener {
    
    final StyleWidgetMockFormView host;

    MockFormTabListener(StyleWidgetMockFormView host) {
        this.host = host;
    }

    @Override
    public void onTabChanged(TabGroup tabGroup, int position) {
        // With no data items nothing is built, but the visibility pass below still runs on any
        // existing views.
        if (host.formEntity != null && host.formEntity.dataItemList != null && !host.formEntity.dataItemList.isEmpty()) {
            int size = host.formEntity.dataItemList.size();
            if (host.tabViews == null) {
                host.tabViews = new ArrayList<View>();
            } else if (host.isBusy()) {
                int size2 = host.tabViews.size();
                for (int i = 0; i < size2; i++) {
                    View view = host.tabViews.get(i);
                    if (view != null) {
                        host.removeViewInLayout(view);
                    }
                }
                host.tabViews.clear();
            }
            if (host.tabFlags == null) {
                host.tabFlags = new ArrayList<Boolean>();
            }
            // A position at or past the item count builds nothing; with 3 items, position 3 only
            // reaches the visibility loop.
            if (position < size) {
                int i = 0;
                int size2 = host.tabViews.size();
                // Pads with null slots up to the item count; with 4 items and 1 slot, three nulls
                // are added.
                for (i = 0; i < size - size2; i++) {
                    host.tabViews.add(null);
                }
                int j = 0;
                size2 = host.tabFlags.size();
                for (j = 0; j < size - size2; j++) {
                    host.tabFlags.add(false);
                }
                // On the first visit to a tab, any view in its slot is removed, the slot is reset
                // to null and the flag is set. The tab is then built fresh once, and later visits
                // reuse its view.
                if (!host.tabFlags.get(position)) {
                    if (host.tabViews.get(position) != null) {
                        host.removeView(host.tabViews.get(position));
                    }
                    host.tabViews.remove(position);
                    host.tabViews.add(position, null);
                    host.tabFlags.remove(position);
                    host.tabFlags.add(position, true);
                }
                
                // Load
                if (host.tabViews.get(position) == null) {
                    FormEntity.StyleForm form = host.formEntity.dataItemList.get(position);
                    if (form != null && form instanceof FormEntity.StyleForm7) {
                        FormEntity.StyleForm7 form2 = (FormEntity.StyleForm7) form;
                        NdDataConst.MockType mockType = form2.mockType;
                        Bundle args = StyleWidgetMockFormView.buildTabBundle(host, position);
                        // The bundle records which sub-tab it belongs to.
                        args.putInt("item_sub_tab_index", position);
                        // Removing and then inserting at the same position keeps each list index
                        // aligned with its data item.
                        host.tabViews.remove(position);
                        View view = StyleWidgetMockFormView.loadStyleFormView(host, form2, args, position);
                        host.tabViews.add(position, view);
                        if (view != null) {
                            // Adds tabTopOffset to the top value before the view is added to the
                            // host.
                            view.setPadding(view.getLeft(), view.getTop() + host.tabTopOffset, view.getRight(), view.getBottom());
                            host.addView(view, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT));
                            if (host.tabGroup != null) {
                                // Bringing the tab group to the front keeps it drawn above the
                                // newly added tab view.
                                host.bringChildToFront(host.tabGroup);
                            }
                        }
                    }
                }
                
            }
        }
        // Shows the selected tab's view and hides the rest; only the visible one gets the host's
        // view-more listener applied.
        if (host.tabViews != null && host.tabViews.size() > 0) {
            for (int i = 0; i < host.tabViews.size(); i++) {
                View view = host.tabViews.get(i);
                if (view != null) {
                    if (i == position) {
                        view.setVisibility(View.VISIBLE);
                        if (view instanceof ViewGroup) {
                            host.applyViewMoreListener((ViewGroup) view, host.styleViewMoreListener);
                        }
                    } else {
                        view.setVisibility(View.GONE);
                    }
                }
            }
        }
    }

    @Override
    public void onPrepare(int position) {
        // MockFormPageCallback hands curTabIndex2 to newly built forms as the current tab.
        host.curTabIndex2 = position;
        if (host.extras != null) {
            // The same index goes into the extras that the state listener receives next.
            host.extras.putInt("item_sub_tab_index", position);
        }
        if (host.onItemStateChangedListener != null) {
            host.onItemStateChangedListener.onStateChanged(host.extras);
        }
        StyleWidgetMockFormView.notifyViewMore(host);
        if (host.tabViews != null && host.tabViews.size() > 0) {
            for (int i = 0; i < host.tabViews.size(); i++) {
                View view = host.tabViews.get(i);
                if (view != null) {
                    if (view instanceof ViewGroup) {
                        // Every built tab view, visible or not, is told the new current index.
                        StyleWidgetMockFormView.dispatchCurTabIndex(host, (ViewGroup) view, position);
                    }
                }
            }
        }
    }

    
}
