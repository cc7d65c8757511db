/*
 * Serves fixed bytes from a loopback server and drives the whole update path.
 * UpdateChecker.showUpdate opens the offer, its positive button starts DownloadPanel, the panel's
 * button downloads through DownloadManagerService, and the app then starts an install intent for
 * the file. The service is created by Robolectric and its binder is registered with the shadow
 * application, because Robolectric does not bind services on its own. A second offer for the same
 * address must start the install straight from the downloaded file, with no panel.
 */
package com.nd.android.pandareader.update;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.nd.android.pandareader.StartApp;
import com.nd.android.pandareader.download.DownloadManagerService;
import com.nd.android.pandareader.download.DownloadPanel;
import com.nd.android.pandareader_ssj.R;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;

/** An update the app is offered is downloaded, installed when it lands, and installed from there when offered again. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class UpdateDownloadTest {

    /**
     * These only need to be known bytes; the installed file is compared with them byte for byte.
     */
    private static final byte[] APK = "PK an update".getBytes(StandardCharsets.UTF_8);

    private HttpServer server;

    @Before
    public void serveTheUpdate() throws Exception {
        server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        // Every path gets the same body, so the file name in the update's address can be anything.
        server.createContext("/", exchange -> {
            exchange.sendResponseHeaders(200, APK.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(APK);
            }
        });
        server.start();
    }

    @After
    public void stopServing() {
        server.stop(0);
    }

    @Test
    public void anOfferedUpdateIsInstalledFromWhereItsDownloadPutIt() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Android binds the service the app asks for; here Robolectric's service is the one bound
        Intent bind = new Intent(app, DownloadManagerService.class);
        // A bindService call with an intent equal to this one then connects to the binder of a
        // service created here, so the app's calls reach a real DownloadManagerService.
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind, new ComponentName(app,
                DownloadManagerService.class), Robolectric.buildService(DownloadManagerService.class).create().get().onBind(bind));
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Activity shell = StartApp.start(null);
        // Without this, the guide's intent would be the next started activity and the panel would
        // be built from it.
        shadowOf(app).clearNextStartedActivities(); // the guide, at a first start with no books
        UpdateChecker checker = UpdateChecker.newInstance(shell, false, false);
        String url = "http://localhost:" + server.getAddress().getPort() + "/update/reader.apk";

        // the check offers the update; "update" opens the download window, whose button downloads it
        UpdateChecker.showUpdate(checker, url, null, null);
        tapUpdate();
        // The panel is built from the intent the offer started; the idle then runs what its setup
        // posted before its button is clicked.
        DownloadPanel panel = Robolectric.buildActivity(DownloadPanel.class, shadowOf(app).getNextStartedActivity())
                .setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        panel.findViewById(R.id.download_button).performClick();

        // once it is there, the app installs it
        Intent install = null;
        // Up to 200 rounds of 25 ms of looper time and 25 ms of sleep, about 10 s; any activity
        // started in the meantime is taken as the install.
        for (int i = 0; i < 200 && install == null; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(25));
            Thread.sleep(25);
            install = shadowOf(app).getNextStartedActivity();
        }
        assertNotNull("no install after the download", install);
        // The install's data is a file address; its path is read back to check that the file holds
        // the served bytes.
        File apk = new File(install.getData().getPath());
        assertArrayEquals(APK, Files.readAllBytes(apk.toPath()));
        // the window's percent reached the end before it closed
        assertEquals("100%", ((TextView) panel.findViewById(R.id.progresstext)).getText().toString());
        // and its bar with it, filled to its end of 1000
        assertEquals(1000, ((ProgressBar) panel.findViewById(R.id.downloadprogress)).getProgress());

        // offered again, the update is installed from the file it was downloaded to
        UpdateChecker.showUpdate(checker, url, null, null);
        tapUpdate();
        // This time no panel opens: the next started intent is already the view action, with the
        // same data as the first install.
        Intent again = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, again.getAction());
        assertEquals(install.getData(), again.getData());
    }

    /**
     * Clicks the latest AlertDialog's positive button and runs the main looper until it is idle,
     * so the activity the click starts is recorded.
     */
    private static void tapUpdate() {
        AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
        offer.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }
}
