/*
 * Receives the result of an asynchronous page parse. When the result is a non-null Layer, it flags
 * the owning MagazineOnlineActivity for refresh and shows the layer with the animation the
 * activity picks for it.
 */
package com.nd.android.pandareader.zone.ndbzone;

import android.widget.Toast;

import com.nd.android.pandareader_ssj.R;
import com.nd.android.pandareaderlib.parser.ndb.Callback;
import com.nd.android.pandareaderlib.parser.ndb.element.Layer;
import com.nd.android.pandareaderlib.util.LogUtils;

import java.io.IOException;

final class MagazineChapterCallback extends Callback {
    final MagazineOnlineActivity activity;

    MagazineChapterCallback(MagazineOnlineActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public final void onSuccess(Object result) {
        final Layer pageLayer = (Layer)result;
        if (pageLayer != null) {
            // The refresh flag is set before showing, so it stays set even when showing the layer
            // fails.
            MagazineOnlineActivity.setPendingRefresh(activity);
            try {
                activity.showPageLayer(pageLayer, MagazineOnlineActivity.layerAnimationOf(activity, pageLayer));
            } catch (IOException e) {
                Toast.makeText(activity.getApplicationContext(), R.string.file_not_exist, Toast.LENGTH_SHORT).show();
                LogUtils.error(e);
            } catch (Exception e) {
                Toast.makeText(activity.getApplicationContext(), R.string.fileFormatError, Toast.LENGTH_SHORT).show();
                LogUtils.error(e);
            }
        }
    }
}
