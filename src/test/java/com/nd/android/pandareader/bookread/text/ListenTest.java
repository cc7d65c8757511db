package com.nd.android.pandareader.bookread.text;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import com.android.sdksandbox.flags.FakeFeatureFlagsImpl;
import com.android.sdksandbox.flags.Flags;
import com.nd.android.pandareader.listen.SpeechPlayerBase;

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

    /** Runs the main looper for the given seconds of its clock, background threads alongside. */
    private static void run(int seconds) throws InterruptedException {
        for (int i = 0; i < seconds * 10; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(2);
        }
    }

    @Test
    public void aBookOpenedToBeReadAloudIsSpokenPieceAfterPiece() throws Exception {
        StringBuilder text = new StringBuilder();
        for (int i = 1; i <= 60; i++) {
            text.append("Paragraph ").append(i).append(" of a book that is read aloud to its reader.\n");
        }
        File book = folder.newFile("aloud.txt");
        Files.write(book.toPath(), text.toString().getBytes(StandardCharsets.UTF_8));
        // as StartApp does: local activities start as on a device without SDK-sandbox activities
        FakeFeatureFlagsImpl flags = new FakeFeatureFlagsImpl(ReflectionHelpers.getStaticField(Flags.class, "FEATURE_FLAGS"));
        flags.setFlag(Flags.FLAG_SANDBOX_ACTIVITY_SDK_BASED_CONTEXT, false);
        ReflectionHelpers.setStaticField(Flags.class, "FEATURE_FLAGS", flags);
        Intent intent = new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.fromFile(book), "text/plain")
                .setClass(RuntimeEnvironment.getApplication(), TextViewerActivity.class)
                .putExtra("key_auto_playbook", 1);

        TextViewerActivity reader = Robolectric.buildActivity(TextViewerActivity.class, intent).setup().get();
        run(4);

        SpeechPlayerBase player = ReflectionHelpers.getField(reader.listenController, "currentMode");
        assertEquals(1, player.getState());
        String first = player.getText().text.toString();
        assertFalse(first.isEmpty());
        String next = first;
        for (int i = 0; i < 300 && next.equals(first); i++) {
            run(1);
            next = player.getText().text.toString();
        }
        assertNotEquals(first, next);
        assertEquals(1, player.getState());
        // the second piece starts where the first one ended
        assertTrue(first + "|" + next, text.toString().contains(first + next));
    }
}
