/*
 * Mutable record for one zone entry, keyed by key, with three constructors that fill different
 * subsets of the public fields. Each constructor resets every field to its default before
 * assigning its arguments. FavoriteLoader uses the four-argument form, which stores a book id as
 * key, the cover as name and the list URL as path. That form leaves length and status at 0 and
 * extra at null.
 */
package com.nd.android.pandareader.zone;

final class ZoneItem
{
    final ChapterUpdater owner;
    
    /**
     * Sets extra and flag and leaves name and path null.
     */
    public ZoneItem(ChapterUpdater owner, String key, long length, String extra, boolean flag, int status)
    {
        super();
        
        this.owner = owner;
        this.key = null;
        this.length = 0L;
        this.extra = null;
        this.flag = false;
        this.name = null;
        this.path = null;
        this.status = 0;
        
        this.key = key;
        this.length = length;
        this.extra = extra;
        this.flag = flag;
        this.status = status;
    }
    
    /**
     * Sets name and path; extra stays null and flag stays false.
     */
    public ZoneItem(ChapterUpdater owner, String key, long length, String name, String path, int status)
    {
        super();
        
        this.owner = owner;
        this.key = null;
        this.length = 0L;
        this.extra = null;
        this.flag = false;
        this.name = null;
        this.path = null;
        this.status = 0;
        
        this.key = key;
        this.length = length;
        this.extra = null;
        this.flag = false;
        this.name = name;
        this.path = path;
        this.status = status;
    }
    
    public ZoneItem(ChapterUpdater owner, String key, String name, String path)
    {
        super();
        
        this.owner = owner;
        this.key = null;
        this.length = 0L;
        this.extra = null;
        this.flag = false;
        this.name = null;
        this.path = null;
        this.status = 0;
        
        this.key = key;
        this.length = 0L;
        this.extra = null;
        this.flag = false;
        this.name = name;
        this.path = path;
    }
    
    public String key;
    public long length;
    public String extra;
    public boolean flag;
    public String name;
    public String path;
    public int status;
}
