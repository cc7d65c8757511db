/*
 * Shows a share platform's authorization page in a full-screen translucent dialog with a WebView,
 * and reports the outcome to an AuthListener. onCreate builds the views and loads the URL, with
 * AuthWebViewClient watching navigation. That client calls back into handleRedirectResult for sina
 * and souhu or parseAuthResult for tencent; each notifies the listener and closes the dialog. The
 * authorized flag, set only after a successful tencent parse, is shared with the client so a token
 * is handled once. A lazily created LoadingDialog covers page loads, and cleanupAndDismiss
 * destroys the WebView before dismissing.
 */
package com.nd.android.pandareader.share;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.nd.android.pandareader.BaseActivity;
import com.nd.android.pandareader.share.platform.AuthRedirectError;
import com.nd.android.pandareader.share.platform.AuthListener;
import com.nd.android.pandareader.share.sina.SinaResponseParser;
import com.nd.android.pandareader.share.tencent.TencentAccount;
import com.nd.android.pandareader.share.tencent.TencentAuthStore;
import com.nd.android.pandareader.util.LoadingDialog;

public final class ShareAuthDialog extends Dialog {

    /**
     * authorized starts false so the first tencent token URL is processed; the theme comes from
     * the static translucent no-title style.
     */
    public ShareAuthDialog(Context context, String url, AuthListener listener, ShareChannel channel) {
        super(context, dialogTheme);
        authorized = false;
        this.context = context;
        this.url = url;
        this.listener = listener;
        this.channel = channel;
    }

    /**
     * Decides the outcome from the redirect's parameters. With neither error nor error_code, the
     * whole bundle goes to onComplete. error equal to access_denied counts as the user cancelling.
     * Any other error becomes an AuthRedirectError with the parsed code, or 0 when only error is
     * present. For example, error=x&error_code=42 gives AuthRedirectError("x", 42), and
     * error_code=42 alone gives a null message with code 42. A non-numeric error_code makes
     * Integer.parseInt throw.
     */
    final static void handleRedirectResult(ShareAuthDialog shareAuthDialog, String url) {

        Bundle bundle = SinaResponseParser.parseUrl(url);
        String error = bundle.getString("error");
        String errorCode = bundle.getString("error_code");
        if (error == null && errorCode == null) {
            shareAuthDialog.listener.onComplete(bundle);
        } else {
            if ("access_denied".equals(error)) {
                shareAuthDialog.listener.onCancel();
            } else if (errorCode == null) {
                shareAuthDialog.listener.onAuthError(new AuthRedirectError(error, 0));
            } else {
                shareAuthDialog.listener.onAuthError(new AuthRedirectError(error, Integer.parseInt(errorCode)));
            }
        }
    }

    /**
     * Created on first use and then reused for every page load, so at most one loader exists per
     * dialog.
     */
    private LoadingDialog getProgressDialog() {
        if (progressDialog == null) {
            progressDialog = new LoadingDialog(getContext());
        }
        return progressDialog;
    }


    /**
     * Progress is hidden first so the loader does not outlive this dialog, and the WebView is
     * detached from its container before it is stopped and destroyed. webView is set only in
     * onCreate, so before that only dismiss runs. Exceptions from the teardown are swallowed so
     * dismiss always runs.
     */
    protected final void cleanupAndDismiss() {
        try {
            hideProgress();
            if (webView != null) {
                webViewContainer.removeView(webView);
                webView.stopLoading();
                webView.removeAllViews();
                webView.destroy();
            }
        } catch (Exception e) {
        }
        dismiss();
    }

    /**
     * Reads the tencent token by position in the URL fragment, which is the text after the first
     * '#' split on '&'. Each value is the text between the first and second '='. The URL needs a
     * '#' and at least eight parameters that have values, or an ArrayIndexOutOfBoundsException is
     * thrown. For example,
     * #access_token=A&expires_in=3600&openid=O&openkey=K&refresh_token=R&x=y&name=N&nick=M gives
     * accessToken A, expiresIn 3600, name N and nick M.
     */
    public final void parseAuthResult(String url)
    {
        // The token fields follow "#" in a fixed order; the sixth one is not used
        String urlParts[] = url.split("#");
        String fragment = urlParts[1] ;
        String params[] = fragment.split("&");
        String accessToken = params[0].split("=")[1];
        String expiresIn = params[1].split("=")[1];
        String openId = params[2].split("=")[1];
        String openKey = params[3].split("=")[1];
        String refreshToken = params[4].split("=")[1];
        params[5].split("=");
        String name = params[6].split("=")[1];
        String nick = params[7].split("=")[1];

                // Only a non-empty token is stored; otherwise nothing is saved, the listener is
                // not called and the dialog stays open. The authorization time is saved in whole
                // seconds since the epoch.
                if(accessToken != null && !"".equals(accessToken))
                {
                    TencentAuthStore.save(context, "ACCESS_TOKEN", accessToken);
                    TencentAuthStore.save(context, "EXPIRES_IN", expiresIn);
                    TencentAuthStore.save(context, "OPEN_ID", openId);
                    TencentAuthStore.save(context, "OPEN_KEY", openKey);
                    TencentAuthStore.save(context, "REFRESH_TOKEN", refreshToken);
                    TencentAuthStore.save(context, "NAME", name);
                    TencentAuthStore.save(context, "NICK", nick);
                    TencentAuthStore.save(context, "CLIENT_ID", "YOUR_TENCENT_CLIENT_ID");
                    TencentAuthStore.save(context, "AUTHORIZETIME", String.valueOf(System.currentTimeMillis() / 1000L));
                    // Set before the listener runs, so later page events in AuthWebViewClient skip
                    // parsing this token again.
                    authorized = true;
                    TencentAccount tencent = new TencentAccount();
                    tencent.accessToken = accessToken;
                    // expires_in must be numeric, or Long.parseLong throws after the values are
                    // already saved and authorized is already true.
                    tencent.expiresIn = Long.parseLong(expiresIn);
                    tencent.refreshToken = refreshToken;
                    tencent.openId = openId;
                    tencent.openKey = openKey;
                    listener.onTencentComplete(name, tencent);

                    dismiss();
                }

    }

