/*
 * Pages the book covers of a top image form. Items are split into pages of pageSize slots, and
 * each page is a horizontal row with equal-weight spacers around the covers. Only StyleForm2 items
 * become covers bound to the form's click listener; other slots hold an invisible placeholder, so
 * every page keeps the same layout. The constructor and setData apply the same defaults, and c()
 * derives the page count from totalCount and pageSize.
 */
package com.nd.android.pandareader.zone.style.view.form;

import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.nd.android.pandareader.zone.style.view.StyleBookCoverView;
import com.nd.netprotocol.FormEntity.StyleForm;
import com.nd.netprotocol.FormEntity.StyleForm2;
import com.nd.netprotocol.NdDataConst;

import java.util.ArrayList;

final class StyleTopImgFormPagerAdapter extends nd.android.support.v4.view.k {
    final StyleTopImgFormView view;
    /**
     * totalCount can differ from the list size when it is passed explicitly. Only c() reads it,
     * while page content is built from items.
     */
    private int totalCount;
    private int pageSize;
    private ArrayList items;

    public StyleTopImgFormPagerAdapter(StyleTopImgFormView formView, int i, int j, ArrayList list) {
        super();
        view = formView;
        // A non-positive count falls back to the list size, or to 0 with no list; a non-positive
        // page size falls back to 4.
        if (i <= 0)
            if (list != null)
                i = list.size();
            else
                i = 0;
        totalCount = i;
        if (j <= 0)
            j = 4;
        pageSize = j;
        items = list;
    }

    @Override
    public final void a(ViewGroup container, int i, Object obj) {
        // Removes a page view from the container; an object that is not a View is ignored.
        if (obj != null && (obj instanceof View))
            container.removeView((View) obj);
    }

    @Override
    public final boolean a(View pageView, Object obj) {
        // A page is matched by the identity of the view object itself.
        return pageView == obj;
    }

    @Override
    public final int b() {
        return -2;
    }

    @Override
    public final int c() {
        // The count rounds up: 10 items with pageSize 4 give 3 pages, 8 give 2, and 0 give 0.
        if (totalCount % pageSize == 0)
            return totalCount / pageSize;
        else
            return totalCount / pageSize + 1;
    }

    private View createBookCover(StyleForm2 form) {
        // A null form yields no view; a non-null form always yields a cover, even when its fields
        // are unset.
        if (form != null) {
            StyleBookCoverView bookCoverView = new StyleBookCoverView(view.getContext());
            bookCoverView.setDrawablePullover(view.drawablePullover);
            bookCoverView.setImageUrl(form.img);
            bookCoverView.setBookName(form.title);
            return bookCoverView;
        }
        else {
            return null;
        }
    }

    @Override
    public final Object a(ViewGroup container, int i) {
        int j = pageSize;
        ArrayList list = items;
        LinearLayout pageLayout = null;
        if (list != null && !list.isEmpty()) {
            int k = list.size();
            // i becomes the list index of the page's first slot. A start past the end of the list
            // returns null and adds nothing to the container.
            i *= j;
            if (i < k) {
                pageLayout = new LinearLayout(view.getContext());
                pageLayout.setOrientation(LinearLayout.HORIZONTAL);
                pageLayout.setGravity(Gravity.CENTER_VERTICAL);

                LinearLayout.LayoutParams itemParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                LinearLayout.LayoutParams spacerParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                spacerParams.weight = 1.0F;
                // For pageSize 4 the row is spacer, slot, spacer, slot, spacer, slot, spacer,
                // slot, spacer, so five equal-weight spacers share the free width. For example,
                // page 1 of 6 items holds covers for indexes 4 and 5 and placeholders for 6 and 7.
                for (int l = 0; l < j; l++) {
                    linearLayoutAddSpacer(pageLayout, spacerParams);

                    View itemView = null;
                    int index = i + l;
                    if (index < k) {
                        StyleForm styleForm = (StyleForm) list.get(index);
                        if (styleForm != null && (styleForm instanceof StyleForm2)) {
                            StyleForm2 styleForm2 = (StyleForm2) styleForm;
                            itemView = createBookCover(styleForm2);
                            view.bindClickListener(itemView, NdDataConst.FormStyle.TOP_IMG, styleForm2);
                        }
                    }

                    // Empty slots keep their place with an invisible cover
                    if (itemView == null) {
                        // Because the form is non-null, createBookCover returns a view here, so
                        // the visibility call has a target.
                        StyleForm2 form2 = new StyleForm2();
                        itemView = createBookCover(form2);
                        itemView.setVisibility(View.INVISIBLE);
                    }
                    pageLayout.addView(itemView, itemParams);
                    if (l == j - 1)
                        linearLayoutAddSpacer(pageLayout, spacerParams);
                }
            }
        }

        // Only a built page is added, and the same object is returned as the page's key.
        if (pageLayout != null)
            container.addView(pageLayout);
        return pageLayout;
    }

    private void linearLayoutAddSpacer(LinearLayout pageLayout, LinearLayout.LayoutParams spacerParams) {
        pageLayout.addView(new LinearLayout(view.getContext()), spacerParams);
    }

    /**
     * Applies the same defaults as the constructor; it does not itself notify the pager of the
     * change.
     */
    public final void setData(int i, int j, ArrayList list) {
        if (i <= 0)
            if (list != null)
                i = list.size();
            else
                i = 0;
        totalCount = i;
        if (j <= 0)
            j = 4;
        pageSize = j;
        items = list;
    }
}
