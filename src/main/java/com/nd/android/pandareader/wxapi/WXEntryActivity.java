/*
 * Entry activity that receives intents from the WeChat SDK. onCreate builds an api and passes the
 * launching intent, together with a WXCallbackHandler bound to this activity, to handleIntent.
 * onNewIntent does the same for every later intent. The static helpers take the activity as an
 * argument: one opens the book picker with the incoming extras, and the other finishes an open
 * ShareActivity.
 */
package com.nd.android.pandareader.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.Window;

import com.nd.android.pandareader.bookshelf.BookSelectActivity;
import com.nd.android.pandareader.common.ActivityStack;
import com.nd.android.pandareader.share.ShareActivity;
import com.nd.android.pandareaderlib.util.LogUtils;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

public class WXEntryActivity extends Activity {

    private IWXAPI                api;

    private IWXAPIEventHandler    eventHandler = new WXCallbackHandler(this);

    Handler                       handler      = new WXEntryHandler(this);

    static void doNothing() {
    }

    /**
     * Marks the session as coming from WeChat, forwards all of this activity's extras to
     * BookSelectActivity, then finishes so the entry screen leaves the back stack.
     */
    static void openBookSelect(WXEntryActivity activity) {
        WeixinManager.getInstance().setFromWeixin(true);
        Intent intent = new Intent(activity, BookSelectActivity.class);
        intent.putExtras(activity.getIntent());
        activity.startActivity(intent);
        activity.finish();
    }

    static void finishShareActivity(WXEntryActivity activity) {
        ActivityStack.getInstance();
        // Only a ShareActivity match is finished; any other match, or no match, is left alone.
        Activity shareActivity = ActivityStack.findMatchingActivity(new ActivityMatcher(activity));
        if (shareActivity != null && shareActivity instanceof ShareActivity) {
            shareActivity.finish();
        }
    }

    @Override
    public void finish() {
        super.finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        try {
            // Any exception here is logged and leaves api null, and onNewIntent then skips
            // handling.
            api = WXAPIFactory.b(this, "YOUR_WEIXIN_APP_ID");
            if (null != api) {
                api.handleIntent(getIntent(), eventHandler);
            }
        } catch (Exception e) {
            LogUtils.error(e);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent keeps getIntent current, so openBookSelect forwards the latest extras rather
        // than those from the first launch.
        setIntent(intent);
        if (null != api) {
            api.handleIntent(intent, eventHandler);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

}
