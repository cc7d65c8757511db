/*
 * Holds the data for a monthly-ticket recommendation popup. parseData passes the raw bytes to a
 * native parser, and setMasterList copies a list of strings into thirteen public string fields.
 * Item 0 is the status. On 10000, items 1 to 13 are copied in field order; otherwise item 1
 * becomes errMsg.
 */
package com.nd.netprotocol;

import java.util.ArrayList;

/**
 * 月票推荐弹窗数据
 */
public class RequestMonthTicketInfoNdData extends BaseNdData {

	public String resId;

	public String userId;

	public String content;

	public String author;

	public String resname;

	public String username;

	public String ticketCount;

	public String ticketHelpUrl;
	
	public String currentCount;
	
	public String monthRank;
	
	public String monthLeave;
	
	public String userImgSrc;
	
	public String ticketDesc;
    
	public RequestMonthTicketInfoNdData(byte[] data) {
		super(data);
	}
	
    @Override
	void parseData(byte[] data) {
		parseRequestMonthTicketInfoNdData(data);

	}
	
    protected native boolean parseRequestMonthTicketInfoNdData(byte[] data);

	protected void setMasterList(ArrayList dataList) {
		if(dataList == null || dataList.isEmpty()) {
			return;
		}
		
		// The status goes through the inherited two-argument parseInt with -1 as its second
		// argument, not through Integer.parseInt.
		resultState = parseInt((String) dataList.get(0), -1);

		if (resultState == 10000) {
			// With status 10000 but fewer than 14 items, no field is set and resultState stays
			// 10000, so earlier or null values remain.
			if(dataList.size() >= 14) {
				resId = (String) dataList.get(1);
				userId = (String) dataList.get(2);
				content = (String) dataList.get(3);
				author = (String) dataList.get(4);
				resname=(String)dataList.get(5);
				username = (String) dataList.get(6);
				ticketCount=(String)dataList.get(7);
				ticketHelpUrl=(String)dataList.get(8);
				currentCount=(String)dataList.get(9);
				monthRank=(String)dataList.get(10);
				monthLeave=(String)dataList.get(11);
				userImgSrc=(String)dataList.get(12);
				ticketDesc=(String)dataList.get(13);
			}
		} else {
			if(dataList.size() >= 2) {
				errMsg = (String)dataList.get(1);
			}
		}
	}

	/**
	 * Prints all thirteen fields as name= value pairs in field order.
	 */
	public String toString() {
		StringBuilder sb = new StringBuilder();
		
		sb.append("resId= ").append(resId).append(", userId= ").append(userId).append(", content= ").append(content)
		.append(", author= ").append(author).append(", resname= ").append(resname).append(", username= ").append(username)
		.append(", ticketCount= ").append(ticketCount).append(", ticketHelpUrl= ").append(ticketHelpUrl).append(", currentCount= ")
		.append(currentCount).append(", monthRank= ").append(monthRank).append(", monthLeave= ").append(monthLeave)
		.append(", userImgSrc= ").append(userImgSrc).append(", ticketDesc= ").append(ticketDesc);
		
		return sb.toString();
	}

}
