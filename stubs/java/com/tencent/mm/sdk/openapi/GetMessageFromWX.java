// Stand-in for the WeChat SDK (an outside service): WeChat asks the app for a message to share, and gets it.
package com.tencent.mm.sdk.openapi;

import android.os.Bundle;

public final class GetMessageFromWX {
    static final int TYPE = 3;

    private GetMessageFromWX() {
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

    public static final class Resp extends BaseResp {
        public WXMediaMessage message;

        @Override
        public int getType() {
            return TYPE;
        }

        boolean checkArgs() {
            return message != null && message.checkArgs();
        }

        @Override
        void toBundle(Bundle bundle) {
            super.toBundle(bundle);
            bundle.putString("wx_title", message.title);
            bundle.putString("wx_description", message.description);
        }
    }
}
