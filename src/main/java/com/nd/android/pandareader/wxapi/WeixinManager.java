/*
 * An eagerly built singleton holding one flag; only code in the wxapi package can set it, while
 * any code can read it through isFromWeixin.
 */
package com.nd.android.pandareader.wxapi;

/**
 * Remembers whether WeChat opened the app to ask it for a book to share, so that requests made for
 * it can say so.
 */
public final class WeixinManager {

    private static final WeixinManager INSTANCE = new WeixinManager();

    /**
     * False until setFromWeixin changes it.
     */
    private boolean fromWeixin;

    private WeixinManager() {
    }

    public static WeixinManager getInstance() {
        return INSTANCE;
    }

    public boolean isFromWeixin() {
        return fromWeixin;
    }

    void setFromWeixin(boolean fromWeixin) {
        this.fromWeixin = fromWeixin;
    }
}
