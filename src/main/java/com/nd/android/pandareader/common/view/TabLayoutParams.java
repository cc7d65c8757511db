/*
 * Tab layout parameters that add the drawable's position relative to the text, the text size and
 * the text style, with defaults TOP, 14 and NORMAL.
 */
package com.nd.android.pandareader.common.view;

import android.view.ViewGroup;
import android.widget.LinearLayout;

public final class TabLayoutParams extends LinearLayout.LayoutParams
{
    public TabLayoutParams()
    {
        super((ViewGroup.MarginLayoutParams) TabGroup.createDefaultTabParams());
    }

    public TabLayoutParams(byte marker)
    {
        super(-1, -2);
    }

    /**
     * 相对于文字的位置
     */
    public DrawablePosition drawablePosition = DrawablePosition.TOP;
    
    /**
     * 文字大小
     */
    public int textSize = 14;
    
    /**
     * 文字风格
     */
    public TextStyle textStyle = TextStyle.NORMAL;
}
