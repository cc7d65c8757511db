/*
 * Decodes a paged favorites list through a native parser. setPageInfo takes the status code and,
 * on 10000, four paging numbers into pageInfo. Each setEntryData call turns one six-field string
 * record into an Entry appended to entryList. toString lists the paging text and then one line per
 * entry. Two entries count as equal when book id, book name and author name all match.
 */
package com.nd.netprotocol;

import java.util.ArrayList;
import java.util.Iterator;

public class NdFavoriteData extends BaseNdData
{

    /**
     * Null until the first record with six or more fields; each accepted record adds one Entry to
     * this same list.
     */
    public ArrayList<Entry> entryList;
    public Pagination pageInfo;

    public NdFavoriteData(byte[] data)
    {
        super(data);
    }

    private native boolean parseFavoriteData(byte[] data);

    @Override
    void parseData(byte[] data)
    {
        this.parseFavoriteData(data);
    }

    void setEntryData(ArrayList list)
    {
        // Shorter records are ignored without any status change, and fields past index 5 are never
        // read.
        if (list == null || list.isEmpty() || list.size() < 6)
        {
            return;
        }

        if (entryList == null)
        {
            entryList = new ArrayList<Entry>(list.size());
        }
        Entry tmpEntry = new Entry();
        tmpEntry.bookID = (String) list.get(0);
        tmpEntry.bookName = (String) list.get(1);
        tmpEntry.authorName = (String) list.get(2);
        tmpEntry.cname = (String) list.get(3);
        tmpEntry.imageUrl = (String) list.get(4);
        tmpEntry.actionUrl = (String) list.get(5);
        entryList.add(tmpEntry);

    }

    void setPageInfo(ArrayList list)
    {
        if (list == null || list.isEmpty())
        {
            return;
        }
        // Integer.parseInt throws NumberFormatException if index 0 is not numeric, before any
        // paging field is touched.
        resultState = Integer.parseInt((String) list.get(0));
        if (resultState == 10000)
        {
            if (list.size() >= 5)
            {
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
                // Code 10000 with fewer than five fields becomes -99; pageInfo is neither created
                // nor changed.
                resultState = -99;
            }
        }
        else
        {
            // Index 1 is read as the error message only when present; a bare failure code leaves
            // errMsg unchanged.
            if (list.size() >= 2)
            {
                errMsg = (String) list.get(1);
            }
        }

    }
    
    @Override
    public String toString()
    {
        // Entries print in insertion order, one per line after the paging line. Null entries are
        // skipped, and with no pageInfo and no entries the result is a single newline.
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
        public String bookID;
        public String bookName;
        public String authorName;
        public String cname;
        public String imageUrl;
        public String actionUrl;

        private NdFavoriteData getOuterType()
        {
            return NdFavoriteData.this;
        }

        /**
         * Compares authorName, bookID and bookName, with null counting as equal to null; cname,
         * imageUrl and actionUrl play no part.
         */
        @Override
        public boolean equals(Object obj)
        {
            if (this == obj)
                return true;
            if (obj == null)
                return false;
            if (getClass() != obj.getClass())
                return false;
            Entry other = (Entry) obj;
            
            if (authorName == null)
            {
                if (other.authorName != null)
                    return false;
            }
            else if (!authorName.equals(other.authorName))
                return false;
            
            if (bookID == null)
            {
                if (other.bookID != null)
                    return false;
            }
            else if (!bookID.equals(other.bookID))
                return false;
            
            if (bookName == null)
            {
                if (other.bookName != null)
                    return false;
            }
            else if (!bookName.equals(other.bookName))
                return false;
            return true;
        }

        @Override
        public int hashCode()
        {
            final int prime = 31;
            int result = 1;
            // Folds the same three fields as equals, keeping equal entries hashed alike. With all
            // three null the result is 31 * 31 * 31 = 29791.
            result = prime * result + ((authorName == null) ? 0 : authorName.hashCode());
            result = prime * result + ((bookID == null) ? 0 : bookID.hashCode());
            result = prime * result + ((bookName == null) ? 0 : bookName.hashCode());
            return result;
        }  
        
        @Override
        public String toString()
        {
            return "bookID: " + bookID + ", bookName: " + bookName
                    + ", authorName: " + authorName + ", cname: " + cname
                    + ", imageUrl: " + imageUrl + ", actionUrl: " + actionUrl;
        }
    }
}
