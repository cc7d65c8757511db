/*
 * Two cover styles, each with an int code; getCoverResId maps code 1 (LARGE) to bookcover_1 and
 * every other code to bookcover_0.
 */
package com.nd.android.pandareader.common.view;

import com.nd.android.pandareader_ssj.R;

/**
 * 封面样式
 */
public enum CoverStyle{
	DEFAULT(0),
	LARGE(1);
	
    public final int code;
    private CoverStyle(int code){
    	this.code = code;
    }

    public static int getCoverResId(CoverStyle style)
	{
		int resId = R.drawable.bookcover_0;
		switch(style.code)
		{
			case 1:
				resId = R.drawable.bookcover_1;
		}
		return resId;
	}

    public static int getDrawableRes(CoverStyle style) {
        return getCoverResId(style);
    }
}
