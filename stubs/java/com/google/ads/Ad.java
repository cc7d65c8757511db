// Stand-in for the AdMob SDK's ad (an outside ad service, not shipped here).
package com.google.ads;

/**
 * An ad that may have been received; a() tells whether it is ready to be shown.
 */
public interface Ad {

	boolean a();
}
