/*
 * Gives the read-mode button a pressed look: on touch down the icon for the current listen mode is
 * swapped for its touch variant, on release the normal icon comes back. Nothing happens while the
 * settings panel is shown.
 */
package com.nd.android.pandareader.listen;

import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.nd.android.pandareader.setting.AppSettings;
import com.nd.android.pandareader.skin.SkinManager;
import com.nd.android.pandareader_ssj.R;

final class ReadModeTouchListener implements View.OnTouchListener {
    final ListenModeController controller;

    ReadModeTouchListener(ListenModeController controller) {
        this.controller = controller;
    }

    public final boolean onTouch(View v, MotionEvent e) {
        if(!controller.settingShown) {
            // Other actions, such as moves, change no background but still reach the skin call
            // below.
            switch (e.getAction()) {
            case MotionEvent.ACTION_DOWN:
                if (AppSettings.getInstance().getListenMode() == 1)
                    ((ImageView) controller.activity.findViewById(R.id.ImageView001))
                            .setBackgroundResource(R.drawable.read_online_touch);
                else
                    ((ImageView) controller.activity.findViewById(R.id.ImageView001))
                            .setBackgroundResource(R.drawable.read_local_touch);
                break;
            case MotionEvent.ACTION_UP:
                if (AppSettings.getInstance().getListenMode() == 1)
                    ((ImageView) controller.activity.findViewById(R.id.ImageView001))
                            .setBackgroundResource(R.drawable.read_online);
                else
                    ((ImageView) controller.activity.findViewById(R.id.ImageView001))
                            .setBackgroundResource(R.drawable.read_local);
                break;
            }
            // Each change of background is followed by reapplying the skin to the icon.
            SkinManager.getInstance().applySkin(controller.activity.findViewById(R.id.ImageView001), false);
        }
        // Returning false leaves the event unconsumed, so the view still handles it and its click
        // listener still fires.
        return false;
    }
}
