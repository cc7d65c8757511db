/*
 * Routes clicks on the user grade screen by view id. The account panel opens its detail page, and
 * the right button either opens recharge or starts SignTask. Other controls start registration,
 * login with request code 1100, nickname editing, the gift page, clearing of the nickname box, or
 * an action taken from the vip view's tag.
 */
package com.nd.android.pandareader.bookshelf.usergrade;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.nd.android.pandareader.AnalyticsHelper;
import com.nd.android.pandareader.util.ReaderUtils;
import com.nd.android.pandareader.zone.ndaction.NdActionHelper;
import com.nd.android.pandareader.zone.personal.MetaDetail;
import com.nd.android.pandareader.zone.personal.MetaDetail.Meta;
import com.nd.android.pandareader.zone.personal.MetaDetailHelper;
import com.nd.android.pandareader.zone.sessionmanage.UserLoginActivity;
import com.nd.android.pandareader.zone.sessionmanage.login.NewAccountTask;
import com.nd.android.pandareader_ssj.R;
import com.nd.netprotocol.NdPersonalData.Entry;

final class UserGradeClickListener implements View.OnClickListener {
    UserGradeClickListener(UserGradeActivity userGradeActivity) {
        this.activity = userGradeActivity;
    }

    @Override
    public final void onClick(View view) {
        switch (view.getId()) {
            case R.id.panel_account:
                Entry ndPersonalDataEntry = MetaDetail.getNdPersonalDataEntry(Meta.accound);
                Bundle bundle2 = new Bundle();
                // A missing personal data object or an empty account is sent as an empty string,
                // so the detail page always gets an account key.
                bundle2.putString("account", (this.activity.personalData == null || TextUtils.isEmpty(this.activity.personalData.account)) ? "" : this.activity.personalData.account);
                MetaDetailHelper.toMetaDeatil(this.activity, ndPersonalDataEntry, bundle2, 1000);
                return;
            case R.id.right_view:
                // The right button acts only when ReaderUtils.checkPair accepts the view's hash
                // code with 1000, and metaReady decides between recharge and sign-in.
                if (ReaderUtils.checkPair(view.hashCode(), 1000)) {
                    if (this.activity.metaReady) {
                        NdActionHelper.create(this.activity).goToRecharge();
                        return;
                    }
                    AnalyticsHelper.logEvent(this.activity, AnalyticsHelper.eventCode50001, AnalyticsHelper.localSignIn1);
                    // The task is kept in loadTask, and SignTask later sets this button's text to
                    // recharge and clears its icon.
                    this.activity.loadTask = new SignTask(this).execute(new String[0]);
                }
                break;
            case R.id.meta_register:
                new NewAccountTask(this.activity, true).execute(new String[0]);
                break;
            case R.id.meta_login:
                this.activity.startActivityForResult(new Intent(this.activity, UserLoginActivity.class), 1100);
                break;
            case R.id.hint_edit_bg:
                this.activity.setEditMode(true, true);
                break;
            case R.id.nickname:
                // Nickname editing starts only when no header refresh is running and the activity
                // is not waiting.
                if ((this.activity.refreshGroup == null || !this.activity.refreshGroup.isHeaderViewRefresh()) && !this.activity.isWaiting()) {
                    UserGradeActivity.showEditAnimation(this.activity);
                }
                break;
            case R.id.gift_account:
                UserGradeActivity.openGiftPage(this.activity);
                break;
            case R.id.clean_btn:
                if (this.activity.editNickname != null) {
                    this.activity.editNickname.setText("");
                }
                break;
            case R.id.vip:
                Object tag = view.getTag();
                // A vip tag that is not a non-empty String is ignored.
                if (tag != null && (tag instanceof String)) {
                    String tagText = (String) tag;
                    if (!TextUtils.isEmpty(tagText)) {
                        MetaDetail.metaAction(this.activity, tagText, true);
                        return;
                    }
                    return;
                }
                return;
            default:
                break;
        }
    }

    final UserGradeActivity activity;
}
