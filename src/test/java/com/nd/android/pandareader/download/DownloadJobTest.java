/*
 * Runs the app's download service against a local HTTP server to check a book fetched from a store
 * link: where the file lands, what the service keeps about it, how the download page and the shelf
 * show its progress, and how pausing, a cut-off transfer, a refused request and a restart of the
 * service are handled. Every test binds a service it built itself so the app's bind requests reach
 * it, starts the app's shell, hands a download to the service and then waits on the main looper
 * and the download threads. The server's reply is steered by shared volatile flags and latches
 * that the test flips while the transfer runs, so it can hold the book after its first 4 bytes,
 * cut it off there, or refuse it. The saved file sits in a folder shared by all runs, so each test
 * uses its own file name and deletes the file at the end.
 */
package com.nd.android.pandareader.download;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.nd.android.pandareader.StartApp;
import com.nd.android.pandareader.bookshelf.BookShelfTest;
import com.nd.android.pandareader.browser.filebrowser.FileBrowser;
import com.nd.android.pandareader.zone.ndaction.DownloadNdAction;
import com.nd.android.pandareader.zone.ndaction.NdActionLink;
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
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowInstrumentation;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

/** A book that a store page links to is fetched by the app's download service, also after a restart. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DownloadJobTest {

    /**
     * 35 bytes, so the 4 bytes the server sends first are 4/35, about 11.4%, of the book.
     */
    private static final byte[] BOOK = "Once upon a time there was a panda.".getBytes(StandardCharsets.UTF_8);

    private HttpServer server;

    /** The book's file name, its own for each test: the folder it lands in is the host's, shared by all runs. */
    private final String name = "tale" + System.nanoTime() + ".txt";

    private File target;

    /**
     * When set, the server answers 503 with no body, which makes the download fail.
     */
    private volatile boolean refusing;

    /**
     * When set, the server closes the connection after the first 4 bytes even though it announced
     * all 35.
     */
    private volatile boolean cutting;

    /** While set, the server sends the first bytes of the book and holds the rest until it is counted down. */
    private volatile CountDownLatch holding;

    /** While set, the server holds the book's first bytes until it is counted down. */
    private volatile CountDownLatch starting;

    @Before
    public void serveTheBook() throws Exception {
        // Port 0 lets the system pick a free port; the tests read it back from
        // server.getAddress().
        server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        server.createContext("/books/tale.txt", exchange -> {
            if (refusing) {
                // A length of -1 tells HttpServer that no body follows.
                exchange.sendResponseHeaders(503, -1);
                exchange.close();
                return;
            }
            exchange.sendResponseHeaders(200, BOOK.length);
            try (OutputStream out = exchange.getResponseBody()) {
                // Waits only when a test has set starting; a null latch lets the bytes go at once.
                await(starting);
                out.write(BOOK, 0, 4);
                out.flush();
                if (cutting) { // the book's length was announced, yet the connection ends here
                    exchange.close();
                    return;
                }
                // The rest of the book waits here while holding is set, which keeps the download
                // in progress for as long as the test needs to look at it.
                await(holding);
                out.write(BOOK, 4, BOOK.length - 4);
            }
        });
        server.start();
    }

    private static void await(CountDownLatch latch) {
        try {
            if (latch != null) {
                // A latch never counted down still lets the server go on after 10 s, so a failing
                // test cannot hang the server thread.
                latch.await(10, TimeUnit.SECONDS);
            }
        } catch (InterruptedException e) {
            // The interrupt flag is set again so the handler's thread still sees it.
            Thread.currentThread().interrupt();
        }
    }

    @After
    public void stopServing() {
        // A delay of 0 stops the server without waiting for open exchanges.
        server.stop(0);
        if (target != null) {
            target.delete();
        }
    }

    @Test
    public void theBookLandsAtItsPathAndTheServiceKeepsItsUrlTitleAndPath() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        DownloadManagerService service = Robolectric.buildService(DownloadManagerService.class).create().get();
        // Bound before the app starts, so the shell's bind request gets this service.
        bindWhenAsked(service);
        Activity shell = StartApp.start(null);
        shadowOf(app).clearNextStartedActivities(); // the guide, at a first start with no books

        // a store page's link: download the book at url, of type 5 (a novel), under its name, book 77
        String url = "http://localhost:" + server.getAddress().getPort() + "/books/tale.txt";
        // a file already there would make the action ask before overwriting it
        target = new File(DownloadData.buildFilePath(name, 5));
        // The action would ask before overwriting a file already at the path, and that dialog
        // would stop the flow this test drives.
        target.delete();
        NdActionHelper.startDownload(shell, NdActionLink.parse("ndaction:download(" + url + ",5," + name + ",77)"));

        // the action opens the download window; its button hands the book to the service
        DownloadPanel panel = Robolectric.buildActivity(DownloadPanel.class,
                shadowOf(app).getNextStartedActivity()).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // Set before the click so the transfer pauses after its first bytes, while the size can
        // still be checked.
        holding = new CountDownLatch(1);
        panel.findViewById(R.id.download_button).performClick();

        // while the book comes in, the service learns its size from the server
        DownloadData kept = (DownloadData) service.downloadList.get(0);
        // While the rest is held, the row's file-name field holds the book's length as text, "35".
        waitUntil(() -> String.valueOf(BOOK.length).equals(kept.getFileName()));
        holding.countDown();
        // The download is over when the file is at its path and the service's activeTasks map is
        // empty.
        waitUntil(() -> target.exists() && DownloadManagerService.activeTasks.isEmpty());

        assertEquals(url, kept.getUrl());
        assertEquals(name, kept.getTitle());
        assertEquals(target.getPath(), kept.getSavePath());
        assertArrayEquals(BOOK, Files.readAllBytes(target.toPath()));
        // The .temp file that holds the bytes while they come in must be gone once the book is in
        // place.
        assertFalse(new File(kept.getSavePath() + ".temp").exists());
        // the first screen of the app tells that the book is there
        AlertDialog told = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(app.getString(R.string.title_download_end), shadowOf(told).getTitle().toString());
        // its "yes" shows the book in the file browser
        told.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent browse = shadowOf(app).getNextStartedActivity();
        assertEquals(FileBrowser.class.getName(), browse.getComponent().getClassName());
        // The browser is opened on the folder the book was saved in.
        assertEquals(target.getParent(), browse.getStringExtra("Path"));
        // the download page lists it with its size
        View row = firstRowOfTheDownloadPage(shell);
        assertEquals(name, ((TextView) row.findViewById(R.id.name)).getText().toString());
        // The size column shows the byte count with a B, "35B".
        assertEquals(BOOK.length + "B", ((TextView) row.findViewById(R.id.size)).getText().toString());
        // back on the shelf, the book is no longer shown as a download in progress
        ShadowInstrumentation.getInstrumentation().callActivityOnPause(shell);
        ShadowInstrumentation.getInstrumentation().callActivityOnResume(shell);
        shadowOf(Looper.getMainLooper()).idle();
        for (String text : StartApp.shownTexts(shell)) {
            // Any text ending in % would be a download still shown as in progress.
            assertFalse(text, text.endsWith("%"));
        }
    }

    /** A download service bound for the app; the book's server holds after its first bytes until holding counts down. */
    private DownloadManagerService aServiceForTheHeldBook() {
        // The path is reserved and cleared before the download is added, as in the first test.
        target = new File(DownloadData.buildFilePath(name, 5));
        target.delete();
        starting = new CountDownLatch(1);
        holding = new CountDownLatch(1);
        DownloadManagerService service = Robolectric.buildService(DownloadManagerService.class).create().get();
        bindWhenAsked(service);
        return service;
    }

    /** The store link's download of the book (type 5, a novel, book 77). */
    private DownloadData theBook() {
        // Built with the port of this test's server, so each call gives a fresh download of the
        // same book.
        String url = "http://localhost:" + server.getAddress().getPort() + "/books/tale.txt";
        return DownloadNdAction.buildDownloadData(NdActionLink.parse("ndaction:download(" + url + ",5," + name + ",77)"));
    }

    @Test
    public void theDownloadPageShowsTheProgressAndItsPauseStopsTheTransfer() throws Exception {
        DownloadManagerService service = aServiceForTheHeldBook();
        DownloadData kept = theBook();
        // The download is handed to the service's binder directly, skipping the store page and the
        // download window.
        service.binder.onTaskAdded(kept);
        DownloadManager page = theDownloadPage(StartApp.start(null));

        // the first 4 of the book's 35 bytes come in while the page is open: 11%
        starting.countDown();
        View row = page.listView.getChildAt(0);
        // 4 of 35 bytes is 11.4%, which the download page shows as "11.0%".
        waitUntil(() -> "11.0%".equals(((TextView) row.findViewById(R.id.progresstext)).getText().toString()));
        assertEquals("11.0%", ((TextView) row.findViewById(R.id.progresstext)).getText().toString());

        // the row's button pauses it: the rest of the book does not come in
        row.findViewById(0).performClick();
        holding.countDown();
        // State 1 is the paused state, as the comment further on says.
        waitUntil(() -> kept.getState() == 1);
        // The 300 ms sleep gives a transfer not stopped time to bring in the released rest, so a
        // missing file here shows the pause held.
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, kept.getState());
        assertFalse(target.exists());
        assertFalse(DownloadManagerService.activeTasks.containsValue(kept));

        // a second tap resumes it: it runs again (the row's button would pause it), and the book ends whole
        holding = new CountDownLatch(1);
        row.findViewById(0).performClick();
        DownloadData listed = (DownloadData) page.downloadList.get(0);
        // Idles the looper with no sleeps, so the priority is read as soon as the service posts
        // it, before the held transfer can go on.
        takeEventsAsTheyCome(() -> listed.getPriority() == 0);
        assertEquals(0, listed.getPriority());
        holding.countDown();
        waitUntil(() -> target.exists() && DownloadManagerService.activeTasks.isEmpty());
        assertArrayEquals(BOOK, Files.readAllBytes(target.toPath()));
    }

    @Test
    public void aDownloadCutShortFailsKeepsWhatCameAndTheListResumesItToTheWholeBook() throws Exception {
        DownloadManagerService service = aServiceForTheHeldBook();
        // Only starting is left to hold; with cutting set the server closes after the first 4
        // bytes and never reaches holding.
        holding.countDown(); // only the first bytes are held
        cutting = true;
        DownloadData kept = theBook();
        service.binder.onTaskAdded(kept);
        DownloadManager page = theDownloadPage(StartApp.start(null));

        // the server announces the book's 35 bytes and ends after 4: the download fails, its 4 bytes kept aside
        starting.countDown();
        // Waits until the download has failed (state 5) or, in spite of the cut, a file has
        // appeared, and the assertions below tell which.
        waitUntil(() -> kept.getState() == 5 || target.exists());
        assertFalse(target.exists());
        assertEquals(5, kept.getState());
        // The 4 bytes that came in stay in the .temp file beside the save path.
        assertEquals(4, new File(kept.getSavePath() + ".temp").length());

        // the list shows it paused; its button resumes it, and the book ends whole
        cutting = false;
        // The row is built from the adapter directly, so it exists even if the list has not been
        // laid out.
        View row = page.listView.getAdapter().getView(0, null, page.listView);
        row.findViewById(0).performClick();
        // The loop ends once the state reads 2, after which the whole book is expected at the
        // target.
        waitUntil(() -> kept.getState() == 2);
        assertArrayEquals(BOOK, Files.readAllBytes(target.toPath()));
    }

    @Test
    public void aRunningDownloadsBookOnTheShelfShowsItsPercentAsTheServiceMovesItAndLeavesTheShelfOnceIn() throws Exception {
        DownloadManagerService service = aServiceForTheHeldBook();
        Activity shell = StartApp.start(null);
        service.binder.onTaskAdded(theBook());
        // back on the shelf, its book shows the download at 0%
        ShadowInstrumentation.getInstrumentation().callActivityOnPause(shell);
        ShadowInstrumentation.getInstrumentation().callActivityOnResume(shell);
        shadowOf(Looper.getMainLooper()).idle();
        // Right after being added, the download shows on its book as 0%.
        assertTrue(StartApp.shownTexts(shell).toString(), StartApp.shownTexts(shell).contains("0%"));

        // the first 4 of the book's 35 bytes come in while the shelf is shown: its book reads 11%
        starting.countDown();
        // The shelf rounds 4 of 35 bytes to "11%", without the decimal the download page shows.
        waitUntil(() -> StartApp.shownTexts(shell).contains("11%"));
        // a link to a book the server has not fails; the shelf shown again reads its downloads from the store
        // (which keeps no percent), and the first still reads 11%
        service.binder.onTaskAdded(DownloadNdAction.buildDownloadData(
                NdActionLink.parse("ndaction:download(http://localhost:" + server.getAddress().getPort() + "/books/none.txt,5,x" + name + ",78)")));
        // The failed download is the second in the service's list, at index 1.
        waitUntil(() -> ((DownloadData) service.downloadList.get(1)).getState() == 5);
        ShadowInstrumentation.getInstrumentation().callActivityOnPause(shell);
        ShadowInstrumentation.getInstrumentation().callActivityOnResume(shell);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(StartApp.shownTexts(shell).toString(), StartApp.shownTexts(shell).contains("11%"));
        // once the book is in, it is no longer shown as a download
        holding.countDown();
        // Once the rest of the book is in, no text on the shelf carries a percent.
        waitUntil(() -> !StartApp.shownTexts(shell).toString().contains("%"));
        assertFalse(StartApp.shownTexts(shell).toString(), StartApp.shownTexts(shell).toString().contains("%"));
    }

    @Test
    public void aFailedDownloadShowsOnTheShelfIsListedAfterARestartAndTheListResumesItFromWhatTheServiceKept() throws Exception {
        String url = "http://localhost:" + server.getAddress().getPort() + "/books/tale.txt";
        target = new File(DownloadData.buildFilePath(name, 5));
        target.delete();
        // Every request is refused until the flag is cleared, so this first download fails.
        refusing = true;
        ServiceController<DownloadManagerService> first =
                Robolectric.buildService(DownloadManagerService.class).create();
        bindWhenAsked(first.get());
        Activity shell = StartApp.start(null);
        first.get().binder.onTaskAdded(DownloadNdAction.buildDownloadData(
                NdActionLink.parse("ndaction:download(" + url + ",5," + name + ",77)")));
        DownloadData failed = (DownloadData) first.get().downloadList.get(0);
        waitUntil(() -> failed.getState() == 5);
        // back on the shelf, its book shows the download failed; a folder opened shows none of it on its books
        File other = new File(target.getParentFile(), "Ahab.txt");
        other.createNewFile();
        ShadowInstrumentation.getInstrumentation().callActivityOnPause(shell);
        ShadowInstrumentation.getInstrumentation().callActivityOnResume(shell);
        shadowOf(Looper.getMainLooper()).idle();
        String failedText = shell.getString(R.string.label_download_error);
        assertTrue(StartApp.shownTexts(shell).toString(), StartApp.shownTexts(shell).contains(failedText));
        BookShelfTest.cover(shell, target.getParentFile().getName()).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The extra book is removed after the folder view has read it, so it does not remain in
        // the folder shared by all runs.
        other.delete();
        assertTrue(StartApp.shownTexts(shell).toString(), StartApp.shownTexts(shell).contains("Ahab"));
        assertFalse(StartApp.shownTexts(shell).toString(), StartApp.shownTexts(shell).contains(failedText));
        // Destroying the first service plays the app's end; what it kept about the download is
        // read by the next service.
        first.destroy();

        // the app comes back: the service reads the downloads it kept, the download page lists them
        refusing = false;
        // A new service read from what the first one kept, bound so that the download page gets
        // this one.
        DownloadManagerService again = Robolectric.buildService(DownloadManagerService.class).create().get();
        bindWhenAsked(again);
        View row = firstRowOfTheDownloadPage(shell);
        assertEquals(name, ((TextView) row.findViewById(R.id.name)).getText().toString());
        // no percent done: the row shows none (not its status, here 1, kept paused, as 5 when it failed)
        assertEquals("", ((TextView) row.findViewById(R.id.progresstext)).getText().toString());

        // it was kept paused: the row's button resumes it
        row.findViewById(0).performClick();
        DownloadData kept = (DownloadData) again.downloadList.get(0);
        waitUntil(() -> target.exists() && DownloadManagerService.activeTasks.isEmpty());

        assertEquals(url, kept.getUrl());
        assertEquals(name, kept.getTitle());
        assertEquals(target.getPath(), kept.getSavePath());
        assertArrayEquals(BOOK, Files.readAllBytes(target.toPath()));
    }

    /** Android binds the service the app asks for; here Robolectric's service is the one bound. */
    private static void bindWhenAsked(DownloadManagerService service) {
        Application app = RuntimeEnvironment.getApplication();
        Intent bind = new Intent(app, DownloadManagerService.class);
        // Robolectric hands this binder to any bindService call made with this intent.
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind,
                new ComponentName(app, DownloadManagerService.class), service.onBind(bind));
    }

    /** The first row of the download page's list of downloads. */
    private static View firstRowOfTheDownloadPage(Activity shell) {
        DownloadManager list = theDownloadPage(shell);
        // The row is built straight from the adapter, since the list's children may not be laid
        // out yet.
        return list.listView.getAdapter().getView(0, null, list.listView);
    }

    /** Opens the download page as the store's "My downloads" row does. */
    private static DownloadManager theDownloadPage(Activity shell) {
        shadowOf(shell).clearNextStartedActivities(); // the guide, at a first start with no books
        // Handles the same link as the store's "My downloads" row, which starts the download
        // activity.
        NdActionHelper.create(shell).handleUrl(null, "ndaction:collection()", null, null, true);
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(DownloadActivity.class.getName(), started.getComponent().getClassName());
        DownloadActivity page = Robolectric.buildActivity(DownloadActivity.class, started).setup().get();
        // The list of downloads is the embedded activity the page registers as "Module1".
        DownloadManager list = (DownloadManager) page.getLocalActivityManager().getActivity("Module1");
        shadowOf(Looper.getMainLooper()).idle();
        return list;
    }

    /** Runs the main looper without a break, as a device's main thread takes each event as it comes, until the condition holds, ten seconds at most. */
    private static void takeEventsAsTheyCome(BooleanSupplier condition) {
        // The deadline is measured with System.nanoTime, ten seconds from the start.
        for (long end = System.nanoTime() + 10_000_000_000L; !condition.getAsBoolean() && System.nanoTime() < end; ) {
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** Lets the main looper and the download threads run until the condition holds, ten seconds at most. */
    private static void waitUntil(BooleanSupplier condition) throws InterruptedException {
        // Each of the 200 rounds moves the looper's clock 25 ms, so delayed messages fall due, and
        // sleeps 25 ms so the download threads get real time.
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(25));
            Thread.sleep(25);
        }
    }
}
