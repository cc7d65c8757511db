/*
 * Decodes an appraise-and-recommend response through a native parser. setMasterList records the
 * status code and either the title or an error message. Each setDetailList call appends one
 * RecommendData built from five string fields to the list that getNoteDatas returns.
 */
package com.nd.netprotocol;

import java.util.ArrayList;

public class NdAppraiseRecommendData extends BaseNdData
{

    public String errMsg;
    public int resultState;
    public String pandaLocalIdentifyTitle;
    /**
     * Null until the first setDetailList call with a non-empty list. getNoteDatas hands out this
     * same list object, so callers see entries added later.
     */
    private ArrayList detailDataList;

    public NdAppraiseRecommendData(byte[] data)
    {
        super(data);
    }

    private native boolean parseAppraiseRecommendData(byte[] data);

    public ArrayList getNoteDatas()
    {
        return detailDataList;
    }

    @Override
    void parseData(byte[] data)
    {
        parseAppraiseRecommendData(data);
    }

    /**
     * Index 0 is the status code. Index 1 holds the title on 10000 and the error message
     * otherwise, and it is read only when the list has it.
     */
    void setMasterList(ArrayList list)
    {
        if (list != null && list.size() > 0)
        {
            // If index 0 is not a decimal string, Integer.parseInt throws NumberFormatException,
            // and neither the status nor the title or message is set.
            resultState = Integer.parseInt((String) list.get(0));
            if (resultState == 10000 && list.size() > 1){
                pandaLocalIdentifyTitle = (String) list.get(1);
            }else if (list.size() > 1){
                errMsg = (String) list.get(1);
            }
        }
    }

    void setDetailList(ArrayList list)
    {
        if (list != null && list.size() > 0)
        {
            if(detailDataList == null)
            {
                detailDataList = new ArrayList();
            }
            // Fields 0 to 4 are read by position after only a non-empty check. A record shorter
            // than five entries therefore makes get throw IndexOutOfBoundsException, after the
            // list has already been created.
            String resUrl = (String) list.get(0);
            String resImg = (String) list.get(1);
            String resName = (String) list.get(2);
            String resId = (String) list.get(3);
            String readOnlineHref = (String) list.get(4);


            RecommendData data = new RecommendData(resUrl,  resImg,  resName,  resId,  readOnlineHref);
            detailDataList.add(data);
        }
    }

    public class RecommendData {
        public String resUrl;
        public String resImg;
        public String resName;
        public String resId;
        public String readOnlineHref;
    
        public RecommendData(){
            resUrl = null;
            resImg = null;
            resName = null;
            resId = null;
            readOnlineHref = null;
        }

        public RecommendData(String resUrl,String resImg,String resName,String resId,String readOnlineHref){
            this.resUrl = resUrl;
            this.resImg = resImg;
            this.resName = resName;
            this.resId = resId;
            this.readOnlineHref = readOnlineHref;
        }

    }
}
