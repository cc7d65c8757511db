/*
 * Mutable holder for load outcomes. Callers in this package set code "0" on success and "fail"
 * otherwise, and carry a bitmap in data or a book list in items.
 */
package com.nd.android.pandareader.bookread.text;

import java.util.List;

public final class LoadResult {

	private String code;

	private Object data;

	private List items;

	public final String getCode() {
		return code;
	}

	public final void setData(Object data) {
		this.data = data;
	}

	public final void setCode(String code) {
		this.code = code;
	}

	public final void setItems(List items) {
		this.items = items;
	}

	public final Object getData() {
		return data;
	}

	public final List getItems() {
		return items;
	}
}
