/*
 * Implemented by SinaShareManager and SohuShareManager, which give all five methods bodies but
 * leave onTencentComplete empty.
 */
package com.nd.android.pandareader.share.platform;

import android.os.Bundle;

import com.nd.android.pandareader.share.tencent.TencentAccount;

/**
 * Told how the authorization dialog ended.
 */
public interface AuthListener {
	/** 新浪、搜狐授权完成，参数来自回调地址 */
	void onComplete(Bundle values);

	/** 腾讯授权完成 */
	void onTencentComplete(String name, TencentAccount account);

	void onCancel();

	void onAuthError(AuthRedirectError error);

	void onWebViewError(AuthError error);
}
