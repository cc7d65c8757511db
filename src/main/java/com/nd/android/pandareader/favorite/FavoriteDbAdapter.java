package com.nd.android.pandareader.favorite;

/**
 * The reading history store under the name the read-user action knows it by.
 */
public class FavoriteDbAdapter extends FavoriteStore {
}
