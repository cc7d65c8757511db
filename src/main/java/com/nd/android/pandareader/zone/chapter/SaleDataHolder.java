package com.nd.android.pandareader.zone.chapter;

import com.nd.netprotocol.NdSaleData;

import java.util.HashMap;

/**
 * 购买按钮相关数据集合
 * 
 */
public final class SaleDataHolder {

    /**
     * 存储键值的哈希表容器
     */
    private HashMap indexedValues;

    /**
     * 销售数据
     */
    private NdSaleData saleData;

    /**
     * 静态的唯一对象
     */
    private static SaleDataHolder instance;

    /**
     * 构造函数
     */
    private SaleDataHolder() {
        this.indexedValues = new HashMap();
        this.saleData = null;
    }

    /**
     * 获取唯一的对象
     * 
     * @return 唯一的对象
     */
    public static SaleDataHolder getInstance() {
        // Lazy creation with no lock; two threads calling this at once could each build an
        // instance.
        if (instance == null) {
            instance = new SaleDataHolder();
        }

        return instance;
    }

    /**
     * 设置销售数据
     * 
     * @param data
     */
    public final void setSaleData(NdSaleData data) {
        saleData = data;
    }

    /**
     * 存储数据
     * 
     * @param key
     *            字段名
     * @param index
     *            序号
     * @param value
     *            数据
     */
    public final void putIndexed(String key, int index, int value) {
        // The key is the name with the index appended directly, so ("a1", 2) and ("a", 12) both
        // map to "a12".
        this.indexedValues.put(new StringBuilder(String.valueOf(key)).append(index).toString(), value);
    }

    /**
     * 是否存在数据
     * 
     * @param key
     *            字段名
     * @param index
     *            序号
     * @return
     */
    public final boolean containsIndexed(String key, int index) {
        // A null key becomes "null", matching how putIndexed stores it.
        return this.indexedValues.get(new StringBuilder(String.valueOf(key)).append(index).toString()) != null;
    }

    /**
     * 获取数据
     * 
     * @param key
     *            字段名
     * @param index
     *            序号
     * @return 数据
     */
    public final int getIndexed(String key, int index) {
        // Throws NullPointerException when nothing is stored; call containsIndexed first.
        return (Integer) this.indexedValues.get(new StringBuilder(String.valueOf(key)).append(index).toString());
    }

    /**
     * 检查销售数据是否有效
     * 
     * @return 标记其是否有效
     */
    public final boolean hasSaleData() {
        return saleData != null;
    }

    /**
     * 获取销售数据
     * 
     * @return 销售数据
     */
    public final NdSaleData getSaleData() {
        return saleData;
    }

}
