package com.nd.android.pandareader.wxapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.nd.android.pandareader_ssj.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/** WeChat's answer to a share comes back to the app's entry activity, which tells it and closes. */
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
}
