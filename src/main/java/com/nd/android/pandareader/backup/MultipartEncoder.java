/*
 * Builds an HTTP form body in memory from FormPart values, with all text encoded as UTF-8.
 * encodeMultipart writes a leading CRLF and then a delimiter line for each part. A String value
 * gets a Content-Disposition header, and a File value gets Content-Disposition with a filename
 * plus an octet-stream Content-Type. Each value's bytes follow, and a closing line ends the body.
 * encodePart returns only one part's raw value bytes, and getDefaultHeaders supplies a request
 * header map. Each encoder logs any failure through LogUtils and rethrows it.
 */
package com.nd.android.pandareader.backup;

import com.nd.android.pandareaderlib.util.LogUtils;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.HashMap;

public final class MultipartEncoder {
	public static byte[] encodeMultipart(FormPart... formParts)
			throws IOException {
		byte[] content = null;
		ByteArrayOutputStream bs = null;
		try {
			// 准备流
			int len = 0;
			byte[] buf = null;
			bs = new ByteArrayOutputStream();

			// The body always starts with this CRLF, so null or empty input still yields the CRLF
			// followed by the closing line.
			bs.write("\r\n".getBytes("UTF-8"));
			// 写入边界符
			if (null != formParts && formParts.length > 0) {
				// A null entry writes nothing at all; a part whose value is null, or is neither
				// String nor File, gets only its delimiter line.
				for (FormPart formPart : formParts) {
					if (null == formPart) {
						continue;
					}

					// 写入头
					bs.write(("--").getBytes("UTF-8"));
					bs.write("".getBytes("UTF-8"));
					bs.write("\r\n".getBytes("UTF-8"));

					// 写入数据对象
					Object value = formPart.getValue();
					if (null == value) {
						continue;
					}

					// For a String field the header block ends right after Content-Disposition,
					// and the value follows as UTF-8 with a trailing CRLF.
					if (value instanceof String) {
						bs.write(new StringBuilder().append(
								"Content-Disposition: form-data; name=\"")
								.append(formPart.name).append("\"")
								.toString().getBytes("UTF-8"));
						writeHeaderEnd(bs);
						bs.write(((String) value).getBytes("UTF-8"));
						bs.write("\r\n".getBytes("UTF-8"));
					} else if (value instanceof File) {
						bs.write(new StringBuilder()
								.append("Content-Disposition: form-data; name=\"")
								.append(formPart.name)
								.append("\";filename=\"")
								.append(formPart.getFileName()).append("\"")
								.toString().getBytes("UTF-8"));
						bs.write("\r\n".getBytes("UTF-8"));
						bs.write("Content-Type: application/octet-stream"
								.getBytes("UTF-8"));
						writeHeaderEnd(bs);

						BufferedInputStream bis = null;
						try {
							bis = new BufferedInputStream(new FileInputStream(
									(File) value));
							// The file is copied in 2048-byte chunks; an open or read failure is
							// logged and rethrown after the finally block closes the stream.
							buf = new byte[2048];
							while ((len = bis.read(buf, 0, 2048)) != -1) {
								bs.write(buf, 0, len);
							}
						} catch (Exception ecx) {
							LogUtils.error(ecx);
							throw ecx;
						} finally {
							if (null != bis) {
								try {
									bis.close();
								} catch (Exception ecx) {
									LogUtils.verbose(ecx);
								}
							}
						}

						bs.write("\r\n".getBytes("UTF-8"));
					}
				}
			}

			// 写入结束标记
			bs.write(("--").getBytes("UTF-8"));
			bs.write("".getBytes("UTF-8"));
			bs.write(("--").getBytes("UTF-8"));
			bs.write("\r\n".getBytes("UTF-8"));

			// 转成字节流
			bs.flush();
			content = bs.toByteArray();

		} catch (Exception ecx) {
			LogUtils.error(ecx);
			throw ecx;
		} finally {
			if (null != bs) {
				try {
					bs.close();
				} catch (Exception ecx) {
					LogUtils.verbose(ecx);
				}
			}
		}
		return content;
	}

	/**
	 * Returns null for a null part and an empty array for a null value or one that is neither
	 * String nor File; otherwise returns the String's UTF-8 bytes or the file's bytes.
	 */
	public static byte[] encodePart(FormPart formPart) throws IOException {
		byte[] content = null;
		ByteArrayOutputStream bs = null;
		if (null != formPart) {
			try {
				// 准备流
				int len = 0;
				byte[] buf = null;
				bs = new ByteArrayOutputStream();

				// 写入数据对象
				Object value = formPart.getValue();
				if (null != value) {
					BufferedInputStream bis = null;
					try {
						if (value instanceof String) {
							bs.write(((String) value).getBytes("UTF-8"));
						} else if (value instanceof File) {
							bis = new BufferedInputStream(new FileInputStream(
									(File) value));
							buf = new byte[2048];
							while ((len = bis.read(buf, 0, 2048)) != -1) {
								bs.write(buf, 0, len);
							}
						}
					} catch (Exception ecx) {
						LogUtils.error(ecx);
						throw ecx;
					} finally {
						if (null != bis) {
							try {
								bis.close();
							} catch (Exception ecx) {
								LogUtils.verbose(ecx);
							}
						}
					}
				}

				// 转成字节流
				bs.flush();
				content = bs.toByteArray();
			} catch (Exception ecx) {
				LogUtils.error(ecx);
				throw ecx;
			} finally {
				if (null != bs) {
					try {
						bs.close();
					} catch (Exception ecx) {
						LogUtils.verbose(ecx);
					}
				}
			}
		}

		return content;
	}

	/**
	 * Returns a new raw HashMap on each call, so one caller's changes never reach another's.
	 */
	public static HashMap getDefaultHeaders() {
		HashMap headers = new HashMap();
		headers.put("Connection", "Keep-Alive");
		headers.put("Content-Type", "");
		return headers;
	}

	/**
	 * The first CRLF ends the current header line; the second is the blank line that separates the
	 * headers from the part's body.
	 */
	private static void writeHeaderEnd(ByteArrayOutputStream bs)
			throws IOException {
		bs.write("\r\n".getBytes("UTF-8"));
		bs.write("\r\n".getBytes("UTF-8"));
	}
}
