/*
 * Decodes a front-end page's head data through a native parser. For a list that checkDataList
 * accepts, it sets the status and then either stores the head data on 10000 or records a status
 * message.
 */
package com.nd.netprotocol;

import java.util.ArrayList;

public class NdFrameInfoData extends AbstractNdFrameData
{
    /**
     * 构造函数
     */
    public NdFrameInfoData(byte[] data)
    {
        super(data);
    }

    /**
     * 解析前端页面的头部信息
     */
    private native boolean parseNdFrameInfoData(byte[] data);

    @Override
    protected void parseData(byte[] data)
    {
        this.parseNdFrameInfoData(data);
    }

    protected void setMasterList(ArrayList list)
    {
        if (checkDataList(list))
        {
            // setState is called before resultState is tested on the next line.
            setState(list);
            if (resultState == 10000)
            {
                setHeadByteData(list);
            }
            else
            {
                setStateMessage(list);
            }
        }
    }

}
