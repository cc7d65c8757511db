/*
 * Shows the about screen and wires its buttons to listener objects that each receive this
 * activity. The update-check button and the separator line above it share one visibility value
 * from AdaptConfig, so they appear or hide together. When a result arrives for request code 1 with
 * RESULT_OK, the "lastVersionUrl" extra is opened with an ACTION_VIEW intent. While isWaiting()
 * reports true, the back key is swallowed.
 */
package com.nd.android.pandareader;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.nd.android.pandareader.update.UpdateChecker;
import com.nd.android.pandareader_ssj.R;

public class AboutActivity extends BaseActivity {
     
    UpdateChecker updateChecker;
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 1 is handled. Any other code, and any result other than RESULT_OK,
        // falls through with no action.
        switch (requestCode) {
        case 1:
            if(resultCode == Activity.RESULT_OK){
                Bundle bundle = data.getExtras();
                Uri uri = Uri.parse(bundle.getString("lastVersionUrl"));
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                // NO_HISTORY keeps the viewer activity off the back stack once the user leaves it.
                intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                startActivity(intent);
            }
        }
    }
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.about);
		((TextView)findViewById(R.id.name_label)).setText(R.string.about);
		// A single visibility value from AdaptConfig controls both the separator and the
		// check-update button, so neither can show without the other.
		int vv = AdaptConfig.getInstance().getPanelVisibility();
		findViewById(R.id.line_1).setVisibility(vv);
		View v = findViewById(R.id.check_update_button);
		v.setVisibility(vv);
		v.setOnClickListener(new CheckUpdateListener(this));
		findViewById(R.id.feedback_button).setOnClickListener(new FeedbackListener(this));
		final View commonBackView = findViewById(R.id.common_back);
        commonBackView.setBackgroundResource(R.drawable.btn_topbar_back_selector);
		commonBackView.setOnClickListener(new BackListener(this));
		findViewById(R.id.panel_version).setOnClickListener(new VersionPanelListener(this));
		// Displays taller than 854 pixels get 1.5 times the top padding on the customer-service
		// view. For example, 20 becomes 30, and 15 becomes 22 because the cast truncates.
		if (getResources().getDisplayMetrics().heightPixels > 854) {
		    View view= findViewById(R.id.customer_service_tel);
		    final int yyy = view.getPaddingTop();
            view.setPadding(view.getPaddingLeft(), (int) (yyy * 1.5),
                    view.getPaddingRight(), view.getPaddingBottom());
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (updateChecker != null) {
            UpdateChecker.doNothing();
		}
	}
	@Override
	public void onSkinChanged(boolean byShake) {
		super.onSkinChanged(byShake);
	}
	@Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // While isWaiting() is true, returning true consumes the back press, so the base
            // handler never closes the activity.
            if (isWaiting()) {
    			return true;
    		}
        }
        return super.onKeyDown(keyCode, event);
    }
}
