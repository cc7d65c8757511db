package com.nd.android.pandareader.zone.personal;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.nd.android.pandareader_ssj.R;
import com.nd.netprotocol.NdFavoriteData;
import com.nd.netprotocol.NdPersonalData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;

/** The store's favourites page of the personal centre: a tap on a favourite opens its page. */
@RunWith(RobolectricTestRunner.class)
public class FavoriteMetaDetailTest {

    @Test
    public void tapOnAFavouriteOpensItsPage() throws Exception {
        // a screen with the top bar's right button, which the page takes over
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        TextView topRight = new TextView(host);
        topRight.setId(R.id.right_view);
        host.setContentView(topRight);
        NdPersonalData.Entry meta = new NdPersonalData.Entry();
        meta.templet = NdPersonalData.Entry.Templet.auto;
        meta.code = "Favorite";
        FavoriteMetaDetail page = (FavoriteMetaDetail) MetaDetail.createMetaDetail(host, meta, null);
        host.setContentView(page.getView());
        shadowOf(Looper.getMainLooper()).idle();
        // the first tab's list, as the server's answer fills it
        page.entryList_first.addAll(new NdFavoriteData(record('D', "1", "Walden", "Thoreau", "Essays", "",
                "http://store.example/book?id=1")).entryList);
        page.adapter_first.notifyDataSetChanged();
        page.lv_first.setVisibility(View.VISIBLE);
        page.lv_first.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        page.lv_first.layout(0, 0, 480, 800);

        page.lv_first.performItemClick(page.lv_first.getChildAt(0), 0, 0);

        Intent started = shadowOf(host).getNextStartedActivity();
        assertTrue(String.valueOf(started), started != null
                && started.getStringExtra("code_visit_url").startsWith("http://store.example/book?id=1"));
    }

    /** A record of the protocol parser's plain format: its kind, the number of its fields, each field's length and UTF-8 bytes. */
    private static byte[] record(char kind, String... fields) throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        out.writeByte(kind);
        out.writeShort(fields.length);
        for (String field : fields) {
            byte[] utf8 = field.getBytes("UTF-8");
            out.writeInt(utf8.length);
            out.write(utf8);
        }
        return bytes.toByteArray();
    }
}
