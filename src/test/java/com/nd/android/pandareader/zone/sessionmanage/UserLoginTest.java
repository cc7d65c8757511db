package com.nd.android.pandareader.zone.sessionmanage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityGroup;
import android.app.ActivityThread;
import android.app.ComponentCaller;
import android.app.Instrumentation;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.nd.android.pandareader.ApplicationInit;
import com.nd.android.pandareader.StartApp;
import com.nd.android.pandareader.bookshelf.usergrade.UserGradeActivity;
import com.nd.android.pandareader.common.view.TabGroup;
import com.nd.android.pandareader.common.view.WebGroup;
import com.nd.android.pandareader.zone.ShowInfoBrowserActivity;
import com.nd.android.pandareader.zone.personal.MetaDetailActivity;
import com.nd.android.pandareader_ssj.R;
import com.nd.android.pandareaderlib.storage.StoragePaths;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

/**
 * Signing in, registering and the Me tab, at a service on this machine that the app's service host setting points
 * to (the personal pages' host, which has no setting, through the device's proxy setting); the service answers in
 * the protocol parser's record format (see stubs/native/ndnetprotocol.c).
 */
@RunWith(RobolectricTestRunner.class)
public class UserLoginTest {

    private HttpServer server;
    private String savedServiceUrl;
    private final List<String> asked = new CopyOnWriteArrayList<>();
    /** The accounts the service knows; a registration adds one. */
    private final List<String> accounts = new CopyOnWriteArrayList<>(List.of("reader"));
    /** The coins the service gives the user: in all, bought, given. */
    private volatile String[] coins = {"30", "20", "10"};

