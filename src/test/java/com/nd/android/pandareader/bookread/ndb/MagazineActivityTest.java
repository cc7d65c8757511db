/*
 * Builds NDB magazine files byte by byte and opens them from the file browser in the magazine
 * reader. ComicActivityTest.ndb writes the head and the first page list, and each page is then
 * appended as a layer record that wraps a PNG. The pictures differ only in width (30, 50 or 70),
 * so a width read off the shown drawable tells which page is on screen. waitAWhile alternates real
 * sleeps with advancing the main looper's clock, so that background loading and posted UI work can
 * both finish before the asserts.
 */
package com.nd.android.pandareader.bookread.ndb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.ImageView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;

/** An NDB magazine (type 3) opens from the file browser in the magazine reader on its first page, and its pages turn. */
@RunWith(RobolectricTestRunner.class)
public class MagazineActivityTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /** A page: a layer record ('$', length, key 0, colour, its one child) holding a picture layer (type 2) */
    private static byte[] page(byte[] picture) {
        ByteBuffer page = ByteBuffer.allocate(picture.length + 64).order(ByteOrder.LITTLE_ENDIAN);
        // The outer record writes its length as 0 and ends with a child count of 1 (the short), so
        // exactly one nested record follows.
        page.put((byte) '$').putInt(0).putInt(0).putInt(0xffffffff).putInt(0).putShort((short) 1);
        // left, top, height, width, format, bits, flags, size, colours, transparent index, no name, the picture
        page.put((byte) '$').putInt(picture.length + 33).putInt(0).put((byte) 2)
                .putShort((short) 0).putShort((short) 0).putShort((short) 40).putShort((short) 30).putShort((short) 0)
                .put((byte) 24).put((byte) 0).putInt(picture.length).putInt(0).putShort((short) 0)
                .putShort((short) 0).putInt(picture.length).put(picture);
        // page.array() is the whole buffer, unused tail included, so only the bytes up to
        // position() are returned.
        return Arrays.copyOf(page.array(), page.position());
    }

    /**
     * Twenty rounds of a 50 ms real sleep and 200 ms of looper time give background threads about
     * a second of wall time. The main looper's clock moves 4 s, so delayed posts also run.
     */
    private static void waitAWhile() throws InterruptedException {
        for (int i = 0; i < 20; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        }
    }

    /** A long swipe leftwards, then a while for the turn */
    private static void swipeLeft(MagazineActivity magazine) throws InterruptedException {
        // All events share one down time and event time. The swipe goes down at x 300, moves to
        // 150 and 20, and lifts at 20: 280 px leftwards at a fixed y of 200.
        long now = SystemClock.uptimeMillis();
        for (int x : new int[] {300, 150, 20}) {
            magazine.wholeModeView.dispatchTouchEvent(MotionEvent.obtain(now, now, x == 300 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE, x, 200, 0));
        }
        magazine.wholeModeView.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 20, 200, 0));
        waitAWhile();
    }

    @Test
    public void aMagazineShowsItsPagesAndTurnsThem() throws Exception {
        byte[] first = page(ComicActivityTest.png(30, 40));
        byte[] second = page(ComicActivityTest.png(50, 40));
        // after the head (12 bytes) and the page list (section 0x84 of 13 bytes and two pages of picture type 1), the pages
        int start = 12 + 13 + 12;
        // The second page's offset is start + first.length because the pages are appended back to
        // back in list order.
        byte[] list = ByteBuffer.allocate(12).order(ByteOrder.LITTLE_ENDIAN)
                .putShort((short) 1).putInt(start).putShort((short) 1).putInt(start + first.length).array();
        // The offsets in list only hold if the file written here ends exactly at start. The pages
        // are then appended to its end.
        File book = ComicActivityTest.ndb(new File(folder.getRoot(), folder.getRoot().getName() + ".ndb"), 3, 0x84, list);
        ByteArrayOutputStream pages = new ByteArrayOutputStream();
        pages.write(Files.readAllBytes(book.toPath()));
        pages.write(first);
        pages.write(second);
        Files.write(book.toPath(), pages.toByteArray());

        MagazineActivity magazine = (MagazineActivity) ComicActivityTest.fromTheFileBrowser(book);
        waitAWhile();

        assertEquals(2, magazine.document.getPageCount());
        assertTrue(magazine.wholeModeView.isShown());
        ImageView picture = (ImageView) ((ViewGroup) magazine.wholeModeView.getChildAt(0)).getChildAt(0);
        assertEquals(30, picture.getDrawable().getIntrinsicWidth());
        // a long swipe leftwards turns to the next page
        swipeLeft(magazine);
        // currentPage counts from 0, so 1 is the second page.
        assertEquals(1, magazine.document.currentPage);
        assertEquals(50, picture.getDrawable().getIntrinsicWidth());
    }

    @Test
    public void aPageListRedirectedToASecondListKeepsThePagesItLists() throws Exception {
        byte[] first = page(ComicActivityTest.png(30, 40));
        byte[] redirected = page(ComicActivityTest.png(50, 40));
        byte[] last = page(ComicActivityTest.png(70, 40));
        // the page list: the first page, a redirect (65535) to a second list after the pages, the last page;
        // the second list (section 0x84 of 13 bytes and one page) holds the page it points to
        int start = 12 + 13 + 18;
        // The second list is placed after the two pages the first list points at directly: first,
        // then last.
        int second = start + first.length + last.length;
        // The middle entry's type 0xFFFF marks a redirect whose offset is the second list, not a
        // page.
        byte[] list = ByteBuffer.allocate(18).order(ByteOrder.LITTLE_ENDIAN).putShort((short) 1).putInt(start)
                .putShort((short) 0xFFFF).putInt(second).putShort((short) 1).putInt(start + first.length).array();
        // The 13 bytes up to the int 0 are the section header, and one 6-byte entry follows. Its
        // offset, second + 19, is the byte right after this 19-byte list, where redirected is
        // written.
        byte[] secondList = ByteBuffer.allocate(19).order(ByteOrder.LITTLE_ENDIAN).put((byte) '#').putShort((short) 0x84)
                .putShort((short) 0).putInt(6).putInt(0).putShort((short) 1).putInt(second + 19).array();
        File book = ComicActivityTest.ndb(new File(folder.getRoot(), folder.getRoot().getName() + ".ndb"), 3, 0x84, list);
        ByteArrayOutputStream pages = new ByteArrayOutputStream();
        pages.write(Files.readAllBytes(book.toPath()));
        // This write order is what makes the offsets above come out right: first at start, last
        // after it, then the second list, then the page it points to.
        for (byte[] part : new byte[][] {first, last, secondList, redirected}) {
            pages.write(part);
        }
        Files.write(book.toPath(), pages.toByteArray());

        MagazineActivity magazine = (MagazineActivity) ComicActivityTest.fromTheFileBrowser(book);
        waitAWhile();

        // Three pages, not four: the redirect entry is counted as the one page it leads to and
        // keeps its place between first and last.
        assertEquals(3, magazine.document.getPageCount());
        ImageView picture = (ImageView) ((ViewGroup) magazine.wholeModeView.getChildAt(0)).getChildAt(0);
        assertEquals(30, picture.getDrawable().getIntrinsicWidth());
        // a long swipe leftwards turns to the page the redirect points to
        swipeLeft(magazine);
        assertEquals(1, magazine.document.currentPage);
        assertEquals(50, picture.getDrawable().getIntrinsicWidth());
    }
}
