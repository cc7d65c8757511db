/*
 * Holds a display name paired with the activity class it refers to.
 */
package com.nd.android.pandareader;

public final class ActivityTarget {

	public String name;
	public Class activityClass;
	
	public ActivityTarget(String name, Class activityClass) {
		this.name = name;
		this.activityClass = activityClass;
	}
}
