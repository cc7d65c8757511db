// Stands in for an archive library's zip entry (shortened name r), handing on to java.util.zip.ZipEntry.
package b.a.b.a;

import java.util.zip.ZipEntry;

/**
 * An entry of a zip file.
 */
public class r extends ZipEntry {

	public r(String name) {
		super(name);
	}

	public r(ZipEntry entry) {
		super(entry);
	}
}
