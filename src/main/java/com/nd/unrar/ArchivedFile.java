/*
 * Holds the name and size of one entry listed from a RAR archive.
 */
package com.nd.unrar;

public final class ArchivedFile {
	/**
	 * @return the fileName
	 */
	public final String getFileName() {
		return fileName;
	}
	private String fileName;
	
	ArchivedFile(String fileName, long size) {
		this.fileName = fileName;
		this.size = size;
	}
	
	private long size;
}
