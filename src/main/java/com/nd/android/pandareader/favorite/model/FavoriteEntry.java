/*
 * Adds one string to FavoriteItem: setExtra stores it as given and getNdActionUrl returns it, null
 * until set.
 */
package com.nd.android.pandareader.favorite.model;

/**
 * A history record as the history opener reads it back: a reading record that also keeps the
 * action URL of an online book (its extra).
 */
public class FavoriteEntry extends FavoriteItem {
	private String extra;

	public String getNdActionUrl() {
		return extra;
	}

	public void setExtra(String value) {
		this.extra = value;
	}
}
