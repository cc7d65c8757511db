package com.nd.android.pandareader.backup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.util.Base64;
import android.view.View;
import android.view.ViewGroup;

import com.nd.android.pandareader.ApplicationInit;
import com.nd.android.pandareader.ChannelConfig;
import com.nd.android.pandareader.StartApp;
import com.nd.android.pandareader.bookread.text.TextViewerActivity;
import com.nd.android.pandareader.bookshelf.synchro.SynchroDialogActivity;
import com.nd.android.pandareader.bookshelf.synchro.SynchroManager;
import com.nd.android.pandareader_ssj.R;
import com.nd.android.pandareaderlib.storage.StoragePaths;
import com.sun.net.httpserver.HttpServer;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

/**
 * The shelf's sync button backs the reading history up at the backup host that the channel's backup_url
 * setting gives, read when the app starts; here a service on this machine takes the upload.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(application = CloudBackupTest.ChannelApp.class)
public class CloudBackupTest {

    private static HttpServer server;
    private static String savedBackupUrl;
    private static String savedServiceUrl;
    private static final List<String> queries = new CopyOnWriteArrayList<>();
    private static final List<byte[]> bodies = new CopyOnWriteArrayList<>();

    /** The app as a channel build starts it: its channel setting names the hosts before the app reads them. */
    public static class ChannelApp extends ApplicationInit {
        @Override
        public void onCreate() {
            String host = "http://localhost:" + server.getAddress().getPort() + "/";
            getSharedPreferences("channel_config", 0).edit().putString("service_url", host)
                    .putString("backup_url", host + "backup/").commit();
            // the channel setting is read through the one ChannelConfig, made on the first start in this JVM
            ReflectionHelpers.setStaticField(ChannelConfig.class, "instance", null);
            super.onCreate();
        }
    }

    @BeforeClass
    public static void backupService() throws IOException {
        savedBackupUrl = ApplicationInit.backupUrl;
        savedServiceUrl = ApplicationInit.serviceUrl;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/backup/Service/Upload.aspx", exchange -> {
            queries.add(exchange.getRequestURI().getRawQuery());
            bodies.add(exchange.getRequestBody().readAllBytes());
            try {
                Thread.sleep(300); // the cloud answers a while after the upload, as a busy server does
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            // the cloud's answer: the XML gzipped, in Base64
            ByteArrayOutputStream zipped = new ByteArrayOutputStream();
            try (GZIPOutputStream gzip = new GZIPOutputStream(zipped)) {
                gzip.write("<data><code>0</code><maxsize>-1</maxsize><downloadsize>-1</downloadsize></data>"
                        .getBytes(StandardCharsets.UTF_8));
            }
            byte[] answer = Base64.encode(zipped.toByteArray(), Base64.NO_WRAP);
            exchange.sendResponseHeaders(200, answer.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(answer);
            }
        });
        server.start();
    }

    @AfterClass
    public static void stop() {
        ApplicationInit.backupUrl = savedBackupUrl;
        ApplicationInit.serviceUrl = savedServiceUrl;
        ReflectionHelpers.setStaticField(ChannelConfig.class, "instance", null);
        server.stop(0);
    }

    private static void run(int steps) throws InterruptedException {
        for (int i = 0; i < steps; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(50);
        }
    }

    /** The view of the id, also inside the local activities' windows that the shell holds. */
    private static View find(View view, int id) {
        if (view.getId() == id) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), id);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    @Test
    public void beforeAnySyncThereIsNoLastSyncTimeToShow() {
        // an install that never synced: nothing stored, and the time not yet read in this run
        ReflectionHelpers.setStaticField(SynchroManager.class, "lastSyncTime", -1L);

        assertEquals("", SynchroManager.getLastSyncText());
    }

    @Test
    public void aFileThatCannotBeReadFailsTheFormAndThePartInsteadOfSendingThemEmpty() {
        File missing = new File(StoragePaths.getAppStorageDir(), "temp/no-such-upload.zip");

        assertThrows(IOException.class, () -> MultipartEncoder.encodeMultipart(
                new FormPart("uploadedfile", missing.getPath(), missing)));
        assertThrows(IOException.class, () -> MultipartEncoder.encodePart(
                new FormPart("uploadedfile", missing.getPath(), missing)));
    }

    @Test
    public void theSyncButtonBacksTheReadingHistoryUpAtTheBackupHost() throws Exception {
        File book = new File(StoragePaths.getAppStorageDir(), "Walden.txt");
        try (FileOutputStream out = new FileOutputStream(book)) {
            out.write("When I wrote the following pages, I lived alone in the woods.\n".getBytes("UTF-8"));
        }
        // a book read leaves its place in the history
        ActivityController<TextViewerActivity> reader = Robolectric.buildActivity(TextViewerActivity.class,
                new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.fromFile(book), "text/plain")).setup();
        run(20);
        reader.pause().stop().destroy();

        Activity shell = StartApp.start(null);
        String before = SynchroManager.getLastSyncText();
        find(shell.getWindow().getDecorView(), R.id.panel_btn_sync).performClick();
        String failed = shell.getString(R.string.syn_fail);
        for (int i = 0; i < 400 && SynchroManager.getLastSyncText().equals(before)
                && !failed.equals(ShadowToast.getTextOfLatestToast()); i++) {
            run(1);
        }

        assertEquals(1, queries.size());
        assertTrue(queries.get(0), queries.get(0).contains("&Type=0&"));
        // the form's file: the shelf, notes, bookmarks and history as XML, in Base64, gzipped
        String form = new String(bodies.get(0), StandardCharsets.ISO_8859_1);
        int start = form.indexOf("\r\n\r\n", form.indexOf("name=\"uploadedfile\"")) + 4;
        int end = form.lastIndexOf("\r\n--");
        byte[] file = form.substring(start, end).getBytes(StandardCharsets.ISO_8859_1);
        ByteArrayOutputStream base64 = new ByteArrayOutputStream();
        try (GZIPInputStream gunzip = new GZIPInputStream(new ByteArrayInputStream(file))) {
            gunzip.transferTo(base64);
        }
        String xml = new String(Base64.decode(base64.toByteArray(), Base64.DEFAULT), StandardCharsets.UTF_8);
        assertTrue(xml, xml.contains("<historylist><history "));
        assertTrue(xml, xml.contains("/Walden.txt</path>"));

        // the cloud's answer taken: no failure told, and the time of the sync kept for the sync page
        assertTrue(!failed.equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(before, !SynchroManager.getLastSyncText().equals(before));
        // and the sync's window opens over the shelf
        run(5);
        assertEquals(SynchroDialogActivity.class.getName(),
                org.robolectric.Shadows.shadowOf(shell).getNextStartedActivity().getComponent().getClassName());

        // a second tap, a while later (the button takes one tap a second), syncs again
        Thread.sleep(1000);
        find(shell.getWindow().getDecorView(), R.id.panel_btn_sync).performClick();
        for (int i = 0; i < 400 && queries.size() < 2; i++) {
            run(1);
        }
        assertEquals(2, queries.size());
    }
}
