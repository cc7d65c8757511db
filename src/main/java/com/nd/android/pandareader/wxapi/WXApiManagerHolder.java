/*
 * Class-holder idiom: INSTANCE is built once, when this class is first initialized.
 */
package com.nd.android.pandareader.wxapi;

/**
 * Holds the one WXApiManager, made when it is first asked for.
 */
final class WXApiManagerHolder {

    static final WXApiManager INSTANCE = new WXApiManager((byte) 0);

    private WXApiManagerHolder() {
    }
}
