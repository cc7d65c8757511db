/*
 * Keeps one WeChat SDK API handle, created from the application context, and answers whether
 * sharing can be used. If creating the handle throws, the error is logged, the handle stays null,
 * and both checks return false.
 */
package com.nd.android.pandareader.wxapi;

import com.nd.android.pandareader.ApplicationInit;
import com.nd.android.pandareaderlib.util.LogUtils;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

public final class WXApiManager
{

    private IWXAPI api;

    private WXApiManager()
    {
        try
        {
            api = WXAPIFactory.createWXAPI(ApplicationInit.appContext, "YOUR_WECHAT_APP_ID");
        }
        catch(Exception exception)
        {
            LogUtils.error(exception);
        }
    }

    WXApiManager(byte byte0)
    {
        this();
    }

    public static WXApiManager getInstance()
    {
        return WXApiManagerHolder.INSTANCE;
    }

    public final boolean isApiAvailable()
    {
        return api != null && api.a() && api.b();
    }

    public final boolean isTimelineSupported()
    {
        // Timeline support also needs the API level reported by the installed app to be at least
        // this constant.
        return api != null && api.a() && api.b() && api.getWXAppSupportAPI() >= 0x21020001;
    }

}