    public static byte[] record(char kind, String... fields) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        out.writeByte(kind);
        out.writeShort(fields.length);
        for (String field : fields) {
            byte[] utf8 = field.getBytes(StandardCharsets.UTF_8);
            out.writeInt(utf8.length);
            out.write(utf8);
        }
        return bytes.toByteArray();
    }

    /** The user's data on the Me tab: account, nickname, coins..., signed in today. */
    public static byte[] personal(String account) throws IOException {
        return personal(account, "30", "20", "10");
    }

    /** The same with the user's coins: in all, bought, given. */
    public static byte[] personal(String account, String total, String coins, String gift) throws IOException {
        return record('M', "10000", account, "Nick " + account, "", "1", "0", "0", total, coins, gift, "true", "", "",
                "", "", "ID-" + account, "", "", "0");
    }

    private byte[] answer(String path, String query) throws IOException {
        String account = query.replaceFirst("^account=([^&]*).*", "$1");
        switch (path) {
            case "/session/login":
                // a session for a known account, a refusal for any other
                return accounts.contains(account) ? record('M', "10000", "1", "1", "1", "SESSION-" + account)
                        : record('M', "-1", "no such account");
            case "/session/newaccount":
                return record('M', "10000", "reader" + (accounts.size() + 1));
            case "/session/register":
                accounts.add(account);
                return record('M', "10000", "true");
            case "/personal/personal.aspx":
                if (query.startsWith("qt=1002&")) {
                    return record('M', "10000", "Balance#30", "Bought#20", "Gift#10", "", "reader", "Nick reader", "", "1", "0", "", "");
                } else if (query.startsWith("qt=1011&")) {
                    return reward();
                }
                return query.startsWith("qt=1001&sessionid=SESSION-")
                        ? personal(query.replaceFirst(".*sessionid=SESSION-([^&]*).*", "$1"), coins[0], coins[1], coins[2])
                        : null;
            case "/Service/RecordCount.aspx":
                // the records waiting
                return "<r><resultState><code>0</code></resultState><data><Count>3</Count></data></r>".getBytes(StandardCharsets.UTF_8);
            default:
                return null;
        }
    }

    /** Released once the account page shows the coins: the reward answer comes after them, or after 5 seconds. */
    private final CountDownLatch coinsShown = new CountDownLatch(1);
    private volatile boolean rewardAfterCoins;

    /** The reward offer, in the reader's binary format: a record in a record, the offer its tenth string. */
    private byte[] reward() {
        try {
            rewardAfterCoins = coinsShown.await(5, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        ByteBuffer offer = ByteBuffer.allocate(100).order(ByteOrder.LITTLE_ENDIAN);
        for (int i = 0; i < 9; i++) {
            offer.putInt(0);
        }
        offer.putInt(8).put("Reward#5".getBytes(StandardCharsets.UTF_8));
        int size = offer.position();
        return ByteBuffer.allocate(size + 20).order(ByteOrder.LITTLE_ENDIAN).putInt(size + 20).putInt(1).putInt(size + 8)
                .putInt(1).putInt(size).put(offer.array(), 0, size).array();
    }

    @Before
    public void loginService() throws IOException {
        deleteStoredSessions();
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", exchange -> {
            String query = String.valueOf(exchange.getRequestURI().getRawQuery());
            if (!exchange.getRequestURI().getPath().contains("/Service/")) {
                asked.add(exchange.getRequestURI().getPath() + "?" + query);
            }
            byte[] body = answer(exchange.getRequestURI().getPath(), query);
            exchange.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                if (body != null) {
                    out.write(body);
                }
            }
        });
        server.start();
        savedServiceUrl = ApplicationInit.serviceUrl;
        ApplicationInit.serviceUrl = "http://localhost:" + server.getAddress().getPort() + "/";
        System.setProperty("http.proxyHost", "localhost");
        System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
    }

    @After
    public void stop() {
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
        ApplicationInit.serviceUrl = savedServiceUrl;
        SessionManager.logout(null, null);
        server.stop(0);
        deleteStoredSessions();
    }

    /** The stored sessions outlive a test in their copy on the storage: no test leaves one to the next. */
    private static void deleteStoredSessions() {
        new File(StoragePaths.getAppStorageDir(), "download/backup/userSessionInfoDB.db").delete();
    }

    /** Runs the main looper and the background work until the condition holds, at most ten seconds. */
    public static void runUntil(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(50);
        }
    }

    private static UserLoginActivity signIn(Intent intent, String account, String password) throws InterruptedException {
        UserLoginActivity page = Robolectric.buildActivity(UserLoginActivity.class, intent).setup().get();
        ((EditText) page.findViewById(R.id.input_user)).setText(account);
        ((EditText) page.findViewById(R.id.input_pwd)).setText(password);
        ShadowToast.reset();
        page.findViewById(R.id.login).performClick();
        runUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        return page;
    }

    /** The app started, its Me tab opened. */
    public static UserGradeActivity meTab() {
        Activity shell = StartApp.start(null);
        ((TabGroup) shell.findViewById(R.id.tab_group)).setSelectedTabIndex(2);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        return (UserGradeActivity) ((ActivityGroup) shell).getLocalActivityManager().getCurrentActivity();
    }

    /** The page the Me tab opened for a result finished: Android hands its result to the shell, for the tab (its id). */
    private static void answer(UserGradeActivity me, Activity page) throws InterruptedException {
        int request = shadowOf(me.getParent()).getNextStartedActivityForResult().requestCode;
        ReflectionHelpers.callInstanceMethod(me.getParent(), "dispatchActivityResult",
                ClassParameter.from(String.class, ReflectionHelpers.getField(me, "mEmbeddedID")),
                ClassParameter.from(int.class, request), ClassParameter.from(int.class, shadowOf(page).getResultCode()),
                ClassParameter.from(Intent.class, shadowOf(page).getResultIntent()),
                ClassParameter.from(ComponentCaller.class, null), ClassParameter.from(String.class, "ACTIVITY_RESULT"));
        runUntil(() -> StartApp.shownTexts(me).contains("Nick " + SessionManager.getAccount()));
    }

    @Test
    public void theLoginPageSignsInAtTheService() throws InterruptedException {
        UserLoginActivity page = signIn(null, "reader", "secret");

        assertEquals(List.of("/session/login?account=reader&password=QtpoW%2BkKCEw%3D"), asked);
        assertEquals("SESSION-reader", SessionManager.getSessionId());
        assertEquals(page.getString(R.string.login_successed), ShadowToast.getTextOfLatestToast());
        assertEquals(Activity.RESULT_OK, shadowOf(page).getResultCode());
        assertTrue(page.isFinishing());
    }

    @Test
    public void aRefusedLoginOrAnEmptyPasswordLeavesNoSessionAndThePageOpen() throws InterruptedException {
        UserLoginActivity page = signIn(null, "stranger", "secret");

        assertEquals(1, asked.size());
        assertEquals(null, SessionManager.getSessionId());
        assertEquals(page.getString(R.string.login_again), ShadowToast.getTextOfLatestToast());
        assertTrue(!page.isFinishing());

        // an empty password goes nowhere: the page asks for it
        page = signIn(null, "reader", "");
        assertEquals(1, asked.size());
        assertEquals(page.getString(R.string.session_message_passwordError), ShadowToast.getTextOfLatestToast());
        assertTrue(!page.isFinishing());
    }

    @Test
    public void theMeTabsLoginShowsTheUserOnTheMeTab() throws InterruptedException {
        UserGradeActivity me = meTab();
        assertTrue(StartApp.shownTexts(me).contains("Log in"));
        me.findViewById(R.id.meta_login).performClick();
        UserLoginActivity page = signIn(shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity(),
                "reader", "secret");

        answer(me, page);

        List<String> shown = StartApp.shownTexts(me);
        assertTrue(shown + " " + asked, shown.contains("Nick reader") && !shown.contains("Log in"));
        assertEquals("reader", SessionDatabase.findLoggedIn(me).getAccount());
        // its Top up opens the payment page for the account
        me.findViewById(R.id.right_view).performClick();
        Intent topUp = shadowOf(me.getParent()).getNextStartedActivityForResult().intent;
        assertTrue(topUp.toString(), topUp.getStringExtra("code_visit_url").contains("&UserName=reader&"));
        // on another tab, the account tab shows the account's waiting records
        TabGroup tabs = me.getParent().findViewById(R.id.tab_group);
        tabs.setSelectedTabIndex(0);
        runUntil(() -> SessionManager.getUserInfo().messageCount == 3);
        android.view.View[] tabViews = ReflectionHelpers.getField(tabs, "tabViews");
        assertEquals(R.drawable.tab_accout_message_selector,
                shadowOf(((android.widget.Button) tabViews[2]).getCompoundDrawables()[1]).getCreatedFromResId());
    }

    @Test
    public void theMeTabsAccountPageShowsTheCoinsThenTheRewardOffer() throws InterruptedException {
        signIn(null, "reader", "secret");
        UserGradeActivity me = meTab();
        runUntil(() -> StartApp.shownTexts(me).contains("Nick reader"));
        me.findViewById(R.id.panel_account).performClick();
        MetaDetailActivity page = Robolectric.buildActivity(MetaDetailActivity.class,
                shadowOf(me.getParent()).getNextStartedActivityForResult().intent).setup().get();

        runUntil(() -> StartApp.shownTexts(page).contains("Bought"));
        coinsShown.countDown();
        runUntil(() -> StartApp.shownTexts(page).contains("Reward"));
        assertTrue(StartApp.shownTexts(page) + " " + asked, rewardAfterCoins && StartApp.shownTexts(page).containsAll(List.of("Bought", "20", "Reward", "5")));
    }

    @Test
    public void theMeTabShowsACoinBalanceWithAFractionAsWholeCoins() throws InterruptedException {
        accounts.add("saver");
        coins = new String[] {"16.25", "12.5", "3.75"};
        signIn(null, "saver", "secret");
        UserGradeActivity me = meTab();
        runUntil(() -> StartApp.shownTexts(me).contains("Nick saver"));

        assertTrue(StartApp.shownTexts(me) + " " + asked, StartApp.shownTexts(me).contains("Nick saver"));
        assertEquals("12", ((TextView) me.findViewById(R.id.overage)).getText().toString());
        assertEquals("3", ((TextView) me.findViewById(R.id.gift_coin)).getText().toString());
    }

    @Test
    public void theMeTabsRegisterOpensTheRegisterPageAndSignsTheNewAccountIn() throws InterruptedException {
        UserGradeActivity me = meTab();
        me.findViewById(R.id.meta_register).performClick();
        runUntil(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        Intent opened = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity();
        assertEquals(UserRegisterActivity.class.getName(), opened.getComponent().getClassName());
        UserRegisterActivity page = Robolectric.buildActivity(UserRegisterActivity.class, opened).setup().get();
        assertEquals("reader2", ((android.widget.TextView) page.findViewById(R.id.input_user)).getText().toString());

        ((EditText) page.findViewById(R.id.input_pwd)).setText("secret7");
        ((EditText) page.findViewById(R.id.confirm_pwd)).setText("secret7");
        page.findViewById(R.id.register).performClick();
        runUntil(page::isFinishing);
        answer(me, page);

        assertTrue(asked.toString(), asked.contains("/session/register?account=reader2&password=pvbRnmARy%2Fg%3D"));
        assertTrue(StartApp.shownTexts(me).toString(), StartApp.shownTexts(me).contains("Nick reader2"));
        assertEquals("reader2", SessionDatabase.findLoggedIn(me).getAccount());
    }

    @Test
    public void aPagesLogoutLinkEndsTheStoredSession() throws InterruptedException {
        signIn(null, "reader", "secret");
        UserGradeActivity me = meTab();
        runUntil(() -> StartApp.shownTexts(me).contains("Nick reader"));

        // a page over the shell: its logout link, tapped and confirmed
        Instrumentation android = ((ActivityThread) RuntimeEnvironment.getActivityThread()).getInstrumentation();
        android.callActivityOnPause(me.getParent());
        ShowInfoBrowserActivity page = Robolectric.buildActivity(ShowInfoBrowserActivity.class,
                new Intent().putExtra("code_visit_url", "http://service.example/account")).setup().get();
        WebView web = ((WebGroup) page.findViewById(R.id.shop_webview)).getWebView();
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "ndaction:logout()");
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        runUntil(() -> !SessionManager.hasSession());
        shadowOf(Looper.getMainLooper()).idle();
        // back on the Me tab
        android.callActivityOnResume(me.getParent());

        assertTrue(StartApp.shownTexts(me).toString(), StartApp.shownTexts(me).contains("Log in"));
        assertEquals(null, SessionDatabase.findLoggedIn(me));
        // and the next start signs no one in
        asked.clear();
        UserGradeActivity next = meTab();
        assertEquals(List.of(), asked);
        assertTrue(StartApp.shownTexts(next).contains("Log in"));
    }
}
