/*
 * Click listener for a user name that calls NdActionHelper.updateAvatar with the name link and the
 * user's image. It does so only when ReaderUtils.checkPair accepts its arguments, the owner has an
 * Activity, and the link parses to an action named "readusermessage".
 */
package com.nd.android.pandareader.zone.style.view.form;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;

import com.nd.android.pandareader.util.ReaderUtils;
import com.nd.android.pandareader.zone.ndaction.NdActionLink;
import com.nd.android.pandareader.zone.ndaction.NdActionHelper;
import com.nd.netprotocol.FormEntity;

public final class UserNameClickListener implements View.OnClickListener {
    final HeroAreaBaseFormView owner;
    private FormEntity.StyleForm10 userForm;

    public UserNameClickListener(HeroAreaBaseFormView owner, FormEntity.StyleForm10 userForm) {
        this.owner = owner;
        this.userForm = userForm;
    }

    @Override
    public final void onClick(View v) {

        if (ReaderUtils.checkPair(19890927, 1000)) {

            Activity activity = owner.getActivity();
            if (activity != null) {

                // A missing form or an empty link leaves the click without effect, as does any
                // other action name.
                if ((userForm != null) && !TextUtils.isEmpty(userForm.userNameHref)) {

                    NdActionLink action0 = NdActionLink.parse(userForm.userNameHref);

                    if (action0 != null && "readusermessage".equals(action0.getName())) {
                        NdActionHelper.updateAvatar(activity, userForm.userNameHref, userForm.img);
                    }
                }
            }
        }
    }
}
