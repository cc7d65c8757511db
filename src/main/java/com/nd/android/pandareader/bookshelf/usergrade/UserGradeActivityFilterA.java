/*
 * Accepts a BaseActivity only when it is a UserGradeActivity; null is rejected, by the explicit
 * check and by instanceof alike.
 */
package com.nd.android.pandareader.bookshelf.usergrade;

import com.nd.android.pandareader.BaseActivity;
import com.nd.android.pandareader.common.ActivityFilter;

/**
 * 判断是否为 UserGradeActivity
 */
final class UserGradeActivityFilterA implements ActivityFilter {

    @Override
    public final boolean accept(final BaseActivity activity) {

        return activity != null && activity instanceof UserGradeActivity;
    }
}
