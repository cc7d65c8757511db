/*
 * Holds a left and a top margin as plain ints, together with a reference to the Attributes
 * instance that created it.
 */
package com.nd.android.pandareaderlib.parser.ndb.element;

public final class Margins
{

    private int leftMargin;
    private int topMargin;
    final Attributes owner;

    public Margins(final Attributes owner)
    {
        this.owner = owner;
    }

    public final int getLeftMargin()
    {
        return this.leftMargin;
    }

    public final void setLeftMargin(final int leftMargin)
    {
        this.leftMargin = leftMargin;
    }

    public final int getTopMargin()
    {
        return this.topMargin;
    }

    public final void setTopMargin(final int topMargin)
    {
        this.topMargin = topMargin;
    }
}
