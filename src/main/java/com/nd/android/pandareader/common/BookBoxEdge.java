package com.nd.android.pandareader.common;

/**
 * 封面四周
 */
public enum BookBoxEdge
{
	/**
	 * The order of the four edges is the order drawBookBox paints them in.
	 */
	left, top, right, bottom,// 四边
	shadow_middle,//中间阴影
	shadow_lefe //左边阴影
}
