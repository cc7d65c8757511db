/*
 * Holds the presentation attributes of an element, such as alignment, colours, font, tooltip,
 * link, caption and margins, as plain fields set one by one. The constructor gives every instance
 * its own LayerList, an empty entries list and a Margins object that points back to this instance.
 * Margins are changed through that one Margins object and never replaced, while style and indices
 * can be swapped out wholesale by their setters.
 */
package com.nd.android.pandareaderlib.parser.ndb.element;

import java.util.ArrayList;

public final class Attributes
{
    private String alignment;
    private String background;
    private String border;
    private String icon;
    private String tooltip;
    private String link;
    private String shape;
    private String color;
    private String font;
    private String language;
    private Margins margins;
    protected LayerList style;
    private String caption;
    protected int[] indices;
    protected ArrayList entries;

    /**
     * The three objects are created here, so getStyle and getMargins return non-null values until
     * setStyle is given null; Margins receives this instance as its owner.
     */
    public Attributes()
    {
        this.style = new LayerList();
        this.entries = new ArrayList();
        this.margins = new Margins(this);
    }

    public final String getCaption()
    {
        return this.caption;
    }

    /**
     * The values are written into the existing Margins object, so a reference obtained earlier
     * from getMargins sees the new left and top values.
     */
    public final void setMargins(final int left, final int top)
    {
        this.margins.setLeftMargin(left);
        this.margins.setTopMargin(top);
    }

    /**
     * This replaces the LayerList made by the constructor; a null argument is stored as is, and
     * getStyle then returns null.
     */
    public final void setStyle(final LayerList style)
    {
        this.style = style;
    }

    public final void setCaption(final String caption)
    {
        this.caption = caption;
    }

    public final Margins getMargins()
    {
        return this.margins;
    }

    public final void setFont(final String font)
    {
        this.font = font;
    }

    /**
     * The array reference is kept without copying, so a caller that later changes the array also
     * changes what getIndices returns.
     */
    public final void setIndices(final int[] indices)
    {
        this.indices = indices;
    }

    public final int[] getIndices()
    {
        return this.indices;
    }

    public final void setColor(final String color)
    {
        this.color = color;
    }

    public final LayerList getStyle()
    {
        return this.style;
    }

    public final void setBackground(final String background)
    {
        this.background = background;
    }

    public final String getIcon()
    {
        return this.icon;
    }

    public final void setBorder(final String border)
    {
        this.border = border;
    }

    public final String getTooltip()
    {
        return this.tooltip;
    }

    public final void setIcon(final String icon)
    {
        this.icon = icon;
    }

    public final String getLanguage()
    {
        return this.language;
    }

    public final void setTooltip(final String tooltip)
    {
        this.tooltip = tooltip;
    }

    public final void setLink(final String link)
    {
        this.link = link;
    }

    public final void setShape(final String shape)
    {
        this.shape = shape;
    }

    public final void setAlignment(final String alignment)
    {
        this.alignment = alignment;
    }

    public final void setLanguage(final String language)
    {
        this.language = language;
    }
}
