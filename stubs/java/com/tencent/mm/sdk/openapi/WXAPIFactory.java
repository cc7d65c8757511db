// Stand-in for the WeChat SDK (an outside service). It checks each request as the SDK would and logs what
// would go to WeChat, but sends nothing anywhere: with no WeChat installed, as here, nothing is sent.
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;

public final class WXAPIFactory {
    static final String WECHAT_PACKAGE = "com.tencent.mm";
    private static final String TAG = "WXAPI";

    private WXAPIFactory() {
    }

    public static IWXAPI createWXAPI(Context context, String appId) {
        return new Api(context, appId);
    }

    public static IWXAPI a(Context context, String appId) {
        return createWXAPI(context, appId);
    }

    public static IWXAPI b(Context context, String appId) {
        return createWXAPI(context, appId);
    }

    private static final class Api implements IWXAPI {
        private final Context context;
        private String appId;

        Api(Context context, String appId) {
            this.context = context;
            this.appId = appId;
        }

        private PackageInfo wechat() {
            try {
                return context.getPackageManager().getPackageInfo(WECHAT_PACKAGE, 0);
            } catch (PackageManager.NameNotFoundException e) {
                return null;
            }
        }

        @Override
        public boolean a() {
            return wechat() != null;
        }

        @Override
        public boolean b() {
            return getWXAppSupportAPI() > 0;
        }

        @Override
        public int getWXAppSupportAPI() {
            PackageInfo info = wechat();
            return info == null ? 0 : info.versionCode;
        }

        @Override
        public boolean registerApp(String appId) {
            if (appId == null || appId.length() == 0 || !a()) {
                return false;
            }
            this.appId = appId;
            Log.i(TAG, "registerApp " + appId);
            return true;
        }

        @Override
        public boolean sendReq(BaseReq req) {
            if (req == null || !req.checkArgs() || !a()) {
                return false;
            }
            Bundle bundle = new Bundle();
            req.toBundle(bundle);
            Log.i(TAG, "would send to WeChat for " + appId + ": " + bundle);
            return true;
        }

        @Override
        public boolean sendResp(BaseResp resp) {
            if (resp == null || (resp instanceof GetMessageFromWX.Resp && !((GetMessageFromWX.Resp) resp).checkArgs()) || !a()) {
                return false;
            }
            Bundle bundle = new Bundle();
            resp.toBundle(bundle);
            Log.i(TAG, "would answer WeChat for " + appId + ": " + bundle);
            return true;
        }

        @Override
        public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
            Bundle extras = intent == null ? null : intent.getExtras();
            if (extras == null || handler == null || !extras.containsKey(BaseReq.KEY_TYPE)) {
                return false;
            }
            switch (extras.getInt(BaseReq.KEY_TYPE)) {
            case GetMessageFromWX.TYPE:
                handler.onReq(new GetMessageFromWX.Req(extras));
                return true;
            case ShowMessageFromWX.TYPE:
                handler.onReq(new ShowMessageFromWX.Req(extras));
                return true;
            case SendMessageToWX.TYPE:
                handler.onResp(new SendMessageToWX.Resp(extras));
                return true;
            default:
                return false;
            }
        }
    }
}
