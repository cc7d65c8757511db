/*
 * Callbacks a listen controller fires as read-aloud playback starts, pauses, progresses and ends.
 */
package com.nd.android.pandareader.listen;

public
interface ListenCallback {
    void onPlayStateChanged(boolean playing);

    void onEnd();

    void onProgress(float percent);

    void onPlayStart();

    void onPlayRequest();

    void onPause();

    void onResume();

    void onStop();
}
