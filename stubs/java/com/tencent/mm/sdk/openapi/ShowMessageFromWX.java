// Stand-in for the WeChat SDK (an outside service): WeChat asks the app to show a message of its own.
package com.tencent.mm.sdk.openapi;

import android.os.Bundle;

public final class ShowMessageFromWX {
    static final int TYPE = 4;

    private ShowMessageFromWX() {
    }

    public static final class Req extends BaseReq {
        public Req(Bundle bundle) {
            fromBundle(bundle);
        }

        @Override
        public int getType() {
            return TYPE;
        }

        @Override
        boolean checkArgs() {
            return true;
        }
    }
}
