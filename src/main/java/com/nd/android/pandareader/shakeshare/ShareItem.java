/*
 * Holds one shared book's fields as received, all fixed at construction. It also keeps two states
 * the UI changes: selected, for adding books, and animation, for the row. The two time getters
 * split shareTime on its first space.
 */
package com.nd.android.pandareader.shakeshare;

import android.view.animation.Animation;

/**
 * A book someone shared nearby, as the shake-share lists show it.
 */
final class ShareItem {
	private final String ndAction;
	private final String downloadUrl;
	private final String name;
	private final String coverUrl;
	private final String shareUserName;
	private final String userImageUrl;
	private final String size;
	/** date and time, separated by a space */
	private final String shareTime;
	private final String distance;
	private final int type;
	/**
	 * Starts false. RandomItemClickListener toggles it and RandomAddThread reads it.
	 */
	private boolean selected = false;
	private Animation animation = null;

	ShareItem(String ndAction, String downloadUrl, String name, String coverUrl, String shareUserName,
			String userImageUrl, String size, String shareTime, String distance, int type) {
		this.ndAction = ndAction;
		this.downloadUrl = downloadUrl;
		this.name = name;
		this.coverUrl = coverUrl;
		this.shareUserName = shareUserName;
		this.userImageUrl = userImageUrl;
		this.size = size;
		this.shareTime = shareTime;
		this.distance = distance;
		this.type = type;
	}

	public String getNdAction() {
		return ndAction;
	}

	public String getDownloadUrl() {
		return downloadUrl;
	}

	public String getName() {
		return name;
	}

	public String getCoverUrl() {
		return coverUrl;
	}

	public String getShareUserName() {
		return shareUserName;
	}

	public String getUserImageUrl() {
		return userImageUrl;
	}

	public String getSize() {
		return size;
	}

	public String getDistance() {
		return distance;
	}

	/** 分享时间的时刻部分（无日期时为整串） */
	public String getShareTime() {
		// A null shareTime gives an empty string here and in getShareDate.
		if (shareTime == null) {
			return "";
		}
		int index = shareTime.indexOf(' ');
		// "d t" gives "t". With more spaces, everything after the first one is kept, so "d t x"
		// gives "t x". A string with no space is returned whole.
		return index < 0 ? shareTime : shareTime.substring(index + 1);
	}

	/** 分享时间的日期部分 */
	public String getShareDate() {
		if (shareTime == null) {
			return "";
		}
		int index = shareTime.indexOf(' ');
		// With no space there is no date part, so the result is "" rather than the whole string.
		return index < 0 ? "" : shareTime.substring(0, index);
	}

	public boolean isSelected() {
		return selected;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}

	public Animation getAnimation() {
		return animation;
	}

	public void setAnimation(Animation animation) {
		this.animation = animation;
	}
}
