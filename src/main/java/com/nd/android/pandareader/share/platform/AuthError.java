/*
 * Keeps the web view's description as the exception message, together with the error code and the
 * failing URL. AuthListener.onWebViewError receives it.
 */
package com.nd.android.pandareader.share.platform;

/**
 * A page of the authorization web view that could not be loaded.
 */
public class AuthError extends Exception {
	private static final long serialVersionUID = 1L;

	private final int errorCode;
	private final String failingUrl;

	public AuthError(String description, int errorCode, String failingUrl) {
		super(description);
		this.errorCode = errorCode;
		this.failingUrl = failingUrl;
	}
}
