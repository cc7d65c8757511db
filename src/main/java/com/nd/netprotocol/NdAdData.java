/*
 * Decodes an ad response through a native parser, then turns each string record into a status
 * code, an error message or an Entry appended to entryList.
 */
package com.nd.netprotocol;

import com.nd.android.pandareaderlib.util.LogUtils;

import java.util.ArrayList;

public class NdAdData extends BaseNdData
{
    /**
     * Null until the first record that succeeds; each such setEntryData call appends one Entry to
     * this same list.
     */
    public ArrayList entryList;

    public NdAdData (byte[] data)
    {
        super(data);
    }

    private native boolean parseAdData (byte[] data);

    @Override
    void parseData (byte[] data)
    {
        this.parseAdData(data);
    }

    void setEntryData (ArrayList list)
    {
        if (list != null && list.size() > 0) {
            // Index 0 must be a decimal string, or Integer.parseInt throws NumberFormatException
            // and nothing below runs.
            resultState = Integer.parseInt((String) list.get(0));
            LogUtils.error(resultState);
            if (resultState == 10000) {
                if (list.size() >= 5) {
                    Entry tempEntry = new Entry();
                    tempEntry.platform = Integer.valueOf((String) list.get(1));
                    tempEntry.title = (String) list.get(2);
                    tempEntry.adImgSrc = (String) list.get(3);
                    tempEntry.adUrl = (String) list.get(4);

                    if (entryList == null) {
                        entryList = new ArrayList();
                    }
                    entryList.add(tempEntry);
                } else {
                    // A 10000 code with fewer than five fields becomes 10001, and no Entry is
                    // added.
                    resultState = 10001;
                }
            } else {
                if (list.size() > 1) {
                    errMsg = (String) list.get(1);
                }
            }
        }
    }

    public class Entry
    {
        public int platform = -1;
        //广告标题
        public String title = null;
        //广告图片地址URL
        public String adImgSrc = null;
        //广告链接地址
        public String adUrl = null;
    }
}
