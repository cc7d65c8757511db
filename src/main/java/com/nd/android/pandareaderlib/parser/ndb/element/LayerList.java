/*
 * An untyped ArrayList whose clear reads each element by index and then empties the list through
 * ArrayList.clear.
 */
package com.nd.android.pandareaderlib.parser.ndb.element;

import java.util.ArrayList;

public final class LayerList extends ArrayList
{

    public LayerList()
    {
    }

    public final void clear()
    {
        for( int index = 0; index < size(); index++ )
        {
            get( index );
        }

        super.clear();
    }
}
