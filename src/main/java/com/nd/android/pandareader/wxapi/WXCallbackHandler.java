/*
 * Receives WeChat SDK callbacks for the entry activity. A type 3 request opens book selection. Any
 * response shows a toast chosen by its error code, hides the keyboard, and posts message 0 to the
 * activity's handler after 300 ms.
 */
package com.nd.android.pandareader.wxapi;

import com.nd.android.pandareader.common.ToastUtil;
import com.nd.android.pandareader.util.ReaderUtils;
import com.nd.android.pandareader_ssj.R;
import com.tencent.mm.sdk.openapi.BaseReq;
import com.tencent.mm.sdk.openapi.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.ShowMessageFromWX;

final class WXCallbackHandler implements IWXAPIEventHandler
{
    final WXEntryActivity activity;

    WXCallbackHandler(WXEntryActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public final void onReq(BaseReq basereq)
    {
        // A null request is ignored. Types 1, 2 and unlisted types return without acting, and type
        // 4 is only type-checked.
        if(basereq != null)
            switch(basereq.getType())
            {
            case 3:
                WXEntryActivity.openBookSelect(activity);
                break;

            case 4:
                if(basereq instanceof ShowMessageFromWX.Req)
                    WXEntryActivity.doNothing();
                break;

            case 1:
            case 2:
            default:
                return;
            }
    }

    @Override
    public final void onResp(BaseResp resp)
    {
        if(resp != null)
        {
            switch(resp.errCode)
            {
            case -2: 
                ToastUtil.show(R.string.weixin_errcode_cancel);
                break;

            case -4: 
                ToastUtil.show(R.string.weixin_errcode_deny);
                break;

            case 0:
                ToastUtil.show(R.string.weixin_errcode_success);
                break;

            // Code -3 shares the default branch, so it shows the same unknown-error toast as any
            // unlisted code.
            case -3: 
            default:
                ToastUtil.show(R.string.weixin_errcode_unknown);
                break;
            }
        }
        // These steps run even for a null response, so every response callback ends by scheduling
        // the activity's handler.
        ReaderUtils.hideSoftKeyboardForced(activity);
        activity.handler.sendEmptyMessageDelayed(0, 300L);
    }
}
