/*
 * A horizontal row view built in code from a TextIconItem, showing an icon followed by a text
 * label. The constructor creates both child views once. The setters then update that same
 * ImageView and TextView, so an adapter can refill a recycled row. Each colour setter re-applies
 * the SkinManager text skin after setting the colour.
 */
package com.nd.android.pandareader.browser.iconifiedText;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nd.android.pandareader.skin.SkinManager;
import com.nd.android.pandareader.util.ReaderUtils;

public class IconifiedTextView_list extends LinearLayout
{
    private ImageView iconView = null;
    private TextView textView = null;
    
    public IconifiedTextView_list(Context context, TextIconItem item)
    {
        super(context);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        
        iconView = new ImageView(context);
        iconView.setImageDrawable(item.getIcon());
        LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        addView(iconView, layoutParams);
        
        // The label is given a fixed height of 60 dp, converted to pixels for the current screen
        // density, and a width that fills the parent.
        int height = ReaderUtils.dpToPixels(60F);
        textView = new TextView(context);
        textView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.FILL_PARENT, height));
        String name = item.getName();
        textView.setText(new String(name));
        textView.setTextSize(17F);
        textView.setEllipsize(TextUtils.TruncateAt.MARQUEE);
        textView.setGravity(Gravity.CENTER_VERTICAL);
        textView.setMaxLines(2);
        SkinManager.getInstance().applyTextSkin(textView, false);
        addView(textView);
    }
    
    public static void warmUp()
    {
    }
    
    public static void tearDown()
    {
    }

    /**
     * There are two overloads: a plain int for one fixed colour, and a ColorStateList whose colour
     * follows pressed or selected state, as IconAdapter uses for unselected rows.
     */
    public void setColor(int color)
    {
        textView.setTextColor(color);
        SkinManager.getInstance().applyTextSkin(textView, false);
    }

    public void setColor(ColorStateList color)
    {
    	textView.setTextColor(color);
    	SkinManager.getInstance().applyTextSkin(textView, false);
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
}
