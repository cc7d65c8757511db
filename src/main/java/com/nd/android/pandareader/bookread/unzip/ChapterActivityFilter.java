/*
 * Matches only activities of type ndz_chapter, letting NDZContents.finishAllIfRunning find the
 * open chapter list.
 */
package com.nd.android.pandareader.bookread.unzip;

import com.nd.android.pandareader.ActivityType;
import com.nd.android.pandareader.BaseActivity;
import com.nd.android.pandareader.common.ActivityFilter;

final class ChapterActivityFilter implements ActivityFilter {
    @Override
    public final boolean accept(BaseActivity target) {
        return ActivityType.ndz_chapter.equals(target.getActivityType());
    }
}
