/*
 * Handles a tap on a grade entry of the user grade screen. A logged-out user is sent to the login
 * screen with request code 1100. For a logged-in user whose personal data has result state 10000,
 * the tapped entry's count is cleared and the meta layout is redrawn. If the entry's data parses
 * as a readbyte action, a StyleActivity opens with its visit url; otherwise the entry's detail
 * page opens with the account attached.
 */
package com.nd.android.pandareader.bookshelf.usergrade;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.nd.android.pandareader.ActivityGroupHelper;
import com.nd.android.pandareader.zone.ndaction.NdActionLink;
import com.nd.android.pandareader.zone.personal.MetaDetailHelper;
import com.nd.android.pandareader.zone.sessionmanage.SessionManager;
import com.nd.android.pandareader.zone.sessionmanage.UserLoginActivity;
import com.nd.android.pandareader.zone.style.StyleActivity;
import com.nd.netprotocol.NdPersonalData;
import com.nd.netprotocol.NdPersonalData.Entry;

final class GradeItemClickListener implements View.OnClickListener {
    GradeItemClickListener(UserGradeActivity userGradeActivity) {
        this.activity = userGradeActivity;
    }

    @Override
    public final void onClick(View view) {
        if (SessionManager.isLoggedIn()) {
            // Taps are ignored while personal data is missing or its result state is not 10000.
            // They are also ignored when the view's tag is not an Entry.
            if (this.activity.personalData != null && ((NdPersonalData) this.activity.personalData).resultState == 10000) {
                Object tag = view.getTag();
                if (tag != null && (tag instanceof Entry)) {
                    Entry entry = (Entry) tag;
                    // noCount is zeroed before fillMetaLayout runs, so the redrawn layout reflects
                    // a count of zero for this entry.
                    entry.noCount = 0;
                    this.activity.fillMetaLayout(this.activity.metaLayout, this.activity.metadatas);
                    NdActionLink parse = NdActionLink.parse(entry.data);
                    if (parse == null || !"readbyte".equals(parse.getActionType())) {
                        Bundle bundle = new Bundle();
                        // A missing personal data object or an empty account is sent as an empty
                        // string, so the detail page always gets an account key.
                        String account = (this.activity.personalData == null || TextUtils.isEmpty(this.activity.personalData.account)) ? "" : this.activity.personalData.account;
                        bundle.putString("account", account);
                        MetaDetailHelper.toMetaDeatil(this.activity, entry, bundle, 1000);
                        return;
                    }
                    Bundle bundle2 = new Bundle();
                    bundle2.putString("code_visit_url", parse.getVisitUrl());
                    bundle2.putBoolean("param_key_from_usergrade", true);
                    ActivityGroupHelper.startChildActivity(this.activity, StyleActivity.class, bundle2, 537001984);
                }
            }
        } else {
            this.activity.startActivityForResult(new Intent(this.activity, UserLoginActivity.class), 1100);
        }
    }

    final UserGradeActivity activity;
}
