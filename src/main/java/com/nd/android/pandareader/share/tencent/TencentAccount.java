/*
 * Carries no behaviour: its public fields are read and written directly.
 */
package com.nd.android.pandareader.share.tencent;

/**
 * The token fields of a Tencent weibo authorization.
 */
public class TencentAccount {
	public String accessToken;
	public long expiresIn;
	public String refreshToken;
	public String openId;
	public String openKey;
}
