/*
 * Static helpers that build dialogs with DialogBuilder and route the user's answer to a Callback
 * or to an exit listener. confirmNetwork can skip its dialog entirely, so its callback may run
 * before the method returns.
 */
package com.nd.android.pandareader.bookread.ndb.ui;

import android.app.Activity;
import android.content.Context;
import android.util.TypedValue;
import android.widget.TextView;

import com.nd.android.pandareader.common.widget.dialog.DialogBuilder;
import com.nd.android.pandareaderlib.parser.ndb.Callback;
import com.nd.android.pandareaderlib.util.InitPrefs;
import com.nd.android.pandareader_ssj.R;

public final class DialogHelper {
    public static void showAlert(Activity activity, String msg) {
        // The dialog has a single exit button, and its action lives in ExitListener.
        new DialogBuilder(activity).setMessage(msg).setTitle(R.string.menu_exit).setNegativeButton(R.string.menu_exit,
                new ExitListener(activity)).show();
    }

    public static void showTitledAlert(Activity activity, String title, String msg) {
        // A plain TextView serves as the body so its text can be enlarged by 4 pixels; for
        // example, 30px becomes 34px.
        TextView dialogView = new TextView(activity);
        dialogView.setText(msg);
        // getTextSize returns pixels, so the new size is given in pixels as well.
        dialogView.setTextSize(TypedValue.COMPLEX_UNIT_PX, dialogView.getTextSize() + 4);
        new DialogBuilder(activity).setTitle(title).setView(dialogView)
                .setNegativeButton(R.string.menu_exit, new TitledExitListener(activity)).show();
    }

    public static void confirmNetwork(Context context, Callback callback) {
        int netDialogEnable = InitPrefs.getNetworkEnable(context);
        // A stored value of 2 answers true at once and shows no dialog.
        if (netDialogEnable == 2) {
            callback.onSuccess(true);
            return;
        }
        DialogBuilder builder = new DialogBuilder(context);
        builder.setTitle(R.string.label_confirm);
        builder.setMessage(R.string.label_confirm_network);
        // All three buttons share one NetworkClickListener, which tells them apart by button id.
        // Cancelling answers false through CancelListener.
        builder.setOnCancelListener(new CancelListener(callback));
        NetworkClickListener listener = new NetworkClickListener(callback, context);
        builder.setPositiveButton(R.string.label_enable_network, listener);
        builder.setNeutralButton(R.string.label_continue, listener);
        builder.setNegativeButton(R.string.label_cancel, listener);
        builder.show();
    }

    public static void showSingleChoice(Context context, String[] items, int selectedIndex, Callback callback) {
        // The chosen position reaches the callback through IndexClickListener.
        new DialogBuilder(context).setSingleChoiceItems(items, selectedIndex, new IndexClickListener(callback)).show();
    }

}
