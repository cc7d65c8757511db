/*
 * Dispatches the integer result of a page interaction. Code 100 hides the menu, or, if no menu was
 * showing, clears the overlay in scroll mode 1 and applies it in scroll mode 0. Codes of 10000 and
 * above open a navigation point, and every other code goes to the activity's result handler.
 */
package com.nd.android.pandareader.bookread.ndb;

import com.nd.android.pandareaderlib.parser.ndb.Callback;

final class PageChangeResultCallback extends Callback {
    @Override
    public final void onSuccess(Object obj) {
        Integer integer = (Integer)obj;
        int i = integer.intValue();
        if (i == 100) {
            if (!activity.hideMenu()) {
                if (activity.scrollMode == 1) {
                    activity.clearNightMode();
                } else if (activity.scrollMode == 0) {
                    activity.applyNightMode();
                }
            }
        } else if (integer.intValue() >= 10000) {
            activity.document.reloadPage();
            activity.openLink(activity.document.getNavPoint(integer.intValue() - 10000));
        } else
            activity.handleResultCode(integer.intValue());
    }

    PageChangeResultCallback(MagazineActivity magazineActivity) {
        activity = magazineActivity;
    }

    final MagazineActivity activity;
}
