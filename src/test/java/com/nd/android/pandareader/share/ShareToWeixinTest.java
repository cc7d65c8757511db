/*
 * Runs the app's share flow to WeChat inside Robolectric and judges it only by the lines the
 * WeChat layer logs under the WXAPI tag. installWeixin puts a package with WeChat's package name
 * into the shadow package manager, and the menu hides its WeChat rows when that package is
 * missing. weixinRequests collects the "would send to WeChat" lines afresh on each call. Each test
 * builds ShareMenuActivity, goes on by clicking views or by calling WXShareHelper, then polls
 * looper time and real time until a request line exists, because the send finishes off the main
 * thread.
 */
package com.nd.android.pandareader.share;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.nd.android.pandareader.share.platform.ShareData;
import com.nd.android.pandareader.wxapi.WXEntryActivityTest;
import com.nd.android.pandareader.wxapi.WXShareHelper;
import com.nd.android.pandareaderlib.storage.StoragePaths;
import com.nd.android.pandareader_ssj.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** Sharing a text to WeChat: the share menu and its targets, the share editor, the WeChat request handed to the SDK. */
@RunWith(RobolectricTestRunner.class)
public class ShareToWeixinTest {

    /**
     * Only the package name and version code are filled in; the shadow package manager then
     * answers lookups for that name as if the package were installed.
     */
    private static void installWeixin() {
        PackageInfo wechat = new PackageInfo();
        wechat.packageName = "com.tencent.mm";
        wechat.versionCode = 0x21020001;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(wechat);
    }

    private static List<String> weixinRequests() {
        List<String> sent = new ArrayList<>();
        // ShadowLog keeps every line logged in the sandbox, so the prefix keeps other WXAPI lines
        // out; a new list is built on each call so the polling loops see lines that arrived since
        // the last one.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("WXAPI")) {
            if (item.msg.startsWith("would send to WeChat")) {
                sent.add(item.msg);
            }
        }
        return sent;
    }

    @Test
    public void aTextGoesFromTheShareMenuToWeixin() throws InterruptedException {
        installWeixin();
        ShareData data = new ShareData();
        data.setTextMode(true);
        data.setSummary("a line worth sharing");
        // The ShareData travels as the "shareData" extra; in text mode its summary is expected to
        // reach the editor as the note's text.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ShareMenuActivity.class).putExtra("shareData", data);
        ShareMenuActivity menu = Robolectric.buildActivity(ShareMenuActivity.class, intent).setup().get();

        Dialog shown = ShadowDialog.getLatestDialog();
        // Robolectric does not launch started activities itself: the editor's intent is taken from
        // the menu's shadow and the editor is built from it by hand, which is why that intent must
        // not be null.
        shown.findViewById(R.id.share_to_weixin).performClick();
        Intent editing = shadowOf(menu).getNextStartedActivity();
        assertNotNull(editing);
        ShareActivity editor = Robolectric.buildActivity(ShareActivity.class, editing).setup().get();
        assertEquals("a line worth sharing", ((EditText) editor.findViewById(R.id.edit_note)).getText().toString());
        editor.findViewById(R.id.btn_note_complete).performClick();
        // Up to 100 rounds, each 50 ms of looper time and 20 ms of real sleep, so about 7 s at
        // most; the loop stops at the first request line, and the assertions then require exactly
        // one.
        for (int i = 0; i < 100 && weixinRequests().isEmpty(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(20);
        }

        List<String> sent = weixinRequests();
        assertEquals(1, sent.size());
        // The whole logged line is the failure message, so a mismatch shows what was sent; scene 0
        // and the summary as description are the fields checked.
        assertTrue(sent.get(0), sent.get(0).contains("wx_scene=0"));
        assertTrue(sent.get(0), sent.get(0).contains("wx_description=a line worth sharing"));
    }

    @Test
    public void withoutWeixinTheMenuOffersNoWeixinEntry() {
        ShareMenuActivity menu = Robolectric.buildActivity(ShareMenuActivity.class).setup().get();

        Dialog shown = ShadowDialog.getLatestDialog();
        for (int id : new int[] {R.id.share_to_weixin, R.id.line_weixin, R.id.share_to_weixin_circle, R.id.line_weixin_circle}) {
            // The resource entry name is the failure message, so a row left visible is named
            // rather than shown as an id number.
            assertEquals(menu.getResources().getResourceEntryName(id), View.GONE, shown.findViewById(id).getVisibility());
        }
        assertEquals(View.VISIBLE, shown.findViewById(R.id.share_to_email).getVisibility());
        // each target shown is a row with its icon and its name
        int[] rows = {R.id.share_to_sina, R.id.share_to_tengxun, R.id.share_to_souhu, R.id.share_to_msg, R.id.share_to_email};
        String[] names = {"Sina Weibo", "Tencent Weibo", "Sohu Weibo", "Text message", "Email"};
        // The arrays run in parallel: row i must show names[i] and carry a drawable at index 0 of
        // its compound drawables, the left one, as its icon.
        for (int i = 0; i < rows.length; i++) {
            TextView row = (TextView) shown.findViewById(rows[i]);
            assertEquals(names[i], row.getText().toString());
            assertNotNull(names[i], row.getCompoundDrawables()[0]);
        }
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void aStoreBookWhoseCachedCoverIsBrokenStillGoesToWeixin() throws Exception {
        installWeixin();
        // the first test of the graphics NATIVE sandbox to reach the unzip stand-in
        WXEntryActivityTest.loadUnzipFromCopy();
        // the book's details and its cover as an earlier share left them; the cover's download broke off
        File info = new File(StoragePaths.resolveFilePath("/temp/weixin/4711/BookInfo.xml", 20971520L));
        info.getParentFile().mkdirs();
        Files.write(info.toPath(), ("<result><resultState><code>0</code></resultState><data><bookname>Moon Tales</bookname>"
                + "<author>A. Writer</author><imgurl>http://service.example/cover/4711.jpg</imgurl>"
                + "<introduction>Of the moon.</introduction></data></result>").getBytes(StandardCharsets.UTF_8));
        File cover = new File(info.getParentFile(), "Cover.jpg");
        Files.write(cover.toPath(), new byte[] {(byte) 0xFF, (byte) 0xD8, (byte) 0xFF, (byte) 0xE0, 0, 16, 'J', 'F'});
        ShareMenuActivity menu = Robolectric.buildActivity(ShareMenuActivity.class).setup().get();

        // The helper is called directly with the menu as its context, without the menu's rows; the
        // id matches the folder written above.
        WXShareHelper.newInstance(menu).sendBookToSession("5", "4711", "http://service.example/book/4711");
        for (int i = 0; i < 100 && weixinRequests().isEmpty(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            // Sleeps 100 ms a round here, so the wait lasts up to about 15 s of real time.
            Thread.sleep(100);
        }
        // Deleted before the assertions so the files do not stay behind for later tests even when
        // an assertion fails.
        info.delete();
        cover.delete();

        List<String> sent = weixinRequests();
        assertEquals(1, sent.size());
        assertTrue(sent.get(0), sent.get(0).contains("wx_scene=0"));
        assertTrue(sent.get(0), sent.get(0).contains("wx_description=Of the moon."));
    }
}
