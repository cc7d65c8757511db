/*
 * Opens the shell's Wi-Fi transfer entry from its side menu, builds FileTransferActivity from the
 * intent it started, and talks to its server on localhost port 8080 with HttpURLConnection.
 * Multipart bodies with boundary "b" are posted, and the folder must gain exactly two files with
 * their text intact. Tearing the screen down must refuse connections; the shell then gets a
 * cancelled result, resumes, and must list both books by name without extension.
 */
package com.nd.android.pandareader.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.nd.android.pandareader.StartApp;
import com.nd.android.pandareader_ssj.R;
import com.nd.android.pandareaderlib.storage.StoragePaths;
import com.nd.miniserver.FileTransferActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowInstrumentation;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.util.List;

/** The side menu's Wi-Fi transfer takes books posted from a browser while its screen is open, under their names in UTF-8 as browsers send them. */
@RunWith(RobolectricTestRunner.class)
public class FileTransferTest {

    @Test
    public void booksPostedFromABrowserShowOnTheShelf() throws Exception {
        Pandareader shell = (Pandareader) StartApp.start(null);
        // The guide's pending start is taken off first, so the next call returns the transfer
        // screen's intent.
        shadowOf(shell).getNextStartedActivityForResult(); // the guide, at a first start with no books
        // The entry is found by comparing each menu item's title with the transfer string, then
        // clicked at its position.
        for (int i = 0; i < shell.menuList.getAdapter().getCount(); i++) {
            if (shell.getString(R.string.title_wifi_transfer).equals(((ShelfMenuItem) shell.menuList.getAdapter().getItem(i)).title)) {
                shell.menuList.performItemClick(null, i, i);
            }
        }
        Intent opened = shadowOf(shell).getNextStartedActivityForResult().intent;
        // the screen opens over the shell, which pauses (and its shelf with it)
        ShadowInstrumentation.getInstrumentation().callActivityOnPause(shell);
        ActivityController<FileTransferActivity> transfer = Robolectric.buildActivity(FileTransferActivity.class, opened).setup();

        File folder = new File(StoragePaths.getAppStorageDir());
        // Copies left from an earlier run are removed, so the count rises by exactly two.
        new File(folder, "山海经.txt").delete();
        new File(folder, "Emma.txt").delete();
        int before = folder.list().length;
        // the page has the upload form; two books posted as a browser does, then a form sent with no file chosen
        assertTrue(post(null).contains("type=\"file\""));
        post("--b\r\nContent-Disposition: form-data; name=\"file\"; filename=\"山海经.txt\"\r\nContent-Type: text/plain\r\n\r\n"
                + "The Classic of Mountains and Seas.\r\n--b\r\nContent-Disposition: form-data; name=\"file\"; filename=\"Emma.txt\"\r\n"
                + "Content-Type: text/plain\r\n\r\nEmma Woodhouse.\r\n--b--\r\n");
        // A part with an empty filename must answer with the form again and store nothing, which
        // keeps the count at before + 2.
        assertTrue(post("--b\r\nContent-Disposition: form-data; name=\"file\"; filename=\"\"\r\nContent-Type: application/octet-stream\r\n\r\n\r\n--b--\r\n").contains("type=\"file\""));
        assertEquals(before + 2, folder.list().length);
        assertEquals("Emma Woodhouse.", new String(Files.readAllBytes(new File(folder, "Emma.txt").toPath()), "UTF-8"));

        // closing the screen stops the server; back on the shell, the shelf lists the books
        transfer.pause().stop().destroy();
        // After destroy, connecting must throw IOException; any answer fails the test.
        try {
            post(null);
            throw new AssertionError("still serving");
        } catch (IOException refused) {
        }
        // The shell is resumed only after the cancelled result, as on a device, and the looper is
        // idled so the shelf can refresh.
        shadowOf(shell).receiveResult(opened, Activity.RESULT_CANCELED, null);
        ShadowInstrumentation.getInstrumentation().callActivityOnResume(shell);
        shadowOf(Looper.getMainLooper()).idle();
        List<String> texts = StartApp.shownTexts(shell);
        assertTrue(texts.toString(), texts.contains("山海经") && texts.contains("Emma"));
    }

    /** GETs the page, or POSTs the multipart body; the answer's text. */
    private static String post(String body) throws IOException {
        // Without a body this is a GET; setting doOutput turns HttpURLConnection into a POST.
        HttpURLConnection connection = (HttpURLConnection) new URL("http://localhost:8080/").openConnection();
        if (body != null) {
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "multipart/form-data; boundary=b");
            try (OutputStream out = connection.getOutputStream()) {
                out.write(body.getBytes("UTF-8"));
            }
        }
        try (InputStream in = connection.getInputStream()) {
            ByteArrayOutputStream text = new ByteArrayOutputStream();
            in.transferTo(text);
            return text.toString("UTF-8");
        }
    }
}
