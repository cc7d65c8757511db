/*
 * Holds the four mutable points of one curl edge: start, quadratic control point, bottom and end;
 * the constructor allocates all four, so a new instance has no null fields.
 */
package com.nd.android.pandareader.common;

import android.graphics.PointF;

/**
 * curl模式下的4个点的位置
 */
public final class PageCorners 
{
	/**
	 * 曲线起点
	 */
	public PointF cornerTop;
	/**
	 * 曲线控制点
	 */
	public PointF cornerMid;
	public PointF cornerBottom;
	/**
	 * 曲线终点
	 */
	public PointF cornerEnd;	
	
	public PageCorners()
	{
		cornerTop = new PointF();
		cornerMid = new PointF();
		cornerBottom = new PointF();
		cornerEnd = new PointF();
	}
}
