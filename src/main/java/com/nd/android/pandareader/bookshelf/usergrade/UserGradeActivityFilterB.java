/*
 * Same test as UserGradeActivityFilterA: accepts only a UserGradeActivity, and a null activity
 * fails both the explicit check and instanceof.
 */
package com.nd.android.pandareader.bookshelf.usergrade;

import com.nd.android.pandareader.BaseActivity;
import com.nd.android.pandareader.common.ActivityFilter;

/**
 * 判断是否为 UserGradeActivity
 */
final class UserGradeActivityFilterB implements ActivityFilter {

    @Override
    public final boolean accept(final BaseActivity activity) {

        return activity != null && activity instanceof UserGradeActivity;
    }
}
