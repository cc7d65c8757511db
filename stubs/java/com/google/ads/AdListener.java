// Stand-in for the AdMob SDK's ad listener (an outside ad service, not shipped here).
package com.google.ads;

/**
 * Told of an ad's fate: a(Ad) when one was received, a(ErrorCode) when none came, a() when it
 * covers the screen, b() when that is dismissed and c() when it leaves the application.
 */
public interface AdListener {

	void a();

	void a(Ad ad);

	void a(AdRequest.ErrorCode errorCode);

	void b();

	void c();
}
