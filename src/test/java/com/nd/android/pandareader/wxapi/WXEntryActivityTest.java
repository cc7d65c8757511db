package com.nd.android.pandareader.wxapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.view.View;
import android.os.Looper;

import com.nd.android.pandareader.StartApp;
import com.nd.android.pandareader.bookshelf.BookSelectActivity;
import com.nd.android.pandareader.bookshelf.ShelfCoverCache;
import com.nd.android.pandareader.home.Pandareader;
import com.nd.android.pandareader.util.ReaderUtils;
import com.nd.android.pandareader.zone.style.FormViewPool;
import com.nd.android.pandareaderlib.storage.StoragePaths;
import com.nd.android.pandareader_ssj.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/** WeChat comes back to the app: its answer to a share reaches the entry activity, which tells it and closes; a message's link back opens the linked book in the shell. */
@RunWith(RobolectricTestRunner.class)
public class WXEntryActivityTest {

    @Test
    public void weixinsAnswerToAShareIsToldAndTheEntryCloses() {
        // as WeChat sends it: the answer to a message share (type 2), done (code 0)
        Intent answer = new Intent(RuntimeEnvironment.getApplication(), WXEntryActivity.class)
                .putExtra("wx_command_type", 2)
                .putExtra("wx_err_code", 0)
                .putExtra("wx_transaction", "webpage1");

        WXEntryActivity entry = Robolectric.buildActivity(WXEntryActivity.class, answer).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));

        assertEquals(entry.getString(R.string.weixin_errcode_success), ShadowToast.getTextOfLatestToast());
        assertTrue(entry.isFinishing());
    }

    @Test
    public void weixinsLinkBackToABookTakesTheShellToTheBooksPage() {
        // a WeChat message's link back to book 77, as WeChat hands it to Android
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("YOUR_WEIXIN_APP_ID://bookid=77&restype=5"));
        // a first start: no zone configuration has come yet to fill in the link's {detailurl} mark
        ReflectionHelpers.setStaticField(FormViewPool.class, "zoneConfig", null);
        List<ResolveInfo> found = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(link, 0);
        assertEquals(1, found.size());
        assertEquals(WXURLActivity.class.getName(), found.get(0).activityInfo.name);

        WXURLActivity back = Robolectric.buildActivity(WXURLActivity.class, link).setup().get();

        Intent shell = shadowOf(back).getNextStartedActivity();
        assertEquals(Pandareader.class.getName(), shell.getComponent().getClassName());
        assertEquals("ndaction:readbyte({detailurl},&id=77&type=1)", shell.getStringExtra("intent_url"));
        assertTrue(back.isFinishing());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void weixinAsksForABookAndThePickedOneGoesBack() throws Exception {
        PackageInfo wechat = new PackageInfo();
        wechat.packageName = "com.tencent.mm";
        wechat.versionCode = 0x21020001;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(wechat);
        // the thumbnail must be a real PNG (graphics NATIVE)
        loadUnzipFromCopy();
        File book = new File(StoragePaths.getAppStorageDir(), "Moon Tales.ndl");
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(book))) {
            zip.putNextEntry(new ZipEntry("BookInfo.xml"));
            zip.write("<book><bookname>Moon Tales</bookname><bookId>42</bookId><resType>5</resType><introduction>Of the moon.</introduction></book>"
                    .getBytes(StandardCharsets.UTF_8));
            zip.closeEntry();
        }
        // WeChat asks the app for a message (a request of type 3)
        Intent ask = new Intent(RuntimeEnvironment.getApplication(), WXEntryActivity.class)
                .putExtra("wx_command_type", 3).putExtra("wx_transaction", "pick1");
        WXEntryActivity entry = Robolectric.buildActivity(WXEntryActivity.class, ask).setup().get();
        // the app's book picker opens with WeChat's request; a book tapped there is the answer
        Intent picking = shadowOf(entry).getNextStartedActivity();
        assertEquals(BookSelectActivity.class.getName(), picking.getComponent().getClassName());
        BookSelectActivity picker = Robolectric.buildActivity(BookSelectActivity.class, picking).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        View item = StartApp.shownView(picker.getWindow().getDecorView(), "Moon Tales");
        while (item.findViewById(R.id.shelf_cover) == null) {
            item = (View) item.getParent();
        }
        item.findViewById(R.id.shelf_cover).performClick();
        for (int i = 0; i < 500 && answers().isEmpty(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(20);
        }
        book.delete();

        List<String> sent = answers();
        assertEquals(1, sent.size());
        assertTrue(sent.get(0), sent.get(0).contains("wx_transaction=pick1"));
        assertTrue(sent.get(0), sent.get(0).contains("wx_title=I am reading Moon Tales"));
        assertTrue(sent.get(0), sent.get(0).contains("wx_description=Of the moon."));
        assertTrue(picker.isFinishing());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    @Config(qualifiers = "200dpi")
    public void weixinAsksForABookWhereTheDefaultCoverHasTheThumbnailsSize() throws Exception {
        // at 200 dpi the default cover comes out 120 x 160, the thumbnail's own size: the book's name is drawn on a copy
        ReflectionHelpers.setStaticField(ShelfCoverCache.class, "instance", null);
        try {
            weixinAsksForABookAndThePickedOneGoesBack();
        } finally {
            ReflectionHelpers.setStaticField(ShelfCoverCache.class, "instance", null); // later screens load covers at their density
        }
    }

    /**
     * A native library serves one Robolectric sandbox only: the graphics NATIVE sandbox loads the unzip stand-in
     * from a copy, in the folder where the app looks second.
     */
    public static void loadUnzipFromCopy() throws Exception {
        File libs = new File("target/native-native");
        libs.mkdirs();
        Files.copy(new File("target/native/libunzip.so").toPath(), new File(libs, "libunzip.so").toPath(), StandardCopyOption.REPLACE_EXISTING);
        ReflectionHelpers.setStaticField(ReaderUtils.class, "libPath", libs.getAbsolutePath() + "/");
    }

    private static List<String> answers() {
        List<String> sent = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("WXAPI")) {
            if (item.msg.startsWith("would answer WeChat")) {
                sent.add(item.msg);
            }
        }
        return sent;
    }
}
