/*
 * Notified when a FavoriteLoader run has finished applying chapter updates.
 */
package com.nd.android.pandareader.zone;

public interface LoadCallback
{
    void onComplete();
}
