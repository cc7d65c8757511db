package com.nd.android.pandareader.bookread.unzip;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;

import com.nd.android.pandareader.bookread.text.TextViewerActivity;
import com.nd.android.pandareader.browser.filebrowser.FileBrowserHelper;
import com.nd.android.pandareader.util.file.FileNameUtil;
import com.nd.android.pandareaderlib.storage.StoragePaths;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * An NDZ book (BookInfo.xml and one zip a chapter) opened from the file browser is read from its first chapter; its
 * contents list its chapters and open the one tapped.
 */
@RunWith(RobolectricTestRunner.class)
public class ChapterLoaderTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private static byte[] zip(String... namesAndData) throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            for (int i = 0; i < namesAndData.length; i += 2) {
                zip.putNextEntry(new ZipEntry(namesAndData[i]));
                zip.write(namesAndData[i + 1].getBytes(StandardCharsets.ISO_8859_1));
                zip.closeEntry();
            }
        }
        return bytes.toByteArray();
    }

    private static String latin1(byte[] data) {
        return new String(data, StandardCharsets.ISO_8859_1);
    }

    /** An NDZ book of two chapters, named after the test's folder: the app unpacks chapters into its temp folder by name */
    private File book(String name) throws Exception {
        File book = new File(folder.getRoot(), name + ".ndz");
        try (FileOutputStream out = new FileOutputStream(book)) {
            out.write(zip("BookInfo.xml", "<?xml version=\"1.0\" encoding=\"UTF-8\"?><book><name>Moon</name>"
                            + "<totalchapter>2</totalchapter><ChapterName>" + name + "a.zip</ChapterName>"
                            + "<ChapterName>" + name + "b.zip</ChapterName></book>",
                    name + "a.zip", latin1(zip(name + "a.txt", "The moon rises.")),
                    name + "b.zip", latin1(zip(name + "b.txt", "It sets."))));
        }
        // a device with room on its data storage, where the book is unpacked
        ShadowStatFs.registerStats(StoragePaths.internalDir, 1 << 20, 1 << 20, 1 << 20);
        return book;
    }

    private static Intent nextStarted(Activity activity) throws InterruptedException {
        Intent started = null;
        for (int i = 0; i < 100 && started == null; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
            started = shadowOf(activity).getNextStartedActivity();
        }
        assertNotNull(started);
        return started;
    }

    @Test
    public void aBookFromTheFileBrowserOpensAtItsFirstChapter() throws Exception {
        String name = folder.getRoot().getName();
        File book = book(name);
        Activity browser = Robolectric.buildActivity(Activity.class).setup().get();

        FileBrowserHelper.getInstance(browser).openFile(book);
        Intent started = nextStarted(browser);

        assertEquals(TextViewerActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(name + "a.zip", started.getStringExtra("chapterName"));
        TextViewerActivity reader = Robolectric.buildActivity(TextViewerActivity.class, started).setup().get();
        for (int i = 0; i < 100 && book.getPath().equals(ReflectionHelpers.getField(reader, "realPath")); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        String text = ReflectionHelpers.getField(reader, "realPath");
        assertEquals("The moon rises.", new String(Files.readAllBytes(new File(text).toPath()), StandardCharsets.UTF_8));
    }

    @Test
    public void onAMountedCardWithRoomTheBookIsUnpackedThereThoughTheAppsFolderIsNotYetMade() throws Exception {
        String name = folder.getRoot().getName();
        File book = book(name);
        // the app's start work done with no card in; then a card with room is mounted, with no folder of the app on it
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (thread.getClass().getName().endsWith(".InitThread")) {
                thread.join(60000);
            }
        }
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ShadowStatFs.registerStats(StoragePaths.externalDir, 1 << 20, 1 << 20, 1 << 20);
        Activity browser = Robolectric.buildActivity(Activity.class).setup().get();

        try {
            FileBrowserHelper.getInstance(browser).openFile(book);
            nextStarted(browser);

            File info = new File(StoragePaths.getExternalAppDir(), "temp/NDZ/" + name + book.length() + "/BookInfo.xml");
            assertTrue(info.getPath(), info.isFile());
        } finally {
            // the card goes out again with what the app put on it, as the next tests find no card
            FileNameUtil.deleteFile(new File(StoragePaths.getExternalAppDir()));
        }
    }

    @Test
    public void theContentsListTheChaptersAndOpenTheOneTapped() throws Exception {
        String name = folder.getRoot().getName();
        File book = book(name);
        Activity reader = Robolectric.buildActivity(Activity.class).setup().get();

        ChapterLoader.open(reader, book.getPath());
        Intent started = nextStarted(reader);
        assertEquals(NDZContents.class.getName(), started.getComponent().getClassName());
        NDZContents contents = Robolectric.buildActivity(NDZContents.class, started).setup().get();

        assertEquals(2, contents.contentList.getAdapter().getCount());
        contents.contentList.performItemClick(null, 1, 1);
        Intent chapter = nextStarted(contents);
        assertEquals(TextViewerActivity.class.getName(), chapter.getComponent().getClassName());
        assertEquals(name + "b.zip", chapter.getStringExtra("chapterName"));
    }
}
