/*
 * RequestFlag carrying a category code plus the FavoriteMetaDetail the request belongs to.
 */
package com.nd.android.pandareader.zone.personal;

import com.nd.android.pandareader.common.cache.RequestFlag;

class FavoriteFlag extends RequestFlag {

	final FavoriteMetaDetail metaDetail;
	
	public FavoriteFlag(FavoriteMetaDetail param, int flag) {
		super(flag);
		metaDetail = param;
	}
}
