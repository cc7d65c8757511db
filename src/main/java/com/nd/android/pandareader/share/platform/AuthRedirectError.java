/*
 * The error text becomes the exception message, which both share managers show as a toast. The
 * numeric code is stored alongside it.
 */
package com.nd.android.pandareader.share.platform;

/**
 * An error the authorization server reported in its redirect ("error", "error_code").
 */
public class AuthRedirectError extends Exception {
	private static final long serialVersionUID = 1L;

	private final int errorCode;

	public AuthRedirectError(String error, int errorCode) {
		super(error);
		this.errorCode = errorCode;
	}
}
