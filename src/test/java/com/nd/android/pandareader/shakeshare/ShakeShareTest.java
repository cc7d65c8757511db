/*
 * Drives the shake-to-share screens under Robolectric against a local HttpServer, reached through
 * the JVM's HTTP proxy properties. The server answers paths under /b/ with BOOK and every other
 * request with an XML reply. That reply's data element holds nearby for a qt=1 query, mine for a
 * qt=1 query ending in &type=2, and nothing otherwise. It records each qt=2 request's file name
 * and body as an upload. Each test first sets nearby or mine, opens the share screen through
 * openShakeShare, clicks through tabs or pickers, and checks the screen, a downloaded file or the
 * recorded uploads.
 */
package com.nd.android.pandareader.shakeshare;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.nd.android.pandareader.StartApp;
import com.nd.android.pandareader.browser.iconifiedText.FileEntry;
import com.nd.android.pandareader.common.view.TabGroup;
import com.nd.android.pandareader.download.DownloadData;
import com.nd.android.pandareader.download.DownloadManagerService;
import com.nd.android.pandareaderlib.storage.StoragePaths;
import com.nd.android.pandareader_ssj.R;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

/**
 * Shake to share, opened as the shelf opens it: a shake lists the books shared nearby and a picked one goes to
 * the downloads; picked files are uploaded one after the other. The share server (its host has no channel
 * setting) is a local one that the device's HTTP proxy setting leads to.
 */
@RunWith(RobolectricTestRunner.class)
public class ShakeShareTest {

    /**
     * The body of every /b/ download, against which the downloaded book is compared byte for byte.
     */
    private static final byte[] BOOK = "A panda shared this book.".getBytes(StandardCharsets.UTF_8);

    private HttpServer server;
    /** The uploads' file names and bodies, as the server got them. */
    private final List<String> uploaded = new CopyOnWriteArrayList<>();
    /**
     * These lists are kept in step with uploaded, so index i of both lists is the same request.
     * They are copy-on-write because the server's handler thread adds to them while the test
     * thread reads.
     */
    private final List<byte[]> uploadBodies = new CopyOnWriteArrayList<>();
    /**
     * Item XML for the nearby list; it is volatile because the handler thread reads what the test
     * thread sets.
     */
    private volatile String nearby = "";
    /** My shared files, as the server lists them. */
    private volatile String mine = "";
    /**
     * Files that the tests create, or expect to be downloaded, are all deleted by the After hook.
     */
    private final List<File> files = new ArrayList<>();

