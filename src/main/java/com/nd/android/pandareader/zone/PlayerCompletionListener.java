/*
 * Releases the MediaPlayer when playback completes, so its native resources are freed; the player
 * can't be reused afterwards, and the helper field is not read.
 */
package com.nd.android.pandareader.zone;

import android.media.MediaPlayer;

/**
 * Frees the player of the download sound once it has played.
 */
final class PlayerCompletionListener implements MediaPlayer.OnCompletionListener {
    final InfoBrowserHelper helper;

    PlayerCompletionListener(InfoBrowserHelper helper) {
        this.helper = helper;
    }

    @Override
    public final void onCompletion(MediaPlayer mp) {
        mp.release();
    }
}
