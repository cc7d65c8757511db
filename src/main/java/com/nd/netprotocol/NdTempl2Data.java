package com.nd.netprotocol;

import java.util.ArrayList;

public class NdTempl2Data extends BaseNdData {
    public BaseNdData$Pagination pageInfo; // 分页信息

    public String title; // 整个列表的标题

    public ArrayList entryList; // 列表中数据条目，每项为NdTempl2Data$Entry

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
     * Builds one Entry from eight consecutive slots (image, six content strings, action URL) and
     * appends it. Lists shorter than eight are ignored, and the list is created lazily on the
     * first entry.
     */
    void setEntryData(ArrayList dataList) {
        if (dataList == null || dataList.isEmpty() || dataList.size() < 8) {
            return;
        }

        if (entryList == null) {
            entryList = new ArrayList(dataList.size());
        }

        NdTempl2Data$Entry dataEntry = new NdTempl2Data$Entry(this);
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

        // Unlike the entry parser, this throws if slot 0 is not an integer.
        resultState = Integer.parseInt((String)dataList.get(0)); // 取得状态值

        if (resultState == 10000) { // 如果没有错误，则取字符串
            // Needs slot 0 plus seven fields: title, four paging numbers, button title and button
            // URL. Fewer slots turn a success into state -99.
            if (dataList.size() >= 8) {
                if (pageInfo == null) {
                    pageInfo = new BaseNdData$Pagination();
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
        	// On an error status, slot 1, when present, carries the message.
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
}
