/*
 * Pairs a text with an order number; toString returns only the text, so a label prints as its
 * text.
 */
package com.nd.android.pandareaderlib.parser.ndb.element;

public final class LayerLabel
{
    public LayerLabel()
    {
    }

    public LayerLabel( String text, int order )
    {
        this.text = text;
        this.order = order;
    }

    public final String getText()
    {
        return text;
    }

    public final String toString()
    {
        return text;
    }

    private String text;
    private int order;
}
