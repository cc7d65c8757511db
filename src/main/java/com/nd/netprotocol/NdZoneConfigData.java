/*
 * Holds start-up configuration. parseData sends the bytes to a native parser, and setMasterList
 * reads 23 data items into length limits, a minimum coin count, a frame type, a flag and a
 * key-to-URL map. URL items are "key,value" strings stored by addUrlTag. getUrlByKey looks up a
 * key, and replaceMark splices a looked-up URL into a "{key}" placeholder. createActionUrlByKey
 * and its two helpers build such placeholder URLs without touching instance state.
 */
package com.nd.netprotocol;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * 应用启动时服务器端的各种URL信息和各种需要存入到客户端的配置
 */
public class NdZoneConfigData extends AbstractNdFrameData {
    private static final long serialVersionUID = 1L;
    
    /**
     * 提交评论内容最大长度。
     */
    public int commentMaxLength;
    
    /**
     * 催更评论内容最大长度。
     */
    public int urgeUpdateCommentMaxLength;
    
    /**
     * 打赏评论内容最大长度。
     */
    public int rewardCommentMaxLength;

    /**
     * 笔记评论内容最大长度。
     */
    public int notesCommentMaxLength;
    
    /**
     * 私信内容最大长度。
     */
    public int userMessageContentMaxLength;

    /**
     * 最小打赏金币数
     */
	public int rewardCoinMin;
	
	/**
	 * 客户端行为窗口类型
	 */
	public NdDataConst.ClientFrameType clientFrameType = NdDataConst.ClientFrameType.CLIENT;

	/**
	 * 是否自动切换
	 */
	public boolean isAutoPandaMulityWML;

	/**
	 * Null until the first successful setMasterList. Each such call creates a new map, so keys
	 * from an earlier parse are dropped.
	 */
	private HashMap mUrlMap;

    public NdZoneConfigData(byte[] data) {
        super(data);
    }
    
    private native boolean parseZoneConfigData(byte[] data);

    @Override
    protected void parseData(byte[] data) {
        parseZoneConfigData(data);
    }

    /**
     * 根据Key取到所代表的URL
     * 
     * @param key URL的key
     * @return 对应的URL，没有时为null
     */
    public String getUrlByKey(String key) {
        String result = null;
        
        if (mUrlMap != null && !mUrlMap.isEmpty() && mUrlMap.containsKey(key)) {
            result = (String) mUrlMap.get(key);
        }
        
        return result;
    }
    
    /**
     * Example: baseUrl "readbyte" and key "k" give "ndaction:readbyte({k})".
     */
    public static String createActionUrlByKey(String baseUrl, String key) {
    	return "ndaction:" + baseUrl + String.format("({%s})", key);
    }
    
    public static String createReaduserdoUrlByKey(String key) {
    	return createActionUrlByKey("readuserdo", key);
    }
    
    public static String createReadbyteUrlByKey(String key) {
    	return createActionUrlByKey("readbyte", key);
    }
    
    /**
     * 将url中第一个{key}替换为其对应的URL，并去掉其后紧跟的逗号和空格
     */
    public String replaceMark(String url) {
    	if (TextUtils.isEmpty(url) || mUrlMap == null) {
    		return url;
    	}
    	// Example with k mapped to "X": "a{k}, b" finds start 1 and end 3, so the key is "k". The
    	// loop then moves end past ',' and ' ' to 5, which gives "a" + "X" + "b" = "aXb". Only the
    	// first '{' and the first '}' are used, so a '}' before the first '{' leaves the url
    	// unchanged.
    	int start = url.indexOf("{");
    	int end = url.indexOf("}");
    	if (start < 0 || (end <= start)) {
    		return url;
    	}
    	String key = url.substring(start + 1, end);
    	String endUrl = (String) mUrlMap.get(key);
    	// An unknown key or an empty mapped value leaves the url unchanged, placeholder included.
    	if (TextUtils.isEmpty(endUrl)) {
    		return url;
    	}
    	int length = url.length();
    	if (end + 1 < length) {
    		// The non-short-circuit | evaluates both checks. startsWith returns false at the end
    		// of the string, so the loop stops there.
    		while (url.startsWith(",", end + 1) | url.startsWith(" ", end + 1)) {
    			end ++;
    		}
    	}
    	
    	String startStr = url.substring(0, start);
    	String endStr = url.substring(end + 1, length);
    	url = startStr + endUrl + endStr;
    	
    	return url;
    }

