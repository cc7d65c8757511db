/*
 * Full-screen eye strain reminder shown over a reading screen. onCreate sets click listeners on
 * the whole layout, the go-to button and its panel, hides the panel, and posts one
 * PanelUpdateHandler message 500 ms later that decides whether the panel shows. onResume decides
 * again from the activity stack through EyestrainResumeFilter. The fade-in set in onCreate is
 * paired with the fade-out set in finish.
 */
package com.nd.android.pandareader.bookread;

import android.os.Bundle;
import android.view.View;

import com.nd.android.pandareader.ActivityType;
import com.nd.android.pandareader.BaseActivity;
import com.nd.android.pandareader.SuperViewerActivity;
import com.nd.android.pandareader.common.ActivityStack;
import com.nd.android.pandareader_ssj.R;

public class EyestrainActivity extends SuperViewerActivity
{
	/**
	 * Panel around the go-to button. It starts hidden, and both PanelUpdateHandler and onResume
	 * set its visibility from what is on the activity stack.
	 */
	View panel;

    public void finish() {
    	super.finish();
    	// Set right after super.finish so this fade-out replaces the default exit animation.
    	this.overridePendingTransition(R.anim.hold, R.anim.fade_out_eye);
    }

	public ActivityType getActivityType() {
		return ActivityType.eye_strain;
	}

	protected void onCreate(Bundle bundle)
	{
		super.onCreate(bundle);
		setContentView(R.layout.layout_eye);
		findViewById(R.id.eye_layout).setOnClickListener(new EyeLayoutClickListener(this));
		findViewById(R.id.btn_listen_goto).setOnClickListener(new EyestrainDismissListener(this));
		panel = findViewById(R.id.panel_listen_goto);
		panel.setVisibility(View.GONE);
		panel.setOnClickListener(new PanelClickListener(this));
		// The handler reads panel, which is already assigned by this point, and sets its
		// visibility half a second after creation.
		new PanelUpdateHandler(this).sendEmptyMessageDelayed(0, 500L);
		this.overridePendingTransition(R.anim.fade_in_eye, R.anim.hold);
	}

	/**
	 * destroy the activity.
	 */
	protected void onDestroy() {
		super.onDestroy();

	}

    /**
     * call when activity paused.
     */
    protected void onPause() {
        super.onPause();

    }

    /**
     * call when activity resumed.
     */
    protected void onResume() {
        super.onResume();
        ActivityStack.getInstance().dumpStack();
        ActivityStack.getInstance();
        // The panel shows only when the stack holds an activity the resume filter accepts. A null
        // result hides it.
        BaseActivity activity = ActivityStack.findMatchingActivity(new EyestrainResumeFilter(this));
        if (panel != null)
            panel.setVisibility( (activity != null) ? View.VISIBLE : View.GONE);
    }

	public void onSkinChanged(boolean flag)
	{
		super.onSkinChanged(flag);
	}
}
