/*
 * Posted by SignDataRunnable when signing is enabled; it shows the sign panel at the server's
 * index unchanged, passes false where DelayedLoadRunnable passes true, and passes the login state
 * captured by SignDataRunnable as fromUser.
 */
package com.nd.android.pandareader.bookread.text;

import java.util.ArrayList;

final class LoadRunnable implements Runnable {

    LoadRunnable(SignDataRunnable parent, ArrayList<String> coinsArray, int index,
            boolean fromUser) {
        this.parent = parent;
        this.coinsArray = coinsArray;
        this.index = index;
        this.fromUser = fromUser;
    }

    final SignDataRunnable parent;
    private final ArrayList<String> coinsArray;
    private final int index;
    private final boolean fromUser;

    @Override
    public final void run() {
        RecommendSignPanel.showSignInfo(parent.owerHolder, coinsArray, index, parent.fromUser, false, fromUser);
    }

}