    /**
     * 解析形如"key,value"的字符串，存入mUrlMap
     * 
     * @param keyValueStr 服务器返回的URL字段
     */
    private void addUrlTag(String keyValueStr) {
        if (TextUtils.isEmpty(keyValueStr)) {
            return;
        }
        String[] keyValueArray = keyValueStr.split(",");
        if (keyValueArray == null || keyValueArray.length < 2
                || TextUtils.isEmpty(keyValueArray[0]) || TextUtils.isEmpty(keyValueArray[1])) {
            return;
        }
        String key = keyValueArray[0].trim();
        String value = keyValueArray[1].trim();
        if (!TextUtils.isEmpty(key) && !TextUtils.isEmpty(value)) {
            mUrlMap.put(key, value);
        }
    }
    
    protected void setMasterList(ArrayList dataList) {
        if (!checkDataList(dataList)) {
            return;
        }
        setState(dataList);
        if (resultState == 10000) {

            setHeadByteData(dataList);
            // 23 items: 8 URL items, 6 numeric values, 1 frame type, 7 more URL items and 1 flag.
            if (!checkDataSize(dataList, 23, true)) {
                return;
            }
            
            mUrlMap = new HashMap(8);
            
            int index = getStartIndex(true); //取得数据起始下标
            // 前8项为URL配置
            for (int i = 0; i < 8; i++) {
                // A later item with an existing key replaces the earlier value.
                addUrlTag(withoutForeAftInterpunction((String) dataList.get(index ++), null));
            }
            commentMaxLength = parseInt((String) dataList.get(index ++));
            rewardCommentMaxLength = parseInt((String) dataList.get(index ++));
            notesCommentMaxLength = parseInt((String) dataList.get(index ++));
            urgeUpdateCommentMaxLength = parseInt((String) dataList.get(index ++));
            userMessageContentMaxLength = parseInt((String) dataList.get(index ++));
            rewardCoinMin = parseInt((String) dataList.get(index ++));
            clientFrameType = NdDataConst.ClientFrameType.toClientFrameType((String) dataList.get(index ++));
            // 其后7项为其他URL配置
            int otherUrlCount = 7;
            for (int i = 0; i < otherUrlCount; i++) {
            	addUrlTag(withoutForeAftInterpunction((String) dataList.get(index++), null));
            }
            // The last of the 23 items, read without advancing index.
            isAutoPandaMulityWML = parseBoolean((String) dataList.get(index));
           
        } else {
            setStateMessage(dataList);
        }
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder(super.toString());
        if (mUrlMap != null && !mUrlMap.isEmpty()) {
            for (Object obj : mUrlMap.entrySet()) {
                if (obj != null) {
                    Map.Entry entry = (Map.Entry)obj;
                    sb.append((String)entry.getKey()).append(": ").append((String)entry.getValue()).append(", ");
                }
            }
        }
        sb.append("commentMaxLength: ").append(commentMaxLength).append(", rewardCommentMaxLength: ").append(rewardCommentMaxLength)
        .append(", notesCommentMaxLength: ").append(notesCommentMaxLength)
        .append(", urgeUpdateCommentMaxLength: ").append(urgeUpdateCommentMaxLength)
        .append(", userMessageContentMaxLength: ").append(userMessageContentMaxLength).append("rewardCoinMin: ").append(rewardCoinMin)
        .append("isAutoPandaMulityWML: ").append(isAutoPandaMulityWML);
        return sb.toString();
    }

}
