/*
 * One form field for MultipartEncoder: a name, a file name used only for File values, and a value
 * encoded only when it is a String or File.
 */
package com.nd.android.pandareader.backup;

public final class FormPart {
	private Object value;

	String name;
	private String fileName;

	private String charset = "UTF-8";

	public FormPart(String name, Object value) {
		this.name = name;
		this.value = value;
	}

	public FormPart(String name, String fileName, Object value) {
		this.name = name;
		this.fileName = fileName;
		this.value = value;
	}

	public final String getFileName() {
		return fileName;
	}

	public final Object getValue() {
		return value;
	}
}
