package com.nd.android.pandareader.bookread.text;

import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.nd.android.pandareader.StartApp;
import com.nd.android.pandareader.zone.sessionmanage.UserLoginTest;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.List;

/** The reward page: the user's balance from the comment service, and the amounts to choose, each with its mark. */
@RunWith(RobolectricTestRunner.class)
public class ReWardActivityTest {

    @Test
    public void theRewardPageShowsTheBalanceAndTheAmounts() throws Exception {
        // the comment host has no setting: it is reached through the device's proxy setting
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/Service/Reward.aspx", exchange -> {
            byte[] body = UserLoginTest.record('M', "10000", "reader", "120", "0", "");
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        System.setProperty("http.proxyHost", "localhost");
        System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
        try {
            ReWardActivity page = Robolectric.buildActivity(ReWardActivity.class,
                    new Intent().putExtra("ndAction_url", "ndaction:readuserdo(reward)")).setup().get();
            UserLoginTest.runUntil(() -> StartApp.shownTexts(page).contains("5000"));

            List<String> shown = StartApp.shownTexts(page);
            assertTrue(shown.toString(), shown.containsAll(List.of("reader", "120", "50", "100", "500", "1000", "3000", "5000"))
                    && !shown.contains("selector"));
        } finally {
            System.clearProperty("http.proxyHost");
            System.clearProperty("http.proxyPort");
            server.stop(0);
        }
    }
}
