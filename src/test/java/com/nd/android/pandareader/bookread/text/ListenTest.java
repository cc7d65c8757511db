/*
 * Opens a 60-line text book in TextViewerActivity with the extra that starts reading aloud. It
 * then drives the main looper in 100 ms steps, with short real sleeps so speech threads keep up.
 * The spoken pieces are read from the listen controller's current player, found by reflection, and
 * joined whenever the piece changes. The result must equal the whole book, in both page-turn
 * modes. Other tests check that the speed set on the listen panel is stored and shown again, and
 * that the external speech service's begin and finish broadcasts come in order.
 */
package com.nd.android.pandareader.bookread.text;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.IBinder;
import android.os.Looper;
import android.widget.SeekBar;

import com.android.sdksandbox.flags.FakeFeatureFlagsImpl;
import com.android.sdksandbox.flags.Flags;
import com.nd.android.pandareader.listen.SpeechPlayerBase;
import com.nd.android.pandareader.setting.AppSettings;
import com.nd.android.pandareader_ssj.R;
import com.quararex.tts.service.TtsEngineService;
import com.quararex.tts.service.d;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;

/** Reading aloud: the reader hands its text to the speech engine and, a piece spoken, goes on with the next. */
@RunWith(RobolectricTestRunner.class)
public class ListenTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @After
    public void localEngineAgain() {
        // the settings object outlives a test: the local engine and left-right pages are the defaults
        AppSettings.getInstance().saveListenMode(0);
        AppSettings.getInstance().setTurnPageMode(1);
    }

    /** Runs the main looper for the given seconds of its clock, background threads alongside. */
    private static void run(int seconds) throws InterruptedException {
        // Each step moves the looper 100 ms and sleeps 2 ms of real time: run(4) is 40 steps and 4
        // s of looper clock.
        for (int i = 0; i < seconds * 10; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(2);
        }
    }

    /**
     * Every line is distinct ("Paragraph 1 …" to "Paragraph 60 …") and ends in a newline, so the
     * joined pieces match only if none is lost, repeated or reordered.
     */
    private static final String BOOK;

    static {
        StringBuilder text = new StringBuilder();
        for (int i = 1; i <= 60; i++) {
            text.append("Paragraph ").append(i).append(" of a book that is read aloud to its reader.\n");
        }
        BOOK = text.toString();
    }

    /** Opens the book in the reader, asked to read it aloud, and lets it start. */
    private TextViewerActivity openToReadAloud() throws Exception {
        File book = folder.newFile("aloud.txt");
        Files.write(book.toPath(), BOOK.getBytes(StandardCharsets.UTF_8));
        // as StartApp does: local activities start as on a device without SDK-sandbox activities
        FakeFeatureFlagsImpl flags = new FakeFeatureFlagsImpl(ReflectionHelpers.getStaticField(Flags.class, "FEATURE_FLAGS"));
        flags.setFlag(Flags.FLAG_SANDBOX_ACTIVITY_SDK_BASED_CONTEXT, false);
        ReflectionHelpers.setStaticField(Flags.class, "FEATURE_FLAGS", flags);
        Intent intent = new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.fromFile(book), "text/plain")
                .setClass(RuntimeEnvironment.getApplication(), TextViewerActivity.class)
                .putExtra("key_auto_playbook", 1);
        TextViewerActivity reader = Robolectric.buildActivity(TextViewerActivity.class, intent).setup().get();
        TextViewerActivityTest.waitForPage(reader);   // reading aloud begins once its page is laid out
        run(4);
        return reader;
    }

    @Test
    public void aBookOpenedToBeReadAloudIsSpokenPieceAfterPieceToItsEnd() throws Exception {
        TextViewerActivity reader = openToReadAloud();

        // State 1 is the speaking state: the loops below run while it holds, and the end of the
        // book must leave it.
        SpeechPlayerBase player = ReflectionHelpers.getField(reader.listenController, "currentMode");
        assertEquals(1, player.getState());
        // each piece starts where the one before ended, page after page, from the page shown
        StringBuilder spoken = new StringBuilder();
        String piece = "";
        // Polls up to 1500 times, one second of looper time each. A piece is recorded only when
        // its text differs from the last one seen.
        for (int i = 0; i < 1500 && player.getState() == 1; i++) {
            String now = player.getText().text.toString();
            if (!now.equals(piece)) {
                spoken.append(now);
                piece = now;
            }
            run(1);
        }
        assertEquals(BOOK, spoken.toString());
        // A chapter start past 0 shows the reader turned to later pages as the voice went on.
        assertTrue("turned to the last page", reader.textDraw.getChapterStart() > 0);
        // at the book's end it stops
        assertNotEquals(1, player.getState());
    }

    @Test
    public void theSpeedSetOnTheListenPanelIsWhereItsBarOpensNextTime() throws Exception {
        TextViewerActivity reader = openToReadAloud();
        // Opening the panel shows the stored speed minus one: a speed of 50 puts the bar at 49.
        reader.findViewById(R.id.LinearLayoutReadSetting).performClick();
        SeekBar speed = (SeekBar) reader.findViewById(R.id.listen_volume_seekBar);
        assertEquals(AppSettings.getInstance().getSpeechSpeed() - 1, speed.getProgress());
        shadowOf(speed).getOnSeekBarChangeListener().onStartTrackingTouch(speed);
        // The listener is told a drag started and stopped around the change, so 29 is stored.
        speed.setProgress(29);
        shadowOf(speed).getOnSeekBarChangeListener().onStopTrackingTouch(speed);
        // This change comes without a drag and is not stored, so reopening the panel must move the
        // bar back to 29.
        speed.setProgress(0);

        reader.findViewById(R.id.LinearLayoutReadSetting).performClick();
        assertEquals(29, speed.getProgress());
        // Settings outlive the test, so the speed is set back to 50.
        AppSettings.getInstance().setSpeechSpeed(50);
    }

    @Test
    public void theSpeechServiceSpeaksSentenceAfterSentence() throws Exception {
        // Mode 1 selects the speech service instead of the local engine, which @After restores.
        AppSettings.getInstance().saveListenMode(1);
        PackageInfo plugin = new PackageInfo();
        plugin.packageName = "com.quararex.tts.service";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(plugin);
        // the speech service app's service, bound by its action in its package
        Intent bind = new Intent("com.quararex.tts.service.TtsService").setPackage("com.quararex.tts.service");
        IBinder service = Robolectric.buildService(TtsEngineService.class).create().get().onBind(bind);
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(
                bind, new ComponentName("com.quararex.tts.service", TtsEngineService.class.getName()), service);

        TextViewerActivity reader = openToReadAloud();
        run(60);

        SpeechPlayerBase player = ReflectionHelpers.getField(reader.listenController, "currentMode");
        assertEquals(1, player.getState());
        int begun = 0;
        int finished = 0;
        // Only broadcasts with this action are counted, split by their "type" extra into begun
        // (d.a) and finished (d.b) sentences.
        for (Intent told : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
            if ("com.nd.android.pandareader".equals(told.getAction())) {
                begun += d.a.equals(told.getStringExtra("type")) ? 1 : 0;
                finished += d.b.equals(told.getStringExtra("type")) ? 1 : 0;
            }
        }
        // At least two finished, and more begun than finished, means sentences followed one
        // another and one was still being spoken.
        assertTrue(begun + " begun, " + finished + " finished", finished >= 2 && begun > finished);
        assertTrue(BOOK.contains(player.getText().text));
    }

    @Test
    public void inUpDownScrollModeTheBookIsReadAloudToItsEnd() throws Exception {
        // Mode 0 is up-down scrolling; @After sets it back to 1.
        AppSettings.getInstance().setTurnPageMode(0);
        TextViewerActivity reader = openToReadAloud();

        SpeechPlayerBase player = ReflectionHelpers.getField(reader.listenController, "currentMode");
        StringBuilder spoken = new StringBuilder();
        String piece = "";
        for (int i = 0; i < 1500 && player.getState() == 1; i++) {
            String now = player.getText().text.toString();
            if (!now.equals(piece)) {
                spoken.append(now);
                piece = now;
            }
            run(1);
        }
        // the text scrolls on with the voice, from the line at the top (the book's first) to its end, where it stops
        assertEquals(BOOK, spoken.toString());
        assertNotEquals(1, player.getState());
    }
}
