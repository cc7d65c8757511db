/*
 * Handles a tap on a page thumbnail in the jump gallery. It jumps the magazine to the tapped
 * position unless that page is already current, then hides the jump panel either way.
 */
package com.nd.android.pandareader.bookread.ndb;

import android.view.View;
import android.widget.AdapterView;

import com.nd.android.pandareader_ssj.R;
import com.nd.android.pandareaderlib.util.LogUtils;

final class GalleryItemClickListener implements AdapterView.OnItemClickListener {
    GalleryItemClickListener(MagazineActivity magazineActivity) {
        activity = magazineActivity;
    }

    @Override
    public final void onItemClick(AdapterView adapterView, View view, int i, long l) {
        LogUtils.info((new StringBuilder()).append("gallery click: ").append(i).toString());
        // The gallery position is used directly as the page index, and the jump is skipped when
        // that page is already the document's current page, so the same page is not reloaded.
        if (activity.document.currentPage != i) {     
            activity.goToPage(i);
        }

        activity.findViewById(R.id.jumpLayout).setVisibility(View.GONE);
    }
    
    final MagazineActivity activity;
}
