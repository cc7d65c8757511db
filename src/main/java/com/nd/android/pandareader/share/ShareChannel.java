/*
 * Share platforms whose authorization redirects AuthWebViewClient can catch.
 */
package com.nd.android.pandareader.share;

public enum ShareChannel
{
    sina, tencent, souhu
}
