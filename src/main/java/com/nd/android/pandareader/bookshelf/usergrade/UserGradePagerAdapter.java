/*
 * Supplies pages from a view list set through setPageViews, which may stay null, in which case the
 * count is 0. Each page's view is added to the container and returned as its own key, and later
 * removed again by position.
 */
package com.nd.android.pandareader.bookshelf.usergrade;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

public final class UserGradePagerAdapter extends nd.android.support.v4.view.k {
    private ArrayList pageViews;

    public UserGradePagerAdapter(UserGradeActivity userGradeActivity, Activity activity) {
        this.activity = userGradeActivity;
        this.hostActivity = activity;
    }

    @Override
    public final Object a(ViewGroup viewGroup, int position) {
        // A position past the end, an empty or null list, or a null view yields null, and nothing
        // is added to the container.
        if (this.pageViews == null || this.pageViews.isEmpty() || position >= this.pageViews.size()) {
            return null;
        }
        View view = (View) this.pageViews.get(position);
        if (view == null) {
            return null;
        }
        viewGroup.addView(view);
        return view;
    }

    @Override
    public final void a(ViewGroup viewGroup, int position, Object obj) {
        if (this.pageViews != null && !this.pageViews.isEmpty() && position < this.pageViews.size()) {
            View view = (View) this.pageViews.get(position);
            if (view != null) {
                viewGroup.removeView(view);
            }
        }
    }

    @Override
    public final int b() {
        return -2;
    }

    @Override
    public final int c() {
        return this.pageViews != null ? this.pageViews.size() : 0;
    }

    public final void setPageViews(ArrayList arrayList) {
        this.pageViews = arrayList;
    }

    @Override
    public final boolean a(View view, Object obj) {
        // A key matches a view only when it is the same object, which holds because the view
        // itself is returned as the key when it is added.
        return view == obj;
    }

    final UserGradeActivity activity;
    private Activity hostActivity;
}
