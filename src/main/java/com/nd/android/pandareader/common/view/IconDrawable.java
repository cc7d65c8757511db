/*
 * Holds a drawable loaded from a resource id, along with its intrinsic size. A zero id leaves the
 * drawable null and both sizes 0, which isValid reports as false. toBitmap renders the drawable,
 * using a state list's empty-state image.
 */
package com.nd.android.pandareader.common.view;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;

import com.nd.android.pandareader.ApplicationInit;
import com.nd.android.pandareader.common.BitmapUtils;

public final class IconDrawable
{
    public int resId;
    public Drawable drawable;
    public int width;
    public int height;

    public IconDrawable(int resId)
    {
        this.resId = resId;
        if (this.resId != 0)
        {
            // Width or height may be -1 for a drawable without an intrinsic size, which isValid
            // also treats as invalid.
            drawable = ApplicationInit.appContext.getResources().getDrawable(resId);
            width = drawable.getIntrinsicWidth();
            height = drawable.getIntrinsicHeight();
        }
    }
    
	public final Bitmap toBitmap()
	{
		Bitmap bitmap = null;
        if (drawable != null)
        {
            if (drawable instanceof StateListDrawable)
            {
                StateListDrawable stateDrawable = (StateListDrawable)drawable;
                // Setting the empty state makes getCurrent return the default, unpressed image
                // before it is converted.
                stateDrawable.setState(ScaleBar.EMPTY_STATE_SET);
                bitmap = BitmapUtils.toBitmap(stateDrawable.getCurrent());
            }
            else
            {
                bitmap = BitmapUtils.toBitmap(drawable);
            }
        }
        return bitmap;
	}
    
    public final boolean isValid()
    {
        if (resId == 0 || drawable == null || width <= 0 || height <= 0)
        {
            return false;
        }
        return true;
    }
}
