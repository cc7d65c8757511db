package com.nd.android.pandareader.wxapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;

import com.nd.android.pandareader.home.Pandareader;
import com.nd.android.pandareader_ssj.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.List;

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
        List<ResolveInfo> found = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(link, 0);
        assertEquals(1, found.size());
        assertEquals(WXURLActivity.class.getName(), found.get(0).activityInfo.name);

        WXURLActivity back = Robolectric.buildActivity(WXURLActivity.class, link).setup().get();

        Intent shell = shadowOf(back).getNextStartedActivity();
        assertEquals(Pandareader.class.getName(), shell.getComponent().getClassName());
        assertEquals("ndaction:readbyte({detailurl},&id=77&type=1)", shell.getStringExtra("intent_url"));
        assertTrue(back.isFinishing());
    }
}
