/*
 * Holder for one ad entry built by AdLoadTask. source is "server", "admob" or left null, and
 * AdManager.showAd branches on it. A server ad shows its bitmap and opens its click URL on tap.
 * For an admob ad, the click URL is passed to loadAdmob as the unit id.
 */
package com.nd.android.pandareader.bookread.ad;

import android.graphics.Bitmap;

final class AdItem {
	private String source;
	private int platform;
	private String clickUrl;
	private String imageUrl;
	private String title;
	private Bitmap bitmap;
	final AdManager adManager;

    AdItem(AdManager admanager)
    {
        super();
        adManager = admanager;
    }

	public final String getClickUrl() {
		return clickUrl;
	}

	public final void setClickUrl(String clickUrl) {
		this.clickUrl = clickUrl;
	}

	public final void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}

	public final Bitmap getBitmap() {
		return bitmap;
	}

	public final void setBitmap(Bitmap bitmap) {
		this.bitmap = bitmap;
	}

	public final String getSource() {
		return source;
	}

	public final void setSource(String source) {
		this.source = source;
	}

	public final void setTitle(String title) {
		this.title = title;
	}

	public final void setPlatform(int platform) {
		this.platform = platform;
	}
}
