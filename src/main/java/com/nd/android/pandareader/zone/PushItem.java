/*
 * An immutable value object: all seven fields are final, set once in the constructor and exposed
 * only through getters, so nothing changes an item after it is built.
 */
package com.nd.android.pandareader.zone;

/**
 * One item the update check pushes: its id, type (2 is an app update), version, whether it is
 * also shown as a notification, and its title, text and link.
 */
public final class PushItem {
	private final int id;
	private final int type;
	private final float version;
	private final boolean pushMessage;
	private final String title;
	private final String content;
	private final String url;

	public PushItem(int id, int type, float version, boolean pushMessage, String title, String content, String url) {
		this.id = id;
		this.type = type;
		this.version = version;
		this.pushMessage = pushMessage;
		this.title = title;
		this.content = content;
		this.url = url;
	}

	public int getId() {
		return id;
	}

	public int getType() {
		return type;
	}

	public float getVersion() {
		return version;
	}

	/**
	 * Returns the pushMessage flag passed to the constructor, under a different name.
	 */
	public boolean needNotify() {
		return pushMessage;
	}

	public String getTitle() {
		return title;
	}

	public String getContent() {
		return content;
	}

	public String getUrl() {
		return url;
	}
}
