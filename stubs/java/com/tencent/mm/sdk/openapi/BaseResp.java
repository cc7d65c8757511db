// Stand-in for the WeChat SDK (an outside service): an answer to a request, from WeChat or to it.
package com.tencent.mm.sdk.openapi;

import android.os.Bundle;

public abstract class BaseResp {
    static final String KEY_ERR_CODE = "wx_err_code";
    static final String KEY_ERR_STR = "wx_err_str";

    public int errCode;
    public String errStr;
    public String transaction;

    public abstract int getType();

    void toBundle(Bundle bundle) {
        bundle.putInt(BaseReq.KEY_TYPE, getType());
        bundle.putInt(KEY_ERR_CODE, errCode);
        bundle.putString(KEY_ERR_STR, errStr);
        bundle.putString(BaseReq.KEY_TRANSACTION, transaction);
    }

    void fromBundle(Bundle bundle) {
        errCode = bundle.getInt(KEY_ERR_CODE);
        errStr = bundle.getString(KEY_ERR_STR);
        transaction = bundle.getString(BaseReq.KEY_TRANSACTION);
    }
}
