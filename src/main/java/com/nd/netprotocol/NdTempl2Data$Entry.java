package com.nd.netprotocol;

/**
 * 模板2列表中的一个条目
 */
public class NdTempl2Data$Entry {
    public String imageUrl; // 图标地址
    public String ctt_1;
    public String ctt_2;
    public String ctt_3;
    public String ctt_4;
    public String ctt_5;
    public String ctt_6;
    public String actionUrl; // 链接地址
    final NdTempl2Data outer;

    public NdTempl2Data$Entry(NdTempl2Data outer) {
        this.outer = outer;
    }

    private NdTempl2Data getOuterType() {
        return outer;
    }

    /**
     * Only ctt_1 to ctt_6 take part; imageUrl, actionUrl and outer are ignored, so entries
     * differing only in image or link compare equal.
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        if (getClass() != obj.getClass())
            return false;
        NdTempl2Data$Entry other = (NdTempl2Data$Entry) obj;
        if (ctt_1 == null) {
            if (other.ctt_1 != null)
                return false;
        } else if (!ctt_1.equals(other.ctt_1))
            return false;
        if (ctt_2 == null) {
            if (other.ctt_2 != null)
                return false;
        } else if (!ctt_2.equals(other.ctt_2))
            return false;
        if (ctt_3 == null) {
            if (other.ctt_3 != null)
                return false;
        } else if (!ctt_3.equals(other.ctt_3))
            return false;
        if (ctt_4 == null) {
            if (other.ctt_4 != null)
                return false;
        } else if (!ctt_4.equals(other.ctt_4))
            return false;
        if (ctt_5 == null) {
            if (other.ctt_5 != null)
                return false;
        } else if (!ctt_5.equals(other.ctt_5))
            return false;
        if (ctt_6 == null) {
            if (other.ctt_6 != null)
                return false;
        } else if (!ctt_6.equals(other.ctt_6))
            return false;
        return true;
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + ((ctt_1 == null) ? 0 : ctt_1.hashCode());
        result = prime * result + ((ctt_2 == null) ? 0 : ctt_2.hashCode());
        result = prime * result + ((ctt_3 == null) ? 0 : ctt_3.hashCode());
        result = prime * result + ((ctt_4 == null) ? 0 : ctt_4.hashCode());
        result = prime * result + ((ctt_5 == null) ? 0 : ctt_5.hashCode());
        result = prime * result + ((ctt_6 == null) ? 0 : ctt_6.hashCode());
        return result;
    }

    @Override
    public String toString() {
    	// No separator precedes "ctt_1", so it runs straight on from the image URL.
    	return ", imageUrl: " + imageUrl + "ctt_1: " + ctt_1 + ", ctt_2: " + ctt_2
		+ ", ctt_3: " + ctt_3 + ", ctt_4: " + ctt_4 + ", ctt_5: " + ctt_5
        + ", ctt_6: " + ctt_6 + ", actionUrl: " + actionUrl;       
    }

    
}
