/*
 * Groups child layers read from the book under one box that has an id, position and size.
 * readContent reads the group header and then each child through Layer.readLayer, numbering the
 * children in order. skipContent walks the same structure without keeping it. getHitRects maps
 * each positioned child into a width-by-height space relative to the union of the children's boxes
 * and caches the result for that size. findLayerAt searches that cache, so it returns null until
 * getHitRects has run.
 */
package com.nd.android.pandareaderlib.parser.ndb.element;

import android.graphics.Rect;

import com.nd.android.pandareaderlib.file.SimpleFileReader;
import com.nd.android.pandareaderlib.util.LogUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public final class GroupLayer extends PositionedLayer
{

    public GroupLayer()
    {
    }

    /**
     * Returns one entry per child, in child order, with null for children that are not
     * PositionedLayer. findLayerAt relies on index i matching children.get(i).
     */
    private List buildHitRects( Rect boundBox, int width, int height )
    {
        List hitRects = null;
        if( children != null )
        {
            // Scale from bound-box units to target units. Example: a box 400 wide mapped to width
            // 200 gives multipleX 2, so a child at left 100 relative to the box lands at 50.
            float multipleX = boundBox.width() * 1f / width;
            float multipleY = boundBox.height() * 1f / height;

            hitRects = new ArrayList( children.size() );
            int count = children.size();
            for( int i = 0; i < count; i++ )
            {
                Layer layer = (Layer) children.get( i );
                Rect rect = null;
                if( layer instanceof PositionedLayer )
                {
                    PositionedLayer label = (PositionedLayer) layer;
                    rect = new Rect();

                    // Each edge is made relative to the box origin, divided by the scale and
                    // truncated to short.
                    rect.left = (short) ( ( label.getLeft() - boundBox.left ) / multipleX );
                    rect.top = (short) ( ( label.getTop() - boundBox.top ) / multipleY );
                    rect.right = (short) ( ( label.getLeft() + label.getWidth() - boundBox.left ) / multipleX );
                    rect.bottom = (short) ( ( label.getTop() + label.getHeight() - boundBox.top ) / multipleY );
                }
                hitRects.add( rect );
            }
        }
        return hitRects;
    }

    /**
     * True for a non-null GroupLayer, or for an ImageElement that is not fixed size. Everything
     * else, including null, gives false.
     */
    public static boolean isContainable( Layer layer )
    {
        return layer != null && ( ( layer instanceof ImageElement && !( (ImageElement) layer ).isFixedSize() ) || layer instanceof GroupLayer );
    }

    /**
     * Recomputes only when nothing is cached or the requested size changed; otherwise it returns
     * the same list instance.
     */
    public final List getHitRects( int width, int height )
    {
        if( hitRects == null || width != cachedWidth || height != cachedHeight )
        {
            cachedWidth = width;
            cachedHeight = height;
            // Starts empty. Rect.union on an empty rect takes the first child's box, and children
            // with an empty box do not grow it.
            Rect boundBox = new Rect();

            List children = this.children;
            Iterator inter = children.iterator();
            do
            {
                if( !inter.hasNext() )
                {
                    break;
                }
                Layer tmpLayer = (Layer) inter.next();
                if( tmpLayer instanceof PositionedLayer )
                {
                    PositionedLayer label = (PositionedLayer) tmpLayer;
                    boundBox.union( label.getLeft(), label.getTop(), label.getLeft() + label.getWidth(), label.getTop() + label.getHeight() );
                }
            }
            while( true );

            hitRects = buildHitRects( boundBox, width, height );
            return hitRects;
        }
        else
        {
            return hitRects;
        }
    }

    public final boolean loadData( SimpleFileReader reader )
    {
        return true;
    }

    /**
     * Field order in the file is groupId (int), left, top, height, width, then child count (all
     * shorts). Height comes before width.
     */
    public final boolean readContent( SimpleFileReader reader, int dataEnd, boolean cache ) throws IOException
    {
        this.groupId = reader.readInt();
        left = reader.readShort();
        top = reader.readShort();
        height = reader.readShort();
        width = reader.readShort();
        childCount = reader.readShort();
        if( childCount > 0 )
        {
            List children = new ArrayList( childCount );
            for( int i = 0; i < childCount; i++ )
            {
                // The cache flag is passed on as disableImage, so children read lazily when the
                // group does.
                Layer layer = readLayer( reader, cache );
                // The index is the child's slot in the list, which toString reports.
                layer.setIndex( i );
                children.add( layer );
                LogUtils.verbose( "[read]add child " + layer.toString() );
            }

            this.children = children;
            if( !cache )
            {
                // GroupLayer.loadData does nothing and returns true, so this call has no effect on
                // the reader.
                loadData( reader );
            }
        }
        else
        {
            return true;
        }
        return true;
    }

    /**
     * Checks rects from last to first, so when rects overlap the later child wins. Null rects for
     * unpositioned children are skipped.
     */
    public final Layer findLayerAt( int x, int y )
    {
        Layer rtn = null;
        if( hitRects != null )
        {
            for( int i = hitRects.size() - 1; i >= 0; i-- )
            {
                Rect rect = (Rect) hitRects.get( i );
                if( rect != null && rect.contains( x, y ) )
                {
                    rtn = (Layer) children.get( i );
                    break;
                }
            }
        }
        return rtn;
    }

    public final void recycle()
    {
        super.recycle();
    }

    public final void skipContent( SimpleFileReader reader ) throws IOException
    {
        // 12 bytes are the group id (4) plus left, top, height and width (2 each). The child count
        // follows, then each child record is skipped in turn.
        reader.skipBytes( 12 );
        childCount = reader.readShort();

        for( int i = 0; i < childCount; i++ )
        {
            Layer.skipLayer( reader );
        }
    }
    
    /**
     * Always true, so the base readChildren descends into this group's children.
     */
    public final boolean hasChildren()
    {
    	return true;
    }

    public final int getGroupId()
    {
        return groupId;
    }

    /**
     * Looks only at direct children. It stops at the first CompressedTextElement or non-fixed-size
     * ImageElement.
     */
    public final boolean hasTextChild()
    {
        boolean flag = false;
        List children = this.children;
        if( children != null )
        {
            for( Iterator itr = children.iterator(); itr.hasNext(); )
            {
                Layer layer = (Layer) itr.next();
                if( layer instanceof CompressedTextElement )
                {
                    flag = true;
                    break;
                }
                if( layer instanceof ImageElement && !( (ImageElement) layer ).isFixedSize() )
                {
                    flag = true;
                    break;
                }
            }
        }

        return flag;
    }

    public final String toString()
    {
        return super.toString() + "childCount=" + childCount;
    }

    private int groupId;
    private List hitRects;
    private int childCount;
    /**
     * The size that hitRects was built for; a different size triggers a rebuild.
     */
    private int cachedWidth, cachedHeight;
}
