package com.nd.android.pandareader.download;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import com.nd.android.pandareader.StartApp;
import com.nd.android.pandareader.zone.ndaction.DownloadNdAction;
import com.nd.android.pandareader.zone.ndaction.NdAction2;
import com.nd.android.pandareader.zone.ndaction.NdActionHelper;
import com.nd.android.pandareader_ssj.R;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.function.BooleanSupplier;

/** A book that a store page links to is fetched by the app's download service, also after a restart. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DownloadJobTest {

    private static final byte[] BOOK = "Once upon a time there was a panda.".getBytes(StandardCharsets.UTF_8);

    private HttpServer server;

    private File target;

    private volatile boolean refusing;

    @Before
    public void serveTheBook() throws Exception {
        server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        server.createContext("/books/tale.txt", exchange -> {
            if (refusing) {
                exchange.sendResponseHeaders(503, -1);
                exchange.close();
                return;
            }
            exchange.sendResponseHeaders(200, BOOK.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(BOOK);
            }
        });
        server.start();
    }

    @After
    public void stopServing() {
        server.stop(0);
        if (target != null) {
            target.delete();
        }
    }

    @Test
    public void theBookLandsAtItsPathAndTheServiceKeepsItsUrlTitleAndPath() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Android binds the service the app asks for; here Robolectric's service is the one bound
        DownloadManagerService service = Robolectric.buildService(DownloadManagerService.class).create().get();
        Intent bind = new Intent(app, DownloadManagerService.class);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind,
                new ComponentName(app, DownloadManagerService.class), service.onBind(bind));
        Activity shell = StartApp.start(null);

        // a store page's link: download the book at url, of type 5 (a novel), as tale.txt, book 77
        String url = "http://localhost:" + server.getAddress().getPort() + "/books/tale.txt";
        // a file already there would make the action ask before overwriting it
        target = new File(DownloadData.buildFilePath("tale.txt", 5));
        target.delete();
        NdActionHelper.startDownload(shell, NdAction2.parse("ndaction:download(" + url + ",5,tale.txt,77)"));

        // the action opens the download window; its button hands the book to the service
        DownloadPanel panel = Robolectric.buildActivity(DownloadPanel.class,
                shadowOf(app).getNextStartedActivity()).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        panel.findViewById(R.id.download_button).performClick();

        DownloadData kept = (DownloadData) service.downloadList.get(0);
        waitUntil(() -> target.exists() && DownloadManagerService.activeTasks.isEmpty());

        assertEquals(url, kept.getUrl());
        assertEquals("tale.txt", kept.getTitle());
        assertEquals(target.getPath(), kept.getSavePath());
        assertArrayEquals(BOOK, Files.readAllBytes(target.toPath()));
        assertFalse(new File(kept.getSavePath() + ".temp").exists());
    }

    @Test
    public void aFailedDownloadIsResumedAfterARestartFromWhatTheServiceKept() throws Exception {
        String url = "http://localhost:" + server.getAddress().getPort() + "/books/tale.txt";
        target = new File(DownloadData.buildFilePath("tale.txt", 5));
        target.delete();
        refusing = true;
        ServiceController<DownloadManagerService> first =
                Robolectric.buildService(DownloadManagerService.class).create();
        first.get().binder.onTaskAdded(DownloadNdAction.buildDownloadData(
                NdAction2.parse("ndaction:download(" + url + ",5,tale.txt,77)")));
        DownloadData failed = (DownloadData) first.get().downloadList.get(0);
        waitUntil(() -> failed.getState() == 5);
        first.destroy();

        // the app comes back: the service reads the downloads it kept; the list's button resumes this one
        refusing = false;
        DownloadManagerService again = Robolectric.buildService(DownloadManagerService.class).create().get();
        DownloadData kept = (DownloadData) again.downloadList.get(0);
        again.binder.onTaskInfo(kept.getRetryCount(), kept.getChecksum(), kept.getMimeType(), kept.getUrl());
        waitUntil(() -> target.exists() && DownloadManagerService.activeTasks.isEmpty());

        assertEquals(url, kept.getUrl());
        assertEquals("tale.txt", kept.getTitle());
        assertEquals(target.getPath(), kept.getSavePath());
        assertArrayEquals(BOOK, Files.readAllBytes(target.toPath()));
    }

    /** Lets the main looper and the download threads run until the condition holds, ten seconds at most. */
    private static void waitUntil(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(25));
            Thread.sleep(25);
        }
    }
}
