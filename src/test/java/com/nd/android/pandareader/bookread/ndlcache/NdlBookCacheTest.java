/*
 * Writes ndl books as zip files whose entries are given as name/text pairs, then reads them back
 * through NdlBookCache. It checks the extracted cover and the book information, and that both come
 * back empty when the entries are missing. The last test serves a cover from a loopback HTTP
 * server and writes a store reply into the temp folder. It then checks that saveBookInfo leaves an
 * existing book of the same name but another id alone and writes the new one under the name with 1
 * appended.
 */
package com.nd.android.pandareader.bookread.ndlcache;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.nd.android.pandareaderlib.storage.StoragePaths;
import com.sun.net.httpserver.HttpServer;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/** An ndl book is a zip: its cover and book information come out through the native unzip stand-in. */
@RunWith(RobolectricTestRunner.class)
public class NdlBookCacheTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * TemporaryFolder.newFile fails if the file already exists, so this overload can be used only
     * once per test.
     */
    private File ndl(String... namesAndTexts) throws Exception {
        return ndl(folder.newFile("book.ndl"), namesAndTexts);
    }

    /**
     * Arguments alternate entry name and entry text. An odd count makes namesAndTexts[i + 1]
     * throw. Texts are stored as UTF-8, so the cover's bytes are exactly those of "JPEGDATA".
     */
    private static File ndl(File file, String... namesAndTexts) throws Exception {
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

        // The call returns true and leaves the cover file holding the cover.jpg entry's bytes
        // unchanged.
        assertTrue(NdlBookCache.ensureCoverExtracted(book.getPath(), cover.getPath()));
        assertArrayEquals("JPEGDATA".getBytes(StandardCharsets.UTF_8), Files.readAllBytes(cover.toPath()));
        BookInfo info = NdlBookCache.readBookInfoFromNdl(book.getPath());
        assertEquals("Moon", info.getBookName());
        assertEquals("42", info.getBookId());
    }

    @Test
    public void aBookWithoutTheEntriesGivesNothing() throws Exception {
        File book = ndl("chapter1.txt", "text");

        // With neither entry present, the cover call gives false and the information read gives
        // null; neither throws.
        assertFalse(NdlBookCache.ensureCoverExtracted(book.getPath(), new File(folder.getRoot(), "c.jpg").getPath()));
        assertNull(NdlBookCache.readBookInfoFromNdl(book.getPath()));
    }

    @Test
    public void aBookOfTheSameNameButAnotherIdIsKeptAndTheNewOneGetsANameOfItsOwn() throws Exception {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        // Every request under /cover.jpg is answered with 200 and the 8-byte body. Closing the
        // body stream ends the exchange.
        server.createContext("/cover.jpg", exchange -> {
            byte[] body = "JPEGDATA".getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        try {
            // a name of its own, as the app's folder outlives a run
            String name = folder.getRoot().getName();
            // This existing book has the same name as the one saved below but id 7, and it has its
            // own cover entry.
            File other = new File(StoragePaths.resolveWritePath("/" + name + ".ndl"));
            ndl(other, "cover.jpg", "OTHER", "BookInfo.xml",
                    "<data><bookname>" + name + "</bookname><bookId>7</bookId><resType>1</resType></data>");
            // the book's information as the store sent it, already fetched; no cover of it is kept yet
            File info = new File(StoragePaths.resolveFilePath("/temp/" + name + "/TempBookInfo.xml", 20971520L));
            info.getParentFile().mkdirs();
            // The imgurl points at the server above, so any cover download by saveBookInfo is
            // answered with "JPEGDATA".
            Files.write(info.toPath(), ("<root><resultState><code>0</code></resultState><data><bookname>" + name
                    + "</bookname><author>Li</author><imgurl>http://localhost:" + server.getAddress().getPort()
                    + "/cover.jpg</imgurl><introduction>Moon</introduction><updatetime>2026-01-01 10:00:00</updatetime>"
                    + "<chapternum>3</chapternum></data></root>").getBytes(StandardCharsets.UTF_8));

            NdlBookCache.saveBookInfo(false, name, "42", 1, "read");

            // The existing file still reads id 7, so it was not overwritten.
            assertEquals("7", NdlBookCache.readBookInfoFromNdl(other.getPath()).getBookId());
            // The new book is found under the name plus "1", carrying the id 42 passed to
            // saveBookInfo.
            assertEquals("42", NdlBookCache.readBookInfoFromNdl(StoragePaths.findExistingPath("/" + name + "1.ndl")).getBookId());
        } finally {
            // Stopping in finally frees the port even when an assert fails. The 0 means no wait
            // for exchanges still open.
            server.stop(0);
        }
    }
}
