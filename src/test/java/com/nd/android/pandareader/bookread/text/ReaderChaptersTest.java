package com.nd.android.pandareader.bookread.text;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;

import com.nd.android.pandareader.StartApp;
import com.nd.android.pandareader.bookread.text.readfile.ChapterIdentify;
import com.nd.android.pandareader_ssj.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.List;

/** The reader menu's chapters item lists the chapters found in the book, with nothing of the empty list's hint. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ReaderChaptersTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void theChaptersItemListsTheBooksChapters() throws Exception {
        StringBuilder text = new StringBuilder();
        for (int c = 1; c <= 3; c++) {
            text.append("Chapter ").append(c).append('\n');
            for (int i = 0; i < 60; i++) {
                text.append("Paragraph ").append(i).append(": the quick brown fox jumps over the lazy dog.\n");
            }
        }
        File book = folder.newFile("book.txt");
        Files.write(book.toPath(), text.toString().getBytes(StandardCharsets.UTF_8));
        TextViewerActivity reader = (TextViewerActivity) StartApp.start(book);

        Thread.sleep(300); // the reader takes one press per 300 ms of wall time
        long now = SystemClock.uptimeMillis();
        float x = reader.textDraw.getWidth() / 2f, y = reader.textDraw.getHeight() / 2f;
        reader.textDraw.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        reader.textDraw.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        reader.findViewById(R.id.text_menu_item_8).performClick();
        Intent next = shadowOf(reader).getNextStartedActivity();
        assertEquals(ChapterIdentify.class.getName(), next.getComponent().getClassName());

        Activity chapters = Robolectric.buildActivity(ChapterIdentify.class, next).setup().get();
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(50); // the chapters are found on a thread of their own
        }
        List<String> shown = StartApp.shownTexts(chapters);
        assertTrue(shown.toString(), shown.containsAll(List.of("Chapter 1", "Chapter 2", "Chapter 3")));
        assertFalse(shown.toString(), shown.contains(chapters.getString(R.string.content_none)));
    }
}
