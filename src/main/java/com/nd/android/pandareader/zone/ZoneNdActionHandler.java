/*
 * Wraps the JsResult of one confirm dialog for its positive button; the click calls confirm so the
 * paused page script resumes, and the client field is not read here.
 */
package com.nd.android.pandareader.zone;

import android.content.DialogInterface;
import android.webkit.JsResult;

/**
 * OK on the page's confirm dialog: the script gets true.
 */
final class ZoneNdActionHandler implements DialogInterface.OnClickListener {
    final ShopChromeClient client;
    private final JsResult result;

    ZoneNdActionHandler(ShopChromeClient client, JsResult result) {
        this.client = client;
        this.result = result;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        result.confirm();
    }
}
