/*
 * Declares three callbacks: rolling starts with a flag, stops with a flag, and finishes.
 */
package com.nd.android.pandareader.common;

/**
 * Told when rolling (automatic scrolling) starts, stops and finishes.
 */
public interface RollingListener {

	void onRollingStart(boolean flag);

	void onRollingStop(boolean flag);

	void onRollingFinish();
}
