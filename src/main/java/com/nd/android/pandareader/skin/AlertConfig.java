/*
 * Skin layout with no shared header, listing descriptors for alertTitle, titleDivider and three
 * button ids.
 */
package com.nd.android.pandareader.skin;

import com.nd.android.pandareader_ssj.R;

public class AlertConfig extends LayoutConfig
{
    protected AlertConfig()
    {
        super(false, new Object[][] { { R.id.alertTitle, 0, 2 }, { R.id.titleDivider, 0, 32 }, { R.id.button1, 0, 8 },
                { R.id.button2, 0, 8 }, { R.id.button3, 0, 8 } });
    }
}
