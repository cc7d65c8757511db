package com.nd.android.pandareader.update;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.nd.android.pandareader.download.DownloadPanel;
import com.nd.android.pandareader.util.AppUpdater;
import com.nd.android.pandareader_ssj.R;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The user's update check: the update server offers a new version, the app assistant's update SDK is not
 * usable here, so the app offers its own download. The update server is a local one that the device's HTTP
 * proxy setting leads to (the app names its update host in its code and has no setting of its own for it).
 */
@RunWith(RobolectricTestRunner.class)
public class UpdateCheckTest {

    private static final String APK = "http://update.example/files/reader-2.0.apk";

    private HttpServer server;
    private final List<String> asked = new CopyOnWriteArrayList<>();
    private volatile String answer = "<?xml version=\"1.0\" encoding=\"utf-8\"?><root><resultState><code>0</code></resultState>"
            + "<data><filelist><file>" + APK + "</file></filelist><content>Faster pages.</content></data></root>";

    @Before
    public void updateServerBehindTheProxy() throws Exception {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/index.ashx", exchange -> {
            asked.add(exchange.getRequestURI().toString());
            byte[] body = answer.getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "text/xml; charset=utf-8");
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        System.setProperty("http.proxyHost", "localhost");
        System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    }

    @After
    public void stopServer() {
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
        server.stop(0);
    }

    @Test
    public void aNewVersionIsOfferedForTheAppsOwnDownload() throws InterruptedException {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

        AppUpdater.checkUpdate(activity);
        for (int i = 0; i < 100 && !(ShadowDialog.getLatestDialog() instanceof AlertDialog); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(50);
        }

        assertEquals(1, asked.size());
        assertTrue(asked.get(0), asked.get(0).startsWith("http://update.example/index.ashx?mt=4&qt=1502"));
        AlertDialog offer = (AlertDialog) ShadowDialog.getLatestDialog();
        assertNotNull(offer);
        assertEquals("Faster pages.", ((TextView) offer.findViewById(R.id.detail)).getText().toString());
        // no answer from the assistant: its option is not offered
        assertEquals(View.GONE, offer.findViewById(R.id.check_assist).getVisibility());
        offer.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent download = shadowOf(activity).getNextStartedActivity();
        assertEquals(DownloadPanel.class.getName(), download.getComponent().getClassName());
        assertNotNull(download.getParcelableExtra("download_data"));
    }

    private static String toastAfterCheck(Activity activity) throws InterruptedException {
        AppUpdater.checkUpdate(activity);
        for (int i = 0; i < 100 && ShadowToast.getTextOfLatestToast() == null; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(50);
        }
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void noNewVersionNoAnswerOrAnErrorIsToldAndNothingOffered() throws InterruptedException {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

        answer = "<?xml version=\"1.0\" encoding=\"utf-8\"?><root><resultState><code>0</code></resultState><data/></root>";
        assertEquals(activity.getString(R.string.softUpdate_label_alreadyLast, activity.getString(R.string.version)),
                toastAfterCheck(activity));

        ShadowToast.reset();
        answer = "<html>busy</html>";
        assertEquals(activity.getString(R.string.softUpdate_label_UpdateFail), toastAfterCheck(activity));

        // the server's error code is a failed check, not the latest version
        ShadowToast.reset();
        answer = "<?xml version=\"1.0\" encoding=\"utf-8\"?><root><resultState><code>1</code></resultState><data/></root>";
        assertEquals(activity.getString(R.string.softUpdate_label_UpdateFail), toastAfterCheck(activity));
        assertEquals(3, asked.size());
        assertEquals(null, ShadowDialog.getLatestDialog());
    }
}
