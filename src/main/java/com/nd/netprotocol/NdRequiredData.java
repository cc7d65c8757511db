package com.nd.netprotocol;

import java.util.ArrayList;

/**
 * Required-action notice. Its status is kept in statusCode, and resultState, from BaseNdData, is
 * set only to mark failure.
 */
public class NdRequiredData extends BaseNdData {

	public static final int RESULT_STATE_SUCCESS = 10000;

	/**
	 * 变化序号
	 */
	private int rmId;

	/**
	 * 操作编码
	 */
	private int actionId;

	/**
	 * 描述信息
	 */
	private String description;

	/**
	 * 时间
	 */
	private String strStime;

	/**
	 * 状态码
	 */
	private int statusCode;

	/**
	 * @return the actionId
	 */
	public int getActionId() {
		return actionId;
	}

	/**
	 * @return the description
	 */
	public String getDescription() {
		return description;
	}

	/**
	 * @return the rmId
	 */
	public int getRmId() {
		return rmId;
	}

	/**
	 * @return the statusCode
	 */
	public int getStatusCode() {
		return statusCode;
	}

	/**
	 * @return the strStime
	 */
	public String getStrStime() {
		return strStime;
	}

	public NdRequiredData(byte[] data) {
		super(data);
	}

	public NdRequiredData() {
	}

	private native boolean parseRequiredData(byte[] oldData);

	@Override
	void parseData(byte[] data) {
		parseRequiredData(data);
	}

	/**
	 * @param actionId
	 *            the actionId to set
	 */
	public void setActionId(int actionId) {
		this.actionId = actionId;
	}

	/**
	 * @param description
	 *            the description to set
	 */
	public void setDescription(String description) {
		this.description = description;
	}

	void setMaster(ArrayList getData) {
		if (getData == null || getData.size() <= 0) {
			return;
		}
		String value = (String) getData.get(0);
		// Integer.parseInt throws on a null or non-numeric status.
		this.statusCode = Integer.parseInt(value);
		// The detail fields are read only when the status is 10000 and at least five items are
		// present. In every other case resultState is set to -99 and the details
		// are left as they were.
		if ((statusCode == 10000) && (getData.size() >= 5)) {
			rmId = Integer.parseInt((String) getData.get(1));
			actionId = Integer.parseInt((String) getData.get(2));
			description = (String) getData.get(3);
			strStime = (String) getData.get(4);
		} else {
			resultState = -99;
		}
	}

	/**
	 * @param rmid
	 *            the rmId to set
	 */
	public void setRmId(int rmid) {
		this.rmId = rmid;
	}

	/**
	 * @param statusCode
	 *            the statusCode to set
	 */
	public void setStatusCode(int statusCode) {
		this.statusCode = statusCode;
	}

	/**
	 * @param strStime
	 *            the strStime to set
	 */
	public void setStrStime(String strStime) {
		this.strStime = strStime;
	}

}
