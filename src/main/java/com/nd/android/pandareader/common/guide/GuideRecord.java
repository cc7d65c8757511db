/*
 * A lazily created, synchronized singleton that asks ShelfGuideSettings each time whether the
 * shelf guide is done. It keeps no state of its own.
 */
package com.nd.android.pandareader.common.guide;

/**
 * Whether the user has been through the shelf guide of this version.
 */
public final class GuideRecord {

	private static GuideRecord instance;

	public static synchronized GuideRecord getInstance() {
		if (instance == null) {
			instance = new GuideRecord();
		}
		return instance;
	}

	/** True once the guide has been shown for the installed version. */
	public boolean isCompleted() {
		return !ShelfGuideSettings.getInstance().shouldShowGuide();
	}
}
