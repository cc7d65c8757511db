/*
 * Plain holder for an update check result; requestUpdate sets code to 1 first, and only a server
 * code of 0 fills fileUrl and content.
 */
package com.nd.android.pandareader.update;

public final class UpdateResult {

	public final int getCode() {
		return this.code;
	}

	public final void setCode(int code) {
		this.code = code;
	}

	public final void setFileUrl(String fileUrl) {
		this.fileUrl = fileUrl;
	}

	public final String getFileUrl() {
		return this.fileUrl;
	}

	public final void setContent(String content) {
		this.content = content;
	}

	public final String getContent() {
		return this.content;
	}

	private int code;

	private String fileUrl;

	private String content;
}
