/*
 * Hook that gets a url no action took; true means it was handled.
 */
package com.nd.android.pandareader.zone.ndaction;

/**
 * Takes a url that no action handled; returns whether it handled it.
 */
public interface UrlFallback
{
	boolean onFallback(String url);
}
