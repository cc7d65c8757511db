/*
 * Implemented by whoever starts a readuserdo action. Both methods receive the NdActionData, which
 * can be null.
 */
package com.nd.android.pandareader.zone.ndaction;

import com.nd.netprotocol.NdActionData;

/**
 * Told the result of a readuserdo action (favorite, flower, egg, comment, ticket...).
 */
public interface NdActionCallback
{
	void onActionResult(NdActionData data);

	void onActionError(NdActionData data);
}
