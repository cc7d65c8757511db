/*
 * Holds an offset and a byte size within the book file; saveCoverImage seeks by the offset and
 * copies that many bytes.
 */
package com.nd.android.pandareaderlib.parser.umd;

final class ReadPosition {
	final BookBase book;

	private int offset;

	private int size;

	ReadPosition(BookBase bookBase) {
		super();

		this.book = bookBase;
	}

	public final int getOffset() {
		return this.offset;
	}

	public final void setOffset(int offset) {
		this.offset = offset;
	}

	public final int getSize() {
		return this.size;
	}

	public final void setSize(int size) {
		this.size = size;
	}
}
