/*
 * Treats a ViewGroup's children as a stack whose top is the last child that is not GONE, since
 * later children draw over earlier ones. Views are pushed with addViews or bringToFront and hidden
 * with hideAll or hideTopView. isTopOneOf, getTopVisibleView and getVisibleCount inspect the
 * stack, and refreshLayerViews notifies hidden layer views. Every mutator except refreshLayerViews
 * returns this, so calls can be chained.
 */
package com.nd.android.pandareader.bookread.ndb.ui;

import android.view.View;
import android.view.ViewGroup;

import com.nd.android.pandareader.bookread.ndb.view.BaseLayerView;

import java.util.ArrayList;
import java.util.List;

public final class ViewStack {
    private ViewGroup container;

    public ViewStack(ViewGroup container) {
        this.container = container;
    }

    public final ViewStack hideAll() {
        for (int i = 0, count = container.getChildCount(); i < count; i++) {
            container.getChildAt(i).setVisibility(View.GONE);
        }
        return this;
    }

    public final ViewStack bringToFront(View view) {
        // Removing first moves an existing child to the end, the top, instead of adding it twice.
        // A view that is not yet a child is simply added.
        container.removeView(view);
        container.addView(view);
        view.setVisibility(View.VISIBLE);
        return this;
    }

    public final boolean isTopOneOf(View... views) {
        final int count = container.getChildCount();
        if (count > 0) {
            // Only the topmost child that is not GONE is compared, and the scan stops there, so a
            // match further down returns false.
            for (int i = count - 1; i >= 0; i--) {
                View child = container.getChildAt(i);
                if (child.getVisibility() == View.GONE) {
                    continue;
                } else {
                    for (int j = 0; j < views.length; j++) {
                        if (child == views[j]) {
                            return true;
                        }
                    }
                    break;
                }
            }
        }
        return false;
    }

    public final View getTopVisibleView() {
        int i = container.getChildCount() - 1;
        while (true) {
            if (i >= 0) {
                View child = container.getChildAt(i);
                if (child.getVisibility() == View.GONE) {
                    i--;
                    continue;
                }
                return child;
            }
            break;
        }
        return null;
    }

    public final ViewStack addViews(View... views) {
        for (int i = 0; i < views.length; i++) {
            // No view may already have a parent, or addView throws IllegalStateException.
            container.addView(views[i]);
        }
        return this;
    }

    public final ViewStack hideTopView() {
        List list = new ArrayList();
        int count = container.getChildCount();
        for (int i = 0; i < count; i++) {
            View child = container.getChildAt(i);
            if (child.getVisibility() != View.GONE) {
                list.add(child);
            }
        }
        // The last visible view is never hidden, so at least one stays shown.
        if (list.size() > 1) {
            ((View) (list.get(list.size() - 1))).setVisibility(View.GONE);
        }
        return this;
    }

    public final int getVisibleCount() {
        int result = 0;
        final int count = container.getChildCount();
        for (int i = 0; i < count; i++) {
            if (container.getChildAt(i).getVisibility() != View.GONE) {
                result++;
            }
        }
        return result;
    }

    public final void refreshLayerViews() {
        for (int i = 0, count = container.getChildCount(); i < count; i++) {
            View child = container.getChildAt(i);
            // onHide runs on every GONE layer view at each call, including views that were already
            // notified earlier.
            if (child.getVisibility() == View.GONE && (child instanceof BaseLayerView)) {
                ((BaseLayerView) child).onHide();
            }
        }
    }

}
