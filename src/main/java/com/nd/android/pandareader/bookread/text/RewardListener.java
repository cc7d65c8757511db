/*
 * Callback for a loaded list and for a refresh request.
 */
package com.nd.android.pandareader.bookread.text;

import java.util.ArrayList;

public interface RewardListener {
   void onDataLoaded(ArrayList list);

   void onRefresh();
}
