/*
 * Models a paged list response with a title and one button. parseData hands the bytes to a native
 * parser, setMetaData takes the status, title, pagination and button fields, and each setEntryData
 * call appends one Entry. Entries build up in entryList across calls and are not cleared here, so
 * a reused instance keeps its earlier rows. toString prints the pagination, the button and every
 * entry.
 */
package com.nd.netprotocol;

import java.util.ArrayList;

public class NdTempl2Data extends BaseNdData {
    public BaseNdData.Pagination pageInfo; // 分页信息

    public String title; // 整个列表的标题

    public ArrayList entryList; // 列表中数据条目，每项为NdTempl2Data.Entry

    public String btnTitle; // 按钮显示的标题

    public String btnUrl; // 按钮的链接地址

    public NdTempl2Data(byte[] data) {
        super(data);
    }

    private native boolean parseTempl2Data(byte[] data);

    @Override
    void parseData(byte[] data) {
        parseTempl2Data(data);
    }

    /**
     * Items 0 to 7 are read as the image URL, six text columns and the action URL. Items past
     * index 7 are ignored, and a list with fewer than eight items adds nothing.
     */
    void setEntryData(ArrayList dataList) {
        if (dataList == null || dataList.isEmpty() || dataList.size() < 8) {
            return;
        }

        if (entryList == null) {
            // Sets only the initial capacity; the list still grows with each entry appended.
            entryList = new ArrayList(dataList.size());
        }

        NdTempl2Data.Entry dataEntry = new NdTempl2Data.Entry(this);
        int index = 0;
        dataEntry.imageUrl = (String) dataList.get(index ++);
        dataEntry.ctt_1 = (String) dataList.get(index ++);
        dataEntry.ctt_2 = (String) dataList.get(index ++);
        dataEntry.ctt_3 = (String) dataList.get(index ++);
        dataEntry.ctt_4 = (String) dataList.get(index ++);
        dataEntry.ctt_5 = (String) dataList.get(index ++);
        dataEntry.ctt_6 = (String) dataList.get(index ++);
        dataEntry.actionUrl = (String) dataList.get(index ++);
        entryList.add(dataEntry);
    }

    void setMetaData(ArrayList dataList) {
        if (dataList == null || dataList.isEmpty()) {
            return;
        }

        // Integer.parseInt throws NumberFormatException when item 0 is null or not a number.
        resultState = Integer.parseInt((String)dataList.get(0)); // 取得状态值

        if (resultState == 10000) { // 如果没有错误，则取字符串
            // Example: ["10000","Hot","120","20","1","6","More","url"] gives title "Hot",
            // recordNum 120, pageSize 20, pageIndex 1, pageNum 6, btnTitle "More" and btnUrl
            // "url". A success status with fewer than eight items is rewritten to -99 and no field
            // is read.
            if (dataList.size() >= 8) {
                // An existing pageInfo is reused, so a second call overwrites its four numbers.
                if (pageInfo == null) {
                    pageInfo = new BaseNdData.Pagination();
                }

                int index = 1;
                title = (String)dataList.get(index ++); //取得标题
                pageInfo.recordNum = parseInt((String)dataList.get(index ++));
                pageInfo.pageSize = parseInt((String)dataList.get(index ++));
                pageInfo.pageIndex = parseInt((String)dataList.get(index ++));
                pageInfo.pageNum = parseInt((String)dataList.get(index ++));

                btnTitle = (String)dataList.get(index ++);
                btnUrl = (String)dataList.get(index ++);
            } else {
                resultState = -99;
            }
        } else {
        	// For a failure status only item 1, when present, is kept; title, pagination and
        	// button fields are left as they were.
        	if (dataList.size() >= 2) {
        		errMsg = (String)dataList.get(1);
        	}
        }
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder(pageInfo == null ? "" : pageInfo.toString());
        sb.append("\n, btnTitle: ").append(btnTitle).append(", btnUrl: ").append(btnUrl).append("\n");

        if (entryList != null && !entryList.isEmpty()) {
            for (Object data : entryList) {
                if (data != null) {
                    sb.append(data.toString()).append("\n");
                }
            }
        }

        return sb.toString();
    }

	/**
	 * 模板2列表中的一个条目
	 */
	public static class Entry {
	    public String imageUrl; // 图标地址
	    public String ctt_1;
	    public String ctt_2;
	    public String ctt_3;
	    public String ctt_4;
	    public String ctt_5;
	    public String ctt_6;
	    public String actionUrl; // 链接地址
	    /**
	     * Only stored; it plays no part in equals, hashCode or toString.
	     */
	    final NdTempl2Data outer;

	    public Entry(NdTempl2Data outer) {
	        this.outer = outer;
	    }

	    private NdTempl2Data getOuterType() {
	        return outer;
	    }

	    /**
	     * Compares only ctt_1 to ctt_6, treating null as equal to null. imageUrl, actionUrl and
	     * outer are ignored, so two entries from different lists with the same six texts are
	     * equal.
	     */
	    @Override
	    public boolean equals(Object obj) {
	        if (this == obj)
	            return true;
	        if (obj == null)
	            return false;
	        if (getClass() != obj.getClass())
	            return false;
	        Entry other = (Entry) obj;
	        if (ctt_1 == null) {
	            if (other.ctt_1 != null)
	                return false;
	        } else if (!ctt_1.equals(other.ctt_1))
	            return false;
	        if (ctt_2 == null) {
	            if (other.ctt_2 != null)
	                return false;
	        } else if (!ctt_2.equals(other.ctt_2))
	            return false;
	        if (ctt_3 == null) {
	            if (other.ctt_3 != null)
	                return false;
	        } else if (!ctt_3.equals(other.ctt_3))
	            return false;
	        if (ctt_4 == null) {
	            if (other.ctt_4 != null)
	                return false;
	        } else if (!ctt_4.equals(other.ctt_4))
	            return false;
	        if (ctt_5 == null) {
	            if (other.ctt_5 != null)
	                return false;
	        } else if (!ctt_5.equals(other.ctt_5))
	            return false;
	        if (ctt_6 == null) {
	            if (other.ctt_6 != null)
	                return false;
	        } else if (!ctt_6.equals(other.ctt_6))
	            return false;
	        return true;
	    }

	    /**
	     * Uses the same six fields as equals, so equal entries get equal hash codes. Each field is
	     * folded in with the multiplier 31, and null counts as 0.
	     */
	    @Override
	    public int hashCode() {
	        final int prime = 31;
	        int result = 1;
	        result = prime * result + ((ctt_1 == null) ? 0 : ctt_1.hashCode());
	        result = prime * result + ((ctt_2 == null) ? 0 : ctt_2.hashCode());
	        result = prime * result + ((ctt_3 == null) ? 0 : ctt_3.hashCode());
	        result = prime * result + ((ctt_4 == null) ? 0 : ctt_4.hashCode());
	        result = prime * result + ((ctt_5 == null) ? 0 : ctt_5.hashCode());
	        result = prime * result + ((ctt_6 == null) ? 0 : ctt_6.hashCode());
	        return result;
	    }

	    @Override
	    public String toString() {
	    	return ", imageUrl: " + imageUrl + "ctt_1: " + ctt_1 + ", ctt_2: " + ctt_2
			+ ", ctt_3: " + ctt_3 + ", ctt_4: " + ctt_4 + ", ctt_5: " + ctt_5
	        + ", ctt_6: " + ctt_6 + ", actionUrl: " + actionUrl;       
	    }

    
	}
}
