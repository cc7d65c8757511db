/*
 * Holds the data for an update-urge popup. parseData passes the raw bytes to a native parser.
 * setMasterList parses item 0 with the inherited parseInt, using -1 as its second argument. When
 * the result is 10000 it copies items 1 to 10 into the ten public fields; otherwise item 1, when
 * present, becomes errMsg.
 */
package com.nd.netprotocol;

import java.util.ArrayList;

/**
 * 催更弹窗数据
 */
public class RequestUrgeInfoNdData extends BaseNdData {

	public String resId;

	public String userId;

	public String content;

	public String resName;

	public String userName;									 

	public String ticketCount;

	public String exchangeUrl;
	
	public String userImgSrc;
		
	public String urgeType;
	
	public String ticketDesc;
	
	public RequestUrgeInfoNdData(byte[] data) {
		super(data);
	}
	
    @Override
	void parseData(byte[] data) {
		parseRequestUrgeInfoNdData(data);

	}
	
    protected native boolean parseRequestUrgeInfoNdData(byte[] data);

	protected void setMasterList(ArrayList dataList) {
		if(dataList == null || dataList.isEmpty()) {
			return;
		}
		
		resultState = parseInt((String) dataList.get(0), -1);

		if (resultState == 10000) {
			// A success status with fewer than 11 items sets nothing and leaves resultState at
			// 10000.
			if(dataList.size() >= 11) {
				resId = (String) dataList.get(1);
				userId = (String) dataList.get(2);
				content = (String) dataList.get(3);
				resName = (String) dataList.get(4);
				userName = (String) dataList.get(5);
				ticketCount=(String)dataList.get(6);
				exchangeUrl=(String)dataList.get(7);
				userImgSrc=(String)dataList.get(8);
				urgeType=(String) dataList.get(9);
				ticketDesc=(String) dataList.get(10);
			}
		} else {
			if(dataList.size() >= 2) {
				errMsg = (String)dataList.get(1);
			}
		}
	}

	/**
	 * Prints the fields as name= value pairs; userName appears under two labels.
	 */
	public String toString() {
		StringBuilder sb = new StringBuilder();
		
		sb.append("resId= ").append(resId).append(", userId= ").append(userId).append(", content= ").append(content)
		.append(", resName= ").append(resName).append(", userName= ").append(userName).append(", username= ").append(userName)
		.append(", ticketCount= ").append(ticketCount).append(", exchangeUrl= ").append(exchangeUrl)
		.append(", userImgSrc= ").append(userImgSrc).append(", urgeType= ").append(urgeType).append(", ticketDesc= ").append(ticketDesc);
		
		return sb.toString();
	}

}
