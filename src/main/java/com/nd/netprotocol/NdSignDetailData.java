/*
 * Holds one sign-in detail response. parseData passes the raw bytes to a native parser, and
 * setMasterData fills the fields from a list of strings whose first item is the status. The day
 * count, sign flag and coin text are read only when the status is 10000 and at least four items
 * are present; otherwise they keep their earlier values.
 */
package com.nd.netprotocol;

import android.text.TextUtils;

import java.util.ArrayList;

public class NdSignDetailData extends BaseNdData {
    /**
     * 未签到
     */
    public static final int SIGN_DISABLE = 0;

    /**
     * 签到
     */
    public static final int SIGN_ENABLE = 1;

    /**
     * 0天
     */
    public static final int SIGNED_DAY_0 = 0;

    /**
     * 1天
     */
    public static final int SIGNED_DAY_1 = 1;

    /**
     * 2天
     */
    public static final int SIGNED_DAY_2 = 2;

    /**
     * 3天
     */
    public static final int SIGNED_DAY_3 = 3;

    /**
     * 4天
     */
    public static final int SIGNED_DAY_4 = 4;

    /**
     * Five, one more than SIGNED_DAY_4, which matches the count of day constants SIGNED_DAY_0
     * through SIGNED_DAY_4.
     */
    private static final int SIGNED_DAY_TOTAL = 5;

    private int index;

    private int enable;

    private int resultState;

    private String coinStr;

    public NdSignDetailData(byte[] data) {
        super(data);
    }

    private native boolean parseSignDetailData(byte[] data);

    @Override
    void parseData(byte[] data) {
        parseSignDetailData(data);
    }

    /**
     * 天数
     */
    public int getIndex() {
        return index;
    }

    /**
     * 1是签到。0是不签到
     */
    public int getEnable() {
        return enable;
    }
    
    /**
     * 签到信息
     */
    public String getCoinStr() {
    	return coinStr;
    }

    /**
     * 状态
     */
    public int getResultState() {
        return resultState;
    }

    /**
     * Example: ["10000","3","1","text"] gives resultState 10000, index 3, enable 1 and coinStr
     * "text", while ["10000","3"] sets only resultState. A status, day or flag string that is not
     * numeric makes Integer.parseInt throw NumberFormatException.
     */
    public void setMasterData(ArrayList dataList) {
        if (dataList == null || dataList.isEmpty() || dataList.size() <= 0) {
            return;
        }
        String tagStr = (String) dataList.get(0); // 取得状态字符串

        if (!TextUtils.isEmpty(tagStr)) { // 取得状态值
            resultState = Integer.parseInt(tagStr);
        } else {
            resultState = 10001; // 默认值为空数据错误;
        }

        if (resultState == 10000) { // 如果没有错误，则取天数和签到标志
            if (dataList.size() >= 4) {
                tagStr = (String) dataList.get(1); // 取得天数字符串

                if (!TextUtils.isEmpty(tagStr)) {
                    index = Integer.parseInt(tagStr); // 格式化
                } else {
                    index = 0; // 为空则默认为0
                }

                tagStr = (String) dataList.get(2); // 取得签到标志字符串

                if (!TextUtils.isEmpty(tagStr)) {
                    enable = Integer.parseInt(tagStr); // 格式化
                } else {
                    enable = 0; // 默认不签到
                }
                
                // Taken as is without parsing, so it may be null or empty.
                coinStr = (String) dataList.get(3);
            }
        }
    }

}
