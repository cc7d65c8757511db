/*
 * Stores each value a GET download reports in loader.status, the value NdDataLoader.cancel passes
 * to DownloadClient.cancel.
 */
package com.nd.android.pandareader.common.cache;

import com.nd.android.pandareader.download.ProgressListener;

final class FetchStatusListener implements ProgressListener {
    FetchStatusListener(NdDataLoader loader) {
        this.loader = loader;
    }

    final NdDataLoader loader;

    @Override
    public final void onProgress(int status) { loader.status = status; }
}
