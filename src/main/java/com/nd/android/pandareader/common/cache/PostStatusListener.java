/*
 * Stores each value a POST download reports in loader.status, so NdDataLoader.cancel can stop that
 * download.
 */
package com.nd.android.pandareader.common.cache;

import com.nd.android.pandareader.download.ProgressListener;

final class PostStatusListener implements ProgressListener {
    PostStatusListener(NdDataLoader loader) {
        this.loader = loader;
    }

    final NdDataLoader loader;

    @Override
    public final void onProgress(int status) { loader.status = status; }
}
