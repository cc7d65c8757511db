/*
 * Bookmarks a page of a generated book through the reader's bar, then reads the bookmarks back in
 * the favorites list and on the chapters screen. It also bookmarks a page and takes the bookmark
 * away again. Pages are turned and the bar is opened by timed taps on the text view, each followed
 * by 2 s of looper time with the window drawn. The place a bookmark saved is compared with the
 * place of the reader it opens, as read from getChapterStart and getChapterTitle.
 */
package com.nd.android.pandareader.bookread.text;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import com.nd.android.pandareader.StartApp;
import com.nd.android.pandareader.bookread.text.readfile.ChapterIdentify;
import com.nd.android.pandareader.favorite.FavoritesActivity;
import com.nd.android.pandareader_ssj.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Collections;
import java.util.List;

/** A page bookmarked from the reader's top bar is listed with the bookmarks and opens the reader at that page, at its first line. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TextBookmarkTest {

    /**
     * Each test's book is made here and deleted after the test.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Two hundred numbered lines of UTF-8 text, so there are pages to turn past the first.
     */
    private File book() throws Exception {
        File book = folder.newFile("Walden.txt");
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < 200; i++) {
            text.append("Paragraph ").append(i).append(": I went to the woods because I wished to live deliberately.\n");
        }
        try (FileOutputStream out = new FileOutputStream(book)) {
            out.write(text.toString().getBytes(StandardCharsets.UTF_8));
        }
        return book;
    }

    @Test
    public void aPageBookmarkedIsListedAndOpensTheReaderThere() throws Exception {
        TextViewerActivity reader = (TextViewerActivity) StartApp.start(book());
        // Two taps 10 px in from the right edge turn two pages, so the bookmarked place is past
        // the start of the book.
        tap(reader, reader.textDraw.getWidth() - 10, reader.textDraw.getHeight() / 2);
        tap(reader, reader.textDraw.getWidth() - 10, reader.textDraw.getHeight() / 2);
        long page = reader.textDraw.getChapterStart();
        String firstLine = reader.textDraw.getChapterTitle(); // a line within its paragraph
        // A value of zero would mean no page was turned, and reopening there would prove nothing.
        assertTrue(page > 0);

        // A tap at the centre brings up the bar whose bookmark button is clicked next.
        tap(reader, reader.textDraw.getWidth() / 2, reader.textDraw.getHeight() / 2);
        reader.findViewById(R.id.txt_bookmark).performClick();

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FavoritesActivity.class).putExtra("show_view", 1);
        // Opened with the same show_view extra as in the removal test; the only item listed must
        // be this book's bookmark.
        FavoritesActivity favorites = Robolectric.buildActivity(FavoritesActivity.class, intent).setup().get();
        assertTrue(StartApp.shownTexts(favorites).contains("Walden.txt"));
        ListView list = (ListView) favorites.findViewById(R.id.listView);
        assertEquals(1, list.getCount());
        // Clicking the item starts a reader, whose intent is taken from the shadow and built.
        list.performItemClick(list.getChildAt(0), 0, 0);

        Intent started = shadowOf(favorites).getNextStartedActivity();
        TextViewerActivity again = Robolectric.buildActivity(TextViewerActivity.class, started).setup().get();
        settle();
        // The reopened page must start at the same place, with the same first line.
        assertEquals(page, again.textDraw.getChapterStart());
        assertEquals(firstLine, again.textDraw.getChapterTitle());
    }

    @Test
    public void theReadersChaptersScreenListsTheBookmarksOfTheBook() throws Exception {
        TextViewerActivity reader = (TextViewerActivity) StartApp.start(book());
        // Each round turns a page, opens the bar, adds a bookmark and closes the bar with another
        // centre tap, so two different pages are marked.
        for (int page = 0; page < 2; page++) {
            tap(reader, reader.textDraw.getWidth() - 10, reader.textDraw.getHeight() / 2);
            tap(reader, reader.textDraw.getWidth() / 2, reader.textDraw.getHeight() / 2);
            reader.findViewById(R.id.txt_bookmark).performClick();
            tap(reader, reader.textDraw.getWidth() / 2, reader.textDraw.getHeight() / 2);
        }

        // This menu item starts the chapters screen for a result; that intent is built into the
        // screen here.
        reader.findViewById(R.id.text_menu_item_8).performClick();
        Activity chapters = Robolectric.buildActivity(ChapterIdentify.class,
                shadowOf(reader).getNextStartedActivityForResult().intent).setup().get();
        chapters.findViewById(R.id.bookmark_1).performClick();
        settle();
        List<String> shown = StartApp.shownTexts(chapters);
        assertFalse(shown.toString(), shown.contains(chapters.getString(R.string.bookmark_none)));
        // The book's name appears once per bookmark listed, so two entries give two occurrences.
        assertEquals(shown.toString(), 2, Collections.frequency(shown, "Walden.txt"));
    }

    @Test
    public void aSecondPressOnTheBookmarkedPageTakesTheBookmarkAway() throws Exception {
        TextViewerActivity reader = (TextViewerActivity) StartApp.start(book());
        tap(reader, reader.textDraw.getWidth() - 10, reader.textDraw.getHeight() / 2);
        tap(reader, reader.textDraw.getWidth() / 2, reader.textDraw.getHeight() / 2);
        reader.findViewById(R.id.txt_bookmark).performClick();
        // The first click must have marked the page, or the second click would add a bookmark
        // instead of taking one away.
        assertTrue(reader.hasBookmarkAtPosition());
        // the button on a bookmarked page takes its bookmark away
        reader.findViewById(R.id.txt_bookmark).performClick();

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FavoritesActivity.class).putExtra("show_view", 1);
        FavoritesActivity favorites = Robolectric.buildActivity(FavoritesActivity.class, intent).setup().get();
        ListView list = (ListView) favorites.findViewById(R.id.listView);
        // Once the second click has taken the bookmark away, the favorites list has no items.
        assertEquals(0, list.getCount());
    }

    /**
     * Twenty rounds of 100 ms of looper time plus 50 ms of wall time let the reopened reader lay
     * out and load.
     */
    private static void settle() throws InterruptedException {
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(50);
        }
    }

    private static void tap(TextViewerActivity reader, float x, float y) throws InterruptedException {
        Thread.sleep(300); // the reader takes one press per 300 ms of wall time
        long now = SystemClock.uptimeMillis();
        // A down and an up at the same point 50 ms apart make a tap rather than a drag.
        reader.textDraw.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        reader.textDraw.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        // the turn animates frame by frame as the screen is drawn
        View screen = reader.getWindow().getDecorView();
        Canvas canvas = new Canvas(Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888));
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            screen.draw(canvas);
        }
    }
}
