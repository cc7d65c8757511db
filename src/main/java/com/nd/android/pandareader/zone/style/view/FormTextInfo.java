/*
 * Holds three text parts, each empty by default, and toString joins them in order.
 */
package com.nd.android.pandareader.zone.style.view;

public final class FormTextInfo {

	public String part1 = "";
	public String part2 = "";
	public String part3 = "";

	@Override
	public final String toString() {
		return this.part1 + this.part2 + this.part3;
	}

}
