/*
 * Wraps the JsResult of one confirm dialog; the click calls cancel so the paused page script
 * resumes, and the client field is not read here.
 */
package com.nd.android.pandareader.zone;

import android.content.DialogInterface;
import android.webkit.JsResult;

/**
 * Cancel on the page's confirm dialog: the script gets false.
 */
final class CancelListener implements DialogInterface.OnClickListener {
    final ShopChromeClient client;
    private final JsResult result;

    CancelListener(ShopChromeClient client, JsResult result) {
        this.client = client;
        this.result = result;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        result.cancel();
    }
}
