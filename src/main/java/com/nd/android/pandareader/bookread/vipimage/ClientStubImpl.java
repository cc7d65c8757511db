/*
 * Implements Client by storing each value the service pushes in a package-visible field, which
 * stays zero or null until the service calls. Only setPageMode affects anything beyond this
 * object.
 */
package com.nd.android.pandareader.bookread.vipimage;

/**
 * The viewer's side of ConnService: keeps the reading settings the service hands over; the page
 * mode also sets how the picture scrolls.
 */
final class ClientStubImpl extends ClientStub {
	final VipImage image;
	int fontSize;
	String title;
	int pageMode;
	int lineSpacing;
	int margin;
	String text;

	ClientStubImpl(VipImage image) {
		this.image = image;
	}

	@Override
	public final void setFontSize(int size) {
		this.fontSize = size;
	}

	@Override
	public final void setTitle(String title) {
		this.title = title;
	}

	@Override
	public final void setPageMode(int mode) {
		this.pageMode = mode;
		// The mode is also written to VipImage's static field, which every viewer instance shares.
		VipImage.pageMode = mode;
	}

	@Override
	public final void setLineSpacing(int spacing) {
		this.lineSpacing = spacing;
	}

	@Override
	public final void setMargin(int margin) {
		this.margin = margin;
	}

	@Override
	public final void setText(String text) {
		this.text = text;
	}
}
