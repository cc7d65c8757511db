/*
 * Handles message 10000 by taking the chapter names from its MagazineDownloader base and showing
 * the neighbouring chapter's title in the jump area. Other codes go to the base class.
 */
package com.nd.android.pandareader.bookread.text;

import android.os.Message;
import android.widget.TextView;

import com.nd.android.pandareader.bookread.ndb.cache.MagazineDownloader;
import com.nd.android.pandareader_ssj.R;

import java.util.List;

final class ChapterTitleHandler extends MagazineDownloader {
    final TextViewerActivity activity;

    ChapterTitleHandler(TextViewerActivity textviewer) {
        activity = textviewer;
    }

    @Override
    public final void handleMessage(Message message) {
        switch(message.what) {
        default:
            super.handleMessage(message);
            break;

        case 10000:
            List list = getChapterNames();
            if (list.size() <= 0)
                break;
            // When going forward, the first name fills the end label and the next_chapter intent
            // extra. Otherwise the last name fills the head label and previous_chapter. An empty
            // list changes nothing.
            if (activity.goingNext) {
                ((TextView)activity.findViewById(R.id.jumpgoal_end)).setText((CharSequence)list.get(0));
                activity.getIntent().putExtra("next_chapter", (String)list.get(0));
            } else {
                ((TextView)activity.findViewById(R.id.jumpgoal_head)).setText((CharSequence)list.get(list.size() - 1));
                activity.getIntent().putExtra("previous_chapter", (String)list.get(list.size() - 1));
            }
            break;
        }
    }
}
