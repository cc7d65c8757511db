/*
 * A screen with a shelf edit layout that closes on any key press, or on a touch down that no child
 * has already handled. It records the display size in public fields. It passes itself to the touch
 * listener on the main view, so that listener can reach these fields and the touchHandled flag.
 */
package com.nd.android.pandareader.bookshelf;

import android.os.Bundle;
import android.view.Display;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import com.nd.android.pandareader.BaseActivity;
import com.nd.android.pandareader_ssj.R;

public class BookShelfEditActivity extends BaseActivity {
    public int screenWidth;
    public int screenHeight;

    /**
     * When true, the next ACTION_DOWN reaching the activity does not close it; ACTION_UP resets it
     * to false.
     */
    boolean touchHandled = false;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.shelf_edit_layout);
        // Read once at creation; a later rotation does not update these values.
        final Display d = getWindowManager().getDefaultDisplay();
        screenWidth = d.getWidth();
        screenHeight = d.getHeight();

        final View v = findViewById(R.id.shelf_edit_main_view);
        if (v != null) {
            v.setOnTouchListener(new EditTouchListener(this));
        }
    }

    @Override
    public boolean onKeyDown(final int keyCode, final KeyEvent msg) {
        super.onKeyDown(keyCode, msg);
        finish(); // 点击任意键返回
        return true;
    }

    @Override
    public boolean onTouchEvent(final MotionEvent event) {
        super.onTouchEvent(event);
        switch (event.getAction()) {
        case MotionEvent.ACTION_DOWN:
            if (!touchHandled) {
                finish(); // 点击任意区域返回
            }
            break;
        case MotionEvent.ACTION_UP:
            touchHandled = false;
            break;
        }
        // Always reports the event as unconsumed, after finishing or resetting the flag.
        return false;
    }

}
