/*
 * Runs the font list, the plug-in centre and the reading settings' Font dialog against a local
 * HttpServer, which every plain HTTP request reaches through the http.proxyHost and http.proxyPort
 * system properties. The Before hook starts that server, binds DownloadManagerService for the
 * pages and wipes earlier downloads and the fonts folder. The After hook clears the proxy, stops
 * the server and resets the settings. Each test builds an activity, uses waitUntil until network
 * results appear on screen, clicks through rows found with row, then checks files on disk, started
 * intents or the settings. answer builds each reply from the request URI alone.
 */
package com.nd.android.pandareader.setting.color;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.nd.android.pandareader.StartApp;
import com.nd.android.pandareader.download.DownloadData;
import com.nd.android.pandareader.download.DownloadManagerService;
import com.nd.android.pandareader.plugin.PlugInCenterActivity;
import com.nd.android.pandareader.plugin.PlugInDetailActivity;
import com.nd.android.pandareader.plugin.PlugInHelper;
import com.nd.android.pandareader.setting.AppSettings;
import com.nd.android.pandareader.setting.SettingFontType;
import com.nd.android.pandareader_ssj.R;
import com.nd.android.pandareaderlib.storage.StoragePaths;
import com.nd.miniserver.FileTransferActivity;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.function.BooleanSupplier;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Fonts: the reading settings' Font dialog lists the fonts in the fonts folder and leads to the font list, where
 * fonts are had; the reader draws with the one chosen. The plug-in centre's font entry lists the fonts of the
 * plug-in service and installs a free one into the fonts folder; an app plug-in is downloaded and handed to the
 * installer. The service is a local one behind the device's HTTP proxy setting (the app names its plug-in host in its
 * code), answering in the protocol parser's record format (see stubs/native/ndnetprotocol.c).
 */
@RunWith(RobolectricTestRunner.class)
public class TypefaceDownloadTest {

    /**
     * Robolectric's application, used for assets and string resources, and through its shadow for
     * recorded activity starts and service bindings.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private HttpServer server;

    /**
     * Writes one record: the kind as a single byte, a two-byte big-endian field count, then for
     * each field a four-byte length followed by its UTF-8 bytes. A 'D' record with twelve fields
     * thus carries 1 + 2 + 12 × 4 = 51 bytes of framing plus the text, and an empty field is just
     * a zero length.
     */
    private static void record(DataOutputStream out, char kind, String... fields) throws IOException {
        out.writeByte(kind);
        out.writeShort(fields.length);
        for (String field : fields) {
            byte[] utf8 = field.getBytes(StandardCharsets.UTF_8);
            out.writeInt(utf8.length);
            out.write(utf8);
        }
    }

