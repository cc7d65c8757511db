package com.nd.android.pandareader.zone.ndbzone;

import com.nd.android.pandareaderlib.parser.ndb.Callback;

final class MagazineResultHandler extends Callback {
    final MagazineOnlineActivity activity;

    MagazineResultHandler(MagazineOnlineActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public final void onSuccess(Object result) {
        final Integer retCode = (Integer)result;
        // Code 100 switches the menu mode when no menu had to be hidden; codes of 10000 and above
        // carry a page link index offset by 10000, e.g. 10003 gives link 3; other codes are
        // commands for handleResultCode.
        if (retCode.intValue() == 100) {
            if (!activity.hideMenu())
                if (activity.scrollMode == 1)
                    activity.clearNightMode();
                else if (activity.scrollMode == 0)
                    activity.applyNightMode();
        } else if (retCode.intValue() >= 10000) {
            MagazineOnlineActivity.showLink(activity, activity.pager.getPageAt(retCode.intValue() - 10000));
        } else
            activity.handleResultCode(retCode.intValue());
    }
}
