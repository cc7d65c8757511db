/*
 * Robolectric tests drive the store's favourites page inside a bare host activity. openedPage
 * builds the page through MetaDetail.createMetaDetail and runs its posted work; answeredPage then
 * feeds it a server answer assembled by record and lays out the first list at 480 by 800. The
 * tests click or long-press rows on that laid-out list and check the started intent, the adapter
 * count or the footer count. Each test builds its own activity, so no state is shared between
 * tests.
 */
package com.nd.android.pandareader.zone.personal;

import static org.junit.Assert.assertEquals;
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
        // setup() runs the activity through its lifecycle to the resumed state, so the page can
        // start activities and look up views in it.
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        FavoriteMetaDetail page = openedPage(host);
        // the first tab's list, as the server's answer fills it
        page.entryList_first.addAll(new NdFavoriteData(record('D', "1", "Walden", "Thoreau", "Essays", "",
                "http://store.example/book?id=1")).entryList);
        // The adapter is told about the entries added directly to its list; without this, layout
        // would not create the new row.
        page.adapter_first.notifyDataSetChanged();
        page.lv_first.setVisibility(View.VISIBLE);
        // The list only has child views after an explicit measure and layout, and getChildAt(0)
        // below would return null without them.
        page.lv_first.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        page.lv_first.layout(0, 0, 480, 800);

        // The row at position 0 is clicked with id 0, which goes through the list's item click
        // listener.
        page.lv_first.performItemClick(page.lv_first.getChildAt(0), 0, 0);

        // getNextStartedActivity gives null when nothing was started, and the assertion message
        // then shows "null"; startsWith also accepts text appended after the book's URL.
        Intent started = shadowOf(host).getNextStartedActivity();
        assertTrue(String.valueOf(started), started != null
                && started.getStringExtra("code_visit_url").startsWith("http://store.example/book?id=1"));
    }

    /** The favourites page shown on a screen with the top bar's right button, which the page takes over. */
    private static FavoriteMetaDetail openedPage(Activity host) throws Exception {
        TextView topRight = new TextView(host);
        // The page looks up this id in the host, so the view must be in the content view before
        // the page is created.
        topRight.setId(R.id.right_view);
        host.setContentView(topRight);
        NdPersonalData.Entry meta = new NdPersonalData.Entry();
        meta.templet = NdPersonalData.Entry.Templet.auto;
        meta.code = "Favorite";
        // Passing a "Favorite" code with the auto templet makes createMetaDetail return the
        // favourites page, and the cast would fail otherwise.
        FavoriteMetaDetail page = (FavoriteMetaDetail) MetaDetail.createMetaDetail(host, meta, null);
        host.setContentView(page.getView());
        // Runs whatever the page posted to the main looper, so its setup is finished before the
        // test uses it.
        shadowOf(Looper.getMainLooper()).idle();
        return page;
    }

    /** A page of the store's favourites as the server answers it, the first tab's. */
    private static FavoriteMetaDetail answeredPage(Activity host, String... bookNames) throws Exception {
        FavoriteMetaDetail page = openedPage(host);
        ByteArrayOutputStream answer = new ByteArrayOutputStream();
        // The second field of the 'P' record equals the number of 'D' records that follow, one per
        // book name.
        answer.write(record('P', "10000", String.valueOf(bookNames.length), "20", "1", "1"));
        for (int i = 0; i < bookNames.length; i++) {
            answer.write(record('D', String.valueOf(i + 1), bookNames[i], "Author", "Essays", "",
                    "http://store.example/book?id=" + (i + 1)));
        }
        // The parsed answer is delivered straight to the page's pull listener, with no network
        // involved.
        page.retractListener.onPulled(1003, new NdFavoriteData(answer.toByteArray()), new FavoriteMetaDetail.FavoriteFlag(5));
        // The listener's effects may be posted, so the looper is drained before the list is laid
        // out.
        shadowOf(Looper.getMainLooper()).idle();
        page.lv_first.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        page.lv_first.layout(0, 0, 480, 800);
        return page;
    }

    @Test
    public void aLoadedPageOfFavouritesIsListed() throws Exception {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        FavoriteMetaDetail page = answeredPage(host, "Walden");

        assertEquals(View.VISIBLE, page.lv_first.getVisibility());
        assertEquals(1, page.lv_first.getAdapter().getCount());
    }

    @Test
    public void longPressesOnTwoFavouritesInTurnLeaveOneFooter() throws Exception {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        FavoriteMetaDetail page = answeredPage(host, "Walden", "Emma");

        page.lv_first.getOnItemLongClickListener().onItemLongClick(page.lv_first, page.lv_first.getChildAt(0), 0, 0);
        page.lv_first.getOnItemLongClickListener().onItemLongClick(page.lv_first, page.lv_first.getChildAt(1), 1, 0);
        // Marks the layout as stale so the measure and layout below take in any footer added by
        // the long presses.
        page.lv_first.requestLayout();
        page.lv_first.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        page.lv_first.layout(0, 0, 480, 800);

        assertEquals(1, page.lv_first.getFooterViewsCount());
    }

    /** A record of the protocol parser's plain format: its kind, the number of its fields, each field's length and UTF-8 bytes. */
    private static byte[] record(char kind, String... fields) throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        // writeByte keeps only the low eight bits of the char, and writeShort stores the field
        // count as two big-endian bytes.
        out.writeByte(kind);
        out.writeShort(fields.length);
        for (String field : fields) {
            byte[] utf8 = field.getBytes("UTF-8");
            // The length counts UTF-8 bytes, not chars: "Walden" gives 6, and an empty field gives
            // 0 with no bytes after it.
            out.writeInt(utf8.length);
            out.write(utf8);
        }
        return bytes.toByteArray();
    }
}
