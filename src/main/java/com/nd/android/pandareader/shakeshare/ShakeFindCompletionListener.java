/*
 * Frees each player's resources as soon as its playback completes. A player released here must not
 * be started again.
 */
package com.nd.android.pandareader.shakeshare;

import android.media.MediaPlayer;

/**
 * Releases the player once the "found" sound has played.
 */
final class ShakeFindCompletionListener implements MediaPlayer.OnCompletionListener {
	final ShakeShareResultHandler handler;

	ShakeFindCompletionListener(ShakeShareResultHandler handler) {
		this.handler = handler;
	}

	@Override
	public final void onCompletion(MediaPlayer player) {
		player.release();
	}
}
