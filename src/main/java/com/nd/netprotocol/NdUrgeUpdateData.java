/*
 * Models a paged list of update-urge entries. parseData passes the bytes to a native parser,
 * setPageInfo reads the status and pagination, and each setEntryData call appends one Entry built
 * from five strings. entryList grows across calls and is not cleared here. toString prints the
 * pagination, then each entry on its own line.
 */
package com.nd.netprotocol;

import java.util.ArrayList;

public class NdUrgeUpdateData extends BaseNdData {
    public BaseNdData.Pagination pageInfo;
    
    public ArrayList entryList;
    
    public NdUrgeUpdateData(byte[] data) {
        super(data);
    }

    private native boolean parseUrgeUpdateData(byte[] data);

    @Override
    void parseData(byte[] data) {
        parseUrgeUpdateData(data);
    }
    
    /**
     * Items 0 to 4 become the resource name, image, content, add time and action URL. A list with
     * fewer than five items adds nothing, and extra items are ignored.
     */
    void setEntryData(ArrayList dataList) {
        if (dataList == null || dataList.isEmpty() || dataList.size() < 5) {
            return;
        }
        
        if (entryList == null) {
            entryList = new ArrayList(dataList.size());
        }
        
        NdUrgeUpdateData.Entry dataEntry = new NdUrgeUpdateData.Entry(this);
        int index = 0;
        dataEntry.resName = (String)dataList.get(index ++);
        dataEntry.resImg = (String)dataList.get(index ++);
        dataEntry.content = (String)dataList.get(index ++);
        dataEntry.addTime = (String)dataList.get(index ++);
        dataEntry.actionUrl = (String)dataList.get(index ++);
        entryList.add(dataEntry);
    }
    
    void setPageInfo(ArrayList dataList) {
        if (dataList == null || dataList.isEmpty()) {
            return;
        }
        
        // Integer.parseInt throws NumberFormatException when item 0 is null or not numeric.
        resultState = Integer.parseInt((String)dataList.get(0)); // 取得状态值
        
        if (resultState == 10000) { // 如果没有错误，则取字符串
            // Example: ["10000","45","10","2","5"] sets recordNum 45, pageSize 10, pageIndex 2 and
            // pageNum 5. ["10000","45"] rewrites the status to -99 and leaves pageInfo unchanged.
            if (dataList.size() >= 5) {
                if (pageInfo == null) {
                    pageInfo = new BaseNdData.Pagination();
                }
                
                int index = 1;
                pageInfo.recordNum = parseInt((String)dataList.get(index ++));
                pageInfo.pageSize = parseInt((String)dataList.get(index ++));
                pageInfo.pageIndex = parseInt((String)dataList.get(index ++));
                pageInfo.pageNum = parseInt((String)dataList.get(index ++));
            } else {
                resultState = -99;
            }
        } else {
        	 // For a failure status only item 1, when present, is kept as errMsg; pageInfo is left
        	 // as is.
        	 if (dataList.size() >= 2) {
                 errMsg = (String)dataList.get(1);
             }
        }
    }
    
    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder(pageInfo == null ? "" : pageInfo.toString());
        sb.append("\n");
        
        if (entryList != null && !entryList.isEmpty()) {
            for (Object data : entryList) {
                if (data != null) {
                    sb.append(data.toString()).append("\n");
                }
            }
        }
        
        return sb.toString();
    }

	public static class Entry {
	    public String resName; // 资源名
	    public String resImg; // 资源图片
	    public String content; // 内容
	    public String addTime; // 添加时间
	    public String actionUrl; // 链接地址
	    /**
	     * Only stored; equals, hashCode and toString do not use it.
	     */
	    final NdUrgeUpdateData outer;

	    public Entry(NdUrgeUpdateData outer) {
	        this.outer = outer;
	    }

	    private NdUrgeUpdateData getOuterType() {
	        return outer;
	    }
    
	    /**
	     * Equality rests on addTime, content and resName alone, each compared with null treated as
	     * equal to null. resImg, actionUrl and outer do not matter.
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
	        if (addTime == null) {
	            if (other.addTime != null)
	                return false;
	        } else if (!addTime.equals(other.addTime))
	            return false;
	        if (content == null) {
	            if (other.content != null)
	                return false;
	        } else if (!content.equals(other.content))
	            return false;
	        if (resName == null) {
	            if (other.resName != null)
	                return false;
	        } else if (!resName.equals(other.resName))
	            return false;
	        return true;
	    }
	    /**
	     * Hashes the same three fields as equals, so equal entries share a hash code.
	     */
	    @Override
	    public int hashCode() {
	        final int prime = 31;
	        int result = 1;
	        result = prime * result + ((addTime == null) ? 0 : addTime.hashCode());
	        result = prime * result + ((content == null) ? 0 : content.hashCode());
	        result = prime * result + ((resName == null) ? 0 : resName.hashCode());
	        return result;
	    }
	    /**
	     * Prints all five string fields, including the two that equals ignores.
	     */
	    @Override
	    public String toString() {
	        StringBuilder sb = new StringBuilder();
	        sb.append("resName: ").append(resName).append(", resImg: ").append(resImg).append(", content: ").append(content)
	        .append(", addTime: ").append(addTime).append(", actionUrl: ").append(actionUrl);
	        return sb.toString();
	    }

    
	}
}
