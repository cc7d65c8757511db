package com.nd.android.pandareader.zone.ndaction;

/**
 * Fills an action from the comma-separated item text of its tag.
 */
public interface NdActionHandler
{
	void apply(NdAction2 model, String itemText);
}
