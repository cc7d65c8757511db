/*
 * When the loader reports a chapter name, the name is written straight into the matching jump
 * label of the activity.
 */
package com.nd.android.pandareader.bookread.text;

import android.widget.TextView;

import com.nd.android.pandareader.bookread.ndb.chapter.task.ChapterLoadTask;
import com.nd.android.pandareader_ssj.R;

/**
 * Fetches the name of the chapter before or after the current one for the jump view, and puts it
 * in the head or end jump label once it is known.
 */
final class JumpChapterLoadTask extends ChapterLoadTask {

	final TextViewerActivity activity;

	JumpChapterLoadTask(TextViewerActivity activity) {
		this.activity = activity;
	}

	@Override
	protected final void onChapterLoaded(String chapterName) {
		// The activity's loadNextChapter flag is read when the name arrives, not when the task
		// starts; if it is set, the end label gets the name, otherwise the head label.
		int id = activity.loadNextChapter ? R.id.jumpgoal_end : R.id.jumpgoal_head;
		((TextView) activity.findViewById(id)).setText(chapterName);
	}
}
