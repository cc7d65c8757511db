/*
 * Posted by SignDataRunnable when signing is not enabled; it shows the sign panel with the day
 * index moved back by one.
 */
package com.nd.android.pandareader.bookread.text;

import java.util.ArrayList;

final class DelayedLoadRunnable implements Runnable {
    
    DelayedLoadRunnable(SignDataRunnable parent, ArrayList<String> coinsArray, int index, boolean fromUser) {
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
        // Index 3 becomes 2, while 0 stays 0, so the value never goes negative; the fifth argument
        // is true here and false in LoadRunnable.
        RecommendSignPanel.showSignInfo(parent.owerHolder, coinsArray, index > 0 ? index - 1 : 0, parent.fromUser,
                true, fromUser);
    }
    
}
