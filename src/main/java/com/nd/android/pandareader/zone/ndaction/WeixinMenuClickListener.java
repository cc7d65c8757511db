/*
 * Item handler of the WeChat share menu: it closes the menu, then makes a share helper and sends
 * the book described by the link's parameters to a chat or to the timeline.
 */
package com.nd.android.pandareader.zone.ndaction;

import android.content.DialogInterface;

import com.nd.android.pandareader.wxapi.WXShareHelper;

/**
 * Shares the book to WeChat: item 0 to a friend, item 1 to the moments.
 */
final class WeixinMenuClickListener implements DialogInterface.OnClickListener {
    final WXEntryNdAction action;
    private final NdActionLink ndAction;

    WeixinMenuClickListener(WXEntryNdAction action, NdActionLink ndAction) {
        this.action = action;
        this.ndAction = ndAction;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        // A new helper is made on every click from the action's current activity.
        WXShareHelper helper = WXShareHelper.newInstance(action.getActivity());
        // Any index other than 0 goes to the timeline, not only 1.
        if (which == 0) {
            // res_type, book_id and url are read from the link at click time and passed as they
            // are, null included.
            helper.sendBookToSession(ndAction.getParam("res_type"), ndAction.getParam("book_id"), ndAction.getParam("url"));
        } else {
            helper.sendBookToTimeline(ndAction.getParam("res_type"), ndAction.getParam("book_id"), ndAction.getParam("url"));
        }
    }
}
