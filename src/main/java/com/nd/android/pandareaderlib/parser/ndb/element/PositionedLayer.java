/*
 * Adds a left and top position to Layer, readable but not settable from outside, and appends both
 * to the base toString.
 */
package com.nd.android.pandareaderlib.parser.ndb.element;

public abstract class PositionedLayer extends Layer
{
    protected PositionedLayer()
    {
    }
    
    public final short getLeft()
    {
        return left;
    }
    
    public final short getTop()
    {
        return top;
    }
    
    public String toString()
    {
        return super.toString() + "[x=" + left + ", y=" +  top + "]";
    }

    /**
     * Subclasses fill these from the file, as GroupLayer.readContent does.
     */
    protected short left, top;
}
