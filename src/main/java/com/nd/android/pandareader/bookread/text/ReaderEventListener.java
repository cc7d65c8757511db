/*
 * Connects listening-playback events to the reader. Progress jumps to a percent, and start and
 * stop show or cancel the notification. A play request and the end open dialogs 458 and 457, and a
 * play-state change may open the next content.
 */
package com.nd.android.pandareader.bookread.text;

import com.nd.android.pandareader.listen.ListenCallback;

final class ReaderEventListener implements ListenCallback {
    final TextViewerActivity activity;

    ReaderEventListener(TextViewerActivity textviewer) {
        activity = textviewer;
    }

    @Override
    public final void onResume() {
        activity.setScreen(0);
    }

    @Override
    public final void onProgress(float f) {
        TextViewerActivity.jumpToPercent(activity, f);
    }

    @Override
    public final void onPlayStateChanged(boolean flag) {
        // Acts only when the flag is true and there is no active listening controller or text
        // view, or the last page is shown. Auto-next passes mode 2 to openNextContent, otherwise
        // mode 1.
        if ((activity.listenController == null || !activity.listenController.isListening() || activity.textDraw == null || activity.textDraw.isLastPageShown()) && flag) {
            if (activity.listenController != null && activity.listenController.isAutoNext()) {
                activity.openNextContent(false, false, 2, true);
            } else {
                activity.openNextContent(false, false, 1, true);
            }
        }
    }

    @Override
    public final void onStop() {
        activity.cancelNotification();
    }

    @Override
    public final void onPlayStart() {
        activity.showListenNotification();
    }

    @Override
    public final void onPlayRequest() {
        activity.showDialog(458);
    }

    @Override
    public final void onEnd() {
        activity.showDialog(457);
    }

    @Override
    public final void onPause() {
        // Without a loaded bookmark, pausing resets the auto-play mode to 0 and clears
        // isLandscape.
        if (!activity.isBookmarkLoaded) {
            activity.autoPlayMode = 0;
            activity.isLandscape = false;
        }
    }
}
