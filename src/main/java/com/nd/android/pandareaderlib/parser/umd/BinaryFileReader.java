/*
 * Reads a file opened read-only through RandomAccessFile: little-endian integers, byte-swapped
 * UTF-16 strings, absolute or relative seeks and raw copies to another file. open must come first;
 * while no file is open, the read methods return 0 and copyToFile returns true without writing
 * anything.
 */
package com.nd.android.pandareaderlib.parser.umd;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;

final class BinaryFileReader {
	private RandomAccessFile file = null;

	public BinaryFileReader() {
		file = null;
	}

	/**
	 * Closes any file already open, so one reader holds one file at a time.
	 */
	public boolean open(String filename) throws IOException {
		close();
		file = new RandomAccessFile(filename, "r");
		return null != file;
	}

	public void close() throws IOException {
		if (null != file) {
			file.close();
			file = null;
		}
	}

	/**
	 * Copies nLen bytes from the current position in chunks of up to 5000, so nLen 12000 reads
	 * 5000, 5000 and 2000 bytes. Each write uses the byte count that read returned.
	 */
	public boolean copyToFile(String sFileName, int nLen) throws IOException {
		int nReadBytes = 0;
		int nEveryReadBytes = 5000;
		int nMidReadBytes = nLen;
		if (file != null) {
			File pCopyFile = new File(sFileName);
			FileOutputStream outStream = new FileOutputStream(pCopyFile);
			byte[] buffer = new byte[nEveryReadBytes];
			while (nMidReadBytes > 0) {
				nEveryReadBytes = nMidReadBytes > nEveryReadBytes ? nEveryReadBytes
						: nMidReadBytes;
				nReadBytes = file.read(buffer, 0, nEveryReadBytes);
				nMidReadBytes -= nEveryReadBytes;
				outStream.write(buffer, 0, nReadBytes);
			}
			outStream.close();
		} else {
			return true;
		}
		return true;
	}

	/**
	 * nStart 0 seeks to nCharNum and 1 moves by it from the current position; any other value
	 * leaves the position unchanged but still returns 0.
	 */
	public int seek(long nCharNum, int nStart) {
		int nRet = -1;
		try {
			if (null != file) {
				if (nStart == 0) {
					file.seek(nCharNum);
				} else if (nStart == 1) {
					long nTmpSeek = file.getFilePointer();
					nTmpSeek += nCharNum;
					file.seek(nTmpSeek);
				}
			}
			nRet = 0;
		} catch (IOException e) {
			nRet = -1;
		}

		return nRet;
	}

	public int readBytes(int count, byte[] bytes) throws IOException {
		if (null != file) {
			int nBaseR = file.read(bytes, 0, count);
			return nBaseR;
		}

		return 0;
	}

	public byte readByte() throws IOException {
		return readSingleByte();
	}

	public byte readSingleByte() throws IOException {
		if (null != file) {
			return (byte) file.read();
		}

		return 0;
	}

	/**
	 * Reads one byte, then steps back one so the position is unchanged.
	 */
	public byte peekByte() throws IOException {
		byte nBase = readSingleByte();
		seek(-1, 1);
		return nBase;
	}

	public short readShort() throws IOException {
		if (null != file) {
			byte[] nBaseR = new byte[2];
			readBytes(2, nBaseR);
			int nBase = toLittleEndianInt(nBaseR, 2);
			return (short) nBase;
		}

		return 0;
	}

	/**
	 * RandomAccessFile reads this value big-endian, unlike readShort and readInt.
	 */
	public int readUnsignedShort() throws IOException {
		if (null != file) {
			return file.readUnsignedShort();
		}

		return 0;
	}

	public int readInt() throws IOException {
		if (null != file) {
			byte[] nBaseR = new byte[4];
			readBytes(4, nBaseR);
			int nBase = toLittleEndianInt(nBaseR, 4);
			return nBase;
		}

		return 0;
	}

	/**
	 * Swaps each byte pair so little-endian UTF-16 code units decode under Java's "unicode"
	 * charset, which reads big-endian when there is no byte-order mark; count must be even.
	 */
	public String readUnicodeString(int count) throws IOException {
		String sTmp = null;
		byte[] bbuff = new byte[count];
		readBytes(count, bbuff);
		int i = 0;
		byte tmp;
		for (i = 0; i < count; i += 2) {
			tmp = bbuff[i];
			bbuff[i] = bbuff[i + 1];
			bbuff[i + 1] = tmp;
		}
		sTmp = new String(bbuff, "unicode");
		return sTmp;
	}

	public int getPosition() throws IOException {
		if (null != file) {
			return (int) file.getFilePointer();
		}

		return 0;
	}

	/**
	 * Byte i is shifted left by 8·i bits, so {0x34, 0x12} with nLen 2 gives 0x1234.
	 */
	private static int toLittleEndianInt(byte[] val, int nLen) {
		int ret = 0;
		for (int i = 0; i < nLen; ++i) {
			int ival = val[i] & 0x000000ff;
			int offset = i << 3;
			ival <<= offset;
			ret += ival;
		}
		return ret;
	}
}
