/*
 * A LinearLayout subclass with setters that forward colour, drawable, text and text size to an
 * ImageView and a TextView held in fields. Its protected constructor passes a null context to
 * LinearLayout.
 */
package com.nd.android.pandareader.browser.iconifiedText;

import android.graphics.drawable.Drawable;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

public class FolderIconifiedTextView_list extends LinearLayout
{
    private ImageView iconView =null;
    private TextView textView =null;

    public void setColor(int color)
    {
        textView.setTextColor(color);
    }
    public void setIcon(Drawable drawable)
    {
        this.iconView.setImageDrawable(drawable);
    }

    public void setText(String text)
    {
        this.textView.setText(text);
    }

    public void setTextSize(int size)
    {
        textView.setTextSize(size);
    }
    protected FolderIconifiedTextView_list()
    {
    	super(null);
    }
}
