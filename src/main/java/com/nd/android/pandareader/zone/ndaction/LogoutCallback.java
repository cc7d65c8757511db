/*
 * Runs when the logout confirmation succeeds. It ignores the result value and only marks the user
 * grade screen to refresh.
 */
package com.nd.android.pandareader.zone.ndaction;

import com.nd.android.pandareader.bookshelf.usergrade.UserGradeActivity;
import com.nd.android.pandareaderlib.parser.ndb.Callback;

/**
 * After a confirmed logout the Me tab shows its logged-out layout when it is shown again.
 */
final class LogoutCallback extends Callback {

    @Override
    public void onSuccess(Object result) {
        UserGradeActivity.markRefresh();
    }
}
