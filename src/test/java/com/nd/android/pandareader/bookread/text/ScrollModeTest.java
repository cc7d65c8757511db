/*
 * Drives the text reader in up-down scroll mode under Robolectric with native graphics, feeding it
 * synthetic touch events, Back keys and menu-started auto-scroll. The view is drawn into an
 * offscreen bitmap after each 100 ms step of the main looper, which is how the scrolling advances.
 * Progress, the state panel's percent, the private scrollOffset and the started intents are all
 * compared before and after each action. Each test sets turn-page mode 0 through the shared
 * AppSettings, and an @After method sets it back.
 */
package com.nd.android.pandareader.bookread.text;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import com.nd.android.pandareader.StartApp;
import com.nd.android.pandareader.common.HistoryOpener;
import com.nd.android.pandareader.setting.AppSettings;
import com.nd.android.pandareader_ssj.R;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Set;
import java.util.TreeSet;

/**
 * The reader in up-down scroll mode: the book scrolls under the finger and a swipe moves it on; the menu's Scroll moves
 * it in the style chosen and goes on into the next chapter.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ScrollModeTest {

    /**
     * Each test's book files are made here and deleted when the test ends.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * AppSettings holds its values between tests, so the modes changed here are put back to page
     * turning and no auto-scroll style even when a test fails.
     */
    @After
    public void pagesAgain() {
        AppSettings.getInstance().setTurnPageMode(1);
        AppSettings.getInstance().setAutoScrollMode(0);
    }

    /**
     * Each round moves the main looper on 100 ms and draws the whole window, so n rounds give n ×
     * 100 ms of animation; the bitmap is the window's size.
     */
    private static void frames(TextViewerActivity reader, int n) {
        View screen = reader.getWindow().getDecorView();
        Canvas canvas = new Canvas(Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888));
        for (int i = 0; i < n; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            screen.draw(canvas);
        }
    }

    /** Drags a finger over half the page, upward (dy -1) or downward (dy 1), and lets the page settle. */
    private static void swipe(TextViewerActivity reader, int dy) throws InterruptedException {
        Thread.sleep(300); // the reader takes one press per 300 ms of wall time
        // For dy -1 on an 800 px view: from = 400 + 200 = 600 and step = -40, so ten moves end at
        // 200, half the height upward; for dy 1 it runs from 200 to 600.
        float x = reader.textDraw.getWidth() / 2f;
        float from = reader.textDraw.getHeight() / 2f - dy * reader.textDraw.getHeight() / 4f;
        float step = dy * reader.textDraw.getHeight() / 20f;
        long now = SystemClock.uptimeMillis();
        // All events share one down time; the moves come 20 ms apart and the up 20 ms after the
        // last move, which gives the drag a speed for the fling.
        reader.textDraw.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, from, 0));
        for (int i = 1; i <= 10; i++) {
            reader.textDraw.dispatchTouchEvent(MotionEvent.obtain(now, now + i * 20, MotionEvent.ACTION_MOVE, x, from + i * step, 0));
        }
        reader.textDraw.dispatchTouchEvent(MotionEvent.obtain(now, now + 220, MotionEvent.ACTION_UP, x, from + 10 * step, 0));
        // Two seconds of looper time let the fling finish before progress is read.
        frames(reader, 20);
    }

    private static float offset(TextViewerActivity reader) {
        // A private field read by reflection; it goes negative as the text moves forward, which is
        // why the tests negate it.
        return ReflectionHelpers.getField(reader.textDraw, "scrollOffset");
    }

    /**
     * Two hundred numbered lines, each one a paragraph, written as UTF-8.
     */
    private File book() throws Exception {
        File book = folder.newFile("scroll.txt");
        StringBuilder text = new StringBuilder();
        for (int i = 1; i <= 200; i++) {
            text.append("Paragraph ").append(i).append(": the quick brown fox jumps over the lazy dog.\n");
        }
        Files.write(book.toPath(), text.toString().getBytes(StandardCharsets.UTF_8));
        return book;
    }

    @Test
    public void inUpDownModeTheBookScrollsOnUnderASwipeAndBack() throws Exception {
        // the settings screen's turn-page mode 0: up-down scrolling
        AppSettings.getInstance().setTurnPageMode(0);
        TextViewerActivity reader = (TextViewerActivity) StartApp.start(book());
        frames(reader, 10);
        // A freshly opened book must start at zero progress.
        assertEquals(0f, reader.textDraw.getProgress(), 0f);

        float read = 0f;
        // Every upward swipe must raise progress strictly above the last value read.
        for (int i = 0; i < 8; i++) {
            swipe(reader, -1);
            assertTrue("swipe " + i + " moves on from " + read, reader.textDraw.getProgress() > read);
            read = reader.textDraw.getProgress();
        }
        // eight swipes of half a page (and their fling) take in about a quarter of the book
        assertTrue(String.valueOf(read), read > 0.2f && read < 0.5f);
        // The state panel's percent must match the view's progress to within 0.0001.
        assertEquals("the bottom percent follows the drags", read, reader.statePanel.getPercent(), 0.0001f);

        // A downward swipe takes the reader back below the furthest point reached.
        swipe(reader, 1);
        assertTrue(reader.textDraw.getProgress() < read);
    }

    @Test
    public void inUpDownModeABookLeftAtARowOpensThereAgainFromTheRecentTabWithItsPercent() throws Exception {
        AppSettings.getInstance().setTurnPageMode(0);
        // Built straight from a VIEW intent so the controller is kept and the activity can be
        // paused.
        ActivityController<TextViewerActivity> opened = Robolectric.buildActivity(TextViewerActivity.class,
                new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.fromFile(book()), "text/plain")).setup();
        TextViewerActivity reader = opened.get();
        frames(reader, 10);
        swipe(reader, -1);
        swipe(reader, -1);
        // Position, row index and progress are taken after two swipes, so the place is past the
        // start and mid-paragraph.
        long paragraph = reader.textDraw.getCurrentPos();
        int row = reader.textDraw.getCurrentCharIndex();
        float read = reader.textDraw.getProgress();
        opened.pause();   // leaving keeps the place in the reading history

        new HistoryOpener(reader).openLastHistory();   // as the shell's Recent tab does
        // The intent that HistoryOpener started is taken from the shadow and built into a new
        // reader.
        TextViewerActivity again = Robolectric.buildActivity(TextViewerActivity.class, shadowOf(reader).getNextStartedActivity()).setup().get();
        // The loop ends as soon as the percent leaves zero, after at most 300 rounds of one frame
        // and 50 ms of wall time.
        for (int i = 0; i < 300 && again.statePanel.getPercent() == 0f; i++) {
            frames(again, 1);
            Thread.sleep(50);
        }
        // Both the paragraph position and the row within it must come back unchanged.
        assertEquals(paragraph, again.textDraw.getCurrentPos());
        assertEquals(row, again.textDraw.getCurrentCharIndex());
        assertEquals(read, again.statePanel.getPercent(), 0.0001f);
    }

    @Test
    public void inUpDownModeScrollLineByLineMovesTheTextARowAtATimeAndPageByPageAPageAtATime() throws Exception {
        AppSettings.getInstance().setTurnPageMode(0);
        TextViewerActivity reader = (TextViewerActivity) StartApp.start(book());
        TextViewerActivityTest.startAutoScroll(reader, R.string.otherSetting_label_scrollByLine);
        // The line height is one row's height in pixels.
        int row = reader.textDraw.getLineHeight();
        // a row goes in three moves (8, 8 and 2 of 18 pixels here), so the text stands at three places in a row
        Set<Float> inRow = new TreeSet<>();
        // Runs until the text has moved five rows, or for 300 rounds at most.
        for (int i = 0; i < 300 && offset(reader) > -5 * row; i++) {
            frames(reader, 1);
            Thread.sleep(50);
            // The offset modulo the row height is the text's place within its row; with 18 px
            // rows, an offset of -26 gives 8. The TreeSet keeps each place once, so its size
            // counts the distinct stops.
            inRow.add(-offset(reader) % row);
        }
        float moved = -offset(reader);
        reader.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));   // Back stops it
        assertTrue("moved " + moved, moved >= 5 * row);
        assertTrue("stood at " + inRow + " in a row of " + row, inRow.size() <= 3);

        // Page by page goes on forward from there
        float read = reader.textDraw.getProgress();
        TextViewerActivityTest.startAutoScroll(reader, R.string.otherSetting_label_scrollByPage);
        for (int i = 0; i < 300 && reader.textDraw.getProgress() <= read; i++) {
            frames(reader, 1);
            Thread.sleep(50);
        }
        reader.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue("page by page from " + read + " to " + reader.textDraw.getProgress(), reader.textDraw.getProgress() > read);
    }

    @Test
    public void aScrollThatReachesTheChaptersEndGoesOnScrollingInTheNextChapter() throws Exception {
        AppSettings.getInstance().setTurnPageMode(0);
        File chapters = folder.newFolder("chapters");   // the text files of a folder are read as its chapters
        for (int chapter = 1; chapter <= 2; chapter++) {
            StringBuilder text = new StringBuilder();
            // The first chapter has 10 paragraphs and the second has 20, so the first ends soon
            // and the second still has text to scroll through.
            for (int i = 1; i <= chapter * 10; i++) {
                text.append("Chapter ").append(chapter).append(", paragraph ").append(i).append(": the quick brown fox.\n");
            }
            Files.write(new File(chapters, "chapter" + chapter + ".txt").toPath(), text.toString().getBytes(StandardCharsets.UTF_8));
        }
        AppSettings.getInstance().setAutoScrollMode(1);   // Line by line, chosen before: the dialog opens with it checked
        TextViewerActivity reader = (TextViewerActivity) StartApp.start(new File(chapters, "chapter1.txt"));
        // Passing 0 instead of a style's label leaves the style already checked.
        TextViewerActivityTest.startAutoScroll(reader, 0);
        assertEquals("OK keeps the style checked", 1, AppSettings.getInstance().getAutoScrollType());
        Intent next = null;
        // The next chapter opens as a new activity, found as the next intent the reader started.
        for (int i = 0; i < 300 && (next = shadowOf(reader).getNextStartedActivity()) == null; i++) {
            frames(reader, 1);
            Thread.sleep(50);
        }
        assertNotNull("the first chapter's end opens the next", next);

        // Progress leaves zero only if auto-scrolling carried on in the new reader without being
        // started again.
        TextViewerActivity again = Robolectric.buildActivity(TextViewerActivity.class, next).setup().get();
        for (int i = 0; i < 300 && again.textDraw.getProgress() == 0f; i++) {
            frames(again, 1);
            Thread.sleep(50);
        }
        float read = again.textDraw.getProgress();
        again.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));   // Back stops it
        assertTrue("the second chapter scrolls on: " + read, read > 0f);
    }
}
