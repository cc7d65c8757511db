package com.nd.android.pandareader.common.view;

public final class TabItem
{
    public CharSequence text;
    public int flags;
    public TabLayoutParams layoutParams;

    public TabItem(CharSequence text)
    {
        // flags defaults to 0, and layoutParams stays null until it is set.
        this(text, 0);
    }

    public TabItem(CharSequence text, int flag)
    {
        this.text = text;
        this.flags = flag;
        this.layoutParams = null;
    }
}
