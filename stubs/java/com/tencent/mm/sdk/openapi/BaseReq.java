// Stand-in for the WeChat SDK (an outside service): a request the app sends to WeChat or gets from it.
package com.tencent.mm.sdk.openapi;

import android.os.Bundle;

public abstract class BaseReq {
    static final String KEY_TYPE = "wx_command_type";
    static final String KEY_TRANSACTION = "wx_transaction";

    public String transaction;

    public abstract int getType();

    /** Whether the request holds what WeChat needs to take it. */
    abstract boolean checkArgs();

    void toBundle(Bundle bundle) {
        bundle.putInt(KEY_TYPE, getType());
        bundle.putString(KEY_TRANSACTION, transaction);
    }

    void fromBundle(Bundle bundle) {
        transaction = bundle.getString(KEY_TRANSACTION);
    }
}
