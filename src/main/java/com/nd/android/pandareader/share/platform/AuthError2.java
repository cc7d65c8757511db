package com.nd.android.pandareader.share.platform;

/**
 * An error the authorization server reported in its redirect ("error", "error_code").
 */
public class AuthError2 extends Exception {
	private static final long serialVersionUID = 1L;

	private final int errorCode;

	public AuthError2(String error, int errorCode) {
		super(error);
		this.errorCode = errorCode;
	}
}
