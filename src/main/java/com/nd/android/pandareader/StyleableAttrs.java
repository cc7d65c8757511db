/*
 * Holds arrays of attribute resource ids. Some ids appear in more than one array: attrIdsD shares
 * two ids with attrIdsB and one with attrIdsG.
 */
package com.nd.android.pandareader;

public final class StyleableAttrs {
	/**
	 * pullToRefresh names this same array object, not a copy; final fixes only the reference, so
	 * changing an element through either name changes both.
	 */
	public static final int[] attrIdsA = {
		2130771969, 2130771970, 2130771971
	};
	
	public static final int[] attrIdsB = {
		2130771981, 2130771982, 2130771997, 2130771998, 2130771999, 2130772000, 2130772001
	};
	
	public static final int[] attrIdsC = {
		16842828
	};
	
	public static final int[] attrIdsD = {
		2130771979, 2130771980, 2130771981, 2130771982, 2130771983, 2130771984, 2130771985, 2130771986
	};
	
	public static final int[] attrIdsE = {
		2130771994, 2130771995, 2130771996
	};
	
	public static final int[] attrIdsF = {
		2130771987, 2130771988, 2130771989, 2130771990
	};
	
	public static final int[] attrIdsG = {
		2130771979, 2130771991, 2130771992, 2130771993
	};
	
	public static final int[] attrIdsH = {
		2130771972, 2130771973, 2130771974, 2130771975, 2130771976, 2130771977, 2130771978
	};
	
	public static final int[] attrIdsI = {
		2130771968
	};

	/** The pull-to-refresh list's attributes: list background, background, label colour. */
	public static final int[] pullToRefresh = attrIdsA;
}
