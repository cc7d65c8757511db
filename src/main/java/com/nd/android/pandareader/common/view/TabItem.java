package com.nd.android.pandareader.common.view;

public final class TabItem
{
    public CharSequence title;
    public int iconResId;
    public TabLayoutParams layoutParams;

    public TabItem(CharSequence text)
    {
        // iconResId defaults to 0, and layoutParams stays null until it is set.
        this(text, 0);
    }

    public TabItem(CharSequence text, int flag)
    {
        this.title = text;
        this.iconResId = flag;
        this.layoutParams = null;
    }
}
