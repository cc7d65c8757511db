/*
 * Carries the answer of a call that returns only true or false, plus a message when the reply is
 * neither.
 */
package com.nd.netprotocol;

import java.util.ArrayList;

public class NdResultData extends BaseNdData {

	/**
	 * 通用结果，应用于仅返回true或false的接口
	 */
	public boolean result;

	/**
	 * 通用结果说明
	 */
	public String resultMessage;
	
	@Override
	public String toString() {
		final StringBuilder str = new StringBuilder();
		str.append("result: ");
		str.append(result);

		return str.toString();
	}

	public NdResultData() {
	}

	public NdResultData(byte[] overdata) {
		super(overdata);
	}

	private native boolean parseResultData(byte[] oldData);

	@Override
	void parseData(byte[] overdata) {
		parseResultData(overdata);
	}

	protected void setMasterList(ArrayList getData) {
		if (getData == null || getData.isEmpty()) {
			return;
		}

		resultState = parseInt((String) getData.get(0), -1);

		if (resultState == 10000) {
			if (getData.size() < 2) {
				resultState = -99;
				return;
			}

			final String res = (String) getData.get(1);

			// Example: "TRUE" gives result true with no message, "False" gives false with no
			// message, and "Not enough coins" gives false with that text as resultMessage.
			if ("true".equalsIgnoreCase(res)) {
				result = true;
				resultMessage = null;
			} else	if ("false".equalsIgnoreCase(res)) {
				result = false;
				resultMessage = null;
			} else {
				result = false;
				resultMessage = res;
			}
		} else if (getData.size() >= 2) {
			// On a failure status, the second item, when present, is the error message, and result
			// keeps its old value.
			errMsg = (String) getData.get(1);
		}
	}
}
