/*
 * Defers avatar loading while the message list scrolls. Every scroll-state change goes to the
 * adapter's display mode, and when scrolling stops, each visible row tagged with a
 * MessageViewHolder gets its avatar requested from the activity's imageLoader, using the list
 * position as index.
 */
package com.nd.android.pandareader.bookshelf.usergrade;

import android.view.View;
import android.widget.AbsListView;

final class SmsScrollListener implements AbsListView.OnScrollListener {
    final SmsDetailActivity activity;

    SmsScrollListener(final SmsDetailActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onScroll(final AbsListView view,
        final int firstVisibleItem, final int visibleItemCount,
        final int totalItemCount) {
    }

    @Override
    public final void onScrollStateChanged(final AbsListView view,
        final int scrollState) {
        if (this.activity.adapter != null) {
            // The adapter learns every state, idle or moving, before any image is requested.
            this.activity.adapter.setDisplayMode(scrollState);
        }
        if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
            if (this.activity.imageLoader != null) {
                // These are list-wide positions, so an attached header counts among them.
                int firstIndex = view.getFirstVisiblePosition();
                int lastIndex = view.getLastVisiblePosition();
                int index = -1;
                // The bound is inclusive, so the last visible row is drawn too. The child index is
                // relative to the first visible position.
                for (index = firstIndex; index <= lastIndex; index++) {
                    final int position = index - firstIndex;
                    final View viewItem = view.getChildAt(position);
                    if (viewItem != null) {
                        Object tagObject = viewItem.getTag();
                        if (tagObject != null
                            && tagObject instanceof MessageViewHolder) {
                            final MessageViewHolder holder = (MessageViewHolder) tagObject;
                            // Both branches load the entry's sender avatar and differ only in
                            // target view: mineAvatar when the own-message panel is visible,
                            // otherAvatar otherwise. Rows whose tag is not a MessageViewHolder,
                            // such as the header, are skipped.
                            if (holder.minePanel.getVisibility() == View.VISIBLE) {
                                // 加载我的头像
                                this.activity.imageLoader.displayImage(
                                    view,
                                    index,
                                    holder.mineAvatar,
                                    "sms_avatar",
                                    holder.entry.sendHeadImg,
                                    this.activity.avatarOptions);
                            } else {
                                // 加载他人头像
                                this.activity.imageLoader.displayImage(
                                    view,
                                    index,
                                    holder.otherAvatar,
                                    "sms_avatar",
                                    holder.entry.sendHeadImg,
                                    this.activity.avatarOptions);

                            }
                        }
                    }
                }
            }
        }
    }

}
