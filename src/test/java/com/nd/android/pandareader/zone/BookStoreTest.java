package com.nd.android.pandareader.zone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityGroup;
import android.graphics.Rect;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.sdksandbox.flags.FakeFeatureFlagsImpl;
import com.android.sdksandbox.flags.Flags;
import com.nd.android.pandareader.ApplicationInit;
import com.nd.android.pandareader.StartApp;
import com.nd.android.pandareader.common.view.TabGroup;
import com.nd.android.pandareader.zone.style.StyleActivity;
import com.nd.android.pandareader_ssj.R;
import com.sun.net.httpserver.HttpServer;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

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

    private static void record(DataOutputStream out, char kind, String... fields) throws IOException {
        out.writeByte(kind);
        out.writeShort(fields.length);
        for (String field : fields) {
            byte[] utf8 = field.getBytes(StandardCharsets.UTF_8);
            out.writeInt(utf8.length);
            out.write(utf8);
        }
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
            record(out, 'M', master);
            record(out, 'F', "store");
            record(out, 'B', "Featured", "1", "{featured}");
            record(out, 'B', "Ranking", "2", host + "/Service/Api.ashx?act=2003");
        } else if (query.contains("act=2010")) {
            record(out, 'M', "10000", "2010", "1", "0", "The Long Road", "1", "store", "book");
            record(out, 'E', "4", "", "", "0", "", "", "", "1", "1", "0", "0", "", "book");
            record(out, 'S', "", "The Long Road", "", "A. Writer", "Chapter after chapter of a long journey.", "", "4", "", "", "", "", "", "b1");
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
            // the app's hosts end in "/" and the store adds "/Service/...": one path takes "//"
            asked.add(exchange.getRequestURI().toString().replaceFirst("^//", "/"));
            byte[] body = answer(query);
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
        ApplicationInit.panda3gUrl = "http://localhost:" + server.getAddress().getPort() + "/";
    }

    @AfterClass
    public static void stop() {
        ApplicationInit.panda3gUrl = savedMobileUrl;
        server.stop(0);
    }

    @Test
    public void aTappedBookOpensItsPageInTheShell() throws InterruptedException {
        Activity shell = StartApp.start(null);
        ((TabGroup) shell.findViewById(R.id.tab_group)).setSelectedTabIndex(1);
        waitFor(shell, "Quiet Harbour");
        tap(shell, "The Long Road");
        waitFor(shell, "Chapter after chapter of a long journey.");

        assertTrue(asked.toString(), asked.contains("/Service/Api.ashx?act=2010&bookid=11"));
        Activity page = ((ActivityGroup) shell).getLocalActivityManager().getCurrentActivity();
        assertTrue(String.valueOf(page), page instanceof StyleActivity);
        assertTrue(StartApp.shownTexts(shell).toString(), StartApp.shownTexts(shell).contains("A. Writer"));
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
        View shown = find(root, text);
        if (shown == null) {
            return false;
        }
        // scrolled into view first, as a user does; the list may show the row in another view then
        shown.requestRectangleOnScreen(new Rect(0, 0, shown.getWidth(), shown.getHeight()), true);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        shown = find(root, text);
        int[] at = new int[2];
        shown.getLocationInWindow(at);
        float x = at[0] + shown.getWidth() / 2f, y = at[1] + shown.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        root.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        root.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idle();
        return true;
    }

    private static View find(View view, String text) {
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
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
