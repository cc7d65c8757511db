/*
 * Parser contract: fills the given action link from one item text string.
 */
package com.nd.android.pandareader.zone.ndaction;

public interface NdActionHandler
{
	void apply(NdActionLink model, String itemText);
}
