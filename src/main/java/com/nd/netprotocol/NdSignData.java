/*
 * Holds a sign-in result: a status code and the toast text to show. parseData hands the raw bytes
 * to a native parser, and setMasterData fills both fields from a positional string list.
 */
package com.nd.netprotocol;

import android.text.TextUtils;

import java.util.ArrayList;

public class NdSignData extends BaseNdData {
	
	/**
	 * 签到第一天签到天数
	 */
	public static final int SIGN_DAY_1 = 1;
	
	/**
	 * 签到第二天签到天数
	 */
	public static final int SIGN_DAY_2 = 2;
	
	/**
	 * 签到第三天签到天数
	 */
	public static final int SIGN_DAY_3 = 3;
	
	/**
	 * 签到第四天签到天数
	 */
	public static final int SIGN_DAY_4 = 4;
	
	/**
	 * 签到第五天签到天数
	 */
	public static final int SIGN_DAY_5 = 5;
	
	/**
	 * 结果状态码
	 */
	private int resultState;
	
	/**
	 * 标题文本，如签到成功，亲已签到。。。
	 */
	private String toastText;
	
	/**
	 * @return the resultState
	 */
	public int getResultState() {
		return resultState;
	}

	/**
	 * @return the toastText
	 */
	public String getToastText() {
		return toastText;
	}

	public NdSignData(byte[] data) {
		super(data);
	}

	private native boolean parseSignData(byte[] oldData);

	@Override
	void parseData(byte[] data) {
		parseSignData(data);
	}

	/**
	 * set masterData
	 */
	public void setMasterData(ArrayList getData) {
		if (getData == null || getData.isEmpty()) {
			return;
		}
		if (getData.size() <= 0) {
			return;
		}

		String value = (String) getData.get(0);
		// A null or empty first item becomes 10001. On 10000 the second item is the toast text; if
		// that item is missing, the status is changed to 10003, not the -99 used by the other data
		// classes here.
		resultState = !TextUtils.isEmpty(value) ? Integer.parseInt(value) : 10001;
		if (resultState == 10000) {
			if (getData.size() < 2) {
				resultState = 10003;
				return;
			}
			toastText = (String) getData.get(1);
		}
	}

}
