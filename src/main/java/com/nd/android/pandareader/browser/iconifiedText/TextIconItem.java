/*
 * Pairs a display name with an icon and orders items by name. compareTo uses String ordering on
 * the names and throws IllegalArgumentException when this item's name is null.
 */
package com.nd.android.pandareader.browser.iconifiedText;

import android.graphics.drawable.Drawable;

public final class TextIconItem implements Comparable
{   
    private Drawable icon = null;
    private String name = null;
    private boolean flagged = false;
    
    public TextIconItem(String name, Drawable icon)
    {
    	this.name = name;
    	this.icon = icon;
    }   

    public final Drawable getIcon()
    {
        return this.icon;
    }
    
    public final String getName()
    {
        return this.name;
    }

    public final int compareTo(Object other)
    {
        TextIconItem item = (TextIconItem)other;
        if (this.name != null)
          return this.name.compareTo(item.name); 
        throw new IllegalArgumentException();
    }
}
