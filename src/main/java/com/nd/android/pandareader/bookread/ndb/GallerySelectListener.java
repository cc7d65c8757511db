/*
 * Keeps the page seek bar and its status label in step with the jump gallery. Each selected
 * position becomes the seek bar progress, and the label shows the document's page label for that
 * progress. Any selection also marks the activity as initialized.
 */
package com.nd.android.pandareader.bookread.ndb;

import android.view.View;
import android.widget.AdapterView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.nd.android.pandareader_ssj.R;
import com.nd.android.pandareaderlib.util.LogUtils;

final class GallerySelectListener implements AdapterView.OnItemSelectedListener {
    GallerySelectListener(MagazineActivity magazineActivity, SeekBar seekbar) {
        activity = magazineActivity;
        seekBar = seekbar;
    }

    @Override
    public final void onItemSelected(AdapterView adapterView, View view, int i, long l) {
        LogUtils.info((new StringBuilder("gallery select: ")).append(i).append(activity.ready ? "bySeekbar" : "noBySeekbar").toString());
        activity.initialized = true;
        seekBar.setProgress(i);
        ((TextView)activity.findViewById(R.id.Seekbar_Status)).setText(activity.document.getPageLabel(seekBar.getProgress()));
    }

    @Override
    public final void onNothingSelected(AdapterView adapterView) {
        LogUtils.debug();
    }

    final MagazineActivity activity;
    private final SeekBar seekBar;
}
