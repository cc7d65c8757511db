/*
 * Orders ZoneItems by key in String natural order, so "10" sorts before "9". A null key on either
 * side throws NullPointerException.
 */
package com.nd.android.pandareader.zone;

import java.util.Comparator;

final class ZoneItemComparator implements Comparator
{
    final ChapterUpdater owner;
    
    ZoneItemComparator(ChapterUpdater owner)
    {
        super();
        
        this.owner = owner;
    }

    public final int compare(Object o1, Object o2)
    {
        final ZoneItem first = (ZoneItem)o1;
        final ZoneItem second = (ZoneItem)o2;
        
        return first.key.compareTo(second.key);
    }
}
