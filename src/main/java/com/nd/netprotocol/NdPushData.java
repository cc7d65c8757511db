/*
 * Holds one push message (id, title, URL, content and time interval): parseData hands the bytes to
 * a native parser, and setDataValue fills the fields from a positional string list.
 */
package com.nd.netprotocol;

import java.util.ArrayList;

public class NdPushData extends BaseNdData {
	
	public String id;
	public String title;
	public String url;
	public String content;
	public String timeInterval;
	
	/**
	 * These public fields hide the resultState and errMsg of the base class, so setDataValue
	 * writes only to these two.
	 */
	public int resultState;
	public String errMsg;
	
	public NdPushData(byte[] overdata) {
		super(overdata);
	}



	private native boolean parsePushData(byte[] oldData);
	
	/**
	 * 解析从协议层来的数据
	 */
	@Override
	void parseData(byte[] overdata) {
		parsePushData(overdata);
	}

	/**
	 * 设置推送详情数据数据
	 * @param getData
	 */
	void setDataValue(ArrayList getData) {
		if (getData == null || getData.size() <= 0) {
			return;
		}

		// A non-numeric status throws NumberFormatException; status 10000 needs six items, or it
		// becomes -99.
		resultState = Integer.parseInt((String) getData.get(0));

		if (resultState == 10000) {
			if (getData.size() < 6) {
				resultState = -99;
				return;
			}
			this.id = (String) getData.get(1);
			this.title = (String) getData.get(2);
			this.url = (String) getData.get(3);
			this.content = (String) getData.get(4);
			this.timeInterval = (String) getData.get(5);
		} else if (getData.size() >= 2) {
			errMsg = (String) getData.get(1);
		}
	}

}
