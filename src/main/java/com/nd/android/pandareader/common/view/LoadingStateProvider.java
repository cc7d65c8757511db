/*
 * Lets a caller ask whether a page is still loading; it has no other contract.
 */
package com.nd.android.pandareader.common.view;

/**
 * Tells whether a page is still loading.
 */
public interface LoadingStateProvider {

	boolean isLoading();
}
