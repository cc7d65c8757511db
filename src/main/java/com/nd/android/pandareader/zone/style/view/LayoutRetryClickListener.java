/*
 * Retry click handler that reloads the owning StyleLayout with reload(true, false), the same call
 * a pull refresh makes.
 */
package com.nd.android.pandareader.zone.style.view;

import android.view.View;

final class LayoutRetryClickListener implements View.OnClickListener {

    final StyleLayout owner;

    LayoutRetryClickListener(StyleLayout owner) {
        this.owner = owner;
    }

    @Override
    public final void onClick(View view) {
        this.owner.reload(true, false);
    }

}
