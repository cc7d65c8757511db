/*
 * Handles paypandacoin links. When rechargepandacoin_pid is "1", the link's
 * rechargepandacoin_params go to AlipayPayment; any other value posts message 4010 to a
 * RechargeHandler. openRecharge sends the user to login when no one is signed in, and otherwise
 * opens the recharge URL. The WebView and link from the last call are kept in package-visible
 * fields that the handler and the dialog listener, both built with this action, can reach.
 */
package com.nd.android.pandareader.zone.ndaction;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.webkit.WebView;

import com.nd.android.pandareader.ActivityGroupHelper;
import com.nd.android.pandareader.BaseActivity;
import com.nd.android.pandareader.bookshelf.usergrade.UserGradeActivity;
import com.nd.android.pandareader.alipay.AlipayPayment;
import com.nd.android.pandareader.zone.BookShopActivity;
import com.nd.android.pandareader.zone.ShowInfoBrowserActivity;
import com.nd.android.pandareader.zone.sessionmanage.SessionManager;
import com.nd.android.pandareader.zone.sessionmanage.UserLoginActivity;
import com.nd.android.pandareaderlib.util.StringUtils;

public class RechargePandaCoinNdAction extends NdAction {

    NdActionLink                 actionParams;
    /**
     * Set only by the WebView entry; openRecharge loads the recharge URL into it when the activity
     * is not a BookShopActivity.
     */
    WebView                   webView;

    private Handler           messageHandler  = new RechargeHandler(this);

    DialogInterface.OnClickListener clickListener = new RechargeDialogClickListener(this);

    /**
     * Without a login name, UserLoginActivity starts with request code 10. Otherwise the recharge
     * URL is shown, in order of preference, through BookShopActivity's own loading, then the
     * stored WebView, then a ShowInfoBrowserActivity started inside the activity group or as a
     * normal activity. Nothing is shown when the activity is null, the URL is empty or none of
     * these apply.
     */
    static void openRecharge(RechargePandaCoinNdAction action) {
        action.getActivity();
        if (TextUtils.isEmpty(SessionManager.getLoginName())) {
            Intent intent = new Intent(action.getActivity(), UserLoginActivity.class);
            action.getActivity().startActivityForResult(intent, 10);
        } else {
            UserGradeActivity.markRefresh();
            String url = NdActionHelper.buildRechargeUrl();
            Activity activity = action.getActivity();
            if (activity != null && !TextUtils.isEmpty(url)) {
                if (activity instanceof BookShopActivity) {
                    ((BookShopActivity) activity).overrideUrlLoading(url);
                } else if (action.webView != null) {
                    action.webView.loadUrl(url);
                } else if (activity instanceof BaseActivity) {
                    BaseActivity baseActivity = (BaseActivity) activity;
                    Bundle bundle = new Bundle();
                    bundle.putString("code_visit_url", url);
                    if (baseActivity.isInPandareaderActivityGroup()) {
                        ActivityGroupHelper.startInGroup(activity, ShowInfoBrowserActivity.class, bundle, 268435456);
                    } else {
                        Intent intent = new Intent(activity, ShowInfoBrowserActivity.class);
                        intent.putExtras(bundle);
                        activity.startActivity(intent);
                    }
                }
            }
        }
    }

    /**
     * Only flags UserGradeActivity for refresh, as openRecharge and the payment path also do.
     */
    public static void openUserGrade() {
        UserGradeActivity
                .markRefresh();
    }

    @Override
    public final String getActionName() {
        return "paypandacoin";
    }

    @Override
    protected final int handleAction(WebView webView,
                                     NdActionLink action,
                                     ActionHandler actionHandler) {
        super.handleAction(webView, action, actionHandler);
        this.webView = webView;
        // Passes a null handler and false, so the link is then handled exactly as it is from the
        // other entry.
        handleAction(action, null, false);
        return 0;
    }

    @Override
    protected final int handleAction(NdActionLink action,
                                     ActionHandler actionHandler,
                                     boolean isContumeAction) {
        super.handleAction(action, actionHandler, isContumeAction);
        actionParams = action;
        String body = action.getParam("rechargepandacoin_pid");
        // A missing or empty value, or any value other than "1" such as "0" or "01", takes this
        // path; 0 is returned either way.
        if (StringUtils.isEmpty(body) || !"1".equals(body)) {
            if (messageHandler != null)
                messageHandler.sendEmptyMessage(4010);
            return 0;
        }
        UserGradeActivity.markRefresh();
            AlipayPayment paymet = new AlipayPayment();
            paymet.pay(action.getParam("rechargepandacoin_params"), getActivity());
        return 0;
    }

}
