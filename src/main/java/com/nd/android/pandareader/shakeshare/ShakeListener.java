/*
 * Implementers receive onShake from ShakeDetector. The callback carries no data about the shake.
 */
package com.nd.android.pandareader.shakeshare;

/**
 * Told by ShakeDetector when the device is shaken.
 */
public interface ShakeListener {
	void onShake();
}
