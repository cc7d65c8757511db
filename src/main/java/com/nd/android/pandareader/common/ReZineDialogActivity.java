/*
 * Dialog-styled screen built on layout_dialog. initData blurs the window behind it, reads the
 * download URL and the message from the intent extras and shows the message. It then skins the OK
 * and cancel buttons and the frame with skin drawables, and wires OK to ReZineDownloadListener and
 * cancel to ReZineCloseListener. updateRequired becomes true only when the message is exactly the
 * askForUpdate string.
 */
package com.nd.android.pandareader.common;

import android.view.WindowManager;
import android.widget.TextView;

import com.nd.android.pandareader.setting.AppSettings;
import com.nd.android.pandareader.skin.SkinDrawableManager;
import com.nd.android.pandareader_ssj.R;

public class ReZineDialogActivity extends MagazineBaseActivity {
	
	String downloadUrl;
	boolean updateRequired = false;

	@Override
	protected final void initView() {
		this.setContentView(R.layout.layout_dialog);			
	}

	@Override
	protected final void initData() {
		// Both arguments are FLAG_BLUR_BEHIND, so only that flag is changed.
		this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_BLUR_BEHIND,
				WindowManager.LayoutParams.FLAG_BLUR_BEHIND);		
		
		// The launching intent must carry extras with a "dialogContent" string; without one the
		// equals call below throws.
		downloadUrl = this.getIntent().getExtras().getString("lastVersionUrl");
		String dialogContent = this.getIntent().getExtras()
				.getString("dialogContent");
		// Exact string match against the localized askForUpdate text; any other wording leaves
		// updateRequired false.
		if (dialogContent.equals(getResources().getString(R.string.softUpdate_label_askForUpdate))) {
			updateRequired = true;
		}

		TextView tv = (TextView) this.findViewById(R.id.dialog_msg);
		tv.setText(dialogContent);
		
		AppSettings.load();
		findViewById(R.id.zineDialog_textView_ok).setBackgroundDrawable(SkinDrawableManager.getDrawable("default_button_selector"));
		findViewById(R.id.zineDialog_textView_cancel).setBackgroundDrawable(SkinDrawableManager.getDrawable("default_button_selector"));			
		findViewById(R.id.zineDialog_linearLayout_main).setBackgroundDrawable(SkinDrawableManager.getDrawable("dialog_background"));			

		this.findViewById(R.id.zineDialog_textView_ok)
				.setOnClickListener(new ReZineDownloadListener(this));
		this.findViewById(R.id.zineDialog_textView_cancel)
		.setOnClickListener(new ReZineCloseListener(this));
	}
}
