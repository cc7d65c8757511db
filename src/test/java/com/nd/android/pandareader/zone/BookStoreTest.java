package com.nd.android.pandareader.zone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityGroup;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Rect;
import android.os.AsyncTask;
import android.os.Looper;
import android.text.TextUtils;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import com.android.sdksandbox.flags.FakeFeatureFlagsImpl;
import com.android.sdksandbox.flags.Flags;
import com.nd.android.pandareader.ApplicationInit;
import com.nd.android.pandareader.StartApp;
import com.nd.android.pandareader.bookread.book.Book;
import com.nd.android.pandareader.bookread.text.SidebarActivity;
import com.nd.android.pandareader.bookread.text.TextViewerActivity;
import com.nd.android.pandareader.common.widget.dialog.CustomDialog;
import com.nd.android.pandareader.zone.ndaction.NdActionHelper;
import com.nd.android.pandareader.zone.novelzone.Chapter;
import com.nd.android.pandareader.zone.novelzone.ROChapterActivity;
import com.nd.android.pandareader.zone.novelzone.TROChapterActivity;
import com.nd.android.pandareader.zone.sessionmanage.SessionManager;
import com.nd.android.pandareader.zone.sessionmanage.UserLoginActivity;
import com.nd.android.pandareader.common.view.TabGroup;
import com.nd.android.pandareader.share.ShareMenuActivity;
import com.nd.android.pandareader.zone.style.FormViewPool;
import com.nd.android.pandareader.zone.style.StyleActivity;
import com.nd.android.pandareader_ssj.R;
import com.nd.android.pandareaderlib.storage.StoragePaths;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.locks.LockSupport;

/**
 * The store tab: its frame of tabs comes from the zone configuration, its first tab's list page from the page
 * service, both at a service on this machine that the app's mobile host setting points to, answering in the
 * protocol parser's record format (see stubs/native/ndnetprotocol.c).
 */
@RunWith(RobolectricTestRunner.class)
public class BookStoreTest {

    /** One server for the class: the app keeps the zone configuration, with its addresses, from one test to the next. */
    private static HttpServer server;
    private static String savedMobileUrl;
    private static final List<String> asked = new CopyOnWriteArrayList<>();
    /** The online book's site: its own for each run, as the app keeps the catalog of each site a while. */
    private static final long site = System.nanoTime();

    private static void record(DataOutputStream out, char kind, String... fields) throws IOException {
        out.writeByte(kind);
        out.writeShort(fields.length);
        for (String field : fields) {
            byte[] utf8 = field.getBytes(StandardCharsets.UTF_8);
            out.writeInt(utf8.length);
            out.write(utf8);
        }
    }

    private static String host() {
        return "http://localhost:" + server.getAddress().getPort();
    }

    /** Little-endian ints, strings and records (their length first), as the catalog's reader takes them. */
    private static byte[] le(int value) {
        return new byte[] { (byte) value, (byte) (value >> 8), (byte) (value >> 16), (byte) (value >> 24) };
    }

