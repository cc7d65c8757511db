/*
 * Parses an action response: parseData hands the bytes to a native parser, and setMasterList reads
 * the state, the head data and four action values.
 */
package com.nd.netprotocol;

import java.util.ArrayList;

public class NdActionData extends SuperStyleFormData {

    public static final String KEY_ACTION_DATA = "action_data";

    public String message;

    public boolean isActionNewStatus;

    /**
     * Stays -1 until setMasterList assigns a parsed count.
     */
    public long actionNewCount = -1;

    public String actionNewCountString;

    public NdActionData(byte[] pData) {
        super(pData);
    }

    @Override
    void parseData(byte[] pData) {
        parseNdActionData(pData);
    }

    private native boolean parseNdActionData(byte[] pData);

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder(super.toString());
        sb.append("message: ").append(this.message);
        sb.append(", isActionNewStatus: ").append(this.isActionNewStatus);
        sb.append(", actionNewCount: ").append(this.actionNewCount);
        sb.append(", actionNewCountString: ").append(this.actionNewCountString);
        return sb.toString();
    }

    private void setMasterList(ArrayList dataList) {
        if (checkDataList(dataList)) {
            setState(dataList);
            if (resultState == 10000) {
                setHeadByteData(dataList);
                // Only when checkDataSize accepts four entries are message, the new-status flag,
                // the count and the count text read from the start offset, in that order;
                // otherwise they keep their defaults.
                if (checkDataSize(dataList, 4, true)) {
                    int offset = getStartIndex(true);
                    this.message = (String) dataList.get(offset + 0);
                    this.isActionNewStatus = parseBoolean((String) dataList.get(offset + 1));
                    this.actionNewCount = parseLong((String) dataList.get(offset + 2), -1L);
                    this.actionNewCountString = (String) dataList.get(offset + 3);
                }
            } else {
                // Any state other than 10000 only records the state message.
                setStateMessage(dataList);
            }
        }
    }
}
