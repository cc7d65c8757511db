/*
 * Builds a list of frames, each with its own list of tabs, from parsed string lists. A subclass
 * calls addFrameEntity to append a frame, then calls addFrameTabEntity with that frame's position
 * to add tabs to it. Both methods create their lists lazily. Both append the new entity before
 * they check the data, so a list that is too short still leaves an entity with null fields, and
 * positions keep matching the order of the calls.
 */
package com.nd.netprotocol;

import java.util.ArrayList;
import java.util.Iterator;

public abstract class AbstractNdFrameData extends SuperByteNdData
{

    public AbstractNdFrameData(byte[] data)
    {
        super(data);
    }
    
    /**
     * Null until the first frame is added; after that it holds FrameEntity items in the order they
     * were added.
     */
    public ArrayList frameList;
    
    protected void addFrameEntity(ArrayList dataList)
    {
        if (frameList == null)
        {
            frameList = new ArrayList();
        }
        
        FrameEntity one = new FrameEntity();
        frameList.add(one);
        
        if (one.checkDataSize(dataList))
        {
            one.frameName = (String)dataList.get(0);
        }
    }
    
    /**
     * frameIndex must be below the size of frameList, because ArrayList.get throws for a larger
     * index; a negative index, or a null or empty frameList, makes the call do nothing.
     */
    protected void addFrameTabEntity(int frameIndex, ArrayList dataList)
    {
        if (frameIndex < 0 || !checkDataList(frameList))
        {
            return;
        }
        
        FrameEntity one = (FrameEntity)frameList.get(frameIndex);
        if (one == null)
        {
            return;
        }
        
        if (one.frameTabList == null)
        {
            one.frameTabList = new ArrayList();
        }
        
        FrameTabEntity newTab = new FrameTabEntity();
        one.frameTabList.add(newTab);
        
        // Fields are read by position: 0 is the title, 1 the tab id and 2 the href, and any item
        // past the third is ignored.
        if (newTab.checkDataSize(dataList))
        {
            newTab.title = (String)dataList.get(0);
            newTab.tabId = parseInt((String)dataList.get(1));
            newTab.href = (String)dataList.get(2);
        }
    }
    
    public String toString()
    {
        StringBuilder result = new StringBuilder(super.toString());
        
        if (frameList != null)
        {
            for (int i = 0, size = frameList.size(); i < size; i++)
            {
                FrameEntity one = (FrameEntity)frameList.get(i);
                if (one != null)
                {
                    result.append(one.toString());
                }
                
                // The separator goes only between frames, so three frames write it twice; a null
                // entry that is not last still gets one after it.
                if (i < size - 1)
                {
                    result.append("--------\n");
                }
            }
        }

        return result.toString();
    }

    /**
     * Needs one field, the frame name, and counts as empty when it has no tabs, unlike the Args
     * default of never empty.
     */
    public static class FrameEntity extends Args
    {
        public String frameName;
        public ArrayList frameTabList;
        
        public FrameEntity()
        {
            super(1);
        }
        
        public boolean isEmpty()
        {
            return frameTabList == null || frameTabList.isEmpty();
        }

        @Override
        public String toString()
        {
            StringBuilder result = new StringBuilder();
            result.append("frameName: ").append(frameName).append(":\n");
            
            if (frameTabList != null)
            {
                for (Iterator iterator = frameTabList.iterator(); iterator.hasNext();)
                {
                    result.append("  ").append(((FrameTabEntity)iterator.next()).toString());
                }
            }

            return result.toString();
        }

    }

    /**
     * Needs three fields, so a two-item list leaves title, tabId and href at null, 0 and null.
     */
    public static class FrameTabEntity extends Args
    {
        public String title;
        public int tabId;
        public String href;
        
        public FrameTabEntity()
        {
            super(3);
        }
        
        @Override
        public String toString()
        {
            StringBuilder result = new StringBuilder();
            result.append("title: ").append(title);
            result.append(", tabId: ").append(tabId);
            result.append(", href: ").append(href).append("\n");
            return result.toString();
        }
        
    }

}
