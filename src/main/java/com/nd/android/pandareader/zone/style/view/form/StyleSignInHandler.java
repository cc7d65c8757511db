/*
 * Runs the sign-in view's UI steps as handler messages on the thread whose Looper it was created
 * with. Message 1300 carries the sign-in result as NdSignData. Data with result state 10000 or
 * 10001 marks the user grade screen and the browser for refresh, other data is left alone, and
 * null data re-enables the sign button and shows a network error toast. Messages 1400 and 1100
 * delegate to the view's reset and hide methods.
 */
package com.nd.android.pandareader.zone.style.view.form;

import android.os.Handler;
import android.os.Message;
import android.widget.Button;

import com.nd.android.pandareader.BaseBrowserActivity;
import com.nd.android.pandareader.bookshelf.usergrade.UserGradeActivity;
import com.nd.android.pandareader.common.ToastUtil;
import com.nd.android.pandareader_ssj.R;
import com.nd.netprotocol.NdSignData;

final class StyleSignInHandler extends Handler {
    final StyleSignInView view;

    StyleSignInHandler(StyleSignInView styleSignInView) {
        super();
        view = styleSignInView;
    }

    @Override
    public final void handleMessage(Message message) {
        switch (message.what) {
            // Result of the sign-in request
            case 1300:
                // Without a root view, the result is dropped and neither the button nor the toast
                // changes.
                if (view.rootView != null) {
                    NdSignData signData = (NdSignData) message.obj;
                    Button button = (Button) view.rootView.findViewById(R.id.btn_sign);

                    // Request returned data
                    if (signData != null) {
                        if (signData.getResultState() == 10000 || signData.getResultState() == 10001) {
                            UserGradeActivity.markRefresh();
                            BaseBrowserActivity.markReloadNeeded();
                        }
                        // Data of any state returns here, so only a null result reaches the
                        // failure path below.
                        return;
                    }

                    // Request failed, just reset sign button
                    if (button != null) {
                        button.setClickable(true);
                        button.setText(R.string.comment_sign);
                    }
                    ToastUtil.show(R.string.comment_sign_network_error);
                }
                break;

            case 1400:
                view.resetSignButton();
                break;

            case 1100:
                view.hideSignAnimation();
                break;
        }
    }

}
