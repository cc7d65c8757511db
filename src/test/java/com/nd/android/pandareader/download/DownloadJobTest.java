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
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;

/** A book that a store page links to is fetched by the app's download service. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DownloadJobTest {

    private static final byte[] BOOK = "Once upon a time there was a panda.".getBytes(StandardCharsets.UTF_8);

    private HttpServer server;

    private File target;

    @Before
    public void serveTheBook() throws Exception {
        server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        server.createContext("/books/tale.txt", exchange -> {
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
        File file = new File(kept.getSavePath());
        for (int i = 0; i < 200 && !(file.exists() && DownloadManagerService.activeTasks.isEmpty()); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(25);
        }

        assertEquals(url, kept.getUrl());
        assertEquals("tale.txt", kept.getTitle());
        assertEquals(target.getPath(), kept.getSavePath());
        assertArrayEquals(BOOK, Files.readAllBytes(file.toPath()));
        assertFalse(new File(kept.getSavePath() + ".temp").exists());
    }
}
