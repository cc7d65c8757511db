/*
 * Loads a page and all its layers on the reader executor thread using the shared reader. The
 * page's content is read first when it has no children yet. Each layer's data is then loaded and
 * passed to onSuccess, and finally the page itself. Any throwable ends the task with one onFailure
 * call, even after some layers were already reported.
 */
package com.nd.android.pandareaderlib.parser.ndb;

import android.util.Log;

import com.nd.android.pandareaderlib.parser.ndb.element.ContainerElement;
import com.nd.android.pandareaderlib.parser.ndb.element.Layer;

import java.util.List;

final class LayerTask implements Runnable {
    private final ContainerElement page;
    private final Callback callback;

    LayerTask(ContainerElement page, Callback callback) {
        this.page = page;
        this.callback = callback;
    }

    public final void run() {
        try {
            List layerList = this.page.getChildren();
            if (layerList == null) {
                // children are not loaded yet
                this.page.readContent(ReaderExecutor.reader, 0, true);
                layerList = this.page.getChildren();
            }

            for (Object aLayerList : layerList) {
                Layer l = (Layer) aLayerList;
                l.loadDataTimed(ReaderExecutor.reader);
                this.callback.onSuccess(l);
            }

            this.callback.onSuccess(this.page);
            Log.d("ergodicPageLayerAsync", "end");
        } catch (Throwable t) {
            this.callback.onFailure();
        }
    }
}
