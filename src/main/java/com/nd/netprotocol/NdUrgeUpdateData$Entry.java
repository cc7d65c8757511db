package com.nd.netprotocol;

public class NdUrgeUpdateData$Entry {
    public String resName; // 资源名
    public String resImg; // 资源图片
    public String content; // 内容
    public String addTime; // 添加时间
    public String actionUrl; // 链接地址
    final NdUrgeUpdateData outer;

    public NdUrgeUpdateData$Entry(NdUrgeUpdateData outer) {
        this.outer = outer;
    }

    private NdUrgeUpdateData getOuterType() {
        return outer;
    }
    
    /**
     * Identity is resName, content and addTime; resImg, actionUrl and outer are ignored, so
     * entries differing only in image or link are equal.
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        if (getClass() != obj.getClass())
            return false;
        NdUrgeUpdateData$Entry other = (NdUrgeUpdateData$Entry) obj;
        if (addTime == null) {
            if (other.addTime != null)
                return false;
        } else if (!addTime.equals(other.addTime))
            return false;
        if (content == null) {
            if (other.content != null)
                return false;
        } else if (!content.equals(other.content))
            return false;
        if (resName == null) {
            if (other.resName != null)
                return false;
        } else if (!resName.equals(other.resName))
            return false;
        return true;
    }
    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + ((addTime == null) ? 0 : addTime.hashCode());
        result = prime * result + ((content == null) ? 0 : content.hashCode());
        result = prime * result + ((resName == null) ? 0 : resName.hashCode());
        return result;
    }
    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("resName: ").append(resName).append(", resImg: ").append(resImg).append(", content: ").append(content)
        .append(", addTime: ").append(addTime).append(", actionUrl: ").append(actionUrl);
        return sb.toString();
    }

    
}