    private static byte[] join(Object... parts) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (Object part : parts) {
            out.write(part instanceof String ? join(le(((String) part).getBytes(StandardCharsets.UTF_8).length),
                    ((String) part).getBytes(StandardCharsets.UTF_8)) : part instanceof Integer ? le((Integer) part) : (byte[]) part);
        }
        return out.toByteArray();
    }

    private static byte[] rec(Object... fields) throws IOException {
        byte[] body = join(fields);
        return join(body.length, body);
    }

    /** A book's catalog: its free and paid addresses, its chapters (name, resource, file, price); the second's file is named other than its resource. */
    private static byte[] catalog(String host) throws IOException {
        byte[] list = join(
                rec("Setting out", "c1.zip", "100", "c1", "0", "101", "r101", ""),
                rec("The bridge", "c2.zip", "100", "p2", "0", "102", "r102", ""),
                rec("Lost pages", "c3.zip", "100", "c3", "0", "103", "r103", ""),
                rec("The pass", "c4.zip", "100", "c4", "20", "104", "r104", ""));
        byte[] body = join(1, rec(1, rec("s1", "11", URLEncoder.encode(host + "/free/", "UTF-8"), URLEncoder.encode(host
                + "/Purchase.aspx?bookid=11", "UTF-8"), "20", 4, list, 1, rec(1, 1, 1, 1, "0"))));
        return join(body.length + 4, body);
    }

    /** A chapter's file: a zip holding its text; none for the lost one. */
    private static byte[] chapter(String name) throws IOException {
        if (name.startsWith("c3")) {
            return null;
        }
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (java.util.zip.ZipOutputStream zip = new java.util.zip.ZipOutputStream(bytes)) {
            zip.putNextEntry(new java.util.zip.ZipEntry(name.replace(".zip", ".txt")));
            zip.write(("The text of " + name.replace(".zip", "") + ".").getBytes(StandardCharsets.UTF_8));
        }
        return bytes.toByteArray();
    }

    private static byte[] answer(String query) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        String host = "http://localhost:" + server.getAddress().getPort();
        if (query.contains("act=1001")) {
            String[] master = new String[4 + 23];
            master[0] = "10000";
            master[1] = "1001";
            master[2] = "1";
            master[3] = "0";
            for (int i = 4; i < master.length; i++) {
                master[i] = "0";
            }
            master[4] = "featured," + host + "/Service/Api.ashx?act=2002";
            master[5] = "searchurl," + host + "/Service/Api.ashx?act=2004";
            master[6] = "detailurl," + host + "/Service/Api.ashx?act=2010";
            record(out, 'M', master);
            record(out, 'F', "store");
            record(out, 'B', "Featured", "1", "{featured}");
            record(out, 'B', "Ranking", "2", host + "/Service/Api.ashx?act=2003");
        } else if (query.endsWith("&bookname=The+Long+Road")) {   // the book lookup (appraisal): the store knows it
            record(out, 'M', "10000", "11", "The Long Road", "1");
        } else if (query.contains("act=2010")) {
            record(out, 'M', "10000", "2010", "1", "0", "The Long Road", "1", "store", "book");
            record(out, 'E', "8", "", "", "0", "", "", "", "1", "1", "0", "0", "", "detail");
            record(out, 'S', "11", "0", "0", "", "The Long Road", "", "4", "0", "0", "0", "", host + "/share/11", "", "0", "0", "d1", "");
            record(out, 'E', "4", "", "", "0", "", "", "", "1", "1", "0", "0", "", "book");
            record(out, 'S', "", "The Long Road", "", "A. Writer", "Chapter after chapter of a long journey.", "", "4", "", "", "", "", "", "b1");
            record(out, 'S', "", "Read online", "", "", "", "", "", "", "", "", "", "ndaction:readuserdo(" + host
                    + "/Catalog.aspx?bookid=11&siteid=" + site + "&name=The%20Long%20Road,9)", "b1r");
        } else if (query.contains("act=2003")) {   // the ranking: a square zero-screen form of one column
            record(out, 'M', "10000", "2003", "1", "0", "Ranking", "1", "store", "list");
            record(out, 'E', "7", "", "", "0", "", "", "", "2", "1", "0", "0", "", "zero");
            record(out, 'S', "8", "Top of the week", "", "", "z1");
            record(out, 'S', "8", "Top of the month", "", "", "z2");
        } else {
            record(out, 'M', "10000", "2002", "1", "0", "Featured", "1", "store", "list");
            record(out, 'E', "4", "New books", "", "0", "", "", "", "2", "1", "0", "0", "", "list");
            record(out, 'S', "", "The Long Road", "", "A. Writer", "A journey.", "", "4", "", "", "", "",
                    "ndaction:readbyte(" + host + "/Service/Api.ashx?act=2010&bookid=11)", "b1");
            record(out, 'S', "", "Quiet Harbour", "", "B. Writer", "A town.", "", "5", "", "", "", "", "", "b2");
            record(out, 'S', "", "About the store", "", "", "", "", "", "", "", "", "", host + "/about.html", "b3");
        }
        return bytes.toByteArray();
    }

    @BeforeClass
    public static void storeService() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", exchange -> {
            String query = String.valueOf(exchange.getRequestURI().getRawQuery());
            // the channel host is a path, /m/ (see pointTheAppAtIt): its requests are recorded without it
            asked.add(exchange.getRequestURI().toString().replaceFirst("^/m/+", "/"));
            exchange.getRequestBody().readAllBytes(); // a posted request is read whole before the answer, as a server does
            String path = exchange.getRequestURI().getPath();
            LockSupport.parkNanos(300_000_000L); // every answer comes after 300 ms
            byte[] body = path.startsWith("/Catalog.aspx") || path.startsWith("/Service/Chapter.aspx") ? catalog(host())
                    : path.startsWith("/free/") || path.startsWith("/paid/") ? chapter(path.substring(6))
                    : query.contains("qt=1006") ? "<root><resultState><code>0</code></resultState></root>".getBytes(StandardCharsets.UTF_8)
                    // the pay service checks and grants the paid chapter of the "Deep" books, bought with the rest
                    : query.matches(".*qt=[23]&bookname=Deep.*") ? ("<root><resultState><code>0</code></resultState><data><item id=\"104\">"
                            + "<downloadUrl>" + host() + "/paid/c4.zip</downloadUrl></item></data></root>").getBytes(StandardCharsets.UTF_8)
                    : path.startsWith("/Service/Pay.aspx") ? ("<root><resultState><code>-1</code><description>Not enough coins"
                            + "</description><errorList><error>Top up first</error></errorList></resultState></root>")
                            .getBytes(StandardCharsets.UTF_8) : answer(query);
            if (body == null) {
                exchange.sendResponseHeaders(404, -1);
                exchange.close();
                return;
            }
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        savedMobileUrl = ApplicationInit.panda3gUrl;
    }

    @Before
    public void pointTheAppAtIt() {
        asked.clear();
        // under a path: some JDKs' server answers 400 to a path that begins with "//", before any handler
        ApplicationInit.panda3gUrl = host() + "/m/";
    }

    /** Logged in with token (null: as is) and the device's proxy set at the store's server; put back after each test. */
    private static void throughTheProxy(String token) {
        SessionManager.setToken(token);
        System.setProperty("http.proxyHost", "localhost");
        System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
    }

    @After
    public void signedOutWithNoProxy() {
        SessionManager.setToken(null);
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
    }

    @AfterClass
    public static void stop() {
        ApplicationInit.panda3gUrl = savedMobileUrl;
        server.stop(0);
    }

    @Test
    public void aTappedBookOpensItsPageInTheShellWhoseButtonsShareTheBookAndGoBack() throws InterruptedException {
        Activity shell = StartApp.start(null);
        ((TabGroup) shell.findViewById(R.id.tab_group)).setSelectedTabIndex(1);
        waitFor(shell, "Quiet Harbour");
        tap(shell, "The Long Road");
        waitFor(shell, "Chapter after chapter of a long journey.");

        assertTrue(asked.toString(), asked.contains("/Service/Api.ashx?act=2010&bookid=11"));
        Activity page = ((ActivityGroup) shell).getLocalActivityManager().getCurrentActivity();
        assertTrue(String.valueOf(page), page instanceof StyleActivity);
        assertTrue(StartApp.shownTexts(shell).toString(), StartApp.shownTexts(shell).contains("A. Writer"));

        View share = shell.findViewById(R.id.share);
        assertTrue(share.getWidth() > 0 && share.getHeight() > 0);
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        share.performClick();

        // its share button opens the share menu, with the book: its text message tells the book's title and address
        Intent sharing = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        ShareMenuActivity menu = Robolectric.buildActivity(ShareMenuActivity.class, sharing).setup().get();
        ShadowDialog.getLatestDialog().findViewById(R.id.share_to_msg).performClick();
        assertEquals(menu.getString(R.string.share_content, menu.getString(R.string.app_name), "The Long Road", host() + "/share/11"),
                shadowOf(menu).getNextStartedActivity().getStringExtra("sms_body"));

        // its back arrow goes back to the store's list
        shell.findViewById(R.id.back).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Activity back = ((ActivityGroup) shell).getLocalActivityManager().getCurrentActivity();
        assertTrue(String.valueOf(back), back instanceof BookStoreActivity);
        List<String> texts = StartApp.shownTexts(shell);
        assertTrue(texts.toString(), texts.contains("Quiet Harbour") && !texts.contains("Chapter after chapter of a long journey."));
    }

    @Test
    public void theSearchBoxStaysOnTheScreenAfterTheResults() throws InterruptedException {
        Activity shell = StartApp.start(null);
        ((TabGroup) shell.findViewById(R.id.tab_group)).setSelectedTabIndex(1);
        waitFor(shell, "Quiet Harbour");
        shell.findViewById(R.id.input_hint).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        EditText input = shell.findViewById(R.id.input);
        input.setText("Harbour");
        View button = shell.findViewById(R.id.right);
        button.performClick();
        // the results: the list's rows once more, over the store's own
        for (int i = 0; i < 150 && Collections.frequency(StartApp.shownTexts(shell), "Quiet Harbour") < 2; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(100);
        }
        assertTrue(asked.toString(), asked.stream().anyMatch(uri -> uri.startsWith("/Service/Api.ashx?act=2004&KeyWord=Harbour")));
        assertEquals(StartApp.shownTexts(shell).toString(), 2, Collections.frequency(StartApp.shownTexts(shell), "Quiet Harbour"));
        // the search box and its button stay above the shell's tab bar
        int[] at = new int[2];
        shell.findViewById(R.id.tab_group).getLocationInWindow(at);
        int bar = at[1];
        for (View view : new View[] { input, button }) {
            view.getLocationInWindow(at);
            assertTrue(at[1] + "+" + view.getHeight() + " > " + bar, at[1] + view.getHeight() <= bar);
        }
    }

    @Test
    public void theRankingTabShowsASquareZeroScreenFormOfOneColumn() throws InterruptedException {
        Activity shell = StartApp.start(null);
        ((TabGroup) shell.findViewById(R.id.tab_group)).setSelectedTabIndex(1);
        waitFor(shell, "Quiet Harbour");
        tap(shell, "Ranking");
        waitFor(shell, "Top of the month");
        assertTrue(asked.toString(), asked.contains("/Service/Api.ashx?act=2003"));
        List<String> texts = StartApp.shownTexts(shell);
        assertTrue(texts.toString(), texts.containsAll(List.of("Top of the week", "Top of the month")));
    }

    @Test
    public void aWebPageOfTheStoreGoesBackToTheStore() throws InterruptedException {
        Activity shell = StartApp.start(null);
        ((TabGroup) shell.findViewById(R.id.tab_group)).setSelectedTabIndex(1);
        waitFor(shell, "About the store");
        tap(shell, "About the store");
        Activity browser = ((ActivityGroup) shell).getLocalActivityManager().getCurrentActivity();
        assertTrue(String.valueOf(browser), browser instanceof ShowInfoBrowserActivity);

        browser.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        shadowOf(Looper.getMainLooper()).idle();
        Activity back = ((ActivityGroup) shell).getLocalActivityManager().getCurrentActivity();
        assertTrue(String.valueOf(back), back instanceof BookShopActivity);
    }

    /** Waits, at most ten seconds, for the search panel's task of that name to end; true when it came to its result (a task that throws ends cancelled) */
    private static boolean ended(Object panel, String task) throws InterruptedException {
        for (int i = 0; i < 100 && ((AsyncTask<?, ?, ?>) ReflectionHelpers.getField(panel, task)).getStatus() != AsyncTask.Status.FINISHED; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(50);
        }
        AsyncTask<?, ?, ?> ended = ReflectionHelpers.getField(panel, task);
        return ended.getStatus() == AsyncTask.Status.FINISHED && !ended.isCancelled();
    }

    @Test
    public void aWordSearchedFromAWebPagesSearchPanelComesBackUnderHistory() throws InterruptedException {
        Intent page = new Intent().putExtra("code_visit_url", host() + "/about.html");
        ShowInfoBrowserActivity browser = Robolectric.buildActivity(ShowInfoBrowserActivity.class, page).setup().get();
        browser.findViewById(R.id.webside_search).performClick();
        Object panel = ReflectionHelpers.getField(browser, "thirdPartManager");
        // typed: the words that go with it are asked for; searched: it is kept
        String word = "Harbour" + site;
        ((EditText) browser.findViewById(R.id.search_word)).setText(word);
        assertTrue(ended(panel, "suggestTask"));
        browser.findViewById(R.id.btn_search).performClick();
        assertTrue(ended(panel, "keyWordTask"));

        // the search panel of a page opened later lists it under its history tab (after its hot words have come)
        ShowInfoBrowserActivity later = Robolectric.buildActivity(ShowInfoBrowserActivity.class, page).setup().get();
        later.findViewById(R.id.webside_search).performClick();
        panel = ReflectionHelpers.getField(later, "thirdPartManager");
        ended(panel, "searchTask");
        later.findViewById(R.id.btn_search_history).performClick();
        assertTrue(ended(panel, "historyTask"));
        List<?> words = ReflectionHelpers.getField(panel, "keyWords");
        assertTrue(words.toString(), words.contains(word));
    }

    @Test
    public void aBookIsReadOnlineChapterByChapter() throws Exception {
        Activity shell = StartApp.start(null);
        ((TabGroup) shell.findViewById(R.id.tab_group)).setSelectedTabIndex(1);
        waitFor(shell, "Quiet Harbour");
        tap(shell, "The Long Road");
        waitFor(shell, "Read online");
        tap(shell, "Read online");
        Intent read = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(ROChapterActivity.class.getName(), read.getComponent().getClassName());
        ROChapterActivity chapters = Robolectric.buildActivity(ROChapterActivity.class, read).setup().get();
        waitFor(chapters, "The bridge");
        assertTrue(asked.toString(), asked.contains("/Catalog.aspx?bookid=11&siteid=" + site + "&name=The%20Long%20Road&pi=1&ps=20&show=binary"));
        assertEquals(List.of("Setting out", "The bridge", "Lost pages", "The pass"), StartApp.shownTexts(chapters).subList(3, 7));

        // a chapter opens in the text reader with its text
        tap(chapters, "The bridge");
        Intent text = started(TextViewerActivity.class);
        assertEquals("The text of c2.", new String(Files.readAllBytes(Paths.get(text.getStringExtra("absolutePath"))),
                StandardCharsets.UTF_8));
        assertFalse(Robolectric.buildActivity(TextViewerActivity.class, text).setup().get().isFinishing());

        // a chapter the server does not have (404) is reported
        tap(chapters, "Lost pages");
        for (int i = 0; i < 300 && ShadowToast.getLatestToast() == null; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(50);
        }
        assertEquals(chapters.getString(R.string.download_fail), ShadowToast.getTextOfLatestToast());

        // logged out, the paid chapter opens the login page; after the login the list takes taps again
        tap(chapters, "The pass");
        shadowOf(chapters).receiveResult(started(UserLoginActivity.class), Activity.RESULT_OK, null);
        tap(chapters, "The bridge");
        started(TextViewerActivity.class);
    }

    /**
     * Taps the store's link to listen online, at the chapter, to the book read before (its info stands in its folder), on a site
     * and with a name of its own (the app keeps a site's catalog a while, and a name's chapters); the reader it starts.
     */
    private static Intent listen(Activity shell, String book, String chapter) throws Exception {
        File info = new File(StoragePaths.resolveWritePath("/download/" + book + "/info"));
        info.getParentFile().mkdirs();
        Files.write(info.toPath(), (book + "\nHill " + book + " " + site + "\n0\n" + (site + Integer.parseInt(book)) + "\n")
                .getBytes(StandardCharsets.UTF_8));
        throughTheProxy(null);   // the chapter service's host has no setting
        NdActionHelper.create(shell).handleUrl(null, "ndaction:listenonline(" + host() + "/Listen.aspx?bookid=" + book
                + "&chapterindex=" + chapter + ")", null, null, true);
        Intent text = started(TextViewerActivity.class);
        // the next chapter is fetched ahead: its request is waited for, so that no later test sees it
        for (int i = 0; i < 100 && asked.stream().filter(uri -> uri.contains("/free/")).count() < 2; i++) {
            Thread.sleep(50);
        }
        return text;
    }

    @Test
    public void aBookListenedOnlineOpensAtTheLinksChapter() throws Exception {
        Intent text = listen(StartApp.start(null), "20", "1");
        assertEquals("The text of c2.", new String(Files.readAllBytes(Paths.get(text.getStringExtra("absolutePath"))),
                StandardCharsets.UTF_8));
    }

    @Test
    public void aListenLinkThatPointsAtTheChapterListOpensTheBooksFirstChapter() throws Exception {
        Intent text = listen(StartApp.start(null), "21", "dir");
        assertEquals("The text of c1.", new String(Files.readAllBytes(Paths.get(text.getStringExtra("absolutePath"))),
                StandardCharsets.UTF_8));
    }

    @Test
    public void aBookListenedOnlineAsksForTheCatalogItsChapterListAsksFor() throws Exception {
        Activity shell = StartApp.start(null);
        listen(shell, "22", "1");
        String catalog = asked.stream().filter(uri -> uri.contains("/Service/Chapter.aspx?")).findFirst().get();
        // the book's chapter list, as the listen action opens it when a chapter cannot be had, asks for its catalog page at once
        Intent list = new Intent(shell, ROChapterActivity.class).putExtra("bookid", "22").putExtra("siteid", String.valueOf(site + 22))
                .putExtra("bookname", "Hill 22 " + site);
        Book listed = ReflectionHelpers.getField(Robolectric.buildActivity(ROChapterActivity.class, list).setup().get(), "book");
        assertEquals(listed.getPath().substring(0, listed.getPath().indexOf("&pi=")), catalog.substring(0, catalog.indexOf("&pi=")));
    }

    @Test
    public void aPaidChapterAsksToBuyAndStaysLockedWhenThePayServiceRefuses() throws Exception {
        Activity shell = StartApp.start(null);
        // logged in: the batch subscription's list (type 10) opens too; the pay host is reached through the proxy
        throughTheProxy("SESSION-42");
        String link = "ndaction:readuserdo(" + host() + "/Catalog.aspx?bookid=12&siteid=" + site + "&name=Quiet%20Harbour,";
        NdActionHelper.create(shell).handleUrl(null, link + "10)", null, null, true);
        assertEquals(TROChapterActivity.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
        Thread.sleep(2100); // the same action within two seconds counts as a repeated tap
        NdActionHelper.create(shell).handleUrl(null, link + "9)", null, null, true);
        Intent read = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        ROChapterActivity chapters = Robolectric.buildActivity(ROChapterActivity.class, read).setup().get();
        waitFor(chapters, "The pass");

        // the paid chapter asks to buy it; bought, the pay service refuses: it says so, and nothing is unlocked
        tap(chapters, "The pass");
        CustomDialog prompt = null;
        for (int i = 0; i < 300 && prompt == null; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(50);
            prompt = ShadowDialog.getLatestDialog() instanceof CustomDialog ? (CustomDialog) ShadowDialog.getLatestDialog() : null;
        }
        assertTrue(StartApp.shownView(prompt.getWindow().getDecorView(), chapters.getString(R.string.purchase_tip)) != null);
        prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        for (int i = 0; i < 300 && ShadowToast.getLatestToast() == null; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(50);
        }
        assertTrue(asked.toString(), asked.stream().anyMatch(uri -> uri.contains("/Service/Pay.aspx?mt=4&qt=1&bookid=12&")));
        assertEquals("Not enough coins:Top up first;", ShadowToast.getTextOfLatestToast());
        assertFalse(chapters.isChapterPaid(((Chapter[]) ReflectionHelpers.getField(chapters, "chapterItems"))[3]));
    }

    @Test
    public void theBatchMenuDownloadsTheFreeChaptersWhereTheListReadsThem() throws Exception {
        Activity shell = StartApp.start(null);
        String name = "Far Shore " + site;
        ROChapterActivity chapters = openChapters(shell, "bookid=13&siteid=" + site + "&name=" + name.replace(" ", "%20"), "The pass");
        batchDownload(chapters, R.string.batch_download_free);
        // the free chapters are there (the lost one, 404, is not; the paid one, not bought, ends the run)
        assertFalse(asked.toString(), asked.stream().anyMatch(uri -> uri.startsWith("/free/c4")));
        tap(chapters, "Setting out");
        Intent text = started(TextViewerActivity.class);
        assertEquals("The text of c1.", new String(Files.readAllBytes(Paths.get(text.getStringExtra("absolutePath"))),
                StandardCharsets.UTF_8));
        // once more: the chapters here are not fetched again
        batchDownload(chapters, R.string.batch_download_free);
        assertEquals(chapters.getString(R.string.end_chapter_download), ShadowToast.getTextOfLatestToast());
        assertEquals(asked.toString(), 1, asked.stream().filter(uri -> uri.startsWith("/free/c1")).count());
        assertEquals(asked.toString(), 1, asked.stream().filter(uri -> uri.startsWith("/free/c2")).count());
    }

    @Test
    public void theBatchMenuBuysAndDownloadsAllRemainingChaptersFromTheOneOpenedLast() throws Exception {
        Activity shell = StartApp.start(null);
        throughTheProxy("SESSION-44");
        // a site and name of its own: the app keeps a site's catalog a while, and a name's chapters
        ROChapterActivity chapters = openChapters(shell, "bookid=15&siteid=" + (site + 1) + "&name=Deep%20Wood%20" + site, "The pass");
        // the last chapter is opened, not bought
        tap(chapters, "The pass");
        for (int i = 0; i < 300 && !(ShadowDialog.getLatestDialog() instanceof CustomDialog); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(50);
        }
        ((CustomDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        batchDownload(chapters, R.string.batch_download_rest);
        // from it on: the pay service sells it, and it is downloaded where the list reads it; the chapters before stay
        assertTrue(asked.toString(), asked.stream().anyMatch(uri -> uri.contains("/Service/Pay.aspx?mt=4&qt=3&bookname=Deep")));
        assertFalse(asked.toString(), asked.stream().anyMatch(uri -> uri.startsWith("/free/")));
        tap(chapters, "The pass");
        assertEquals("The text of c4.", new String(Files.readAllBytes(Paths.get(started(TextViewerActivity.class)
                .getStringExtra("absolutePath"))), StandardCharsets.UTF_8));
        // once more from it: the bought chapter is here already, so nothing is bought or fetched again
        asked.clear();
        batchDownload(chapters, R.string.batch_download_rest);
        assertEquals(chapters.getString(R.string.end_chapter_download), ShadowToast.getTextOfLatestToast());
        assertFalse(asked.toString(), asked.stream().anyMatch(uri -> uri.contains("/Service/Pay.aspx?mt=4&qt=3")
                || uri.contains("/paid/") || uri.contains("/free/")));
    }

    @Test
    public void theNextTwentyFetchNoChapterThatIsHereAndTheChapterTheyBuyOpens() throws Exception {
        Activity shell = StartApp.start(null);
        throughTheProxy("SESSION-45");
        ROChapterActivity chapters = openChapters(shell, "bookid=16&siteid=" + (site + 2) + "&name=Deep%20Lake%20" + site, "The bridge");
        // the second chapter is read, then the next 20 from it are chosen twice
        tap(chapters, "The bridge");
        started(TextViewerActivity.class);
        for (int run = 0; run < 2; run++) {
            batchDownload(chapters, R.string.batch_download_next);
            assertEquals(chapters.getString(R.string.end_chapter_download), ShadowToast.getTextOfLatestToast());
        }
        // the chapter read is not fetched again, the paid one is bought once and opens where the list reads it
        assertEquals(asked.toString(), 1, asked.stream().filter(uri -> uri.startsWith("/free/c2")).count());
        assertEquals(asked.toString(), 1, asked.stream().filter(uri -> uri.contains("/Service/Pay.aspx?mt=4&qt=3")).count());
        tap(chapters, "The pass");
        assertEquals("The text of c4.", new String(Files.readAllBytes(Paths.get(started(TextViewerActivity.class)
                .getStringExtra("absolutePath"))), StandardCharsets.UTF_8));
    }

    @Test
    public void theBatchSubscriptionShowsItsMenuAndAsksThePayServiceForThePaidChapter() throws Exception {
        Activity shell = StartApp.start(null);
        throughTheProxy("SESSION-43");
        NdActionHelper.create(shell).handleUrl(null, "ndaction:readuserdo(" + host() + "/Catalog.aspx?bookid=14&siteid=" + site
                + "&name=Still%20Water,10)", null, null, true);
        TROChapterActivity list = Robolectric.buildActivity(TROChapterActivity.class,
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup().get();
        // the list stays hidden; its batch menu comes over it once the catalog is there
        choose(list.getString(R.string.batch_download_next));
        for (int i = 0; i < 150 && !list.isFinishing(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(100);
        }
        // the next 20 hold a paid chapter: the pay service checks the batch, refuses, and the list closes, nothing fetched
        assertTrue(asked.toString(), asked.stream().anyMatch(uri -> uri.contains("/Service/Pay.aspx?mt=4&qt=2&bookname=Still")));
        assertTrue(list.isFinishing());
        assertFalse(asked.toString(), asked.stream().anyMatch(uri -> uri.startsWith("/free/")));
    }

    @Test
    public void theReadersSidebarLooksABookOfOnesOwnUpThroughTheProxyAndShowsItsStorePage() throws Exception {
        StartApp.start(null);   // the shell loads the zone configuration, with the store's detail address
        for (int i = 0; i < 300 && TextUtils.isEmpty(FormViewPool.getUrlByKey("detailurl")); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(50);
        }
        File book = new File(RuntimeEnvironment.getApplication().getCacheDir(), "The Long Road.txt");
        Files.write(book.toPath(), "\u7b2c\u4e00\u7ae0\nw1 w2 w3 w4 w5\n".getBytes(Charset.forName("GBK")));
        // the lookup's host has no setting: it is reached through the device's proxy setting
        throughTheProxy(null);
        try {
            TextViewerActivity reader = (TextViewerActivity) StartApp.start(book);
            reader.findViewById(R.id.text_menu_item_10).performClick();   // the menu's Sidebar
            Activity sidebar = Robolectric.buildActivity(SidebarActivity.class, shadowOf(reader).getNextStartedActivity()).setup().get();
            waitFor(sidebar, "Chapter after chapter of a long journey.");
            assertTrue(asked.toString(), asked.stream().anyMatch(uri -> uri.startsWith("http://appraisal.example/appraisal/service/AppraiseNovel.aspx?")
                    && uri.endsWith("&bookname=The+Long+Road")));
            assertTrue(StartApp.shownTexts(sidebar).toString(), StartApp.shownTexts(sidebar).contains("Chapter after chapter of a long journey."));
        } finally {
            book.delete();   // read, it would stand on later tests' shelves
        }
    }

    /** Waits for the dialog that lists the entry (a menu comes with the zone configuration) and taps it. */
    private static void choose(String entry) throws InterruptedException {
        View shown = null;
        for (int i = 0; i < 150 && shown == null; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(50);
            shown = ShadowDialog.getLatestDialog() == null ? null : StartApp.shownView(ShadowDialog.getLatestDialog().getWindow().getDecorView(), entry);
        }
        shown.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Waits for the app to start the activity, ten seconds at most; passes over ones started before (the first start's guide). */
    private static Intent started(Class<? extends Activity> activity) throws InterruptedException {
        for (int i = 0; i < 100; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(50);
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (next != null && next.getComponent().getClassName().equals(activity.getName())) {
                return next;
            }
        }
        throw new AssertionError(activity.getName() + " not started");
    }

    /** Opens the chapter list of the catalog that the query names, as the store's "Read online" does, once it shows the chapter. */
    private static ROChapterActivity openChapters(Activity shell, String catalog, String chapter) throws InterruptedException {
        NdActionHelper.create(shell).handleUrl(null, "ndaction:readuserdo(" + host() + "/Catalog.aspx?" + catalog + ",9)", null, null, true);
        ROChapterActivity chapters = Robolectric.buildActivity(ROChapterActivity.class,
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup().get();
        waitFor(chapters, chapter);
        return chapters;
    }

    /** Chooses the entry in the list's batch menu and waits until the list tells that the batch download has ended. */
    private static void batchDownload(Activity chapters, int entry) throws InterruptedException {
        ShadowToast.reset();
        chapters.findViewById(R.id.right_view2).performClick();
        choose(chapters.getString(entry));
        for (int i = 0; i < 150 && !chapters.getString(R.string.end_chapter_download).equals(ShadowToast.getTextOfLatestToast()); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(100);
        }
    }

    /** Lets the main looper and the loading threads run until the screen shows the text, fifteen seconds at most. */
    private static void waitFor(Activity activity, String text) throws InterruptedException {
        for (int i = 0; i < 150 && !StartApp.shownTexts(activity).contains(text); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(100);
        }
    }

    /** Taps the screen, down and up, at the middle of the shown text. */
    static boolean tap(Activity activity, String text) {
        View root = activity.getWindow().getDecorView();
        View shown = StartApp.shownView(root, text);
        if (shown == null) {
            return false;
        }
        // scrolled into view first, as a user does; the list may show the row in another view then
        shown.requestRectangleOnScreen(new Rect(0, 0, shown.getWidth(), shown.getHeight()), true);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        shown = StartApp.shownView(root, text);
        int[] at = new int[2];
        shown.getLocationInWindow(at);
        float x = at[0] + shown.getWidth() / 2f, y = at[1] + shown.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        root.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        root.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idle();
        return true;
    }

    @Test
    public void theStoreShowsItsTabsAndTheFirstTabsList() throws InterruptedException {
        FakeFeatureFlagsImpl flags = new FakeFeatureFlagsImpl(ReflectionHelpers.getStaticField(Flags.class, "FEATURE_FLAGS"));
        flags.setFlag(Flags.FLAG_SANDBOX_ACTIVITY_SDK_BASED_CONTEXT, false);
        ReflectionHelpers.setStaticField(Flags.class, "FEATURE_FLAGS", flags);
        BookStoreActivity store = Robolectric.buildActivity(BookStoreActivity.class).setup().get();
        // the answers come on background threads: wait for the list, at most fifteen seconds
        for (int i = 0; i < 150 && !StartApp.shownTexts(store).contains("Quiet Harbour"); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(100);
        }
        List<String> texts = StartApp.shownTexts(store);

        // the first tab's page address is the configuration's "featured" address
        assertTrue(asked.toString(), asked.stream().anyMatch(uri -> uri.startsWith("/Service/Api.ashx?act=1001")));
        assertTrue(asked.toString(), asked.contains("/Service/Api.ashx?act=2002"));
        assertEquals(List.of("Featured", "Ranking"), texts.subList(0, 2));
        assertTrue(texts.toString(), texts.containsAll(List.of("New books", "The Long Road", "A. Writer", "Quiet Harbour")));
    }
}
