/*
 * Base for parsed server responses. The byte-array constructor passes the data to the subclass's
 * parseData, which fills resultState, errMsg and its own fields. It can use lenient parse helpers
 * that log bad input and return a default, and index helpers that place the state code and an
 * optional three leading fields before the payload. Loading the class also loads the ndnetprotocol
 * native library, and Pagination and ExtendPagination carry paging numbers for list responses.
 */
package com.nd.netprotocol;

import android.text.TextUtils;
import android.util.Log;

import com.nd.android.pandareader.util.ReaderUtils;
import com.nd.android.pandareader.zone.style.view.FormView;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;

public abstract class BaseNdData implements Serializable
{
    public static final int RESULT_SUCCSSED = 10000;
    public static final int RESULT_COMMONERROR = 10001;
    public static final int RESULT_SERVEREXCEPTION = 10002;
    public static final int RESULT_PARAMERERROR = 10003;
    public static final int RESULT_SEVER_RESPONSE_ERROR = -99;
    
    public static final int ARG_COUNT_STATE = 1;
    public static final int ARG_COUNT_BYTE_INTERFACE= 3;
    
    public static final String SEPARATOR = "#";
    
    private static final String TAG = "BaseNdData";
    /**
     * 系统级别的类库的路径。
     */
    private static final String LIB_PATH_SYSTEM = "/system/lib/";
    
    static
    {
        ReaderUtils.loadNativeLibrary("ndnetprotocol");
    }
    
    /**
     * Returns true if either attempt loads; for libName "foo" the fallback name is
     * "/system/lib/libfoo.so", and any error from that attempt, not only a link error, gives
     * false.
     */
    protected static boolean loadLib(String libName)
    {
        try
        {
            System.loadLibrary(libName);
        }
        catch (UnsatisfiedLinkError e)
        {
            try
            {
                System.loadLibrary(new StringBuffer(BaseNdData.LIB_PATH_SYSTEM).append("lib").append(libName).append(".so").toString());
            }
            catch (Throwable tr)
            {
                return false;
            }
        }
        return true;
    }
    
    /**
     * 标点符号。
     */
    private static final String[] INTERPUNCTIONS =
        { "\'", "\""};

    protected static final long serialVersionUID = 1L;
    
    protected static boolean parseBoolean(String value)
    {
        boolean ret = false;
        try
        {
            // A null value makes toLowerCase throw after "1".equals fails, so the catch logs it
            // and false is returned; only "1" and "true" in any case give true.
            ret = "1".equals( value) || "true".equals(value.toLowerCase());
        }
        catch (Exception e)
        {
            Log.e(BaseNdData.TAG, "$$  [parseBoolean]: " + value );
        }
        return ret;
    }
    
    protected static float parseFloat(String value)
    {
        return parseFloat(value, 0);
    }
    
    /**
     * Any failure, null included, returns defaultValue, so "abc" with a default of 2 gives 2.
     */
    protected static float parseFloat(String value, float defaultValue)
    {
        try
        {
            defaultValue = Float.parseFloat(value);
        }
        catch (Exception e)
        {
            Log.e(BaseNdData.TAG, "$$  [parseFloat]" + value );
        }
        return defaultValue;
    }
    
    /**
     * 解析整数。
     */
    protected static int parseInt(String value)
    {
        return parseInt(value, 0);
    }
    
    /**
     * Integer.parseInt throws for null, blank or out-of-range text such as "3000000000", so each
     * of these is logged and defaultValue is returned.
     */
    protected static int parseInt(String value, int defaultValue)
    {
        try
        {
            defaultValue = Integer.parseInt(value);
        }
        catch (Exception e)
        {
            Log.e(BaseNdData.TAG, "$$  ERROR: [parseInt]: " + value );
        }
        return defaultValue;
    }
    
    protected static long parseLong(String i)
    {
        return parseLong(i, 0);
    }
    
    /**
     * Behaves like parseInt, but a failure logs only the exception message.
     */
    protected static long parseLong(String i,long lDefault)
    {
        try
        {
            lDefault = Long.parseLong(i);
        }
        catch (Exception e)
        {
            Log.e(BaseNdData.TAG, "[parseLong]" + e.getMessage());
        }
        return lDefault;
    }
    
    protected static String[] split(String str)
    {
        return split(str, BaseNdData.SEPARATOR);
    }
    
    /**
     * 分解字符串，字符串为空时返回null。
     */
    protected static String[] split(String str, String separator)
    {
        // The separator is a regular expression, and String.split drops trailing empty items, so
        // "a#b#" gives ["a", "b"].
        return TextUtils.isEmpty( str) ? null : str.split(separator);
    }
    
    /**
     * With an empty interpunction, single quotes and then double quotes are stripped; trimming
     * happens only afterwards, so "\"ab\"" becomes ab while " \"ab\"" with a leading space keeps
     * its quotes.
     */
    protected static String withoutForeAftInterpunction(String input,
            String interpunction)
    {
        String result = null;
        if (TextUtils.isEmpty(interpunction))
        {
            result = input;
            for (String pc : BaseNdData.INTERPUNCTIONS)
            {
                result = withoutForeAftSingleSign(result, pc);
            }
        }
        else
        {
            result = withoutForeAftSingleSign(input, interpunction);
        }

        return TextUtils.isEmpty(result) ? result : result.trim();
    }

