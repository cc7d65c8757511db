// Stand-in for the WeChat SDK (an outside service): the app's handle on WeChat. a() is whether WeChat is
// installed, b() whether it takes the SDK's calls.
package com.tencent.mm.sdk.openapi;

import android.content.Intent;

public interface IWXAPI {
    boolean a();

    boolean b();

    int getWXAppSupportAPI();

    boolean registerApp(String appId);

    boolean sendReq(BaseReq req);

    boolean sendResp(BaseResp resp);

    boolean handleIntent(Intent intent, IWXAPIEventHandler handler);
}
