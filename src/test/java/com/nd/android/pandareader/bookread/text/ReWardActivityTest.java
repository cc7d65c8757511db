/*
 * Serves a canned reward record from a local HTTP server and opens the reward page from an
 * ndaction URL. The JVM's HTTP proxy setting is pointed at that server, so the page's requests
 * reach it. The page must then show the record's "reader" and "120" and all six amounts. The
 * second test puts a 302 in front of the record, so the page only gets it by following the
 * redirect. The proxy properties and the server are always undone in a finally block, so no later
 * test inherits them.
 */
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
        showsTheBalanceAndTheAmounts(serving("/Service/Reward.aspx"));
    }

    @Test
    public void theRewardPageShowsTheBalanceWhenTheCommentServiceRedirects() throws Exception {
        // The record lives at the moved path, and the reward path only redirects there.
        HttpServer server = serving("/Service/Moved.aspx");
        server.createContext("/Service/Reward.aspx", exchange -> {
            exchange.getResponseHeaders().set("Location", "/Service/Moved.aspx");
            // A length of -1 sends the 302 with no body.
            exchange.sendResponseHeaders(302, -1);
            exchange.close();
        });
        showsTheBalanceAndTheAmounts(server);
    }

    /** A started local server answering the reward record at the path. */
    private static HttpServer serving(String path) throws Exception {
        // Port 0 lets the system pick a free port, which is read back from getAddress when the
        // proxy is set; a backlog of 0 takes the system default.
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext(path, exchange -> {
            byte[] body = UserLoginTest.record('M', "10000", "reader", "120", "0", "");
            // The Content-Length is the record's byte count, and closing the stream in
            // try-with-resources ends the exchange.
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        return server;
    }

    private static void showsTheBalanceAndTheAmounts(HttpServer server) throws Exception {
        // the comment host has no setting: it is reached through the device's proxy setting
        System.setProperty("http.proxyHost", "localhost");
        // Every plain HTTP request is now sent to this server, whatever its host, and the server
        // picks a handler by the request's path.
        System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
        try {
            ReWardActivity page = Robolectric.buildActivity(ReWardActivity.class,
                    new Intent().putExtra("ndAction_url", "ndaction:readuserdo(reward)")).setup().get();
            // Waits until "5000", the last amount expected, is on screen before any check is made.
            UserLoginTest.runUntil(() -> StartApp.shownTexts(page).contains("5000"));

            List<String> shown = StartApp.shownTexts(page);
            // The message is the whole list of shown texts, so a failure prints what the page had
            // on it.
            assertTrue(shown.toString(), shown.containsAll(List.of("reader", "120", "50", "100", "500", "1000", "3000", "5000"))
                    && !shown.contains("selector"));
        } finally {
            // Cleared even when the assertions fail, so later tests in the same JVM connect
            // directly again.
            System.clearProperty("http.proxyHost");
            System.clearProperty("http.proxyPort");
            server.stop(0);
        }
    }
}
