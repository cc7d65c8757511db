/*
 * Holds an account summary decoded from a byte buffer: the constructor hands the bytes to the base
 * class, parseData delegates to a native parser, and setMasterList fills the fields from a list of
 * strings. A state of 10000 with at least twelve entries fills the head, three balance entries,
 * the account, nickname and image, two level fields and two integral entries. A shorter list sets
 * the state to -99, and any other state copies an error message from entry 1.
 */
package com.nd.netprotocol;

import android.webkit.URLUtil;

import java.util.ArrayList;

public class NdAccoundData extends BaseNdData {

    public Head head;

    public ArrayList accoundEntryList;

    public String account;

    public String nickName;

    public String userHeadImg;

    public int userLevel;

    public String userLevelUrl;

    public int userVipLevel;

    public String userVipLevelUrl;

    public ArrayList integralEntryList;

    public NdAccoundData(byte[] pData) {
        super(pData);
    }

    @Override
    void parseData(byte[] pData) {
        parseAccountData(pData);
    }

    private native boolean parseAccountData(byte[] pData);

    /**
     * Inner non-static class, so each instance belongs to an NdAccoundData; setMasterList creates
     * these with a title, a coin value and an optional url.
     */
    public class AccoundEntryList {

        public String title;

        public float coin;

        public String url;

        @Override
        public String toString() {
            return "title: " + title + ", coin: " + coin + ", url: " + url;
        }
    }

    public class IntegralEntry {

        public String title;

        public String grade;

        public String url;

        @Override
        public String toString() {
            StringBuilder sb = new StringBuilder();
            sb.append("title:").append(title);
            sb.append("grade:").append(grade);
            sb.append("url:").append(url);
            return sb.toString();
        }
    }

    public class Head {

        public String title;

        public float totalCoin;

        @Override
        public String toString() {
            return "title: " + title + ", totalCoin: " + totalCoin;
        }
    }

    /**
     * Entry layout: 0 state, 1 head, 2 to 4 balance entries, 5 account, 6 nickName, 7 userHeadImg,
     * 8 and 9 levels, 10 and 11 integral entries. Compound entries are cut into parts by split,
     * and an entry with too few parts is dropped rather than failing the parse. A null or empty
     * list changes nothing.
     */
    protected void setMasterList(ArrayList dataList) {
        if ((dataList != null) && (!dataList.isEmpty())) {
            String[] tmpArray;
            resultState = parseInt((String) dataList.get(0), -1);
            if (resultState == 10000) {
                // The highest index read is 11, so twelve entries are required; a shorter list
                // would throw IndexOutOfBoundsException, and the state becomes -99 instead.
                if (dataList.size() >= 12) {
                    if (head == null) {
                        head = new Head();
                    }
                    tmpArray = split((String) dataList.get(1));
                    if ((tmpArray != null) && (tmpArray.length >= 2)) {
                        head.title = tmpArray[0];
                        head.totalCoin = parseFloat(tmpArray[1], -1.0f);
                    }
                    // Existing lists and head are reused, so a second call appends another set of
                    // entries after the first.
                    if (accoundEntryList == null) {
                        accoundEntryList = new ArrayList(3);
                    }
                    for (int i = 0; i < 3; i++) {
                        tmpArray = split((String) dataList.get(i + 2));
                        if ((tmpArray != null) && (tmpArray.length >= 2)) {
                            AccoundEntryList tmpAccoundEntryList = new AccoundEntryList();
                            tmpAccoundEntryList.title = tmpArray[0];
                            tmpAccoundEntryList.coin = parseFloat(tmpArray[1], -1.0f);
                            // url is optional: a two-part entry gets a title and coin and leaves
                            // url null.
                            if (tmpArray.length >= 3) {
                                tmpAccoundEntryList.url = tmpArray[2];
                            }
                            accoundEntryList.add(tmpAccoundEntryList);
                        }
                    }
                    account = (String) dataList.get(5);
                    nickName = (String) dataList.get(6);
                    userHeadImg = (String) dataList.get(7);
                    String str = (String) dataList.get(8);
                    // A level may arrive as an http or https URL instead of a number. In that case
                    // userLevel is -1 and the URL is kept; otherwise the text is parsed and
                    // userLevelUrl keeps whatever it held before.
                    if (URLUtil.isNetworkUrl(str)) {
                        userLevel = -1;
                        userLevelUrl = str;
                    } else {
                        userLevel = parseInt(str);
                    }
                    str = (String) dataList.get(9);
                    if (URLUtil.isNetworkUrl(str)) {
                        userVipLevel = -1;
                        userVipLevelUrl = str;
                    } else {
                        userVipLevel = parseInt(str);
                    }
                    if (integralEntryList == null) {
                        integralEntryList = new ArrayList(2);
                    }
                    for (int i = 0; i < 2; i++) {
                        tmpArray = split((String) dataList.get(i + 10));
                        // Integral entries need all three parts; a two-part entry is skipped.
                        if ((tmpArray != null) && (tmpArray.length >= 3)) {
                            IntegralEntry tmpIntegralEntry = new IntegralEntry();
                            tmpIntegralEntry.title = tmpArray[0];
                            tmpIntegralEntry.grade = tmpArray[1];
                            tmpIntegralEntry.url = tmpArray[2];
                            integralEntryList.add(tmpIntegralEntry);
                        }
                    }
                } else {
                    resultState = -99;
                }
            } else {
                // On any other state, entry 1 becomes the error message when present, and the
                // other fields stay as they were.
                if (dataList.size() >= 2) {
                    errMsg = (String) dataList.get(1);
                }
            }
        }
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("Head: ").append(this.head != null ? this.head.toString() : "**");
        sb.append(", entryList: ").append(this.accoundEntryList != null ? this.accoundEntryList : "**");
        sb.append("account: ").append(this.account);
        sb.append(", nickName: ").append(this.nickName);
        sb.append(", userHeadImg: ").append(this.userHeadImg);
        sb.append(", userLevel: ").append(this.userLevel);
        sb.append(", userVipLevel: ").append(this.userVipLevel);
        sb.append(", content: ").append(this.integralEntryList != null ? this.integralEntryList : "**");
        return sb.toString();
    }
}
