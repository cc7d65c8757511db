// Stands in for an archive library's zip file (shortened name t), handing on to java.util.zip.ZipFile
// with the charset of the entry names.
package b.a.b.a;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipException;
import java.util.zip.ZipFile;

/**
 * A zip file whose entry names are read in the given charset (UTF-8 when none is given).
 * b() and c() list its entries (as r), a(entry) opens one, d() counts them, a() closes the file.
 */
public class t {

	private final ZipFile zip;

	public t(String path) throws IOException {
		zip = new ZipFile(path);
	}

	public t(String path, String charset) throws IOException {
		zip = new ZipFile(path, Charset.forName(charset));
	}

	public Enumeration b() {
		final Enumeration<? extends ZipEntry> entries = zip.entries();
		return new Enumeration() {
			@Override
			public boolean hasMoreElements() {
				return entries.hasMoreElements();
			}

			@Override
			public Object nextElement() {
				return new r(entries.nextElement());
			}
		};
	}

	public Enumeration c() {
		return b();
	}

	public InputStream a(r entry) throws ZipException {
		ZipEntry found = zip.getEntry(entry.getName());
		try {
			return zip.getInputStream(found != null ? found : entry);
		} catch (ZipException e) {
			throw e;
		} catch (IOException e) {
			ZipException z = new ZipException(e.getMessage());
			z.initCause(e);
			throw z;
		}
	}

	public int d() {
		return zip.size();
	}

	public void a() throws IOException {
		zip.close();
	}

	public void close() throws IOException {
		zip.close();
	}
}
