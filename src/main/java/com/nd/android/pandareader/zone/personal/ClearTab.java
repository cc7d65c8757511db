/*
 * Plain holder with one package-visible field and no behavior.
 */
package com.nd.android.pandareader.zone.personal;

/**
 * The favorite page whose tab list is being cleared; FavoriteClearTabPullListener reaches the
 * page's lists through it.
 */
class ClearTab
{
	FavoriteMetaDetail metaDetail;
}
