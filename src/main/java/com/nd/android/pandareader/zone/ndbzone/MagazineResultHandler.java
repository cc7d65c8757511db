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
        // Code 100 resumes the current view unless busy; codes of 10000 and above carry a status
        // message index offset by 10000, e.g. 10003 gives index 3; other codes select a tab.
        if (retCode.intValue() == 100) {
            if (!activity.isBusy())
                if (activity.displayMode == 1)
                    activity.onContentResume();
                else if (activity.displayMode == 0)
                    activity.onListLongClick();
        } else if (retCode.intValue() >= 10000) {
            MagazineOnlineActivity.access$400(activity, activity.pager.getStatusMessage(retCode.intValue() - 10000));
        } else
            activity.onTabSelected(retCode.intValue());
    }
}
