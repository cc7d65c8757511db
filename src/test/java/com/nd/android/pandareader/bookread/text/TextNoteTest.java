/*
 * Selects text in the reader with synthetic long presses and drags, then follows a note written on
 * it. The note goes through the note dialog, the saved note list, a reopened reader, the edit
 * popup, the note list activity and the chapters screen's notes tab. The same press on UTF-16
 * copies of the book must copy the same words. On a one-paragraph book, the selection must start
 * at the character pressed and stay on that line and page, with its red band drawn over that line.
 * Private reader state (the page deque, line layout and note icons) is read by reflection to find
 * where things are drawn. The main looper is advanced in 100 ms steps, with real sleeps so
 * wall-clock timers can pass.
 */
package com.nd.android.pandareader.bookread.text;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.os.SystemClock;
import android.text.ClipboardManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.nd.android.pandareader.ApplicationInit;
import com.nd.android.pandareader.StartApp;
import com.nd.android.pandareader.bookread.text.readfile.ChapterIdentify;
import com.nd.android.pandareader.bookread.text.readfile.PageLayout;
import com.nd.android.pandareader.bookread.text.textpanel.CircularObjectDeque;
import com.nd.android.pandareader.bookread.text.textpanel.PageBitmap;
import com.nd.android.pandareader.bookread.text.textpanel.TextDraw;
import com.nd.android.pandareader.common.PageCurlUtils;
import com.nd.android.pandareader.favorite.BookNoteEditListActivity;
import com.nd.android.pandareader.favorite.note.NoteBean;
import com.nd.android.pandareader_ssj.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.List;

