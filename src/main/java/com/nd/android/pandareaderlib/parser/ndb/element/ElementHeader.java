/*
 * Plain record whose public fields readers fill in. getTitle and getLabel return the same field,
 * and the int constructor keeps only the low 16 bits of type for attrib.
 */
package com.nd.android.pandareaderlib.parser.ndb.element;

/**
 * Head of one page of an NDB book: its page type (attrib), where its record starts in the file
 * (sequence), where its main block starts once known (mainSequence) and its title.
 */
public final class ElementHeader
{
    public short attrib;
    public int sequence;
    public int mainSequence;
    private String title;

    public ElementHeader()
    {
    }

    public ElementHeader(final int type)
    {
        this.attrib = (short) type;
    }

    public final String getTitle()
    {
        return this.title;
    }

    public final String getLabel()
    {
        return this.title;
    }
}
