/*
 * Opens a picture through the file browser helper and follows the hand-off: the helper starts
 * VipImage, which after one looper pass starts ViewImage with the picture. The settings service
 * the viewer binds to is created up front and registered with the application shadow, so the bind
 * succeeds. The test then checks the decoded size, the six toolbar labels in order, and that next
 * and previous step through the folder's pictures. A second test checks that a viewer started
 * without a picture closes and can still be paused.
 */
package com.nd.android.pandareader.bookread.picture;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.TextView;

import com.nd.android.pandareader.bookread.vipimage.ConnService;
import com.nd.android.pandareader.bookread.vipimage.VipImage;
import com.nd.android.pandareader.browser.filebrowser.FileBrowserHelper;

import com.nd.android.pandareader_ssj.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

/**
 * A picture opened from the file browser is shown by the picture viewer, whose toolbar goes through the pictures beside
 * it.
 */
@RunWith(RobolectricTestRunner.class)
public class ViewImageTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * ImageIO writes a black RGB image of exactly this size, so the decoded bitmap's size
     * identifies the file.
     */
    private File png(String name, int width, int height) throws Exception {
        File file = new File(folder.getRoot(), name);
        ImageIO.write(new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB), "png", file);
        return file;
    }

    @Test
    public void aPictureFromTheFileBrowserIsShown() throws Exception {
        // a.png is only there as the neighbour the toolbar's previous item should reach.
        png("a.png", 10, 10);
        File picture = png("b.png", 20, 40);
        // the system binds the viewer to the app's settings service as it asks
        ConnService settings = Robolectric.setupService(ConnService.class);
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName(RuntimeEnvironment.getApplication(), ConnService.class), settings.onBind(null));
        Activity browser = Robolectric.buildActivity(Activity.class).setup().get();

        FileBrowserHelper.getInstance(browser).openFile(picture);
        Intent started = shadowOf(browser).getNextStartedActivity();
        assertEquals(VipImage.class.getName(), started.getComponent().getClassName());
        // VipImage only hands on: the intent for ViewImage appears after the looper is idled.
        VipImage handOn = Robolectric.buildActivity(VipImage.class, started).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        Intent view = shadowOf(handOn).getNextStartedActivity();
        assertEquals(ViewImage.class.getName(), view.getComponent().getClassName());
        ViewImage viewer = Robolectric.buildActivity(ViewImage.class, view).setup().visible().get();
        // Waits up to 50 rounds of 20 ms for the picture, which is decoded off the main thread.
        for (int i = 0; i < 50 && viewer.imageViews[1].getDrawable() == null; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }

        BitmapDrawable shown = (BitmapDrawable) viewer.imageViews[1].getDrawable();
        assertNotNull(shown);
        // 20 by 40 is b.png's own size, so the shown bitmap was not scaled on decode.
        assertEquals(20, shown.getBitmap().getWidth());
        assertEquals(40, shown.getBitmap().getHeight());
        // the menu key shows the toolbar, its items named in the order they act
        viewer.onKeyDown(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
        // items[i] must show words[i]; each pair gives a toolbar slot and its label.
        int[] items = {R.id.menu_item_1, R.id.menu_item_2, R.id.menu_item_3, R.id.menu_item_4, R.id.menu_item_5, R.id.menu_item_6};
        int[] words = {R.string.common_button_return, R.string.jump_previous, R.string.jump_next, R.string.menu_rotate,
                R.string.zoom_in, R.string.zoom_out};
        for (int i = 0; i < items.length; i++) {
            TextView item = viewer.findViewById(items[i]);
            assertTrue(item.isShown());
            assertEquals(viewer.getString(words[i]), item.getText().toString());
        }
        // the toolbar goes through the pictures of the folder: b.png is the last, a.png before it
        viewer.findViewById(R.id.menu_item_3).performClick();
        // Next from the last picture starts nothing and only shows a toast.
        assertEquals(viewer.getString(R.string.vipImage_label_lastVipPicAlready), ShadowToast.getTextOfLatestToast());
        viewer.findViewById(R.id.menu_item_2).performClick();
        Intent previous = shadowOf(viewer).getNextStartedActivity();
        assertEquals(VipImage.class.getName(), previous.getComponent().getClassName());
        // Previous goes back through VipImage, passing a.png's absolute path in the "absolutePath"
        // extra.
        assertEquals(new File(folder.getRoot(), "a.png").getAbsolutePath(), previous.getStringExtra("absolutePath"));
    }

    @Test
    public void theViewerStartedWithoutAPictureCloses() {
        // An empty intent carries no picture, so the viewer finishes during setup.
        ActivityController<ViewImage> viewer = Robolectric.buildActivity(ViewImage.class, new Intent()).setup();
        assertTrue(viewer.get().isFinishing());
        // closing pauses it
        viewer.pause();
    }
}
