/*
 * Receives the confirm dialog's outcome; when it is true, it notifies the activity group that owns
 * the listener's StyleActivity.
 */
package com.nd.android.pandareader.zone.style;

import com.nd.android.pandareader.ActivityGroupHelper;
import com.nd.android.pandareaderlib.parser.ndb.Callback;

final class SyncLogoutCallback extends Callback {
    
    private final StyleSyncClickListener owner;
    
    SyncLogoutCallback(StyleSyncClickListener owner) {
        this.owner = owner;
    }

    @Override
    public void onSuccess(Object result) {
        // result must be a Boolean; a null result would throw when unboxed.
        boolean bool = (Boolean) result;
        if (bool) {
            ActivityGroupHelper.notifyParentGroup(owner.activity);
        }
    }

}
