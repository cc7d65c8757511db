package com.nd.android.pandareader.favorite;

public abstract class FavoriteLabel {
}
