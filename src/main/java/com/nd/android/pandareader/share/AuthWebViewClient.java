/*
 * Watches page loads in a ShareAuthDialog's WebView and, depending on the dialog's channel,
 * catches the redirect that ends an authorization. For sina and souhu a matching redirect URL goes
 * to ShareAuthDialog.handleRedirectResult and the dialog closes. For tencent a URL carrying
 * access_token goes to parseAuthResult, and the dialog's authorized flag keeps that to a single
 * parse. Every other page start and finish toggles the dialog's progress loader, and load errors
 * go to the dialog's listener.
 */
package com.nd.android.pandareader.share;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.nd.android.pandareader.share.platform.AuthError;

final class AuthWebViewClient extends WebViewClient {
    private AuthWebViewClient(ShareAuthDialog dialog) {
        this.dialog = dialog;
    }

    /**
     * The byte argument is ignored; this constructor only gives ShareAuthDialog a non-private way
     * to build the client.
     */
    AuthWebViewClient(ShareAuthDialog dialog, byte b) {
        this(dialog);
    }

    public final void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        dialog.hideProgress();
    }

    public final void onPageStarted(WebView view, String url, Bitmap bitmap) {
        // An intercepted redirect returns before super and showProgress, so no loader is shown for
        // a page that is stopped at once.
        switch (dialog.channel) {
            case sina:

                if (url.startsWith("http://portal.example")) {
                    ShareAuthDialog.handleRedirectResult(dialog, url);
                    view.stopLoading();
                    dialog.dismiss();
                    return;
                }
                break;
            case tencent:
                if (url.startsWith("http://store.example/")) {
                    // The authorized check stops a second parse, since the same token URL can also
                    // reach shouldOverrideUrlLoading. Any URL with this prefix returns early,
                    // token or not, so no loader is shown for it.
                    if (url.indexOf("access_token") != -1 && !dialog.authorized)
                        dialog.parseAuthResult(url);
                    return;
                }
                break;
            case souhu:

                if (url.startsWith("http://portal.example/MobileSohuTwitter/SohuRedirect.aspx")) {
                    ShareAuthDialog.handleRedirectResult(dialog, url);
                    view.stopLoading();
                    dialog.dismiss();
                    return;
                }
                break;

            default:
                break;
        }

        super.onPageStarted(view, url, bitmap);
        dialog.showProgress();
    }

    public final void onReceivedError(WebView view, int errorCode, String desc, String failingUrl) {
        super.onReceivedError(view, errorCode, desc, failingUrl);
        dialog.listener.onWebViewError(new AuthError(desc, errorCode, failingUrl));
    }

    /**
     * Any certificate error cancels that load; the listener is not told about it.
     */
    public final void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
        handler.cancel();
    }

    public final boolean shouldOverrideUrlLoading(WebView view, String url) {
        switch (dialog.channel) {
            case sina:

                // An sms link becomes an intent for the messaging app, with the text after the
                // prefix as the address, and returning true keeps the WebView from loading it.
                if (url.startsWith("sms:")) {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.putExtra("address", url.replace("sms:", ""));
                    intent.setType("vnd.android-dir/mms-sms");
                    dialog.getContext().startActivity(intent);
                    return true;
                }
                break;
            case tencent:
                // Here the token is parsed but super still returns false, so the WebView goes on
                // loading the URL and onPageStarted sees it too; the authorized flag then keeps
                // that second call from parsing again.
                if (url.startsWith("http://store.example/") && url.indexOf("access_token") != -1 && !dialog.authorized) {
                    dialog.parseAuthResult(url);
                }
                break;
            default:
                break;
        }
        return super.shouldOverrideUrlLoading(view, url);
    }

    final ShareAuthDialog dialog;
}