    @Before
    public void shareServerBehindTheProxy() throws Exception {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", exchange -> {
            if (exchange.getRequestURI().getPath().startsWith("/b/")) {
                exchange.sendResponseHeaders(200, BOOK.length);
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(BOOK);
                }
                return;
            }
            String query = exchange.getRequestURI().getQuery();
            try (InputStream in = exchange.getRequestBody()) {
                byte[] body = in.readAllBytes();
                if (query.contains("qt=2&")) {
                    // The file name is the text between &filename= and &filesize=; the 10 skips
                    // the ten characters of &filename= itself.
                    uploaded.add(query.substring(query.indexOf("&filename=") + 10, query.indexOf("&filesize=")));
                    uploadBodies.add(body);
                }
            }
            // endsWith means only a qt=1 query whose last parameter is type=2 gets mine; every
            // other qt=1 query gets nearby.
            String data = !query.contains("qt=1&") ? "" : query.endsWith("&type=2") ? mine : nearby;
            // Result code 0 and a single page wrap whatever items were chosen; an empty data
            // element is a list with no items.
            byte[] answer = ("<?xml version=\"1.0\" encoding=\"utf-8\"?><root><resultState><code>0</code></resultState>"
                    + "<pagenum>1</pagenum><data>" + data + "</data></root>").getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, answer.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(answer);
            }
        });
        server.start();
        System.setProperty("http.proxyHost", "localhost");
        System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
    }

    @After
    public void stopServer() {
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
        server.stop(0);
        for (File file : files) {
            file.delete();
        }
    }

    private static void waitUntil(BooleanSupplier done) throws InterruptedException {
        // Runs up to 1000 rounds of 50 ms fake looper time and 20 ms real sleep, about 20 s of
        // real time at most. It does not assert, so callers check the outcome themselves.
        for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(20);
        }
    }

    /** The share screen as the shelf opens it (a phone with an accelerometer), once it has located the phone. */
    private static ShakeShareActivity openShakeShare() throws InterruptedException {
        // The accelerometer is registered before any screen starts, so it is present when the
        // share screen asks the sensor manager for one.
        shadowOf((SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE))
                .addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
        StartApp.start(null);
        // Clearing the queue leaves later getNextStartedActivity calls with only the starts made
        // by the share screens.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities(); // the guide, at a first start with no books
        ShakeShareGroup group = Robolectric.buildActivity(ShakeShareGroup.class).setup().get();
        // The group hosts the share screen as an embedded activity under this id; the test works
        // on that child, whose getParent() is the group holding the tab bar.
        ShakeShareActivity share = (ShakeShareActivity) group.getLocalActivityManager().getActivity("ShakeShareActivity");
        waitUntil(() -> share.findViewById(R.id.scrollView_share_init) != null); // located: the first page shows
        return share;
    }

    @Test
    public void aShakeListsTheBooksSharedNearbyAndATakenOneGoesToTheDownloads() throws Exception {
        nearby = "<item><ndaction>http://share.example/b/1.txt</ndaction><name>Panda Tales</name><ResImg>http://share.example/c/1.png</ResImg>"
                + "<shareUserName>Ann</shareUserName><size>12K</size><distance>30</distance></item>"
                + "<item><ndaction>http://share.example/b/2.txt</ndaction><name>Bamboo Days</name><ResImg>http://share.example/c/2.png</ResImg>"
                + "<shareUserName>Bob</shareUserName><size>8K</size><distance>45</distance></item>";
        ShakeShareActivity share = openShakeShare();
        // a new user is asked to share the place: the request shows with its buttons; agreed to, the phone shaken
        assertTrue(shows(share, share.getString(R.string.shakeshare_sharelocation_hint)));
        StartApp.shownView(share.getWindow().getDecorView(), share.getString(R.string.shakeshare_agree)).performClick();
        // 400 ms of fake time runs whatever the agree click posted before the shake is sent.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));

        SensorManager sensors = (SensorManager) share.getSystemService(Context.SENSOR_SERVICE);
        // One event with 15 on x and gravity on z goes to every registered listener; the test
        // relies on this single reading counting as a shake.
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(
                sensors.getDefaultSensor(Sensor.TYPE_ACCELEROMETER), new float[] {15f, 0f, 9.8f}).build());
        View found = share.findViewById(R.id.sharein_random_book);
        waitUntil(() -> found.getVisibility() == View.VISIBLE);

        // the books shared nearby are shown; the first one taken goes to the download service
        ViewGroup books = share.findViewById(R.id.layout_sharein_random);
        assertEquals(2, books.getChildCount());
        assertTrue(StartApp.shownTexts(share).containsAll(List.of("Panda Tales", "Ann", "Bamboo Days", "Bob")));
        // The download service is bound only now, just before the pick, using a fresh instance
        // whose binder answers binds of this intent.
        DownloadManagerService service = Robolectric.buildService(DownloadManagerService.class).create().get();
        Intent bind = new Intent(share, DownloadManagerService.class);
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(bind,
                new ComponentName(share, DownloadManagerService.class), service.onBind(bind));
        // The expected path is buildFilePath's result plus .txt; it is added to files so the After
        // hook removes it.
        File book = new File(DownloadData.buildFilePath("Panda Tales", 13) + ".txt"); // the name takes its address's extension
        files.add(book);
        // Clicking the first book selects it, and the add button then hands it to the service. The
        // wait ends once the file has reached BOOK's full length.
        books.getChildAt(0).performClick();
        share.findViewById(R.id.btn_add_random_book).performClick();
        waitUntil(() -> book.length() == BOOK.length);

        assertArrayEquals(BOOK, Files.readAllBytes(book.toPath()));
    }

    /**
     * A single nearby item shared by Ann, for tests that only need the others' list to be
     * non-empty.
     */
    private static final String NEARBY = "<item><ndaction>http://share.example/b/1.txt</ndaction><name>Panda Tales</name>"
            + "<ResImg>http://share.example/c/1.png</ResImg><shareUserName>Ann</shareUserName><size>12K</size><distance>30</distance></item>";

    /** Waits until the share screen shows a text holding the text; whether it does. */
    private static boolean shows(ShakeShareActivity share, String text) throws InterruptedException {
        // This is a substring match, so the wanted text may be part of a longer shown label.
        BooleanSupplier shown = () -> StartApp.shownTexts(share).stream().anyMatch(t -> t.contains(text));
        waitUntil(shown);
        // waitUntil does not assert, so the supplier is asked once more and its answer returned
        // for the caller to assert.
        return shown.getAsBoolean();
    }

    @Test
    public void theOthersTabListsTheBooksSharedNearbyAndLeavesTheOtherTabsTheirRoom() throws Exception {
        nearby = NEARBY;
        ShakeShareActivity share = openShakeShare();
        TabGroup tabs = share.getParent().findViewById(R.id.tabGroup);
        // Tab 1 lists what others shared; its rows must show Ann's share.
        tabs.setSelectedTabIndex(1, true);
        assertTrue(shows(share, "Ann shared this"));

        // the list stays on its tab: the Shake tab's books and the Upload tab's add button keep their room
        tabs.setSelectedTabIndex(0, true);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        // Back on tab 0, the others' list must no longer show, and the Shake tab's book area must
        // still have height.
        assertFalse(StartApp.shownTexts(share).toString().contains("Ann shared this"));
        assertTrue(share.findViewById(R.id.sharein_random_book).getHeight() > 0);
        tabs.setSelectedTabIndex(3, true);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertTrue(share.findViewById(R.id.right_view).getHeight() > 0);
    }

    @Test
    public void theUploadTabListsMySharedFilesAndItsRightTabWhatOthersShared() throws Exception {
        nearby = NEARBY;
        // A single file of mine, returned when the Upload tab (index 3) asks with type=2.
        mine = "<item><name>Bamboo Days.txt</name><fileType>txt</fileType><shareTime>2026-12-14</shareTime><obtainCount>3</obtainCount></item>";
        ShakeShareActivity share = openShakeShare();
        ((TabGroup) share.getParent().findViewById(R.id.tabGroup)).setSelectedTabIndex(3, true);
        assertTrue(shows(share, "Bamboo Days"));

        // tab_right switches the Upload tab to what others shared, which the server answers from
        // nearby.
        share.findViewById(R.id.tab_right).performClick();
        assertTrue(shows(share, "Ann shared this"));
    }

    @Test
    public void theMineTabListsEachObtainedBookWithItsOwnNameOrNoneWhereTheServerGivesNone() throws Exception {
        // The second item has no name element, so it checks whether a row without a name borrows
        // the previous row's name.
        nearby = "<item><ndaction>http://share.example/b/1.txt</ndaction><name>Panda Tales.txt</name><ResImg>http://share.example/c/1.png</ResImg>"
                + "<shareUserName>Ann</shareUserName><size>12K</size><distance>30</distance></item>"
                + "<item><ndaction>http://share.example/b/2.txt</ndaction><ResImg>http://share.example/c/2.png</ResImg>"
                + "<shareUserName>Bob</shareUserName><size>8K</size><distance>45</distance></item>";
        ShakeShareActivity share = openShakeShare();
        ((TabGroup) share.getParent().findViewById(R.id.tabGroup)).setSelectedTabIndex(2, true);
        // Tab 2 starts ShakeShareObtainedActivity rather than switching in place, so the test
        // builds that activity from the recorded intent.
        Intent mineTab = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(ShakeShareObtainedActivity.class.getName(), mineTab.getComponent().getClassName());
        ShakeShareObtainedActivity obtained = Robolectric.buildActivity(ShakeShareObtainedActivity.class, mineTab).setup().get();
        // adapter is read directly and is null until the page has its list, so the wait checks for
        // it before the counts are read.
        waitUntil(() -> obtained.adapter != null);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));

        // both rows show; the book without a name takes none from the row above
        List<String> texts = StartApp.shownTexts(obtained);
        assertEquals(2, obtained.adapter.getCount());
        // Panda Tales.txt is shown as 《Panda Tales》 with the extension dropped; exactly one such
        // text means the nameless row did not repeat it.
        assertEquals(texts.toString(), 1, texts.stream().filter("《Panda Tales》"::equals).count());
    }

    @Test
    public void bothPickedFilesAreUploadedOneAfterTheOther() throws Exception {
        ShakeShareActivity share = openShakeShare();
        byte[] first = "first file to share".getBytes(StandardCharsets.UTF_8);
        byte[] second = "the second one".getBytes(StandardCharsets.UTF_8);
        for (String name : new String[] {"share_a.txt", "share_b.txt"}) {
            files.add(new File(StoragePaths.getAppStorageDir(), name));
            // files.size() is 1 right after the first add, so share_a.txt gets first and
            // share_b.txt gets second.
            Files.write(files.get(files.size() - 1).toPath(), files.size() == 1 ? first : second);
        }
        // the Upload tab, its add button: the file picker
        ((TabGroup) share.getParent().findViewById(R.id.tabGroup)).setSelectedTabIndex(3, true);
        shadowOf(Looper.getMainLooper()).idle();
        // the list of my shared files fills its tab, though empty yet
        View mineList = share.findViewById(R.id.listView_shareout);
        // The list's parent top plus the list's height must equal the container's height, so the
        // list reaches the bottom of shareout_main.
        assertEquals(share.findViewById(R.id.shareout_main).getHeight(), ((View) mineList.getParent()).getTop() + mineList.getHeight());
        String item = "<item><name>%s</name><fileType>txt</fileType><shareTime>2026-12-14</shareTime><obtainCount>0</obtainCount></item>";
        // mine is set before the upload, so the list reloaded after both uploads returns both
        // names.
        mine = String.format(item, "share_a.txt") + String.format(item, "share_b.txt"); // once up, the server lists them
        share.findViewById(R.id.right_view).performClick();
        // Clicking right_view on the Upload tab only records the picker's start, so
        // SelectFileActivity is built here from that intent.
        Intent pick = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        SelectFileActivity picker = Robolectric.buildActivity(SelectFileActivity.class, pick).setup().get();
        ListView list = picker.findViewById(R.id.filelist);
        // Once at least two rows are laid out, every entry whose name starts with share_ is
        // clicked once, which picks both files in whatever order the picker lists them.
        waitUntil(() -> list.getChildCount() >= 2);
        for (int i = 0; i < list.getCount(); i++) {
            if (((FileEntry) list.getItemAtPosition(i)).getName().startsWith("share_")) {
                list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
            }
        }
        picker.findViewById(R.id.right_view).performClick();
        // both files picked: the server is asked to share them, then gets each file's bytes in turn
        shadowOf(share).receiveResult(pick, Activity.RESULT_OK, shadowOf(picker).getResultIntent());
        // The wait is done when the server holds two uploads and the screen's shareOutFiles list
        // is empty.
        waitUntil(() -> uploaded.size() >= 2 && share.shareOutFiles.isEmpty());

        assertEquals(2, uploaded.size());
        for (int i = 0; i < 2; i++) {
            // Uploads may arrive in either order, so each body is matched by the name recorded
            // with it.
            assertArrayEquals(uploaded.get(i), uploaded.get(i).equals("share_a.txt") ? first : second, uploadBodies.get(i));
        }
        assertTrue(uploaded.containsAll(List.of("share_a.txt", "share_b.txt")));

        // back as my shared files: each row shows its own name, in full, and nothing of an upload
        waitUntil(() -> share.getFileAdapter().getCount() == 3);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        // Each row's info line is the share date, the upload label and the obtain count 0, joined
        // by two spaces and a bar.
        String info = "2026-12-14  " + share.getString(R.string.shakeshare_upload_label) + "  |  0";
        List<String> texts = StartApp.shownTexts(share);
        // The last four shown texts must be the two names, extension dropped and set in book-title
        // marks, each followed by its info line.
        assertEquals(List.of("《share_a》", info, "《share_b》", info), texts.subList(texts.size() - 4, texts.size()));
        View name = StartApp.shownView(mineList, "《share_a》");
        Rect seen = new Rect();
        // getGlobalVisibleRect is true when any part of the name is on screen; the equal heights
        // require the name shown uncut.
        assertTrue(name.getGlobalVisibleRect(seen) && seen.height() == name.getHeight());
    }
}
