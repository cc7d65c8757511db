/*
 * Callback that receives the new index when a paged view's selection changes.
 */
package com.nd.android.pandareader.common.view;

public interface OnPageSelectedListener
{
    /**
     * 当前索引改变后调用
     * 
     * @param selectedIndex
     *            当前选中索引
     */
    void onIndexChanged(int selectedIndex);
}
