/*
 * Every instance passes 0 to the RequestFlag constructor; the class adds nothing else.
 */
package com.nd.android.pandareader.zone.personal;

import com.nd.android.pandareader.common.cache.RequestFlag;

/**
 * Request flag of the personal pages' list requests; subclasses add the fields that tell their
 * replies apart.
 */
class DoFlag extends RequestFlag {

	DoFlag() {
		super(0);
	}
}
