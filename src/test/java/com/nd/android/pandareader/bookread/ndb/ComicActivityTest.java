/*
 * Builds CBZ archives and NDB files in a temporary folder and opens them in ComicActivity, either
 * directly with an ACTION_VIEW intent or through the file browser and MagazineDispatchActivity.
 * Every page is a blank PNG of its own size, so the intrinsic width of centerImage's drawable
 * tells which page is on screen. fling() feeds a sideways swipe to the activity, then runs the
 * main looper for a second so the page change completes before the label and image are checked.
 * ndb() and blocks() write little-endian binary in the layout their comments give.
 */
package com.nd.android.pandareader.bookread.ndb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.nd.android.pandareader.browser.filebrowser.FileBrowserHelper;
import com.nd.android.pandareader_ssj.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.imageio.ImageIO;

/**
 * A CBZ comic, or an NDB book of pictures, opens in the comic reader: its pictures are its pages (numbered names in
 * their numbers' order), turned by a swipe. An NDB file that can't be read is reported.
 */
@RunWith(RobolectricTestRunner.class)
public class ComicActivityTest {

    /**
     * Each test gets its own directory, so CBZ and NDB files never carry over.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Adds one zip entry named name, holding a blank RGB PNG of the given size.
     */
    private static void png(ZipOutputStream zip, String name, int width, int height) throws Exception {
        zip.putNextEntry(new ZipEntry(name));
        ImageIO.write(new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB), "png", zip);
        zip.closeEntry();
    }

    /** A quick sideways swipe across the page, leftwards (-1: the next page) or rightwards (1), and the slide after it */
    private static void fling(ComicActivity comic, int direction) {
        // All three events share the down time. For direction -1 the pointer goes 390 → 240 → 90
        // in 20 ms, a 300 px leftward swipe; direction 1 mirrors it. Idling one second of
        // main-looper time runs the slide and any posted updates.
        long start = SystemClock.uptimeMillis();
        comic.onTouchEvent(MotionEvent.obtain(start, start, MotionEvent.ACTION_DOWN, 240 - direction * 150, 300, 0));
        comic.onTouchEvent(MotionEvent.obtain(start, start + 10, MotionEvent.ACTION_MOVE, 240, 300, 0));
        comic.onTouchEvent(MotionEvent.obtain(start, start + 20, MotionEvent.ACTION_UP, 240 + direction * 150, 300, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /** The picture of a page, as a book of the app stores it */
    static byte[] png(int width, int height) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB), "png", out);
        return out.toByteArray();
    }

    /** An NDB book of type: its head, then its sections ('#', id, attributes, length, key 0 and the data) */
    static File ndb(File file, int type, Object... idsAndData) throws Exception {
        // A 64 KiB buffer holds the whole book, so larger data makes put throw. The head is three
        // ints: the fixed first value, 1, and type.
        ByteBuffer book = ByteBuffer.allocate(1 << 16).order(ByteOrder.LITTLE_ENDIAN).putInt(1262634062).putInt(1).putInt(type);
        for (int i = 0; i < idsAndData.length; i += 2) {
            byte[] data = (byte[]) idsAndData[i + 1];
            // Each section header is 13 bytes ('#', short id, short attributes 0, int length, int
            // key 0), followed by the data. Only the id's low 16 bits are kept. For example, 8
            // bytes of data give a 21-byte section.
            book.put((byte) '#').putShort(((Integer) idsAndData[i]).shortValue()).putShort((short) 0).putInt(data.length).putInt(0).put(data);
        }
        // Only the bytes written so far, up to position, go to the file, not the whole 64 KiB.
        Files.write(file.toPath(), Arrays.copyOf(book.array(), book.position()));
        return file;
    }

    /** Data of the NDB record kind '$' (length, key 0, the bytes, four more) of each of the pieces, one after the other */
    static byte[] blocks(byte[]... pieces) {
        // Each piece adds 13 bytes ('$', int length, int key 0, then a trailing int 0) around its
        // own bytes, all within a 32 KiB buffer.
        ByteBuffer data = ByteBuffer.allocate(1 << 15).order(ByteOrder.LITTLE_ENDIAN);
        for (byte[] piece : pieces) {
            data.put((byte) '$').putInt(piece.length).putInt(0).put(piece).putInt(0);
        }
        return Arrays.copyOf(data.array(), data.position());
    }

    /** The screen the file browser opens for the file, after the NDB dispatcher handed it on */
    static Activity fromTheFileBrowser(File file) {
        // A bare Activity gives the browser helper a context whose started intents can be
        // captured.
        Activity browser = Robolectric.buildActivity(Activity.class).setup().get();
        FileBrowserHelper.getInstance(browser).openFile(file);
        Intent dispatch = shadowOf(browser).getNextStartedActivity();
        // An .ndb file must go to the dispatcher first; this fails otherwise.
        assertEquals(MagazineDispatchActivity.class.getName(), dispatch.getComponent().getClassName());
        Activity dispatcher = Robolectric.buildActivity(MagazineDispatchActivity.class, dispatch).setup().get();
        Intent next = shadowOf(dispatcher).getNextStartedActivity();
        // When the dispatcher starts nothing, it is returned itself, so a test can check what it
        // shows.
        if (next == null) {
            return dispatcher;
        }
        try {
            // The dispatcher's target is resolved by class name and built with the same intent, as
            // the system would do.
            return Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    private ComicActivity open(File file) {
        // A file URI in a view intent, like one from another app.
        return Robolectric.buildActivity(ComicActivity.class, new Intent(Intent.ACTION_VIEW, Uri.fromFile(file))).setup().get();
    }

    @Test
    public void thePicturesOfACbzAreItsPages() throws Exception {
        // Pages are ordered by their numbers, so 2.png (10×40) comes before 10.png (30×20); text
        // order would put "10" first. notes.txt is not a picture, so the count is 2.
        File cbz = folder.newFile("moon.cbz");
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(cbz))) {
            png(zip, "10.png", 30, 20);
            zip.putNextEntry(new ZipEntry("notes.txt"));
            zip.write("not a page".getBytes(StandardCharsets.UTF_8));
            zip.closeEntry();
            png(zip, "2.png", 10, 40);
        }

        ComicActivity comic = open(cbz);

        assertFalse(comic.isFinishing());
        assertEquals(2, comic.pageCount);
        // The label reads current page over page count, counting from one.
        assertEquals("1/2", comic.jumpLabel.getText().toString());
        Drawable first = comic.centerImage.getDrawable();
        assertEquals(10, first.getIntrinsicWidth());
        assertEquals(40, first.getIntrinsicHeight());
        // A leftward swipe moves to the next page, the 30-wide picture.
        fling(comic, -1);
        assertEquals("2/2", comic.jumpLabel.getText().toString());
        assertEquals(30, comic.centerImage.getDrawable().getIntrinsicWidth());
        assertEquals(View.VISIBLE, comic.centerImage.getVisibility());
        fling(comic, 1);
        assertEquals("1/2", comic.jumpLabel.getText().toString());
        assertEquals(10, comic.centerImage.getDrawable().getIntrinsicWidth());
        // the seek bar of the jump bar goes to a page too
        ComicActivity.jumpToPage(comic, 1, 1362);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("2/2", comic.jumpLabel.getText().toString());
    }

    @Test
    public void anNdbBookOfPicturesOpensFromTheFileBrowserInTheComicReader() throws Exception {
        // two chapters (section 0x83: their first pages) of one and two pictures (section 0x0a)
        byte[] chapters = ByteBuffer.allocate(8).order(ByteOrder.LITTLE_ENDIAN).putInt(0).putInt(1).array();
        // Type 2, with the chapter section ints 0 and 1: chapter one starts at page 0 and chapter
        // two at page 1. The picture section holds three pictures, 10, 30 and 50 px wide.
        File book = ndb(new File(folder.getRoot(), folder.getRoot().getName() + ".ndb"), 2,
                0x83, chapters, 0x0a, blocks(png(10, 40), png(30, 20), png(50, 20)));

        ComicActivity comic = (ComicActivity) fromTheFileBrowser(book);

        // The page count spans both chapters: 1 + 2 = 3.
        assertEquals(3, comic.pageCount);
        assertEquals("1/3", comic.jumpLabel.getText().toString());
        assertEquals(10, comic.centerImage.getDrawable().getIntrinsicWidth());
        assertEquals(40, comic.centerImage.getDrawable().getIntrinsicHeight());
        fling(comic, -1);
        assertEquals("2/3", comic.jumpLabel.getText().toString());
        assertEquals(30, comic.centerImage.getDrawable().getIntrinsicWidth());
        // the seek bar goes through the second chapter alone
        assertEquals(1, comic.currentSectionIndex());
        // Page argument 2 shows the third picture, the 50-wide one.
        ComicActivity.jumpToPage(comic, 2, 1362);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(50, comic.centerImage.getDrawable().getIntrinsicWidth());
    }

    @Test
    public void aBrokenNdbFromTheFileBrowserIsReported() throws Exception {
        File book = folder.newFile("broken.ndb");
        // Text with no NDB head, so the dispatcher cannot read it.
        Files.write(book.toPath(), "not a book".getBytes(StandardCharsets.UTF_8));

        Activity dispatcher = fromTheFileBrowser(book);

        // The dispatcher stays up and shows an alert titled with can_not_open_ndb.
        AlertDialog shown = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(shown.isShowing());
        assertEquals(dispatcher.getString(R.string.can_not_open_ndb), shadowOf(shown).getTitle().toString());
    }

    @Test
    public void aComicShowsItsOwnPicturesWhereAnotherHadTheSameNames() throws Exception {
        // Both archives hold an entry named 1.png but with different sizes, 10 and 20. The second
        // comic must show its own 20-wide picture, not one kept from the first by name.
        File first = folder.newFile("first.cbz");
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(first))) {
            png(zip, "1.png", 10, 10);
        }
        File second = folder.newFile("second.cbz");
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(second))) {
            png(zip, "1.png", 20, 20);
        }

        assertEquals(10, open(first).centerImage.getDrawable().getIntrinsicWidth());
        assertEquals(20, open(second).centerImage.getDrawable().getIntrinsicWidth());
    }

    @Test
    public void aComicWithoutPicturesClosesTheReader() throws Exception {
        // The only entry is text, so the comic has zero pages and the reader finishes at once.
        File cbz = folder.newFile("empty.cbz");
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(cbz))) {
            zip.putNextEntry(new ZipEntry("notes.txt"));
            zip.write("no pages".getBytes(StandardCharsets.UTF_8));
            zip.closeEntry();
        }

        assertTrue(open(cbz).isFinishing());
    }
}
