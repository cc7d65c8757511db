/*
 * Decodes a book-info response through a native parser. It keeps the status code and, on 10000,
 * the book id, name and resource type from one string record.
 */
package com.nd.netprotocol;

import java.util.ArrayList;

public class NdBookInfoData extends BaseNdData
{
    public String errMsg;
    public int resultState;

    public String bookId;
    public String bookName;
    public int resType;

    public NdBookInfoData (byte[] data)
    {
        super(data);
    }

    private native boolean parseBookInfoData (byte[] data);

    @Override
    void parseData (byte[] data)
    {
        this.parseBookInfoData(data);
    }

    void setDataValue (ArrayList list)
    {
        if (list != null && list.size() > 0)
        {
            resultState = Integer.parseInt((String) list.get(0));
            if (resultState == 10000)
            {
                // Success needs four fields. With fewer, the code is overwritten with -99 and the
                // book fields keep their earlier values.
                if (list.size() >= 4)
                {
                    bookId = (String) list.get(1);
                    bookName = (String) list.get(2);
                    // Integer.valueOf is unboxed into the int field and throws
                    // NumberFormatException on non-numeric text.
                    resType = Integer.valueOf((String) list.get(3));
                }
                else
                {
                    resultState = -99;
                }
            }
            else
            {
                if (list.size() > 1)
                {
                    errMsg = (String) list.get(1);
                }
            }
        }
    }

}
