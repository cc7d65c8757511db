package com.nd.android.pandareader.bookread.text;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Instrumentation;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.google.ads.AdView;
import com.nd.android.pandareader.AdaptConfig;
import com.nd.android.pandareader.StartApp;
import com.nd.android.pandareader.bookread.EyestrainActivity;
import com.nd.android.pandareader.bookread.EyestrainManager;
import com.nd.android.pandareader.bookread.ad.AdManager;
import com.nd.android.pandareader.bookread.text.readfile.ChapterIdentify;
import com.nd.android.pandareader.bookread.text.readfile.PageLayout;
import com.nd.android.pandareader.bookread.text.textpanel.CircularObjectDeque;
import com.nd.android.pandareader.bookread.text.textpanel.PageBitmap;
import com.nd.android.pandareader.common.ActivityStack;
import com.nd.android.pandareader.setting.AppSettings;
import com.nd.android.pandareader.setting.Setting;
import com.nd.android.pandareader_ssj.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * A text book handed to the app opens in the reader at its start; a tap on the right turns the page, one on the
 * left turns it back, one in the middle opens the menu; the menu's search finds a keyword, its jump panel a percent,
 * its chapters a chapter, its auto scroll turns the pages on.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TextViewerActivityTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private byte[] bytes;

    /** A UTF-8 book with its byte order mark. */
    private File book() throws Exception {
        File book = folder.newFile("book.txt");
        StringBuilder text = new StringBuilder("\uFEFFChapter 1\n");
        for (int i = 0; i < 200; i++) {
            text.append(i == 100 ? "Chapter 2\n" : "").append("Paragraph ").append(i).append(": the quick brown fox jumps over the lazy dog.\n");
        }
        bytes = text.toString().getBytes(StandardCharsets.UTF_8);
        try (FileOutputStream out = new FileOutputStream(book)) {
            out.write(bytes);
        }
        return book;
    }

    @Test
    public void opensABookAtItsStartAndTurnsThePage() throws Exception {
        File book = book();
        TextViewerActivity reader = (TextViewerActivity) StartApp.start(book);
        // left-right paging, the default: the current page is laid out from the first byte of the book
        assertEquals(0, reader.textDraw.getChapterStart());

        tap(reader, reader.textDraw.getWidth() - 10, reader.textDraw.getHeight() / 2);
        long next = reader.textDraw.getChapterStart();
        assertTrue("the page turned forward", next > 0 && next < book.length());
        assertEquals("a page starts at a paragraph", '\n', bytes[(int) next - 1]);

        tap(reader, 10, reader.textDraw.getHeight() / 2);
        assertEquals(0, reader.textDraw.getChapterStart());

        // pages built while reading on (past the three laid out at the start) skip no text
        long start = 0;
        for (int page = 1; page <= 5; page++) {
            tap(reader, reader.textDraw.getWidth() - 10, reader.textDraw.getHeight() / 2);
            long turned = reader.textDraw.getChapterStart();
            assertTrue("page " + page + " goes on from " + start + ", not " + turned, turned > start && turned - start <= 2 * next);
            start = turned;
        }
    }

    /** The reader's menu, Scroll, a style in its dialog (0: the one it opens with), OK: the menu gives way and the run starts. */
    public static void startAutoScroll(TextViewerActivity reader, int style) throws Exception {
        tap(reader, reader.textDraw.getWidth() / 2, reader.textDraw.getHeight() / 2);   // the menu
        reader.findViewById(R.id.text_menu_item_5).performClick();   // Auto scroll
        assertFalse("the menu gives way", reader.findViewById(R.id.text_menu_item_5).isShown());
        shadowOf(Looper.getMainLooper()).idle();
        View dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        if (style != 0) {
            View item = StartApp.shownView(dialog, reader.getString(style));
            ListView styles = (ListView) item.getParent();
            styles.performItemClick(item, styles.getPositionForView(item), 0);
        }
        StartApp.shownView(dialog, reader.getString(R.string.common_button_confirm)).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void autoScrollPageByPageTurnsThePagesForwardAndAPressOffersItsStop() throws Exception {
        TextViewerActivity reader = (TextViewerActivity) StartApp.start(book());
        startAutoScroll(reader, R.string.otherSetting_label_scrollByPage);
        // from the first page on (a turn backward stops there at once: "This is the beginning.")
        for (int i = 0; i < 300 && reader.textDraw.getChapterStart() == 0 && ShadowToast.shownToastCount() < 2; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(50);
        }
        long turned = reader.textDraw.getChapterStart();
        assertTrue(ShadowToast.getTextOfLatestToast() + " " + turned, turned > 0 && bytes[(int) turned - 1] == '\n');

        // a press on the page shows the stop bar, a press above it hides it again, and the pages go on turning
        View screen = reader.getWindow().getDecorView();
        String stop = reader.getString(R.string.stop_autoScroll);
        press(reader, reader.textDraw);
        assertTrue(StartApp.shownTexts(reader).toString(), StartApp.shownView(screen, stop) != null);
        press(reader, reader.textDraw);
        assertEquals(null, StartApp.shownView(screen, stop));
        assertTrue(reader.textDraw.getChapterStart() > turned);
        // the bar's button stops the turning, and a tap turns the page again
        press(reader, reader.textDraw);
        StartApp.shownView(screen, stop).performClick();
        idle(reader);
        long stopped = reader.textDraw.getChapterStart();
        idle(reader);
        assertEquals(stopped, reader.textDraw.getChapterStart());
        tap(reader, reader.textDraw.getWidth() - 10, reader.textDraw.getHeight() / 2);
        assertTrue(reader.textDraw.getChapterStart() > stopped);
    }

    @Test
    public void autoScrollStoppedByAKeyOrAtTheBooksEndLeavesTheTapsToThePage() throws Exception {
        File book = folder.newFile("short.txt");
        Files.write(book.toPath(), "Paragraph: the quick brown fox jumps over the lazy dog.\n".repeat(30).getBytes(StandardCharsets.UTF_8));
        TextViewerActivity reader = (TextViewerActivity) StartApp.start(book);
        startAutoScroll(reader, R.string.otherSetting_label_scrollByPage);
        reader.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));   // Back stops it
        idle(reader);
        long stopped = reader.textDraw.getChapterStart();
        tap(reader, reader.textDraw.getWidth() - 10, reader.textDraw.getHeight() / 2);
        assertTrue(reader.textDraw.getChapterStart() > stopped);

        startAutoScroll(reader, R.string.otherSetting_label_scrollByPage);
        for (int i = 0; i < 300 && reader.chapterLoading; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(50);
        }
        idle(reader);
        long last = reader.textDraw.getChapterStart();
        tap(reader, 10, reader.textDraw.getHeight() / 2);
        assertTrue(last + " turned back to " + reader.textDraw.getChapterStart(), reader.textDraw.getChapterStart() < last);
    }

    @Test
    public void aParagraphWrappedAtASpaceTakesOneRowALine() throws Exception {
        File book = folder.newFile("lanterns.txt");
        StringBuilder text = new StringBuilder("\uFEFFLanterns\n");
        for (int i = 1; i <= 9; i++) {
            text.append("Lantern ").append(i).append(": the keeper lights the lamp at dusk on the harbour wall and waits for the boats.\n");
        }
        Files.write(book.toPath(), text.toString().getBytes(StandardCharsets.UTF_8));
        TextViewerActivity reader = (TextViewerActivity) StartApp.start(book);

        // each paragraph drawn whole takes the title's one row for each of its lines, no empty row among them
        List<?> shown = ((PageBitmap) ((CircularObjectDeque) ReflectionHelpers.getField(reader.textDraw, "chapterList")).getAt(2)).getParagraphs();
        float row = ((PageLayout) shown.get(0)).getUsedHeight();
        for (Object paragraph : shown.subList(1, 3)) {
            PageLayout lantern = (PageLayout) paragraph;
            assertTrue(lantern.getLineCount() > 1 && lantern.getLineIndex() == -1);
            assertEquals(lantern.getText().toString(), lantern.getLineCount() * row, lantern.getUsedHeight(), 0.01f);
        }
    }

    @Test
    public void aTapInTheMiddleOpensTheMenuAndItsSettingsWhoseLayoutSwitchKeepsThePlace() throws Exception {
        TextViewerActivity reader = (TextViewerActivity) StartApp.start(book());
        tap(reader, reader.textDraw.getWidth() - 10, reader.textDraw.getHeight() / 2);
        long read = reader.textDraw.getChapterStart();
        tap(reader, reader.textDraw.getWidth() / 2, reader.textDraw.getHeight() / 2);
        List<String> shown = StartApp.shownTexts(reader);
        assertTrue(shown.toString(), shown.contains("book") && shown.contains("Settings"));

        // the Other tab's Layout, "Up and down", OK, and back in the reader: the page read opens at the top; the
        // settings screen is destroyed once the reader is back, and a second visit's "Left and right" shows too
        Instrumentation lifecycle = ReflectionHelpers.getField(reader, "mInstrumentation");
        try {
            for (int layout : new int[] { R.id.panel_up_down, R.id.panel_left_right }) {
                reader.findViewById(R.id.text_menu_item_3).performClick();
                ShadowActivity.IntentForResult asked = shadowOf(reader).getNextStartedActivityForResult();
                assertEquals(Setting.class.getName(), asked.intent.getComponent().getClassName());
                lifecycle.callActivityOnPause(reader);
                lifecycle.callActivityOnStop(reader);
                ActivityController<Setting> settings = Robolectric.buildActivity(Setting.class, asked.intent).setup();
                StartApp.shownView(settings.get().getWindow().getDecorView(), reader.getString(R.string.label_other)).performClick();
                settings.get().getLocalActivityManager().getCurrentActivity().findViewById(R.id.panel_page_setting).performClick();
                View layouts = ShadowDialog.getLatestDialog().getWindow().getDecorView();
                layouts.findViewById(layout).performClick();
                StartApp.shownView(layouts, reader.getString(R.string.common_button_confirm)).performClick();
                shadowOf(Looper.getMainLooper()).idle();
                settings.pause();
                lifecycle.callActivityOnRestart(reader);
                lifecycle.callActivityOnStart(reader);
                shadowOf(reader).receiveResult(asked.intent, 0, null);
                lifecycle.callActivityOnResume(reader);
                idle(reader);
                settings.stop().destroy();
                boolean upDown = layout == R.id.panel_up_down;
                assertEquals(upDown ? 0 : 1, reader.textDraw.getLaidOutMode());
                assertEquals(read, upDown ? reader.textDraw.getCurrentPos() : reader.textDraw.getChapterStart());
            }
        } finally {
            AppSettings.getInstance().resetSettings();
        }
    }

    @Test
    public void textSize20ChosenFromTheReadersSettingsIsKeptAndTheBookIsLaidOutAgain() throws Exception {
        TextViewerActivity reader = (TextViewerActivity) StartApp.start(book());
        // size 20, then 14 on a second visit
        for (int size : new int[] { 20, 14 }) {
            reader.findViewById(R.id.text_menu_item_3).performClick();
            ShadowActivity.IntentForResult asked = shadowOf(reader).getNextStartedActivityForResult();
            Setting settings = Robolectric.buildActivity(Setting.class, asked.intent).setup().get();
            Activity theme = settings.getLocalActivityManager().getCurrentActivity();   // its Themes tab
            theme.findViewById(R.id.text_size).performClick();
            ListView sizes = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
            sizes.performItemClick(sizes.getAdapter().getView(size - 12, null, sizes), size - 12, size - 12);
            assertEquals(String.valueOf(size), ((TextView) theme.findViewById(R.id.text_size)).getText().toString());
            AppSettings.load();
            assertEquals(size - 12, AppSettings.getInstance().getTextSizeIndex());

            shadowOf(reader).receiveResult(asked.intent, 0, null);
            idle(reader);
            float density = reader.getResources().getDisplayMetrics().scaledDensity;
            assertEquals((int) (density * size + 0.5f), (int) ReflectionHelpers.getField(reader.textDraw, "lineHeight"));
        }
        tap(reader, reader.textDraw.getWidth() - 10, reader.textDraw.getHeight() / 2);
        assertTrue("the page turns", reader.textDraw.getChapterStart() > 0);
        AppSettings.getInstance().resetSettings();
    }

    @Test
    public void theMenusBrightnessItemShowsThePanelWhoseBarSetsTheScreenBrightness() throws Exception {
        TextViewerActivity reader = (TextViewerActivity) StartApp.start(book());
        tap(reader, reader.textDraw.getWidth() / 2, reader.textDraw.getHeight() / 2);
        reader.findViewById(R.id.text_menu_brightness).performClick();
        idle(reader);
        assertEquals(View.VISIBLE, reader.findViewById(R.id.panel_brightness).getVisibility());
        assertFalse("the menu gave way", StartApp.shownTexts(reader).contains("Settings"));

        reader.findViewById(R.id.btn_system_bright).performClick();   // the system's brightness no more
        SeekBar bar = (SeekBar) reader.findViewById(R.id.bar_brightness);
        bar.setProgress(255);
        shadowOf(bar).getOnSeekBarChangeListener().onProgressChanged(bar, 255, true);
        shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
        assertEquals(255, AppSettings.getInstance().getBrightness());
        assertEquals(1f, reader.getWindow().getAttributes().screenBrightness, 0.01f);

        // a press above the panel closes it at once, and the next taps turn pages again
        Thread.sleep(300);
        long now = SystemClock.uptimeMillis();
        reader.textDraw.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, reader.textDraw.getWidth() / 2, 10, 0));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, reader.findViewById(R.id.panel_brightness).getVisibility());
        reader.textDraw.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, reader.textDraw.getWidth() / 2, 10, 0));
        tap(reader, reader.textDraw.getWidth() - 10, reader.textDraw.getHeight() / 2);
        assertTrue(reader.textDraw.getChapterStart() > 0);
        AppSettings.getInstance().resetSettings();
    }

    @Test
    public void theRestReminderOverTheReaderSaysWhyAndATapOnItClosesIt() throws Exception {
        TextViewerActivity reader = (TextViewerActivity) StartApp.start(book());
        EyestrainManager.startEyestrain();   // as its timer does when the time set is up
        EyestrainActivity reminder = Robolectric.buildActivity(EyestrainActivity.class,
                shadowOf(reader).getNextStartedActivity()).setup().get();
        assertTrue(StartApp.shownTexts(reminder).contains(reminder.getString(R.string.eye_strain_message)));
        View message = reminder.findViewById(R.id.eye_layout);
        assertTrue(message.getHeight() > reminder.getWindow().getDecorView().getHeight() / 2);
        message.performClick();
        assertTrue(reminder.isFinishing());
    }

    @Test
    public void theRestRemindersTimerFindsNoReadingPageOnceTheAppsLastScreenIsClosed() throws Exception {
        ActivityStack.getInstance().clear();   // as in a new process: no screen of the app is open
        ActivityController<TextViewerActivity> opened = Robolectric.buildActivity(TextViewerActivity.class,
                new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.fromFile(book()), "text/plain")).setup();
        assertTrue(EyestrainManager.isReadingPage());
        opened.pause().stop().destroy();   // Back on the reader, the app's only screen
        assertFalse("what the timer asks when its time is up", EyestrainManager.isReadingPage());
    }

    @Test
    public void withAdsEnabledTheReaderAsksForAnAdUpToTheRetryLimitAndHidesItsSlotWhenThereIsNone() throws Exception {
        ReflectionHelpers.setField(AdaptConfig.getInstance(), "adViewEnabled", true);
        System.setProperty("http.proxyHost", "localhost");   // the ad server: nothing answers there
        System.setProperty("http.proxyPort", "9");
        try {
            // the book opened, as Android starts the reader for it; the reader asks for an ad as it comes up
            ActivityController<TextViewerActivity> opened = Robolectric.buildActivity(TextViewerActivity.class,
                    new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.fromFile(book()), "text/plain")).create();
            TextViewerActivity reader = opened.get();
            List<View> asked = new ArrayList<>();   // what is put in the slot
            ((ViewGroup) reader.findViewById(R.id.adLayout)).setOnHierarchyChangeListener(new ViewGroup.OnHierarchyChangeListener() {
                @Override public void onChildViewAdded(View parent, View child) { asked.add(child); }
                @Override public void onChildViewRemoved(View parent, View child) { }
            });
            opened.start().postCreate(null).resume().visible();
            // the ad server is asked in the background, then the ad service
            for (int i = 0; i < 250 && asked.isEmpty(); i++) {
                Thread.sleep(20);
                shadowOf(Looper.getMainLooper()).idle();
            }
            idle(reader);

            AdManager ads = ReflectionHelpers.getField(reader, "idleTimer");
            View slot = reader.findViewById(R.id.adView);
            assertTrue("the reader's ad part holds the slot", slot != null && ReflectionHelpers.getField(ads, "adView") == slot);
            assertTrue("the ad stand-in's view was asked for an ad", !asked.isEmpty() && asked.get(0) instanceof AdView);
            // the stand-in never has an ad: the first request and ten retries, each a new ad view
            assertEquals(11, asked.size());
            assertTrue(asked.stream().allMatch(v -> v instanceof AdView));
            assertEquals("no ad: the slot is hidden", View.GONE, slot.getVisibility());
        } finally {
            System.clearProperty("http.proxyHost");
            System.clearProperty("http.proxyPort");
            ReflectionHelpers.setField(AdaptConfig.getInstance(), "adViewEnabled", false);
        }
    }

    @Test
    public void theSearchOpensThePageOfAKeywordFurtherOnOrSaysItIsNotThere() throws Exception {
        TextViewerActivity reader = (TextViewerActivity) StartApp.start(book());
        reader.findViewById(R.id.text_menu_item_7).performClick();
        assertEquals(View.VISIBLE, reader.findViewById(R.id.search_panel).getVisibility());

        search(reader, "Paragraph 120:");
        // the page opens at the paragraph that holds it (offsets count the 3 bytes of the mark as 1 char)
        assertEquals(new String(bytes, StandardCharsets.UTF_8).indexOf("Paragraph 120:") + 2, reader.textDraw.getChapterStart());

        search(reader, "a word that is not in the book");
        assertEquals(reader.getString(R.string.noFound), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void theJumpPanelOpensThePlaceAtAPercent() throws Exception {
        TextViewerActivity reader = (TextViewerActivity) StartApp.start(book());
        reader.findViewById(R.id.text_menu_item_2).performClick();
        SeekBar bar = (SeekBar) reader.findViewById(R.id.seek);
        bar.setProgress(500);
        shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
        idle(reader);

        // the page shows the paragraph that holds the book's middle byte
        int middle = bytes.length / 2;
        long start = reader.textDraw.getChapterStart();
        assertTrue(start + " is the start of the paragraph at " + middle, start <= middle && bytes[(int) start - 1] == '\n'
                && new String(bytes, (int) start, middle - (int) start, StandardCharsets.UTF_8).indexOf('\n') < 0);

        // Back closes the panel; a tap on the right turns the page again
        reader.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        reader.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        idle(reader);
        assertTrue(reader.findViewById(R.id.jump_panel).getVisibility() != View.VISIBLE);
        tap(reader, reader.textDraw.getWidth() - 10, reader.textDraw.getHeight() / 2);
        assertTrue(reader.textDraw.getChapterStart() > start);
    }

    @Test
    public void aPercentOnAnOddByteOfAUtf16BookOpensTheParagraphThere() throws Exception {
        File book = folder.newFile("wide.txt");
        String text = new String(Files.readAllBytes(book().toPath()), StandardCharsets.UTF_8);
        Files.write(book.toPath(), text.getBytes(StandardCharsets.UTF_16LE));   // 11,911 characters with the mark
        TextViewerActivity reader = (TextViewerActivity) StartApp.start(book);
        reader.findViewById(R.id.text_menu_item_2).performClick();
        SeekBar bar = (SeekBar) reader.findViewById(R.id.seek);
        bar.setProgress(500);   // byte 11,911, the second of character 5,955: the page opens at its paragraph
        shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
        idle(reader);
        assertEquals(2 * (text.lastIndexOf('\n', 5954) + 1), reader.textDraw.getChapterStart());
    }

    @Test
    public void theJumpPanelOpenedFromTheMenuClosesWithBackOrCloseAndTheNextRightTapTurnsThePage() throws Exception {
        TextViewerActivity reader = (TextViewerActivity) StartApp.start(book());
        for (boolean back : new boolean[] {true, false}) {
            tap(reader, reader.textDraw.getWidth() / 2, reader.textDraw.getHeight() / 2);   // the menu
            reader.findViewById(R.id.text_menu_item_2).performClick();
            if (back) {
                reader.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
                reader.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
            } else {
                View brightness = reader.findViewById(R.id.text_menu_brightness);   // the last of Close's row
                assertTrue("the menu's last item lies on the screen", brightness.getWidth() > 0
                        && brightness.getRight() <= ((View) brightness.getParent()).getWidth());
                reader.findViewById(R.id.text_menu_item_9).performClick();   // Close
            }
            idle(reader);
            assertTrue(reader.findViewById(R.id.tool).getVisibility() != View.VISIBLE);
            long start = reader.textDraw.getChapterStart();
            tap(reader, reader.textDraw.getWidth() - 10, reader.textDraw.getHeight() / 2);
            assertTrue((back ? "Back" : "Close") + ": the first tap turns the page", reader.textDraw.getChapterStart() > start);
        }
    }

    @Test
    public void afterAJumpFromTheBarPreviousTakesTheReaderBackAndNextToThePageLandedOn() throws Exception {
        TextViewerActivity reader = (TextViewerActivity) StartApp.start(book());
        tap(reader, reader.textDraw.getWidth() - 10, reader.textDraw.getHeight() / 2);
        long left = reader.textDraw.getChapterStart();
        reader.findViewById(R.id.text_menu_item_2).performClick();
        SeekBar bar = (SeekBar) reader.findViewById(R.id.seek);
        bar.setProgress(500);
        shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
        View previous = reader.findViewById(R.id.button_backwark);
        for (int i = 0; i < 500 && !previous.isEnabled(); i++) {   // the landing is recorded once its page is laid out
            Thread.sleep(20);
            idle(reader);
        }
        assertTrue("Previous lights after the jump", previous.isEnabled());
        long landed = reader.textDraw.getChapterStart();

        previous.performClick();
        idle(reader);
        assertEquals(left, reader.textDraw.getChapterStart());
        reader.findViewById(R.id.button_forware).performClick();
        idle(reader);
        assertEquals(landed, reader.textDraw.getChapterStart());
        // the panel opened again reads the page's percent
        reader.findViewById(R.id.text_menu_item_2).performClick();
        assertEquals(Math.round((float) landed / bytes.length * 100.0F * 100.0F) / 100.0F + "%",
                ((TextView) reader.findViewById(R.id.tv_percent)).getText().toString());
    }

    @Test
    public void theChaptersFoundInTheBookOpenWhereTheyStart() throws Exception {
        TextViewerActivity reader = (TextViewerActivity) StartApp.start(book());
        reader.findViewById(R.id.text_menu_item_8).performClick();
        ShadowActivity.IntentForResult asked = shadowOf(reader).getNextStartedActivityForResult();
        ChapterIdentify chapters = Robolectric.buildActivity(ChapterIdentify.class, asked.intent).setup().get();
        ListView list = (ListView) chapters.findViewById(R.id.listView);
        for (int i = 0; i < 100 && list.getCount() < 2; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals("Chapter 2", list.getItemAtPosition(1).toString().trim());
        assertFalse("no empty list's hint", StartApp.shownTexts(chapters).contains(chapters.getString(R.string.content_none)));

        shadowOf(list).performItemClick(1);
        shadowOf(reader).receiveResult(asked.intent, shadowOf(chapters).getResultCode(), shadowOf(chapters).getResultIntent());
        idle(reader);
        assertEquals(new String(bytes, StandardCharsets.UTF_8).indexOf("Chapter 2") + 2, reader.textDraw.getChapterStart());
    }

    private static void search(TextViewerActivity reader, String keyword) throws InterruptedException {
        ((EditText) reader.findViewById(R.id.keyword_text)).setText(keyword);
        reader.findViewById(R.id.search_start_button).performClick();
        for (int i = 0; i < 100 && reader.isLoadingChapter; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        idle(reader);
    }

    /**
     * Waits, in real time, until the reader's page is laid out: the book is laid out on threads of its own, and a page
     * not yet laid out says it is loaded until its load begins. The reader's page is read each time, as a second load of
     * the book may put a new one in its place
     */
    public static void waitForPage(TextViewerActivity reader) throws InterruptedException {
        for (int i = 0; i < 100 && (reader.textDraw == null || !reader.textDraw.isPageLoaded() || reader.textDraw.isContentEmpty()); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(50);
        }
    }

    public static void tap(TextViewerActivity reader, float x, float y) throws InterruptedException {
        Thread.sleep(300); // the reader takes one press per 300 ms of wall time
        long now = SystemClock.uptimeMillis();
        reader.textDraw.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        reader.textDraw.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        idle(reader);
    }

    /** A press in the middle of the view, through the window as a finger gives it. */
    private static void press(TextViewerActivity reader, View view) throws InterruptedException {
        Thread.sleep(300);
        int[] at = new int[2];
        view.getLocationInWindow(at);
        float x = at[0] + view.getWidth() / 2f, y = at[1] + view.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        reader.getWindow().getDecorView().dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        reader.getWindow().getDecorView().dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        idle(reader);
    }

    /** The main looper runs a while, and the screen is drawn frame by frame, as animations need. */
    private static void idle(TextViewerActivity reader) {
        View screen = reader.getWindow().getDecorView();
        Canvas canvas = new Canvas(Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888));
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            screen.draw(canvas);
        }
    }
}
