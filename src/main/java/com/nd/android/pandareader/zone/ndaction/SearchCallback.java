/*
 * Callback interface that receives the keyword of a search request.
 */
package com.nd.android.pandareader.zone.ndaction;

/**
 * Told the keyword of a searchbook action.
 */
public interface SearchCallback
{
	void onSearch(String keyword);
}
