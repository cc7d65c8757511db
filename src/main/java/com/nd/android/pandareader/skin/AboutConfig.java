/*
 * Skin layout used for AboutActivity: the shared header plus one descriptor for tv_version.
 */
package com.nd.android.pandareader.skin;

import com.nd.android.pandareader_ssj.R;

public class AboutConfig extends LayoutConfig
{
    protected AboutConfig()
    {
        super(true, new Object[][] { { R.id.tv_version, 0, 2 } });
    }
}
