/*
 * Names the detail pages by reader category; book and the default both use restype 1, and no
 * category uses restype 2.
 */
package com.nd.android.pandareader;

/**
 * The detail pages of the store's items by category, as the reader names them.
 */
public final class AppConstants {

	public static final String URL_DETAIL_BOOK = AppConfig.detailUrlType1;

	public static final String URL_DETAIL_DEFAULT = AppConfig.detailUrlType1;

	public static final String URL_DETAIL_MAGAZINE = AppConfig.detailUrlType3;

	public static final String URL_DETAIL_CARTOON = AppConfig.detailUrlType4;
}
