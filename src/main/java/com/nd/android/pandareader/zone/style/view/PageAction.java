/*
 * Names the four navigation actions a page request can carry.
 */
package com.nd.android.pandareader.zone.style.view;

public enum PageAction
{
	NONE, PUSH, RESET, GO_BACK;
}
