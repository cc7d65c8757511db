package com.nd.android.pandareader.bookread.ndb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.imageio.ImageIO;

/**
 * A CBZ comic opens in the comic reader: its pictures are its pages, numbered names in their numbers' order, turned
 * by a swipe.
 */
@RunWith(RobolectricTestRunner.class)
public class ComicActivityTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private static void png(ZipOutputStream zip, String name, int width, int height) throws Exception {
        zip.putNextEntry(new ZipEntry(name));
        ImageIO.write(new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB), "png", zip);
        zip.closeEntry();
    }

    /** A quick sideways swipe across the page, leftwards (-1: the next page) or rightwards (1), and the slide after it */
    private static void fling(ComicActivity comic, int direction) {
        long start = SystemClock.uptimeMillis();
        comic.onTouchEvent(MotionEvent.obtain(start, start, MotionEvent.ACTION_DOWN, 240 - direction * 150, 300, 0));
        comic.onTouchEvent(MotionEvent.obtain(start, start + 10, MotionEvent.ACTION_MOVE, 240, 300, 0));
        comic.onTouchEvent(MotionEvent.obtain(start, start + 20, MotionEvent.ACTION_UP, 240 + direction * 150, 300, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    private ComicActivity open(File file) {
        return Robolectric.buildActivity(ComicActivity.class, new Intent(Intent.ACTION_VIEW, Uri.fromFile(file))).setup().get();
    }

    @Test
    public void thePicturesOfACbzAreItsPages() throws Exception {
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
        assertEquals("1/2", comic.jumpLabel.getText().toString());
        Drawable first = comic.centerImage.getDrawable();
        assertEquals(10, first.getIntrinsicWidth());
        assertEquals(40, first.getIntrinsicHeight());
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
    public void aComicShowsItsOwnPicturesWhereAnotherHadTheSameNames() throws Exception {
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
        File cbz = folder.newFile("empty.cbz");
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(cbz))) {
            zip.putNextEntry(new ZipEntry("notes.txt"));
            zip.write("no pages".getBytes(StandardCharsets.UTF_8));
            zip.closeEntry();
        }

        assertTrue(open(cbz).isFinishing());
    }
}
