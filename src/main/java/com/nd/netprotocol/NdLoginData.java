/*
 * Reads a login response and keeps the session id it carries.
 */
package com.nd.netprotocol;

import java.util.ArrayList;

/**
 * 用户登录请求协议
 * @name NdLoginData
 */
public class NdLoginData extends SuperByteNdData
{
	/** 登录成功后得到的标识 **/
	public String sessionId;

	public NdLoginData(byte[] byteData)
	{
		super(byteData);
	}

	/** 协议解析：本地方法 **/
	private native boolean parseNdLoginData(byte[] pByte);

	@Override
	protected void parseData(byte[] byteData)
	{
		parseNdLoginData(byteData);
	}

	/**
	 * On state 10000 the list goes to setHeadByteData, and if checkDataSize accepts one value,
	 * sessionId is read at the offset getStartIndex(true) gives. Any other state goes to
	 * setStateMessage instead.
	 */
	protected void setMasterList(ArrayList masterList)
	{
		if (checkDataList(masterList)) {
			setState(masterList);
			if (resultState == 10000) {
				setHeadByteData(masterList);
				if (checkDataSize(masterList, 1, true)) {
					sessionId = (String)masterList.get(0 + getStartIndex(true));
				}
			} else {
				setStateMessage(masterList);
			}
		}
	}

	@Override
	public String toString()
	{
		return new StringBuilder(super.toString()).append("sessionId: ").append(sessionId)
				.append(", ").toString();
	}
}
