package com.nd.android.pandareader.common.view;

/**
 * One callback receives the selected LabeledValue, the other its index.
 */
public interface ScaleBarListener
{
    /**
     * 当有刻度标记被选中时的触发事件
     * 
     * @param scaleBar
     *            拥有者
     * @param value
     *            刻度标记的值
     */
    void onItemSelected(ScaleBar scaleBar, LabeledValue value);

    /**
     * 当索引被选中时的触发事件
     * 
     * @param index
     *            当前选中的索引
     */
    void onIndexSelected(int index);
}
