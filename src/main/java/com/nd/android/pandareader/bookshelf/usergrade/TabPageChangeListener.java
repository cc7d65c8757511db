package com.nd.android.pandareader.bookshelf.usergrade;

import nd.android.support.v4.view.ak;

/**
 * Page listener from a renamed support-library interface. Only the page-selected callback has
 * behaviour.
 */
final class TabPageChangeListener implements ak {
    final UserGradeActivity activity;

    TabPageChangeListener(final UserGradeActivity activity) {
        this.activity = activity;
    }
    /**
     * This method will be invoked when the current page is scrolled.
     * 
     * @param position
     *            Position index of the first page currently being displayed.
     * @param positionOffset
     *            Value indicating the offset from the page at position.
     */
    @Override
    public final void a(final int position, final float positionOffset) {
    }

    /**
     * This method will be invoked when a new page becomes selected.
     * 
     * @param position
     *            Position index of the new selected page.
     */
    @Override
    public final void a(final int position) {
        // Only pages 0 and 1 are handled. Other positions leave both hint views unchanged.
        switch (position) {
            case 0:
                if (this.activity.hintView1 != null) {
                    this.activity.hintView1.setSelected(true);
                }
                if (this.activity.hintView2 != null) {
                    this.activity.hintView2.setSelected(false);
                }
                break;
            case 1:
                if (this.activity.hintView1 != null) {
                    this.activity.hintView1.setSelected(false);
                }
                if (this.activity.hintView2 != null) {
                    this.activity.hintView2.setSelected(true);
                }
                break;
        }
    }

    /**
     * Called when the scroll state changes.
     * 
     * @param state
     *            The new scroll state.
     */
    @Override
    public final void b(final int state) {
    }
}
