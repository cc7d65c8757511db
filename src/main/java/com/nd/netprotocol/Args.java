/*
 * Records how many fields an entity needs; checkDataSize is true for a non-null list with at least
 * ARG_COUNT items, and extra items are allowed.
 */
package com.nd.netprotocol;

import java.util.List;

public abstract class Args 
{
    
    protected Args(int argCount)
    {
        ARG_COUNT = argCount;
    }

    public final int ARG_COUNT;
    
    /**
     * 判断数据的长度是否正确。
     */
    public boolean checkDataSize(List dataList)
    {
        
        return (dataList != null && dataList.size() >= ARG_COUNT); 
    }
    
    public boolean isEmpty() {
        return false;
    }
}
