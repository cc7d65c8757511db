/*
 * Decodes a paged book ranking through a native parser. setPageInfo reads the status code and, on
 * 10000, four paging numbers into pageInfo. Each setEntryData call turns one seven-field string
 * record into an Entry appended to entryList. toString prints the paging text and then one line
 * per entry, and an Entry's identity rests on resName alone.
 */
package com.nd.netprotocol;

import java.util.ArrayList;
import java.util.Iterator;

public class NdBookTopData extends BaseNdData
{

    /**
     * Null until the first record with seven or more fields; later records extend the same list.
     */
    public ArrayList entryList;
    public Pagination pageInfo;

    public NdBookTopData(byte[] data)
    {
        super(data);
    }

    private native boolean parseBookTopData(byte[] data);

    @Override
    void parseData(byte[] data)
    {
        this.parseBookTopData(data);
    }

    void setEntryData(ArrayList list)
    {
        // Records with fewer than seven fields are dropped silently, leaving entryList and every
        // other field as they were.
        if (list == null || list.isEmpty() || list.size() < 7)
        {
            return;
        }

        if (entryList == null)
        {
            entryList = new ArrayList(list.size());
        }
        Entry tmpEntry = new Entry();
        tmpEntry.resName = (String) list.get(0);
        tmpEntry.resImgUrl = (String) list.get(1);
        // Fields 2 to 4 go through BaseNdData.parseInt, not Integer.parseInt. Field 5 becomes
        // actionUrl and field 6 becomes readerHeroUrl.
        tmpEntry.readerHeroLevel = BaseNdData.parseInt((String) list.get(2));
        tmpEntry.readerHeroCount = BaseNdData.parseInt((String) list.get(3));
        tmpEntry.scoreLeave = BaseNdData.parseInt((String) list.get(4));
        tmpEntry.actionUrl = (String) list.get(5);
        tmpEntry.readerHeroUrl = (String) list.get(6);
        entryList.add(tmpEntry);
    }

    void setPageInfo(ArrayList list)
    {
        if (list == null || list.isEmpty())
        {
            return;
        }
        // Unlike the entry fields, the status uses Integer.parseInt, which throws
        // NumberFormatException on a non-numeric index 0.
        resultState = Integer.parseInt((String) list.get(0));
        if (resultState == 10000)
        {
            if (list.size() >= 5)
            {
                // pageInfo is reused across calls, so a second successful call overwrites its four
                // numbers instead of creating a new object.
                if (pageInfo == null)
                {
                    pageInfo = new Pagination();
                }
                pageInfo.recordNum = BaseNdData.parseInt((String) list.get(1));
                pageInfo.pageSize = BaseNdData.parseInt((String) list.get(2));
                pageInfo.pageIndex = BaseNdData.parseInt((String) list.get(3));
                pageInfo.pageNum = BaseNdData.parseInt((String) list.get(4));
            }
            else
            {
                // Code 10000 with fewer than five fields becomes -99, and pageInfo stays as it
                // was, possibly null.
                resultState = -99;
            }
        }
        else
        {
            if (list.size() >= 2)
            {
                errMsg = (String) list.get(1);
            }
        }
    }

    @Override
    public String toString()
    {
        // With no pageInfo and no entries the result is a single newline. Otherwise pageInfo's
        // text comes first, then one line per non-null entry in insertion order.
        StringBuilder sb = new StringBuilder(pageInfo == null ? "" : pageInfo
                .toString()).append("\n");
        Entry tmpEntry = null;
        if (entryList != null)
        {
            if (!entryList.isEmpty())
            {
                for (Iterator i = entryList.iterator(); i.hasNext();)
                {
                    tmpEntry = (Entry) i.next();
                    if (tmpEntry != null)
                    {
                        sb.append(tmpEntry.toString()).append("\n");
                    }
                }
            }
        }
        return sb.toString();
    }

    public class Entry
    {
        public String resName;
        public String resImgUrl;
        public int readerHeroLevel;
        public int readerHeroCount;
        public int scoreLeave;
        public String actionUrl;
        public String readerHeroUrl;

        private NdBookTopData getOuterType()
        {
            return NdBookTopData.this;
        }

        /**
         * Two entries are equal when their resName values are equal or both null. Every other
         * field is ignored, which matches hashCode.
         */
        @Override
        public boolean equals(Object obj)
        {
            if (this == obj)
            {
                return true;
            }
            if (obj == null)
            {
                return false;
            }
            if (getClass() != obj.getClass())
            {
                return false;
            }
            Entry other = (Entry) obj;
            if (resName == null)
            {
                if (other.resName != null)
                {
                    return false;
                }
            }
            else if (!resName.equals(other.resName))
            {
                return false;
            }
            return true;
        }

        @Override
        public int hashCode()
        {
            // Uses the same single field as equals, so equal entries hash alike; a null resName
            // gives 31 * 1 + 0 = 31.
            final int prime = 31;
            int result = 1;
            result = prime * result + ((resName == null) ? 0 : resName.hashCode());
            return result;
        }

        @Override
        public String toString()
        {
            return "resName: " + resName + ", resImgUrl: " + resImgUrl
                    + ", readerHeroLevel: " + readerHeroLevel + ", readerHeroUrl: "
                    + readerHeroUrl + ", readerHeroCount: " + readerHeroCount
                    + ", scoreLeave: " + scoreLeave + ", actionUrl: " + actionUrl;
        }
    }
}
