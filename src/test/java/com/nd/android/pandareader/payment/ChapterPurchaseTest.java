/*
 * Tests a chapter purchase against a local pay service. A single HttpServer context chooses its
 * answer from the query: chapterid=4 gets a success XML with a download URL, a type and a message,
 * and any other chapter gets code -1 with a description and an error list. The first test runs the
 * PaymentHandler flow for chapter 3 and records which callbacks fire. The second calls
 * PurchasedChapterLoader.getDownloadMessage directly for chapter 4. The URLs name the server's
 * port directly, so no proxy is involved.
 */
package com.nd.android.pandareader.payment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.nd.android.pandareader.BaseActivity;
import com.nd.android.pandareader.common.ResultMessage;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** A chapter's purchase that the pay service does not confirm stays unpaid: the flow ends without success. */
@RunWith(RobolectricTestRunner.class)
public class ChapterPurchaseTest {

    private HttpServer server;

    @Before
    public void payService() throws Exception {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/Purchase.aspx", exchange -> {
            // The answer depends only on whether the query text contains chapterid=4.
            byte[] body = (exchange.getRequestURI().getQuery().contains("chapterid=4")
                    ? "<?xml version=\"1.0\" encoding=\"utf-8\"?><root><resultState><code>0</code></resultState><data><item>"
                            + "<downloadUrl>http://down.example/books/7/chapter 4.ndz</downloadUrl><type>5</type>"
                            + "<returnmsg>Bought</returnmsg></item></data></root>"
                    : "<?xml version=\"1.0\" encoding=\"utf-8\"?><root><resultState><code>-1</code>"
                            + "<description>Not enough coins</description><errorList><error>Top up first</error>"
                            + "</errorList></resultState></root>").getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
    }

    @After
    public void stop() {
        server.stop(0);
    }

    @Test
    public void anUnconfirmedPurchaseStaysUnpaid() throws InterruptedException {
        BaseActivity reader = Robolectric.buildActivity(BaseActivity.class).setup().get();
        SimplePaymentEntity chapter = new SimplePaymentEntity();
        chapter.setVersion(1);
        // Chapter 3 gets the refusal body.
        chapter.setUrl("http://localhost:" + server.getAddress().getPort() + "/Purchase.aspx?bookid=7&chapterid=3");
        // The callbacks append to outcome in the order they fire, and the first entry ends the
        // wait below.
        List<String> outcome = new ArrayList<>();
        PaymentHandler purchase = new PaymentHandler(reader, chapter) {
            public void onPayResult(ResultMessage rm) {
                outcome.add("result " + rm.getCode());
            }

            public void onPaymentResult(ResultMessage rm, PaymentEntity entity) {
                outcome.add("paid " + rm.getCode());
            }

            public boolean isPayable(PaymentEntity payEntity) {
                return false;
            }

            public void onPaySuccess(PaymentEntity payEntity) {
                outcome.add("success");
            }
        };

        purchase.startPayment();
        // The loop waits up to 100 rounds, each idling 50 ms of looper time and sleeping 20 ms of
        // real time, for the background request to report back.
        for (int i = 0; i < 100 && outcome.isEmpty(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(20);
        }

        // a refusal from the service comes back as code -12, its own code as the title
        assertEquals(List.of("result -12"), outcome);
        // With a single error, the toast is the description, a colon, the error and a semicolon.
        assertEquals("Not enough coins:Top up first;", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aConfirmedPurchaseGivesTheChaptersDownload() {
        ResultMessage answer = PurchasedChapterLoader.getDownloadMessage(
                "http://localhost:" + server.getAddress().getPort() + "/Purchase.aspx?bookid=7&chapterid=4", false);

        // Both the code and the flags come out as 5, the value of the type element.
        assertEquals(5, answer.getCode());
        // the file name is encoded for the path, the rest of the address stays
        assertEquals("http://down.example/books/7/chapter%204.ndz", answer.getDefaultUrl());
        assertEquals(5, answer.getFlags());
        // The returnmsg element becomes the extra.
        assertEquals("Bought", answer.getExtra());
    }
}