    /**
     * The visibility check means repeated page starts show only one non-cancelable loader.
     */
    public final void showProgress() {
        if (!getProgressDialog().isVisible()) {
            getProgressDialog().cancelable(false).display(1);
        }
    }

    public final void hideProgress() {
        if (getProgressDialog().isVisible()) {
            getProgressDialog().close();
        }
    }

    /**
     * The no-title feature and the full-screen flag are requested before super.onCreate and before
     * any content is added, because window features must be requested before content. The host's
     * waiting indicator is then hidden, and ShareMenuActivity is checked before BaseActivity.
     */
    protected final void onCreate(Bundle bundle) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        super.onCreate(bundle);
        if (context != null && (((Activity) context) instanceof ShareMenuActivity)) {
            ((ShareMenuActivity) context).hideWaiting();
        } else if (context != null && (((Activity) context) instanceof BaseActivity)) {
            ((BaseActivity) context).hideWaiting();
        }
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFeatureDrawableAlpha(0, 0);
        rootLayout = new RelativeLayout(getContext());
        webViewContainer = new RelativeLayout(getContext());
        webView = new WebView(getContext());
        webView.setVerticalScrollBarEnabled(false);
        webView.setHorizontalScrollBarEnabled(false);
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        webView.requestFocus();
        webView.requestFocusFromTouch();
        // The client is attached before loadUrl so even the first navigation is checked for
        // redirects.
        webView.setWebViewClient(new AuthWebViewClient(this, (byte) 0));
        webView.loadUrl(url);
        webView.setLayoutParams(matchParentParams);
        android.widget.RelativeLayout.LayoutParams layoutParams = new android.widget.RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        android.widget.RelativeLayout.LayoutParams layoutParams1 = new android.widget.RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        rootLayout.setBackgroundColor(Color.TRANSPARENT);
        // The WebView sits in a centered container inside a transparent root, each filling its
        // parent, so only the page is drawn over the translucent theme.
        webViewContainer.addView(webView, layoutParams1);
        webViewContainer.setGravity(Gravity.CENTER);
        rootLayout.addView(webViewContainer, layoutParams);
        addContentView(rootLayout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    /**
     * Back presses schedule cleanupAndDismiss through AuthDialogDismissHandler 300 ms later
     * instead of closing at once. Repeat events are ignored, so holding the key schedules it only
     * once. Every key, back included, returns false.
     */
    public final boolean onKeyDown(int keyCode, KeyEvent event)
    {
        switch(keyCode){
            case KeyEvent.KEYCODE_BACK:
                if(event.getRepeatCount() == 0){
                    AuthDialogDismissHandler dismisshandler = new AuthDialogDismissHandler(this);
                    dismisshandler.sendEmptyMessageDelayed(0,300L);
                }
        }
        return false;
    }
    /**
     * Receives every authorization outcome; AuthWebViewClient also reads it directly to report
     * load errors.
     */
    AuthListener listener;
    /**
     * True once a tencent token has been saved; AuthWebViewClient checks it before calling
     * parseAuthResult.
     */
    boolean authorized;
    /**
     * Selects which redirect rules AuthWebViewClient applies.
     */
    ShareChannel channel;
    /**
     * The creator's context, used for TencentAuthStore writes and for hiding the host's waiting
     * indicator; onCreate casts it to Activity.
     */
    private Context context;
    private LoadingDialog progressDialog;
    private String url;
    private WebView webView;

    /**
     * Shared by every instance; set on the WebView before it is added to its container.
     */
    static FrameLayout.LayoutParams matchParentParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
    private RelativeLayout webViewContainer;
    private RelativeLayout rootLayout;
    private static int dialogTheme = android.R.style.Theme_Translucent_NoTitleBar;

}
