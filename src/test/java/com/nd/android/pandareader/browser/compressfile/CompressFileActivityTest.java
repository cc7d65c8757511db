/*
 * Checks that a zip handed to the file browser opens in the archive screen, which lists only its
 * readable books sorted by name, and that tapping a book unpacks it and starts the text reader on
 * the unpacked copy. The test builds the zip itself, asks the browser helper to open it, and
 * replays the intent it started into a real archive activity. Background work in both activities
 * posts back to the main looper, so the test alternates short sleeps with idling that looper
 * before it checks each step.
 */
package com.nd.android.pandareader.browser.compressfile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.nd.android.pandareader.bookread.text.TextViewerActivity;
import com.nd.android.pandareader.browser.filebrowser.FileBrowserHelper;
import com.nd.android.pandareader.browser.iconifiedText.FileEntry;
import com.nd.android.pandareaderlib.storage.StoragePaths;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/** A zip opened from the file browser lists the books in it; a text book in it opens in the reader. */
@RunWith(RobolectricTestRunner.class)
public class CompressFileActivityTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Twenty rounds of a 20 ms sleep and a main-looper idle, about 400 ms in all, so work done off
     * the main thread can post its results and have them run.
     */
    private static void idle() throws InterruptedException {
        for (int i = 0; i < 20; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void theBooksOfAZipAreListedAndOpened() throws Exception {
        // entries are unpacked into the app's folder under the archive's path: an archive of this test's own
        File archive = new File(folder.getRoot(), folder.getRoot().getName() + ".zip");
        // The entries go in as b.txt before a.txt, so the expected a.txt, b.txt order can only
        // come from the listing's own sorting.
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(archive))) {
            // notes.xyz has an extension the listing does not show, so only the two text entries
            // should appear as rows.
            for (String[] entry : new String[][] {{"b.txt", "The moon rises."}, {"a.txt", "It sets."}, {"notes.xyz", "?"}}) {
                zip.putNextEntry(new ZipEntry(entry[0]));
                zip.write(entry[1].getBytes(StandardCharsets.UTF_8));
                zip.closeEntry();
            }
        }
        // a device with room on its data storage, where the entry is unpacked
        ShadowStatFs.registerStats(StoragePaths.internalDir, 1 << 20, 1 << 20, 1 << 20);
        // A plain activity is enough to play the browser: only the intent that openFile starts
        // from it is needed.
        Activity browser = Robolectric.buildActivity(Activity.class).setup().get();
        FileBrowserHelper.getInstance(browser).openFile(archive);
        Intent started = shadowOf(browser).getNextStartedActivity();

        CompressFileActivity contents = Robolectric.buildActivity(CompressFileActivity.class, started).setup().get();
        idle();
        List<String> rows = new ArrayList<>();
        // The rows are read from the adapter rather than from laid-out views, so they count even
        // if the list has not been drawn.
        for (int i = 0; i < contents.contentList.getAdapter().getCount(); i++) {
            rows.add(((FileEntry) contents.contentList.getAdapter().getItem(i)).getName());
        }
        assertEquals(List.of("a.txt", "b.txt"), rows);
        // Row 1 of the sorted list is b.txt, the entry whose text is checked at the end.
        contents.contentList.performItemClick(null, 1, 1);
        Intent reading = null;
        // Unpacking runs in the background, so the started intent is polled up to 100 times at 20
        // ms.
        for (int i = 0; i < 100 && reading == null; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
            reading = shadowOf(contents).getNextStartedActivity();
        }

        assertNotNull(reading);
        assertEquals(TextViewerActivity.class.getName(), reading.getComponent().getClassName());
        assertEquals("b.txt", reading.getStringExtra("chapterName"));
        TextViewerActivity reader = Robolectric.buildActivity(TextViewerActivity.class, reading).setup().get();
        // The reader's realPath begins as the archive path and changes once the entry is unpacked,
        // so the loop waits for it to differ, about 2 s at most.
        for (int i = 0; i < 100 && archive.getPath().equals(ReflectionHelpers.getField(reader, "realPath")); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        String text = ReflectionHelpers.getField(reader, "realPath");
        assertEquals("The moon rises.", new String(Files.readAllBytes(new File(text).toPath()), StandardCharsets.UTF_8));
    }
}
