package com.nd.android.pandareader.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;

import com.nd.android.pandareader.common.PushAppDialogActivity;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.time.Duration;

/**
 * The alarms' push broadcasts: the push server (a local one behind the device's HTTP proxy setting, as the
 * app names its push host in its code) answers with a message or an app to offer; a notification is posted
 * whose tap opens the app's screen for it.
 */
@RunWith(RobolectricTestRunner.class)
public class PushNotificationTest {

    private HttpServer server;
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void pushServerBehindTheProxy() throws Exception {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        ByteArrayOutputStream message = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(message);
        String[] fields = { "10000", "7", "New this week", "http://store.example/week", "Ten new books.", "24" };
        out.writeByte('M');
        out.writeShort(fields.length);
        for (String field : fields) {
            byte[] text = field.getBytes(StandardCharsets.UTF_8);
            out.writeInt(text.length);
            out.write(text);
        }
        answer("/Service/Push.aspx", message.toByteArray());
        answer("/Service/PushApp.aspx", ("<?xml version=\"1.0\" encoding=\"utf-8\"?><root><code>0</code><item><id>3</id><type>1</type>"
                + "<ver>2.0</ver><title>Reader 2.0</title><des>Faster pages.</des><url>http://update.example/reader-2.0.apk</url></item></root>")
                .getBytes(StandardCharsets.UTF_8));
        server.start();
        System.setProperty("http.proxyHost", "localhost");
        System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
    }

    private void answer(String path, byte[] body) {
        server.createContext(path, exchange -> {
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
    }

    @After
    public void stopServer() {
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
        server.stop(0);
    }

    private Notification pushed(String action) throws InterruptedException {
        app.sendBroadcast(new Intent(action).setPackage(app.getPackageName()).putExtra("push_notification_flag", 1));
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        for (int i = 0; i < 100 && shadowOf(notifications).getAllNotifications().isEmpty(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(50);
        }
        assertEquals(1, shadowOf(notifications).getAllNotifications().size());
        return shadowOf(notifications).getAllNotifications().get(0);
    }

    @Test
    public void aMessageWithALinkOpensTheLinkWhenTapped() throws Exception {
        Notification notification = pushed("com.nd.android.pandareader.PushNotificationReceiver.PushNotification");

        notification.contentIntent.send();
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(Pandareader.class.getName(), opened.getComponent().getClassName());
        assertEquals("http://store.example/week", opened.getStringExtra("intent_url"));
    }

    @Test
    public void anAppOfferOpensThisAppsDialogWhenTapped() throws Exception {
        Notification notification = pushed("com.nd.android.pandareader.PushAppNotificationReceiver.PushAppNotification");

        Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(app.getPackageName(), tap.getComponent().getPackageName());
        assertNotNull(app.getPackageManager().resolveActivity(tap, 0));
        assertTrue(tap.getStringExtra("lastVersionUrl").endsWith("reader-2.0.apk"));
    }

    @Test
    public void anAppOfferWithoutALinkClosesOnItsDownloadButton() {
        PushAppDialogActivity offer = Robolectric.buildActivity(PushAppDialogActivity.class,
                new Intent().putExtra("PushItemTitle", "Reader 2.0")).setup().get();

        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(offer.isFinishing());
    }
}
