/*
 * All four fields are final and set once in the constructor, so a state stays unchanged as it
 * passes from the viewer to whatever saves it.
 */
package com.nd.android.pandareader.bookread.text;

/**
 * Where the reader stands in a book, as a viewer reports it for saving: the text or chapter at
 * hand, its location, the read rate in percent and the offset within the location.
 */
public final class ReadingState {

	public final String path;
	public final long location;
	public final float readRate;
	public final int sectOffset;

	public ReadingState(String path, long location, float readRate, int sectOffset) {
		this.path = path;
		this.location = location;
		this.readRate = readRate;
		this.sectOffset = sectOffset;
	}
}
