/*
 * Pager adapter that builds one shelf panel per page of books and reuses panels the pager has
 * removed. Creating a page takes a recycled panel or inflates a new one and wires its search box.
 * It then resets the scroll to 300 dp unless this is the activity's pending position, and has the
 * activity fill the panel's table layout. The table and panel are recorded in maps keyed by the
 * position string before the panel is added to the container. The page count comes from the number
 * of files divided by the capacity of one page, with at least one page.
 */
package com.nd.android.pandareader.bookshelf;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;

import com.nd.android.pandareader.util.ReaderUtils;
import com.nd.android.pandareader_ssj.R;
import com.nd.android.pandareaderlib.util.LogUtils;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;

public final class ShelfPagerAdapter extends nd.android.support.v4.view.k {
    private Context context;
    private ShelfLayoutMetrics metrics;
    final BookSelectActivity activity;
    /**
     * Maps the page position, as a String, to that page's BookShelfTableLayout; getLayoutAt reads
     * from it.
     */
    private Map layoutsByPage = new HashMap();
    private Map panelsByPage = new HashMap();
    /**
     * Keyed by Integer position, unlike the two String-keyed maps above.
     */
    private HashMap panelCache = new HashMap();
    /**
     * Panels removed by the pager, reused in first-in, first-out order when pages are created.
     */
    LinkedList recycledViews = new LinkedList();

    public ShelfPagerAdapter(BookSelectActivity bookSelectActivity, Context context) {
        this.activity = bookSelectActivity;
        this.context = context;
    }

    public final View getLayoutAt(int position) {
        // Returns null for a page that has not been created.
        return this.layoutsByPage.containsKey(String.valueOf(position)) ? (View) this.layoutsByPage.get(String.valueOf(position)) : null;
    }

    @Override
    public final Object a(ViewGroup viewGroup, int position) {
        View view;
        if (this.recycledViews.size() > 0) {
            view = (View) this.recycledViews.remove();
        } else {
            view = null;
        }
        if (view == null) {
            // Colours, logo, button states and search listeners are set only on newly inflated
            // panels; recycled panels keep the ones they already have.
            view = View.inflate(this.context, R.layout.shelf_panel_layout, null);
            view.findViewById(R.id.panel_scrollView).setBackgroundColor(this.activity.getResources().getColor(R.color.common_background));
            view.findViewById(R.id.img_logo).setBackgroundResource(R.drawable.shelf_logo);
            view.findViewById(R.id.btn_bs_shelf_flow).setSelected(true);
            view.findViewById(R.id.btn_bs_shelf_list).setSelected(false);
            EditText editText = (EditText) view.findViewById(R.id.search_text);
            view.findViewById(R.id.panel_bs_shelf_opt);
            if (editText != null) {
                // The search box starts from the activity's current search key, and
                // SearchTextWatcher writes later edits back into it.
                editText.setText(this.activity.searchKey);
                editText.setOnEditorActionListener(new SearchEditorActionListener(this));
                editText.setOnTouchListener(new SearchTouchListener(this));
                editText.addTextChangedListener(new SearchTextWatcher(this));
            }
            ((ImageButton) view.findViewById(R.id.btn_bs_shelf_list)).setImageResource(R.drawable.shelf_btn_list);
            view.findViewById(R.id.scrollview_top).setOnTouchListener(new HideKeyboardTouchListener(this));
        }
        // A panel already at 300 dp is left alone, and the pending page keeps its scroll and only
        // uses up the mark.
        if (view.getScrollY() != ReaderUtils.dpToPixels(300.0f)) {
            if (position == this.activity.pendingPosition) {
                this.activity.clearPendingPosition();
            } else {
                view.scrollTo(0, ReaderUtils.dpToPixels(300.0f));
            }
        }
        if (this.panelCache.containsKey(Integer.valueOf(position))) {
            this.panelsByPage.remove(Integer.valueOf(position));
        }
        this.panelCache.put(Integer.valueOf(position), view);
        BookShelfTableLayout bookShelfTableLayout = (BookShelfTableLayout) view.findViewById(R.id.shelf_tablelayout);
        // If the panel has no table layout, a fresh panel is inflated and replaces the one taken
        // above.
        if (bookShelfTableLayout == null) {
            view = View.inflate(this.context, R.layout.shelf_panel_layout, null);
            bookShelfTableLayout = (BookShelfTableLayout) view.findViewById(R.id.shelf_tablelayout);
        }
        if (bookShelfTableLayout != null) {
            // fillPage gets the page index and the activity's layout helper and lays out the books
            // for this page.
            this.activity.fillPage(this.context, bookShelfTableLayout, position, this.activity.layoutHelper);
            ((BookShelfScrollView) bookShelfTableLayout.getParent().getParent()).setEditWindowShow(this.activity.editMode);
            if (this.layoutsByPage.containsKey(String.valueOf(position))) {
                this.layoutsByPage.remove(String.valueOf(position));
            }
            // The old entry is removed and the new one put, so each position maps to the newest
            // table and panel.
            this.layoutsByPage.put(String.valueOf(position), bookShelfTableLayout);
            if (this.panelsByPage.containsKey(String.valueOf(position))) {
                this.panelsByPage.remove(String.valueOf(position));
            }
            this.panelsByPage.put(String.valueOf(position), view);
            ((BookShelfScrollView) bookShelfTableLayout.getParent().getParent()).disableScroll();
        }
        viewGroup.addView(view);
        // keep enough neighbouring pages alive for the pages now attached, capped at the page count
        int childCount = this.activity.pager.getChildCount();
        int pageLimit = this.activity.pager.getOffscreenPageLimit();
        // Example: with 5 attached children and a limit of 2, (5+1)/2 = 3 exceeds 2, so the limit
        // becomes 3. If 3*2+1 = 7 is more than the page count, the page count is used instead.
        if ((childCount + 1) / 2 > pageLimit) {
            int offscreenLimit = pageLimit + 1;
            if ((offscreenLimit * 2) + 1 > c()) {
                offscreenLimit = c();
            }
            this.activity.pager.setOffscreenPageLimit(offscreenLimit);
        }
        return view;
    }

    @Override
    public final void a() {
        super.a();
        // After the base notification, the activity refreshes its page indicator.
        this.activity.updateIndicator();
    }

    @Override
    public final void a(ViewGroup viewGroup, int position, Object obj) {
        viewGroup.removeView((View) obj);
        // The removed panel is kept so the next page creation can reuse it.
        this.recycledViews.add((View) obj);
    }

    @Override
    public final boolean a(View view, Object obj) {
        return view == obj;
    }

    @Override
    public final int b() {
        return -2;
    }

    @Override
    public final int c() {
        // The activity's layoutHelper is stored here on every call.
        this.metrics = this.activity.layoutHelper;
        // Example: 25 files with getColumnCount 3 and computeColumnCount 4 give (25-1)/12+1 = 3
        // pages; no files still gives 1 page.
        return this.activity.files.size() == 0 ? 1 : ((this.activity.files.size() - 1) / (this.metrics.getColumnCount() * this.metrics.computeColumnCount())) + 1;
    }

    @Override
    public final void d() {
        LogUtils.error("log finishPopulate");
    }
}