    /** The plug-in list (qt=1: the centre, with its font entry and an app; qt=2: the fonts), the font's archive, the app. */
    private byte[] answer(String uri) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // The file suffixes are checked before the list queries, so the download URLs named in the
        // entries below get file bodies, not a list.
        if (uri.endsWith("dict.apk")) {
            return "an app".getBytes(StandardCharsets.UTF_8);
        }
        if (uri.endsWith("kai.zip")) {
            // The archive holds one entry, kai.ttf, filled with a font taken from the app's own
            // assets, so Typeface can load the unpacked file.
            try (ZipOutputStream zip = new ZipOutputStream(bytes); InputStream font = app.getAssets().open("font/DFP_GBWW5.TTF")) {
                zip.putNextEntry(new ZipEntry("kai.ttf"));
                font.transferTo(zip);
            }
            return bytes.toByteArray();
        }
        DataOutputStream out = new DataOutputStream(bytes);
        // Every list reply starts with this 'M' record, followed by one 'D' record per entry
        // carrying the twelve fields named below.
        record(out, 'M', "10000", "1", "10", "1", "1", "");
        // version, id, name, size, price, poster, download url, item id, remark, type, package (file) name, purchased
        if (uri.contains("qt=1")) {
            // The centre's first row, the font entry, has type 2 and no download URL. The second
            // row has type 3 and is an app whose file name field holds its package name.
            record(out, 'D', "1", "9", "Fonts", "", "0", "", "", "", "", "2", "", "0");
            record(out, 'D', "1", "7", "Dictionary", "1M", "0", "", "http://plugins.example/dict.apk", "", "", "3", "com.example.dict", "0");
        } else {
            // Any query without qt=1, such as the qt=2 font list, gets the single free font: price
            // 0, an archive URL ending in kai.zip, and file name kai.ttf.
            record(out, 'D', "1", "5", "Kai", "120K", "0", "", "http://fonts.example/kai.zip", "f5", "A brush font", "2", "kai.ttf", "0");
        }
        return bytes.toByteArray();
    }

    @Before
    public void pluginServiceBehindTheProxy() throws IOException {
        // Port 0 lets the system pick a free loopback port, which is read back below for the proxy
        // setting; a backlog of 0 takes the system default.
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", exchange -> {
            byte[] body = answer(exchange.getRequestURI().toString());
            // The exact body length is sent, so the client receives a fixed-length reply; none of
            // the bodies here is empty.
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        // These JVM-wide properties route HTTP connections to this server whatever host the app
        // names, which is why answer looks only at the path and query.
        System.setProperty("http.proxyHost", "localhost");
        System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
        // Android binds the download service the page asks for; here Robolectric's service is the one bound
        Intent bind = new Intent(app, DownloadManagerService.class);
        // Without this mapping, Robolectric's bindService would not hand the page a binder. The
        // binder comes from a service instance built and created here.
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind, new ComponentName(app,
                DownloadManagerService.class), Robolectric.buildService(DownloadManagerService.class).create().get().onBind(bind));
        // the font is new to the device: neither downloaded nor installed
        new File(DownloadData.buildFilePath("Kai.zip", 12)).delete();
        new File(DownloadData.buildFilePath("Dictionary.apk", 14)).delete();
        delete(new File(PlugInHelper.getPluginFilePath()).getParentFile()); // nor its download folder
        // listFiles returns null when the fonts folder does not exist yet, which the loop
        // condition allows for.
        File[] fonts = new File(TypefaceManager.fontDirectory).listFiles();
        for (int i = 0; fonts != null && i < fonts.length; i++) {
            fonts[i].delete();
        }
    }

    /**
     * Children are deleted first because File.delete removes only an empty folder; a plain file
     * has a null listFiles and is deleted directly.
     */
    private static void delete(File file) {
        File[] files = file.listFiles();
        for (int i = 0; files != null && i < files.length; i++) {
            delete(files[i]);
        }
        file.delete();
    }

    @After
    public void stopServer() {
        // The proxy properties are JVM-wide, so they are cleared to keep them from reaching later
        // tests.
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
        server.stop(0);
        AppSettings.getInstance().resetSettings();
    }

    /**
     * Polls for up to 150 rounds. Each round advances the paused main looper by 100 ms of fake
     * time and sleeps 50 ms of real time, so background threads can make progress. That is about
     * 7.5 s of real time at worst, after which the final assertion fails the test.
     */
    private static void waitUntil(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 150 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(50);
        }
        assertTrue(done.getAsBoolean());
    }

    @Test
    public void aFreeFontFromThePlugInCentreIsInstalledIntoTheFontsFolder() throws Exception {
        PlugInCenterActivity centre = Robolectric.buildActivity(PlugInCenterActivity.class).setup().get();
        waitUntil(() -> StartApp.shownTexts(centre).contains("Fonts"));
        ListView entries = centre.findViewById(R.id.lv_more);
        // Child 0 is the Fonts entry from the qt=1 reply. Its click is only recorded as a started
        // intent, so TypefaceActivity is built here from that intent.
        entries.performItemClick(entries.getChildAt(0), 0, 0);
        TypefaceActivity page = Robolectric.buildActivity(TypefaceActivity.class, shadowOf(centre).getNextStartedActivity()).setup().get();
        waitUntil(() -> StartApp.shownTexts(page).contains("Kai"));

        // row climbs from the Kai text to the ancestor that holds the install button.
        row(page, "Kai", R.id.btn_typeface_install).performClick();

        // the free font is downloaded at once and unpacked into the fonts folder, where the Font dialog finds it
        waitUntil(() -> new File(TypefaceManager.fontDirectory, "Kai.ttf").isFile());
        // Index 0 is Kai only because the Before hook emptied the fonts folder, leaving Kai as the
        // single installed font.
        assertEquals("Kai", TypefaceManager.getInstalledTypefaces()[0]);
    }

    @Test
    public void aListedFontAlreadyInTheFontsFolderIsPutInUseFromItsRow() throws Exception {
        // the font came by the Wi-Fi transfer, or with an earlier download
        new File(TypefaceManager.fontDirectory).mkdirs();
        try (InputStream font = app.getAssets().open("font/DFP_GBWW5.TTF")) {
            // Files.copy fails when the target exists; the Before hook emptied the folder, so
            // Kai.ttf is new here.
            Files.copy(font, new File(TypefaceManager.fontDirectory, "Kai.ttf").toPath());
        }
        TypefaceActivity page = Robolectric.buildActivity(TypefaceActivity.class).setup().get();
        waitUntil(() -> StartApp.shownTexts(page).contains("Kai"));
        // its row shows its button, no download bar; the button puts the font in use
        assertEquals(View.GONE, row(page, "Kai", R.id.panel_pgb).getVisibility());
        row(page, "Kai", R.id.btn_typeface_install).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The setting holds the font by its name without the extension.
        assertEquals("Kai", AppSettings.getInstance().getTypeface());
    }

    /** The view of that id in the shown row that reads the text. */
    private static View row(Activity page, String text, int id) {
        // The loop walks up the parents of the view showing the text until one contains the id.
        // The id must therefore lie in some ancestor of that text, or the walk runs past the root
        // and fails.
        View row = StartApp.shownView(page.getWindow().getDecorView(), text);
        while (row.findViewById(id) == null) {
            row = (View) row.getParent();
        }
        return row.findViewById(id);
    }

    @Test
    public void theFontListsWiFiRowOpensTheTransferScreenForFonts() {
        TypefaceActivity page = Robolectric.buildActivity(TypefaceActivity.class).setup().get();
        View icon = row(page, app.getString(R.string.title_wifi_transfer), R.id.typeface_wifi_img);
        // A zero width or height would mean the icon takes no room on screen, so the click alone
        // would prove little.
        assertTrue(icon.getWidth() > 0 && icon.getHeight() > 0);
        icon.performClick();
        Intent transfer = shadowOf(page).getNextStartedActivity();
        assertEquals(FileTransferActivity.class.getName(), transfer.getComponent().getClassName());
        // getBooleanExtra falls back to false, so a missing fromTypeFace extra fails this check.
        assertTrue(transfer.getBooleanExtra("fromTypeFace", false));
    }

    @Test
    public void anAppPlugInIsDownloadedAndHandedToTheInstaller() throws Exception {
        PlugInCenterActivity centre = Robolectric.buildActivity(PlugInCenterActivity.class).setup().get();
        waitUntil(() -> StartApp.shownTexts(centre).contains("Dictionary"));
        ListView entries = centre.findViewById(R.id.lv_more);
        // Child 1 is the Dictionary entry. Its detail page is started for a result, so the intent
        // is read from the for-result queue.
        entries.performItemClick(entries.getChildAt(1), 1, 1);
        Intent detail = shadowOf(centre).getNextStartedActivityForResult().intent;
        PlugInDetailActivity page = Robolectric.buildActivity(PlugInDetailActivity.class, detail).setup().get();
        // The queue is cleared so that the next started activity seen below is the one started
        // after the install click.
        shadowOf(app).clearNextStartedActivities();
        page.findViewById(R.id.btn_install).performClick();

        // the app file is downloaded and handed to the package installer, which finds it where the intent names it
        waitUntil(() -> shadowOf(app).peekNextStartedActivity() != null);
        Intent install = shadowOf(app).getNextStartedActivity();
        assertEquals("application/vnd.android.package-archive", install.getType());
        // The data URI's path must name the downloaded file, whose bytes are the body answered for
        // dict.apk.
        assertEquals("an app", new String(Files.readAllBytes(new File(install.getData().getPath()).toPath()), StandardCharsets.UTF_8));
    }

    @Test
    public void theFontDialogLeadsToTheFontListAndListsTheFontsHadThere() throws Exception {
        ColorSetting theme = Robolectric.buildActivity(ColorSetting.class).setup().get();
        // Earlier starts are cleared, so getNextStartedActivity below returns what the neutral
        // button starts.
        shadowOf(theme).clearNextStartedActivities();
        theme.findViewById(R.id.typeface_name).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // The fonts folder was emptied in the Before hook, so the dialog first lists no font.
        assertEquals(0, dialog.getListView().getAdapter().getCount());
        dialog.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent fontList = shadowOf(theme).getNextStartedActivity();
        assertEquals(SettingFontType.class.getName(), fontList.getComponent().getClassName());

        // there a font is had (as the Wi-Fi transfer from the font list puts one), then back
        new File(TypefaceManager.fontDirectory).mkdirs();
        try (InputStream font = app.getAssets().open("font/DFP_GBWW5.TTF")) {
            Files.copy(font, new File(TypefaceManager.fontDirectory, "Song.ttf").toPath());
        }
        // Returning from the font list with RESULT_CANCELED and no data is enough. The reopened
        // dialog must list the file added meanwhile, named without its extension.
        shadowOf(theme).receiveResult(fontList, Activity.RESULT_CANCELED, null);
        theme.findViewById(R.id.typeface_name).performClick();
        dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Song", dialog.getListView().getAdapter().getItem(0));
        // A null view is accepted by performItemClick here; picking entry 0 must set the shown
        // font name.
        dialog.getListView().performItemClick(null, 0, 0);
        assertEquals("Song", ((TextView) theme.findViewById(R.id.typeface_name)).getText().toString());

        File book = new File(StoragePaths.getAppStorageDir(), "font.txt");
        Files.write(book.toPath(), "Text in a chosen font.\n".getBytes(StandardCharsets.UTF_8));
        // StartApp.start opens the book in the reader. The reader's textDraw field, and that
        // object's paint, are read by reflection to get the typeface the text is drawn with.
        Object draw = ReflectionHelpers.getField(StartApp.start(book), "textDraw");
        Typeface drawn = ((Paint) ReflectionHelpers.getField(draw, "paint")).getTypeface();
        // The drawn typeface must equal the one TypefaceManager returns for the name and differ
        // from Typeface.DEFAULT, so a fallback to the default does not pass.
        assertEquals(TypefaceManager.getTypeface("Song"), drawn);
        assertTrue(drawn != Typeface.DEFAULT);
    }
}
