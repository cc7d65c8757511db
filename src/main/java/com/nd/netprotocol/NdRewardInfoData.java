/*
 * Holds reward details (user name, coin, pay number and image URL), parsed by a native parser and
 * filled through setDataValue.
 */
package com.nd.netprotocol;

import java.util.ArrayList;

public class NdRewardInfoData extends BaseNdData {
	
	/**
	 * Like errMsg below, this field hides the base-class field of the same name.
	 */
	public int resultState;
	
	public String userName;
	
	public String coin;
	
	public String payNum;
	
	public String imgUrl;
	  
	public String errMsg;

	public NdRewardInfoData(byte[] overdata) {
		super(overdata);
	}
	
	private native boolean parseRewardInfoData(byte[] oldData);
	
	@Override
	void parseData(byte[] overdata) {
		parseRewardInfoData(overdata);
	}

	/**
	 * 解析抽象数据
	 * @param getData
	 */
	void setDataValue(ArrayList getData) {
		if (getData == null || getData.size() <= 0) {
			return;
		}

		// A non-numeric status throws NumberFormatException; status 10000 needs five items, or it
		// becomes -99 and the fields stay untouched.
		resultState = Integer.parseInt((String) getData.get(0));

		if (resultState == 10000) {
			if (getData.size() < 5) {
				resultState = -99;
				return;
			}
			this.userName = (String) getData.get(1);
			this.coin = (String) getData.get(2);
			this.payNum = (String) getData.get(3);
			this.imgUrl = (String) getData.get(4);
		} else if (getData.size() >= 2) {
			errMsg = (String) getData.get(1);
		}
	}
}
