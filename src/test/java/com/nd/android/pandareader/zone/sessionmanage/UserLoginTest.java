package com.nd.android.pandareader.zone.sessionmanage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.widget.EditText;

import com.nd.android.pandareader.ApplicationInit;
import com.nd.android.pandareader_ssj.R;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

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
 * Signing in from the login page, at a service on this machine that the app's service host setting points
 * to; the service answers in the protocol parser's record format (see stubs/native/ndnetprotocol.c).
 */
@RunWith(RobolectricTestRunner.class)
public class UserLoginTest {

    private HttpServer server;
    private String savedServiceUrl;
    private final List<String> asked = new CopyOnWriteArrayList<>();

    static byte[] record(char kind, String... fields) throws IOException {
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

    @Before
    public void loginService() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/session/login", exchange -> {
            String query = exchange.getRequestURI().getRawQuery();
            asked.add(query);
            // a session for the one known account, a refusal for any other
            byte[] body = query.startsWith("account=reader&")
                    ? record('M', "10000", "1", "1", "1", "SESSION-42")
                    : record('M', "-1", "no such account");
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        savedServiceUrl = ApplicationInit.serviceUrl;
        ApplicationInit.serviceUrl = "http://localhost:" + server.getAddress().getPort() + "/";
    }

    @After
    public void stop() {
        ApplicationInit.serviceUrl = savedServiceUrl;
        SessionManager.setToken(null);
        server.stop(0);
    }

    private static UserLoginActivity signIn(String account, String password) throws InterruptedException {
        UserLoginActivity page = Robolectric.buildActivity(UserLoginActivity.class).setup().get();
        ((EditText) page.findViewById(R.id.input_user)).setText(account);
        ((EditText) page.findViewById(R.id.input_pwd)).setText(password);
        page.findViewById(R.id.login).performClick();
        for (int i = 0; i < 100 && ShadowToast.getTextOfLatestToast() == null; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(20);
        }
        return page;
    }

    @Test
    public void theLoginPageSignsInAtTheService() throws InterruptedException {
        UserLoginActivity page = signIn("reader", "secret");

        assertEquals(1, asked.size());
        assertTrue(asked.get(0), asked.get(0).contains("&password="));
        assertEquals("SESSION-42", SessionManager.getSessionId());
        assertEquals(page.getString(R.string.login_successed), ShadowToast.getTextOfLatestToast());
        assertEquals(Activity.RESULT_OK, shadowOf(page).getResultCode());
        assertTrue(page.isFinishing());
    }

    @Test
    public void aRefusedLoginLeavesNoSessionAndThePageOpen() throws InterruptedException {
        UserLoginActivity page = signIn("stranger", "secret");

        assertEquals(1, asked.size());
        assertEquals(null, SessionManager.getSessionId());
        assertEquals(page.getString(R.string.login_again), ShadowToast.getTextOfLatestToast());
        assertTrue(!page.isFinishing());
    }
}
