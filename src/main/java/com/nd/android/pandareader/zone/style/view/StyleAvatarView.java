/*
 * A square avatar widget: a vertical LinearLayout with a framed background holds a single 47dp
 * ImageView, whose background shows the avatar picture and whose foreground shows a selector drawn
 * over it. An avatar set by URL is taken from the shared BitmapDrawableCache when it holds a
 * usable bitmap, and otherwise is requested from the DrawableCache loader. Both caches must be set
 * before setAvatarUrl is called, or that call has nothing to use.
 */
package com.nd.android.pandareader.zone.style.view;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.nd.android.pandareader.common.BitmapUtils;
import com.nd.android.pandareader.common.PageSize;
import com.nd.android.pandareader.common.cache.DrawableCache;
import com.nd.android.pandareader.util.ReaderUtils;
import com.nd.android.pandareader.zone.style.BitmapDrawableCache;
import com.nd.android.pandareader_ssj.R;

public class StyleAvatarView extends LinearLayout
{
    ImageView avatarImage;

    BitmapDrawableCache drawableObserver;

    private DrawableCache drawablePullover;

    PageSize frame;

    public StyleAvatarView(Context context)
    {
        this(context, null);
    }

    public StyleAvatarView(Context context, AttributeSet attributeset)
    {
        super(context, attributeset);
        // The single child sits centred in the frame.
        super.setOrientation(LinearLayout.VERTICAL);
        super.setGravity(Gravity.CENTER);
        super.setBackgroundResource(R.drawable.avater_bg);
        frame = BitmapUtils.getResourceSize(R.drawable.avater_bg);
        // Shrinks the background's pixel size by 1dp on each side; for example, if 1dp is 2
        // pixels, a 50x50 background gives a 48x48 frame.
        frame.height -= ReaderUtils.dpToPixels(1.0F);
        frame.width -= ReaderUtils.dpToPixels(1.0F);

        avatarImage = new ImageView(getContext());
        // The default avatar goes in the background slot, so that setAvatarDrawable can replace it
        // while the selector set next stays drawn on top.
        avatarImage.setBackgroundResource(R.drawable.default_avatar);
        avatarImage.setScaleType(ImageView.ScaleType.FIT_XY);
        avatarImage.setImageResource(R.drawable.btn_avatar_selector);

        LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        // The fixed 47dp square overrides the WRAP_CONTENT given above, so avatars of any source
        // size are stretched by FIT_XY to the same box.
        params.height = ReaderUtils.dpToPixels(47.0F);
        params.width = ReaderUtils.dpToPixels(47.0F);
        params.gravity = Gravity.CENTER;
        addView(avatarImage, params);
    }

    public final ImageView getAvatarImage()
    {
        return this.avatarImage;
    }

    public void setAvatarDrawable(Drawable drawable)
    {
        // Replaces the background rather than the image, which keeps the press selector drawn over
        // the avatar.
        avatarImage.setBackgroundDrawable(drawable);
    }

    public void setAvatarSelector(Drawable drawable)
    {
        avatarImage.setImageDrawable(drawable);
    }

    public void setAvatarUrl(String s)
    {
        // A null or empty URL does nothing and leaves the current avatar in place.
        if (!TextUtils.isEmpty(s))
        {
            boolean flag = false;
            if (drawableObserver != null)
            {
                BitmapDrawable imagedrawable = drawableObserver.get(s);
                // A cached bitmap is used at once only when BitmapUtils.isDrawableInvalid rejects
                // it as invalid-free; otherwise flag stays false and a load is tried.
                if (!BitmapUtils.isDrawableInvalid(imagedrawable))
                {
                    flag = true;
                    setAvatarDrawable(imagedrawable);
                }
            }
            // If no loader is set and the cache had no usable entry, the call ends with no change;
            // the callback gets this view and the URL.
            if (!flag && drawablePullover != null)
                drawablePullover.submitLoad(s, 0, new StyleAvatarLoadCallback(this, s));
        }
    }

    public void setDrawableObserver(BitmapDrawableCache bitmapdrawablecache)
    {
        drawableObserver = bitmapdrawablecache;
    }

    public void setDrawablePullover(DrawableCache drawablecache)
    {
        drawablePullover = drawablecache;
    }

    public void setOnAvatarClickListener(android.view.View.OnClickListener onclicklistener)
    {
        avatarImage.setOnClickListener(onclicklistener);
    }
}