/**
 * A long press and a drag select text in the reader; the note written on it is saved, listed with the notes, and
 * found on the page again when the book is reopened, where a long press on it edits it; in a UTF-16 book the words
 * selected are copied; in a long paragraph the words selected are on the page shown, on the line pressed, from the
 * character pressed, and the selection's band is drawn over that line.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TextNoteTest {

    /**
     * Each test's books are made here and deleted after the test.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * The UTF-8 bytes that book() wrote, so it must run first; note offsets are turned back into
     * text with them, and the UTF-16 copies are made from them.
     */
    private byte[] bytes;

    private File book() throws Exception {
        File book = folder.newFile("Walden.txt");
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < 200; i++) {
            text.append("Paragraph ").append(i).append(": I went to the woods because I wished to live deliberately.\n");
        }
        bytes = text.toString().getBytes(StandardCharsets.UTF_8);
        try (FileOutputStream out = new FileOutputStream(book)) {
            out.write(bytes);
        }
        return book;
    }

    @Test
    public void aNoteOnSelectedTextIsSavedListedAndFoundAgain() throws Exception {
        File book = book();
        TextViewerActivity reader = (TextViewerActivity) StartApp.start(book);
        // The press is a third of the way across and down the view, and the drag ends two thirds
        // across on the same row.
        float x = reader.textDraw.getWidth() / 3f, x2 = reader.textDraw.getWidth() * 2 / 3f, y = reader.textDraw.getHeight() / 3f;

        // a long press on a word, a drag along the line, the finger lifted: the selection runs from the word pressed
        NoteBean selection = select(reader, x, x2, y);
        // The selection's start and end are used as byte offsets into the file; since the text is
        // ASCII, bytes and characters match, so a start of 120 and an end of 140 give 20
        // characters.
        String selected = new String(bytes, (int) selection.getStart(), (int) (selection.getEnd() - selection.getStart()), StandardCharsets.UTF_8);
        // The selection must be a few words long and must start at the word pressed, not at the
        // head of the book's first line.
        assertTrue(selected, selected.length() > 3 && selected.length() < 40 && !selected.startsWith("Paragraph 0"));

        // the popup's note button opens the note dialog on the selected text; the note written there is saved
        reader.popupWindow.getContentView().findViewById(R.id.btn_note).performClick();
        // The note dialog is started for a result, and its intent carries the selected text under
        // note_sign.
        ShadowActivity.IntentForResult asked = shadowOf(reader).getNextStartedActivityForResult();
        assertEquals(selected, asked.intent.getStringExtra("note_sign"));
        Activity dialog = Robolectric.buildActivity(NoteShareActivity.class, asked.intent).setup().get();
        ((EditText) dialog.findViewById(R.id.edit_note)).setText("Simplify, simplify.");
        dialog.findViewById(R.id.btn_note_complete).performClick();
        run(5);
        // The dialog's result is handed back to the reader by hand, with looper time before and
        // after so the save can run.
        shadowOf(reader).receiveResult(asked.intent, shadowOf(dialog).getResultCode(), shadowOf(dialog).getResultIntent());
        run(5);

        // reopened, the reader has the note on its page again; a tap on it shows the note
        TextViewerActivity again = (TextViewerActivity) StartApp.start(book);
        // Exactly one saved note must cover the same start and end as the selection.
        List<NoteBean> notes = ApplicationInit.getItems();
        assertEquals(1, notes.size());
        assertEquals(selection.getStart(), notes.get(0).getStart());
        assertEquals(selection.getEnd(), notes.get(0).getEnd());
        float[] icon = noteIcon(again);
        // The reader takes one press per 300 ms of wall time, so the tap waits before it is sent.
        Thread.sleep(300);
        long now = SystemClock.uptimeMillis();
        again.textDraw.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, icon[0], icon[1], 0));
        again.textDraw.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, icon[0], icon[1], 0));
        run(5);
        // A tap on the note's icon must show the popup holding the note's text.
        assertTrue(again.fontPopup != null && again.fontPopup.isShowing());
        assertEquals("Simplify, simplify.", ((TextView) again.fontPopup.getContentView().findViewById(R.id.tv_note_share)).getText().toString());

        // a long press on the noted words shows the edit popup, whose note button opens the note to be edited
        Thread.sleep(1000);
        // In the first pass the down is cancelled with no looper time in between; in the second,
        // 20 steps (2 s) pass before the up, which makes a long press.
        for (int press = 0; press < 2; press++) {   // the first press closes the note shown
            now = SystemClock.uptimeMillis();
            again.textDraw.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, (x + x2) / 2, y, 0));
            run(press * 20);
            again.textDraw.dispatchTouchEvent(MotionEvent.obtain(now, SystemClock.uptimeMillis(),
                    press == 0 ? MotionEvent.ACTION_CANCEL : MotionEvent.ACTION_UP, (x + x2) / 2, y, 0));
            run(5);
        }
        // The edit popup's button starts the note dialog for a result, with the current text under
        // note_edit.
        again.brightnessPopup.getContentView().findViewById(R.id.btn_mark).performClick();
        asked = shadowOf(again).getNextStartedActivityForResult();
        assertEquals("Simplify, simplify.", asked.intent.getStringExtra("note_edit"));
        dialog = Robolectric.buildActivity(NoteShareActivity.class, asked.intent).setup().get();
        ((EditText) dialog.findViewById(R.id.edit_note)).setText("Simplify.");
        dialog.findViewById(R.id.btn_note_complete).performClick();
        run(5);
        shadowOf(again).receiveResult(asked.intent, shadowOf(dialog).getResultCode(), shadowOf(dialog).getResultIntent());
        run(5);

        // the list of notes shows it
        Activity list = Robolectric.buildActivity(BookNoteEditListActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), BookNoteEditListActivity.class)
                        .putExtra("booknoteids", String.valueOf(notes.get(0).getId()))).setup().get();
        List<String> texts = StartApp.shownTexts(list);
        assertTrue(texts.toString(), texts.containsAll(List.of("Simplify.", "Walden.txt")));

        // the reader's Notes tab lists it; a tap opens the book at the note
        again.findViewById(R.id.text_menu_item_8).performClick();
        Activity chapters = Robolectric.buildActivity(ChapterIdentify.class,
                shadowOf(again).getNextStartedActivityForResult().intent).setup().get();
        chapters.findViewById(R.id.booknote_1).performClick();
        run(5);
        // The row is the parent of the view showing the note, and the row's parent is the
        // ListView; the click uses the row's own position.
        View row = (View) StartApp.shownView(chapters.getWindow().getDecorView(), "Simplify.").getParent();
        ListView rows = (ListView) row.getParent();
        rows.performItemClick(row, rows.getPositionForView(row), 0);
        TextViewerActivity atNote = (TextViewerActivity) Robolectric.buildActivity(TextViewerActivity.class,
                shadowOf(chapters).getNextStartedActivity()).setup().get();
        run(20);
        // The reader opened from the note must start its page at the note's start.
        assertEquals(selection.getStart(), atNote.textDraw.getChapterStart());

        // the book in UTF-16 with its byte order mark, either byte order: the same press copies the same words
        // (Cancel ends the selection)
        for (Charset charset : new Charset[] { StandardCharsets.UTF_16LE, StandardCharsets.UTF_16BE }) {
            File copy = folder.newFile(charset + ".txt");
            Files.write(copy.toPath(), ("\uFEFF" + new String(bytes, StandardCharsets.UTF_8)).getBytes(charset));
            TextViewerActivity other = (TextViewerActivity) StartApp.start(copy);
            select(other, x, x2, y);
            other.popupWindow.getContentView().findViewById(R.id.btn_copy).performClick();
            // Each charset's name is the assertion message, so a failure names the byte order that
            // broke.
            assertEquals(charset.name(), selected, ((ClipboardManager) other.getSystemService(Context.CLIPBOARD_SERVICE)).getText().toString());
            other.popupWindow.getContentView().findViewById(R.id.btn_cancel).performClick();
        }

        // a book of one long paragraph (no mark: GBK): the words selected on its first page are on that page
        StringBuilder words = new StringBuilder();
        // Fifteen hundred words and no newline make one paragraph that runs over several pages.
        for (int i = 1; i <= 1500; i++) {
            words.append('w').append(i).append(' ');
        }
        File one = folder.newFile("paragraph.txt");
        Files.write(one.toPath(), words.toString().getBytes(StandardCharsets.US_ASCII));
        TextViewerActivity longOne = (TextViewerActivity) StartApp.start(one);
        // Element 2 of the private page deque is taken as the page on screen, as noteIcon does.
        PageBitmap page = (PageBitmap) ((CircularObjectDeque) ReflectionHelpers.getField(longOne.textDraw, "chapterList")).getAt(2);
        // pressed on the lower half of the page's fourth line, as it is drawn (below the margin and the page box's top)
        int lineHeight = ReflectionHelpers.getField(longOne.textDraw, "lineHeight"), pitch = lineHeight + (int) ReflectionHelpers.getField(longOne.textDraw, "lineSpacing");
        // on that line's first digit, where it is drawn (the page lies the page box's offset right of the view's left)
        PageLayout shown = (PageLayout) page.getParagraphs().getFirst();
        // The drawn x position of each character of the paragraph's layout.
        float[] charX = ReflectionHelpers.getField(shown, "charX");
        // The second character of the line at index 3; if that line starts at 90, the press is on
        // 90 + 1 = 91.
        int pressed = shown.getLineStart(3) + 1;
        // With a 30 px line height and 10 px spacing, the press lands 3 × 40 + 22.5 px below the
        // page's top; x is the character's drawn position shifted by the box offset, plus 1 px.
        NoteBean picked = select(longOne, charX[pressed] + PageCurlUtils.boxOffset(PageCurlUtils.getBoxRect().left) + 1, x2,
                TextDraw.marginLeft + PageCurlUtils.getBoxRect().top + page.getTopOffset() + 3 * pitch + lineHeight * 3 / 4f);
        assertEquals("the character pressed starts the selection", pressed, picked.getStart());
        // The end must not pass the line start given by getLineIndex, so the selection stays
        // within the page shown.
        assertTrue(picked.getStart() + "-" + picked.getEnd(), picked.getStart() > 0 && picked.getEnd() <= shown.getLineStart(shown.getLineIndex()));
        assertTrue("that line's words: " + picked.getStart() + "-" + picked.getEnd(), picked.getStart() >= shown.getLineStart(3) && picked.getEnd() <= shown.getLineStart(4));
        // The middle of the pressed line; the row one pitch above is the middle of the line before
        // it, which must show no band.
        float middle = TextDraw.marginLeft + PageCurlUtils.getBoxRect().top + page.getTopOffset() + 3 * pitch + lineHeight / 2f;
        assertTrue("the band over that line, not a line above", banded(longOne, x, x2, middle) && !banded(longOne, x, x2, middle - pitch));
    }

    /** A long press at x, a drag along the line to x2, the finger lifted; gives the selection made. */
    private static NoteBean select(TextViewerActivity reader, float x, float x2, float y) throws InterruptedException {
        // The long press gets 20 steps (2 s) of looper time before the drag starts.
        long now = SystemClock.uptimeMillis();
        reader.textDraw.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        run(20);
        // With x = 240 and x2 = 480, the moves go to 288, 336, 384, 432 and 480, each given one
        // step of looper time.
        for (int i = 1; i <= 5; i++) {
            now = SystemClock.uptimeMillis();
            reader.textDraw.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, x + (x2 - x) * i / 5, y, 0));
            run(1);
        }
        // The selection is read while the finger is still down, before the up event is sent.
        NoteBean selection = ApplicationInit.getFavoriteManager();
        now = SystemClock.uptimeMillis();
        reader.textDraw.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x2, y, 0));
        run(5);
        return selection;
    }

    /** Draws the reader's text and tells whether the selection's band (the note colour, red) tints a quarter of row y from x to x2. */
    private static boolean banded(TextViewerActivity reader, float x, float x2, float y) {
        Bitmap screen = Bitmap.createBitmap(reader.textDraw.getWidth(), reader.textDraw.getHeight(), Bitmap.Config.ARGB_8888);
        reader.textDraw.draw(new Canvas(screen));
        int red = 0;
        // A pixel counts when its red exceeds its green by more than 60.
        for (int i = (int) x; i < x2; i++) {
            red += Color.red(screen.getPixel(i, (int) y)) - Color.green(screen.getPixel(i, (int) y)) > 60 ? 1 : 0;
        }
        // With x = 240 and x2 = 480, more than 60 of the 240 pixels must count.
        return red > (x2 - x) / 4;
    }

    /** Draws the reader's screen and gives where the icon of the note drawn on its page is (a tap on it shows the note). */
    private static float[] noteIcon(TextViewerActivity reader) {
        View screen = reader.getWindow().getDecorView();
        screen.draw(new Canvas(Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888)));
        // Only element 2 of the deque is searched, and the first icon of the first paragraph that
        // has notes is taken.
        CircularObjectDeque pages = ReflectionHelpers.getField(reader.textDraw, "chapterList");
        for (Object paragraph : ((PageBitmap) pages.getAt(2)).getParagraphs()) {
            List<?> icons = ReflectionHelpers.getField(paragraph, "notes");
            if (icons != null && !icons.isEmpty()) {
                int x = ReflectionHelpers.callInstanceMethod(icons.get(0), "getX");
                int y = ReflectionHelpers.callInstanceMethod(icons.get(0), "getY");
                // The icon's y is moved into view coordinates by adding marginLeft and the box's
                // top; its x is used unchanged.
                return new float[] { x, y + TextDraw.marginLeft + PageCurlUtils.getBoxRect().top };
            }
        }
        // No paragraph of the shown page has a note drawn, so there is nothing to tap.
        throw new AssertionError("no note drawn on the page");
    }

    /** Lets the main looper run on the host's clock and the reader's timers in real time, 100 ms a step. */
    private static void run(int steps) throws InterruptedException {
        // Each step is 100 ms of looper time plus a 50 ms real sleep, so both clocks move forward.
        for (int i = 0; i < steps; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(50);
        }
    }
}