    private static String withoutForeAftSingleSign(String input, String sign)
    {
        String result = input;

        if (!TextUtils.isEmpty(input))
        {
            if (input.startsWith(sign) && input.endsWith(sign))
            {
                // One character is cut from each end, and Math.max keeps a lone sign such as "'"
                // from calling substring(1, 0), so it yields "" instead.
                result = input.substring(1, Math.max(1, input.length() - 1));
                // If the sign still appears inside, as in "'a'b'", the input is returned
                // unchanged.
                if (result.indexOf(sign) > 0)
                {   // 保持不变。
                    result = input;
                }
            }
        }

        return result;
    }
    
    public BaseNdData()
    {
        super();
    }
    
    /**
     * parseData runs inside this constructor, before subclass field initializers, so a subclass
     * field that has an initializer overwrites whatever parseData stored in it.
     */
    public BaseNdData(byte[] data)
    {
        parseData(data);
    }
    
    /**
     * 返回的状态码。
     */
    public int resultState;
    /**
     * 操作失败的时候，返回的错误信息。
     */
    public String errMsg;
    
    /**
     * 对从服务器返回的数据进行解析，
     * 并在解析函数中制定解析的规则与格式。
     */
    abstract void parseData(byte[] data);
    
    /**
     * 判断数据有效性，有效：非空，并且不是空链
     */
    protected boolean checkDataList(List list)
    {
        return list != null && !list.isEmpty();
    }
    
    /**
     * 判断数据的长度是否正确。
     */
    protected boolean checkDataSize(List list, int sizeOfList, boolean hasRetainedStates)
    {
        // The list must not be null; with sizeOfList 2 and retained states it needs 1 + 3 + 2 = 6
        // items.
        return list.size() >= getArgCount(sizeOfList, hasRetainedStates);
    }
    
    /**
     * 根据字段的参数个数，得到实际的数据个数。
     */
    protected int getArgCount(int sizeOfList, boolean hasRetainedStates)
    {
        int argCount = 0;
        if (hasRetainedStates)
        {
            argCount = BaseNdData.ARG_COUNT_BYTE_INTERFACE;
        }
        
        return argCount + ARG_COUNT_STATE + sizeOfList;
    }
    
    /**
     * 得到指定的索引位置。
     * 
     * @param hasRetainedStates    是否需要跳过对前三个字段的值解析。
     */
    protected int getStartIndex(boolean hasRetainedStates)
    {
        int startIndex = 0;
        if (hasRetainedStates)
        {
            startIndex = BaseNdData.ARG_COUNT_BYTE_INTERFACE;
        }
            
        // The state code sits at index 0, so the payload starts at 1, or at 4 when the three
        // retained fields follow it.
        return startIndex + ARG_COUNT_STATE;
    }

    /**
     * 根据返回的字符集来设置状态码。
     */
    protected int setState(List dataList)
    {
        // Unlike parseInt, this throws NumberFormatException for a non-numeric code and
        // IndexOutOfBoundsException for an empty list.
        resultState = Integer.parseInt((String)dataList.get(0)); 
        return resultState;
    }
    
    /**
     * 根据返回的字符集来设置错误信息。
     */
    protected void setStateMessage(List dataList)
    {
        // getArgCount(1, false) is 2, so the message is read from index 1, right after the state
        // code.
        if (dataList != null && !dataList.isEmpty() && dataList.size() >= getArgCount(1, false))
        {
            errMsg = (String)dataList.get(0 + getStartIndex(false));
        }
    }
    
    protected final byte ND_TYPE_INT = 0;
    protected final byte ND_TYPE_LONG = 1;
    protected final byte ND_TYPE_DOUBLE = 2;
    protected final byte ND_TYPE_FLOAT = 3;
    protected final byte ND_TYPE_STRING = 4;

    public static class Pagination implements Serializable
    {
        public int recordNum;
        public int pageSize;
        public int pageIndex;
        public int pageNum;
        /** Further paging values a list keeps beside the four numbers; a pull refresh clears them. */
        public HashMap<String, String> extendData = new HashMap<String, String>();

        /**
         * 设置分页信息。
         */
        public void setPageInfo(Pagination info)
        {
            // Copies only the four numbers and leaves extendData as it is; a null info changes
            // nothing.
            if (info != null)
            {
                recordNum = info.recordNum;
                pageSize = info.pageSize;
                pageIndex = info.pageIndex;
                pageNum = info.pageNum;
            }
        }

        public String toString()
        {
            return "recordNum: " + recordNum + ", pageSize: " + pageSize
                    + ", pageIndex: " + pageIndex + ", pageNum: " + pageNum;
        }
    }

    /**
     * ExtendPagination是Pagination的超集。
     */
    public static class ExtendPagination extends Pagination
    {

        public int tabIndex;
        public FormView formView;
        
        public boolean isSpecify = false;
        
        public String listButtonAction;
        
        /**
         * Includes the base paging numbers but leaves out formView and extendData.
         */
        public String toString()
        {
            return "ExtendPagination [tabIndex=" + tabIndex + ", isSpecify=" + isSpecify
                    + ", listButtonAction=" + listButtonAction + ", recordNum="
                    + recordNum + ", pageSize=" + pageSize + ", pageIndex="
                    + pageIndex + ", pageNum=" + pageNum + "]";
        }


    }
}
