/*
 * Shows the touched state of the reading-settings button ImageView02. Down sets
 * read_setting_touch, up sets read_setting, and SkinManager then reapplies the skin to the view.
 * Nothing changes while the owner's settings panel is shown.
 */
package com.nd.android.pandareader.listen;

import android.view.MotionEvent;
import android.view.View;

import com.nd.android.pandareader.skin.SkinManager;
import com.nd.android.pandareader_ssj.R;

final class ReadSettingTouchListener
        implements android.view.View.OnTouchListener
{

    ReadSettingTouchListener(ListenModeController owner)
    {
        super();
        this.owner = owner;
    }

    public final boolean onTouch(View view, MotionEvent event)
    {
        if(!owner.settingShown)
        {
            switch(event.getAction())
            {
            case 0:
                owner.activity.findViewById(R.id.ImageView02).setBackgroundResource(R.drawable.read_setting_touch);
                break;

            case 1:
                owner.activity.findViewById(R.id.ImageView02).setBackgroundResource(R.drawable.read_setting);
                break;
            }
            SkinManager.getInstance().applySkin(owner.activity.findViewById(R.id.ImageView02), false);
        }
        // onTouch never consumes the event, so click listeners on the view keep working.
        return false;
    }

    final ListenModeController owner;


}
