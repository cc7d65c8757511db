// Stand-in for the AdMob SDK's ad request (an outside ad service, not shipped here).
package com.google.ads;

/**
 * A request for an ad, and the codes a failed request reports.
 */
public class AdRequest {

	/** Why no ad came; NO_FILL: the network had no ad to show. */
	public enum ErrorCode {
		NO_FILL
	}

	public AdRequest() {
	}
}
