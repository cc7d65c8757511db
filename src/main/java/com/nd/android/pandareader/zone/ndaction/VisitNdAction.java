/*
 * Turns a visit link's query into a server URL through BookParamHelper. The URL is shown in the
 * current WebView when inside a ShowInfoBrowserActivity, or through ReaderUtils.openHomeActivity
 * otherwise, and 0 is always returned.
 */
package com.nd.android.pandareader.zone.ndaction;

import android.text.TextUtils;
import android.webkit.WebView;

import com.nd.android.pandareader.AppConfig;
import com.nd.android.pandareader.ApplicationInit;
import com.nd.android.pandareader.common.BookParamHelper;
import com.nd.android.pandareader.common.UrlUtils;
import com.nd.android.pandareader.util.ReaderUtils;
import com.nd.android.pandareader.zone.ShowInfoBrowserActivity;
import com.nd.android.pandareader.zone.sessionmanage.SessionManager;
import com.nd.android.pandareaderlib.parser.ndb.NdbBookReader;

public class VisitNdAction extends NdAction {

    @Override
    public final String getActionName() {
        return "visit";
    }

    @Override
    protected final int handleAction(final WebView webView, NdActionLink ndAction2, ActionHandler actionHandler) {
        super.handleAction(webView, ndAction2, actionHandler);
        String location = BookParamHelper.lookupBookParams(ndAction2.getQuery());
        String urlStr = null;

        // Example: location p?x=1 gives baseUrl followed by p?x=1&mt=4&mobilekey=<device
        // id>&sessionid=<session id>; the added parameters are always joined with &, never with ?.
        if (location != null && !location.equals("")) {
            urlStr = AppConfig.baseUrl + location + "&mt=4"
                    + "&mobilekey=" + NdbBookReader.getDeviceId(ApplicationInit.appContext) + "&sessionid="
                    + SessionManager.getSessionId();
            urlStr = ReaderUtils.appendClientParams(urlStr);
        }

        if (!TextUtils.isEmpty(urlStr)) {
            getActivity();
            urlStr = UrlUtils.normalizeUrl(urlStr);
            urlStr = ReaderUtils.appendClientParams(urlStr);
        }

        // When no location was found, urlStr stays null and is passed on along whichever path is
        // taken.
        if (webView == null || !(getActivity() instanceof ShowInfoBrowserActivity)) {
            ReaderUtils.openHomeActivity(getActivity(), urlStr);
        } else {
            webView.loadUrl(urlStr);
        }

        return 0;
    }
    
}
