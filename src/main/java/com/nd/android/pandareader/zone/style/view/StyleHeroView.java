/*
 * A horizontal user header inflated from style_hero_view, holding an avatar, account name,
 * greeting, stat text, level icon and a hint badge. The badge's background, text colour and
 * visibility all follow the current HeroHintLevel, set to GRAY at construction and changed through
 * setStyle. Image URLs for the level icon are resolved through the shared BitmapDrawableCache
 * first and then the DrawableCache loader, and both caches are also passed on to the nested
 * StyleAvatarView so avatar and level use the same sources. The view builds its own content, so it
 * must not be given children in XML.
 */
package com.nd.android.pandareader.zone.style.view;

import android.content.Context;
import android.graphics.ColorFilter;
import android.graphics.drawable.BitmapDrawable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nd.android.pandareader.common.BitmapUtils;
import com.nd.android.pandareader.common.PageSize;
import com.nd.android.pandareader.common.cache.DrawableCache;
import com.nd.android.pandareader.common.view.CaptionTextHelper;
import com.nd.android.pandareader.util.ReaderUtils;
import com.nd.android.pandareader.skin.SkinManager;
import com.nd.android.pandareader.zone.style.BitmapDrawableCache;
import com.nd.android.pandareader_ssj.R;

public class StyleHeroView extends LinearLayout
{
    private StyleAvatarView avatarView;

    BitmapDrawableCache drawableObserver;

    private DrawableCache drawablePullover;

    PageSize frame;

    private TextView formatHelloView;

    private TextView hintView;

    ImageView levelView;

    private TextView statInfoView;

    private TextView userAccountView;

    private HeroHintLevel style;

    public StyleHeroView(Context context)
    {
        this(context, null);
    }

    public StyleHeroView(Context context, AttributeSet attributeset)
    {
        super(context, attributeset);
        super.setOrientation(LinearLayout.HORIZONTAL);
        super.setGravity(Gravity.CENTER_VERTICAL);

        style = HeroHintLevel.GRAY;
        // Fixed 33.5dp by 12dp size, kept in the package-visible frame field.
        frame = new PageSize(ReaderUtils.dpToPixels(33.5F), ReaderUtils.dpToPixels(12.0F));
        View view = View.inflate(getContext(), R.layout.style_hero_view, null);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        // The inflated layout becomes the only child; onFinishInflate depends on this count.
        addView(view, params);

        hintView = (TextView) view.findViewById(R.id.hint);
        hintView.setBackgroundResource(HeroHintLevel.getHintDrawable(style));
        hintView.setTextColor(getResources().getColor(HeroHintLevel.getHintColor(style)));
        // NONE hides the badge with INVISIBLE, so it still takes up its space in the row.
        hintView.setVisibility(style != HeroHintLevel.NONE ? View.VISIBLE : View.INVISIBLE);

        avatarView = (StyleAvatarView) view.findViewById(R.id.avatar);

        userAccountView = (TextView) view.findViewById(R.id.userAccount);
        formatHelloView = (TextView) view.findViewById(R.id.formatHello);
        statInfoView = (TextView) view.findViewById(R.id.statInfo);
        levelView = (ImageView) view.findViewById(R.id.level);
    }

    @Override
    protected void onFinishInflate()
    {
        super.onFinishInflate();
        // The constructor has already added one child, so any child declared inside this view in
        // XML raises the count above one and throws.
        if (getChildCount() > 1)
            throw new IllegalArgumentException((new StringBuilder(String.valueOf(getClass().getSimpleName()))).append(" Usage Error!").toString());
        else
            return;
    }

    public void setAvatarUrl(String s)
    {
        avatarView.setAvatarUrl(s);
    }

    public void setColorFilter(ColorFilter colorfilter)
    {
        SkinManager skinmanager = SkinManager.getInstance();
        skinmanager.applySkin(statInfoView, false);
    }

    public void setDrawableObserver(BitmapDrawableCache bitmapdrawablecache)
    {
        drawableObserver = bitmapdrawablecache;
        // Forwarded so the avatar looks up its URLs in the same cache the level icon uses.
        avatarView.setDrawableObserver(bitmapdrawablecache);
    }

    public void setDrawablePullover(DrawableCache drawablecache)
    {
        drawablePullover = drawablecache;
        avatarView.setDrawablePullover(drawablecache);
    }

    /**
     * The int goes straight to setVisibility, so it must be VISIBLE, INVISIBLE or GONE.
     */
    public void setFormatHello(int i)
    {
        formatHelloView.setVisibility(i);
    }

    @Override
    public void setGravity(int i)
    {
        super.setGravity(i);
    }

    public void setHint(int i)
    {
        // Shows the number as the badge text, such as 3 as "3".
        hintView.setText(String.valueOf(i));
    }

    public void setLevel(String s, int i)
    {
        // Visibility is applied before the URL check, so an empty URL can still show or hide the
        // icon while keeping its old image.
        levelView.setVisibility(i);
        if (!TextUtils.isEmpty(s))
        {
            boolean flag = false;
            if (drawableObserver != null)
            {
                BitmapDrawable imagedrawable = drawableObserver.get(s);
                // When the cache holds a usable bitmap it is shown at once; otherwise the loader,
                // if set, is asked for the URL with a callback holding this view and the URL.
                if (!BitmapUtils.isDrawableInvalid(imagedrawable))
                {
                    flag = true;
                    levelView.setImageDrawable(imagedrawable);
                }
            }
            if (!flag && drawablePullover != null)
                drawablePullover.submitLoad(s, 0, new StyleHeroLoadCallback(this, s));
        }
    }

    public void setOnAvatarClickListener(android.view.View.OnClickListener onclicklistener)
    {
        avatarView.setOnAvatarClickListener(onclicklistener);
    }

    @Override
    public void setOrientation(int i)
    {
        super.setOrientation(i);
    }

    public void setStatInfo(String s)
    {
        // An empty or null string leaves the previous stat text unchanged.
        if (!TextUtils.isEmpty(s))
        {
            SpannableStringBuilder spannablestringbuilder = CaptionTextHelper.parseCaption(getContext(), s, null);
            SpannableString spannablestring = CaptionTextHelper.buildSpannable(getContext(), spannablestringbuilder);
            statInfoView.setText(spannablestring);
            // LinkMovementMethod makes clickable spans built from the caption respond to touches.
            statInfoView.setMovementMethod(LinkMovementMethod.getInstance());
            return;
        }
        else
        {
            return;
        }
    }

    public void setStyle(HeroHintLevel heroHintLevel)
    {
        style = heroHintLevel;
        // Repeats the constructor's badge setup, so a new level updates background, text colour
        // and visibility together.
        int i = HeroHintLevel.getHintDrawable(style);

        hintView.setBackgroundResource(i);
        hintView.setTextColor(getResources().getColor(HeroHintLevel.getHintColor(style)));
        hintView.setVisibility(style != HeroHintLevel.NONE ? View.VISIBLE : View.INVISIBLE);
    }

    public void setUserAccount(String s)
    {
        userAccountView.setText(s);
    }
}
