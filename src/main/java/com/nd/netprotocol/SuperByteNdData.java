/*
 * Base for byte-command data, storing three header items: action id, application id and next
 * update time span. setHeadByteData reads them in that order starting at getStartIndex(false), and
 * toString prints them on one line.
 */
package com.nd.netprotocol;

import java.util.List;

/**
 * 所有bytecmd数据的基类。
 */
public abstract class SuperByteNdData extends BaseNdData {
	public String actionId;

	public String applicationId;

	public int nextUpdateTimeSpan;

	public SuperByteNdData(byte[] data) {
		super(data);
	}

	protected void setHeadByteData(List dataList) {
		if (!checkDataList(dataList) || !checkDataSize(dataList, 0, true))
			return;

		int idx = getStartIndex(false);
		actionId = (String) dataList.get(idx++);
		applicationId = (String) dataList.get(idx++);
		// Parsed with 0 as the second argument of the inherited parseInt.
		nextUpdateTimeSpan = parseInt((String) dataList.get(idx++), 0);

	}

	public String toString() {
		StringBuilder sb = new StringBuilder();
		
		sb.append("actionId: ").append(actionId)
			.append(", applicationId: ").append(applicationId)
			.append(", nextUpdateTimeSpan: ").append(nextUpdateTimeSpan).append("\n");
		
		return sb.toString();
	}

}
