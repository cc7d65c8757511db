/*
 * Shows a dialog-style screen for adding a bookmark. It fills the summary field from the launching
 * intent's "defaultSummary" extra and wires the confirm and cancel buttons to their listeners.
 * After each start it posts a delayed message so that FocusAddButtonHandler moves focus to the
 * confirm button.
 */
package com.nd.android.pandareader.favorite;

import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.nd.android.pandareader.BaseActivity;
import com.nd.android.pandareader_ssj.R;

public class BookMarkAddDiaActivity extends BaseActivity {
	/**
	 * This handler acts only on what-code 1000, which onStart posts.
	 */
	private Handler handler = new FocusAddButtonHandler(this);
	
	View.OnClickListener addListener = new BookMarkSaveClickListener(this);
	
	View.OnClickListener cancelListener = new CancelBookmarkClickListener(this);

	@Override
	protected void enterAnimation() {
		// Passing 0 for both resources makes the screen open and close with no transition;
		// exitAnimation does the same.
		overridePendingTransition(0, 0);
	}

	@Override
	protected void exitAnimation() {
		overridePendingTransition(0, 0);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.bookmark_add_dia);
		
		Bundle bundle = getIntent().getExtras();
		
		EditText bookMarkSummary = (EditText) findViewById(R.id.BM_Summary);
		setTitle(R.string.add_book_mark);
		((Button)findViewById(R.id.btnBM_Add)).setText(R.string.common_button_confirm);
		((Button)findViewById(R.id.btnBM_Cancel)).setText(R.string.common_button_cancel);
		
		((Button)findViewById(R.id.btnBM_Add)).setOnClickListener(addListener);
		((Button)findViewById(R.id.btnBM_Cancel)).setOnClickListener(cancelListener);
		// The intent must carry extras, because getExtras returns null without them and this call
		// would throw. A missing "defaultSummary" key only yields null text, which the field shows
		// as empty.
		bookMarkSummary.setText(bundle.getString("defaultSummary"));
	}

	/**
	 * The message is posted on every start, so returning to this screen focuses the confirm button
	 * again after 200 ms.
	 */
	@Override
	protected void onStart() {
		super.onStart();
		// focus the add button shortly after start
		handler.sendEmptyMessageDelayed(1000, 200L);
	}
}
