/*
 * Writes small UMD files byte by byte and opens them in the contents activity under Robolectric.
 * The record and data helpers build the two record kinds, and textBook assembles a whole text book
 * from them. Opened from the file browser, a text book starts the text reader and a comic starts
 * the comic reader. Opened otherwise, the contents list the chapters. Damaged or foreign files
 * must end with a single "no chapter" entry and no reader started. Every test names its file after
 * its temporary folder, and idles the main looper so that work posted from background threads is
 * delivered before the assertions.
 */
package com.nd.android.pandareader.bookread.umd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.ImageView;

import com.nd.android.pandareader.bookread.ndb.ComicActivity;

import com.nd.android.pandareader.bookread.text.TextViewerActivity;
import com.nd.android.pandareader.browser.iconifiedText.TextIconItem;

import com.nd.android.pandareader_ssj.R;
import com.nd.android.pandareaderlib.storage.StoragePaths;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.zip.Deflater;

import javax.imageio.ImageIO;

/** A UMD book: the contents list a text book's chapters, the reader gets its text; a comic opens in the comic reader. */
@RunWith(RobolectricTestRunner.class)
public class UMDContentsTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /** A '#' record: tag, id, flag, length of the whole record, data */
    private static void record(ByteArrayOutputStream out, int id, byte[] data) {
        // The length byte counts the five head bytes as well as the data, so a record with 3 data
        // bytes stores 8. Multi-byte fields are little-endian.
        out.writeBytes(ByteBuffer.allocate(5 + data.length).order(ByteOrder.LITTLE_ENDIAN)
                .put((byte) '#').putShort((short) id).put((byte) 0).put((byte) (5 + data.length)).put(data).array());
    }

    /** A '$' data record: tag, check value, length of the whole record, data */
    private static void data(ByteArrayOutputStream out, byte[] data) {
        // The head is nine bytes: the tag, a four-byte int and a four-byte length that includes
        // the head. Eight data bytes are therefore stored as length 17.
        out.writeBytes(ByteBuffer.allocate(9 + data.length).order(ByteOrder.LITTLE_ENDIAN)
                .put((byte) '$').putInt(0x3000).putInt(9 + data.length).put(data).array());
    }

    private static byte[] utf16(String text) {
        // UTF-16LE with no byte-order mark, two bytes per character: "Moon" becomes 8 bytes.
        return text.getBytes(StandardCharsets.UTF_16LE);
    }

    /** A UMD text book of the chapters (title, text, title, text...), its text in one zlib block */
    static File textBook(File file, String... titlesAndTexts) throws Exception {
        // text collects every chapter's body back to back; the whole of it is compressed into one
        // block below.
        ByteArrayOutputStream text = new ByteArrayOutputStream();
        // Holds one four-byte offset per chapter, so the argument count must be even: two chapters
        // give 8 bytes.
        ByteBuffer offsets = ByteBuffer.allocate(titlesAndTexts.length / 2 * 4).order(ByteOrder.LITTLE_ENDIAN);
        ByteArrayOutputStream titles = new ByteArrayOutputStream();
        for (int i = 0; i < titlesAndTexts.length; i += 2) {
            // The offset is the byte position of the chapter in the uncompressed UTF-16LE text.
            // For "Rise"/"The moon rises." and "Set"/"It sets.", the offsets are 0 and 30.
            offsets.putInt(text.size());
            // Each title is a length byte (the UTF-16LE byte count, 8 for "Rise") followed by the
            // title bytes.
            titles.write(utf16(titlesAndTexts[i]).length);
            titles.writeBytes(utf16(titlesAndTexts[i]));
            text.writeBytes(utf16(titlesAndTexts[i + 1]));
        }
        Deflater deflater = new Deflater();
        deflater.setInput(text.toByteArray());
        deflater.finish();
        // The buffer is the text size plus 64 bytes of margin. deflate returns the compressed
        // length, and copyOf trims the block to exactly that.
        byte[] block = new byte[text.size() + 64];
        block = java.util.Arrays.copyOf(block, deflater.deflate(block));

        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // A fixed four-byte signature that all UMD files built here begin with.
        out.writeBytes(new byte[] {(byte) 0x89, (byte) 0x9b, (byte) 0x9a, (byte) 0xde});
        // A first data byte of 1 is used for the text books here, and 2 for the comics.
        record(out, 0x01, new byte[] {1, 0, 0});
        record(out, 0x02, utf16("Moon"));
        // Carries the total uncompressed text size in bytes: 46 for the two test chapters (30 +
        // 16).
        record(out, 0x0b, ByteBuffer.allocate(4).order(ByteOrder.LITTLE_ENDIAN).putInt(text.size()).array());
        record(out, 0x83, new byte[4]);
        // Each 0x83 and 0x84 record is followed by its own data record: the chapter offsets, then
        // the titles.
        data(out, offsets.array());
        record(out, 0x84, new byte[4]);
        data(out, titles.toByteArray());
        // The compressed text comes last, as a data record of its own.
        data(out, block);
        Files.write(file.toPath(), out.toByteArray());
        return file;
    }

    private static byte[] png(int width, int height) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB), "png", out);
        return out.toByteArray();
    }

    /**
     * Each of the 20 rounds sleeps 20 ms to let background threads finish, then runs the work they
     * posted to the main looper. That gives about 400 ms in all.
     */
    private static void idle() throws InterruptedException {
        for (int i = 0; i < 20; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** The UMD comic of the records written, opened from the file browser: the comic reader that it starts */
    private ComicActivity comicFromTheFileBrowser(ByteArrayOutputStream out) throws Exception {
        // Naming the file after the temporary folder gives each test a distinct file name.
        File book = new File(folder.getRoot(), folder.getRoot().getName() + ".umd");
        Files.write(book.toPath(), out.toByteArray());
        new File(StoragePaths.resolveWritePath("/temp/")).mkdirs(); // the app's folder of unpacked books
        Intent fromBrowser = new Intent().putExtra("absolutePath", book.getAbsolutePath()).putExtra("from", "FileBrowser");

        // setup() runs the activity through create, start and resume. The "from" extra set to
        // FileBrowser makes it start a reader instead of only listing.
        UMDContents contents = Robolectric.buildActivity(UMDContents.class, fromBrowser).setup().get();
        Intent started = shadowOf(contents).getNextStartedActivity();
        assertEquals(ComicActivity.class.getName(), started.getComponent().getClassName());
        return Robolectric.buildActivity(ComicActivity.class, started).setup().get();
    }

    /** The contents started no reader and list only "no chapter" */
    private static void listsNoChapters(UMDContents contents) {
        // getNextStartedActivity returns null when no activity was started.
        assertNull(shadowOf(contents).getNextStartedActivity());
        assertEquals(1, contents.contentList.getAdapter().getCount());
        assertEquals(contents.getString(R.string.no_chapter),
                ((TextIconItem) contents.contentList.getAdapter().getItem(0)).getName());
    }

    @Test
    public void aBookFromTheFileBrowserOpensWithItsText() throws Exception {
        // Two chapters: "Rise" with "The moon rises." and "Set" with "It sets.".
        File book = textBook(new File(folder.getRoot(), folder.getRoot().getName() + ".umd"), "Rise", "The moon rises.", "Set", "It sets.");
        Intent fromBrowser = new Intent().putExtra("absolutePath", book.getAbsolutePath()).putExtra("from", "FileBrowser");

        UMDContents contents = Robolectric.buildActivity(UMDContents.class, fromBrowser).setup().get();
        Intent started = shadowOf(contents).getNextStartedActivity();
        assertEquals(TextViewerActivity.class.getName(), started.getComponent().getClassName());
        TextViewerActivity reader = Robolectric.buildActivity(TextViewerActivity.class, started).setup().get();
        idle();

        // realPath is read by reflection. It must name a file that holds the decompressed text of
        // both chapters.
        String text = ReflectionHelpers.getField(reader, "realPath");
        assertTrue(text, new File(text).isFile());
        // StandardCharsets.UTF_16 honours a byte-order mark and otherwise reads big-endian. The
        // expected string comes out only if the file is written in one of those forms.
        assertEquals("The moon rises.It sets.", new String(Files.readAllBytes(new File(text).toPath()), StandardCharsets.UTF_16));
    }

    @Test
    public void aComicFromTheFileBrowserOpensInTheComicReader() throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.writeBytes(new byte[] {(byte) 0x89, (byte) 0x9b, (byte) 0x9a, (byte) 0xde});
        record(out, 0x01, new byte[] {2, 0, 0});
        record(out, 0x02, utf16("Moon"));
        // Two pages of different sizes, so the page shown can be told apart by its measured size.
        data(out, png(10, 40));
        data(out, png(30, 20));
        ComicActivity comic = comicFromTheFileBrowser(out);

        // Exactly the two images count as pages; the first, 10 by 40, is the one shown.
        assertEquals(2, ReflectionHelpers.<Integer>getField(comic, "pageCount").intValue());
        ImageView page = ReflectionHelpers.getField(comic, "centerImage");
        assertEquals(10, page.getDrawable().getIntrinsicWidth());
        assertEquals(40, page.getDrawable().getIntrinsicHeight());
    }

    @Test
    public void aComicWithPageOffsetRecordsOpensWithOnlyItsPages() throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.writeBytes(new byte[] {(byte) 0x89, (byte) 0x9b, (byte) 0x9a, (byte) 0xde});
        record(out, 0x01, new byte[] {2, 0, 0});
        record(out, 0x02, utf16("Moon"));
        // records 0x85 and 0x86, each with its data record, ahead of the pages
        record(out, 0x85, new byte[4]);
        // Eight data bytes: the ints 0 and 1, little-endian.
        data(out, new byte[] {0, 0, 0, 0, 1, 0, 0, 0});
        record(out, 0x86, new byte[4]);
        data(out, new byte[] {0, 0, 0, 0, 1, 0, 0, 0});
        data(out, png(10, 40));
        data(out, png(30, 20));
        ComicActivity comic = comicFromTheFileBrowser(out);

        // The data records of 0x85 and 0x86 must not be counted as pages. The count stays 2 and
        // the first picture is still the 10-wide one.
        assertEquals(2, ReflectionHelpers.<Integer>getField(comic, "pageCount").intValue());
        assertEquals(10, ReflectionHelpers.<ImageView>getField(comic, "centerImage").getDrawable().getIntrinsicWidth());
    }

    @Test
    public void aFileWithARecordLengthBelowFiveListsNoChapters() throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.writeBytes(new byte[] {(byte) 0x89, (byte) 0x9b, (byte) 0x9a, (byte) 0xde});
        record(out, 0x01, new byte[] {1, 0, 0});
        out.writeBytes(new byte[] {'#', 0x0c, 0, 0, 0}); // a damaged record: its length, 0, is shorter than its head
        File book = new File(folder.getRoot(), folder.getRoot().getName() + ".umd");
        Files.write(book.toPath(), out.toByteArray());
        Intent fromBrowser = new Intent().putExtra("absolutePath", book.getAbsolutePath()).putExtra("from", "FileBrowser");

        // A reader stuck on the damaged record is ended by emptying the file after a minute.
        CountDownLatch opened = new CountDownLatch(1);
        AtomicBoolean stuck = new AtomicBoolean();
        // If setup has not returned within 60 seconds, the watchdog records it and empties the
        // book file. A reader still reading the file then meets its end and stops.
        Thread watchdog = new Thread(() -> {
            try {
                if (!opened.await(60, TimeUnit.SECONDS)) {
                    stuck.set(true);
                    Files.write(book.toPath(), new byte[0]);
                }
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        });
        // A daemon thread does not keep the JVM alive once the tests finish.
        watchdog.setDaemon(true);
        watchdog.start();
        UMDContents contents = Robolectric.buildActivity(UMDContents.class, fromBrowser).setup().get();
        // Releases the watchdog as soon as setup returns, so it never touches the file in a
        // passing run.
        opened.countDown();
        idle();

        // This fails the test, rather than letting it hang, when the damaged length sent the
        // reader into a loop.
        assertFalse("the book was still being opened after a minute", stuck.get());
        listsNoChapters(contents);
    }

    @Test
    public void aFileThatIsNoUmdBookListsNoChapters() throws Exception {
        File book = new File(folder.getRoot(), folder.getRoot().getName() + ".umd");
        // Plain ASCII text, with no signature, is not a UMD book.
        Files.write(book.toPath(), "not a book".getBytes(StandardCharsets.US_ASCII));
        Intent fromBrowser = new Intent().putExtra("absolutePath", book.getAbsolutePath()).putExtra("from", "FileBrowser");

        UMDContents contents = Robolectric.buildActivity(UMDContents.class, fromBrowser).setup().get();
        idle();

        listsNoChapters(contents);
    }

    @Test
    public void theContentsListTheChaptersAndOpenTheOneTapped() throws Exception {
        File book = textBook(new File(folder.getRoot(), folder.getRoot().getName() + ".umd"), "Rise", "The moon rises.", "Set", "It sets.");

        // Without the "from" extra the activity stays on its contents list instead of starting the
        // reader.
        UMDContents contents = Robolectric.buildActivity(UMDContents.class,
                new Intent().putExtra("absolutePath", book.getAbsolutePath())).setup().get();
        idle();

        assertEquals(2, contents.contentList.getAdapter().getCount());
        assertEquals("Rise", ((TextIconItem) contents.contentList.getAdapter().getItem(0)).getName());
        assertEquals("Set", ((TextIconItem) contents.contentList.getAdapter().getItem(1)).getName());
        // Position 1 is the second chapter, "Set".
        contents.contentList.performItemClick(null, 1, 1);
        Intent started = shadowOf(contents).getNextStartedActivity();
        assertEquals(TextViewerActivity.class.getName(), started.getComponent().getClassName());
        // The location is the chapter's byte offset in the UTF-16LE text: 15 characters times 2
        // gives 30.
        assertEquals("The moon rises.".length() * 2, started.getLongExtra("location", -1));
    }
}
