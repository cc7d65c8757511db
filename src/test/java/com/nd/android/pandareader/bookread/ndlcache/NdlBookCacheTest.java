package com.nd.android.pandareader.bookread.ndlcache;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/** An ndl book is a zip: its cover and book information come out through the native unzip stand-in. */
@RunWith(RobolectricTestRunner.class)
public class NdlBookCacheTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private File ndl(String... namesAndTexts) throws Exception {
        File file = folder.newFile("book.ndl");
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(file))) {
            for (int i = 0; i < namesAndTexts.length; i += 2) {
                zip.putNextEntry(new ZipEntry(namesAndTexts[i]));
                zip.write(namesAndTexts[i + 1].getBytes(StandardCharsets.UTF_8));
                zip.closeEntry();
            }
        }
        return file;
    }

    @Test
    public void coverAndBookInfoAreExtracted() throws Exception {
        File book = ndl("cover.jpg", "JPEGDATA",
                "BookInfo.xml", "<book><bookname>Moon</bookname><author>Li</author><bookId>42</bookId></book>");
        File cover = new File(folder.getRoot(), "cover.jpg");

        assertTrue(NdlBookCache.ensureCoverExtracted(book.getPath(), cover.getPath()));
        assertArrayEquals("JPEGDATA".getBytes(StandardCharsets.UTF_8), Files.readAllBytes(cover.toPath()));
        BookInfo info = NdlBookCache.readBookInfoFromNdl(book.getPath());
        assertEquals("Moon", info.getBookName());
        assertEquals("42", info.getBookId());
    }

    @Test
    public void aBookWithoutTheEntriesGivesNothing() throws Exception {
        File book = ndl("chapter1.txt", "text");

        assertFalse(NdlBookCache.ensureCoverExtracted(book.getPath(), new File(folder.getRoot(), "c.jpg").getPath()));
        assertNull(NdlBookCache.readBookInfoFromNdl(book.getPath()));
    }
}
