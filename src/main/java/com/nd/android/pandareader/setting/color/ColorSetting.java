package com.nd.android.pandareader.setting.color;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.nd.android.pandareader.BaseActivity;
import com.nd.android.pandareader.bookread.text.textpanel.TextDemoPanel;
import com.nd.android.pandareader.page.PageController;
import com.nd.android.pandareader.page.PageFactory;
import com.nd.android.pandareader.setting.AppSettings;
import com.nd.android.pandareader.setting.SettingFontType;
import com.nd.android.pandareader.setting.ThemeSettingPanel;
import com.nd.android.pandareader.setting.theme.ThemeFragment;
import com.nd.android.pandareader_ssj.R;

/**
 * 阅读主题设置：日间/夜间方案、字号、字距和字体，上方是效果预览；皮肤选择由 ThemeFragment 滑出显示
 */
public class ColorSetting extends BaseActivity {

	// 对话框：字号、字距、字体
	static final int DIALOG_TEXT_SIZE = 1;
	static final int DIALOG_SPACING = 2;
	static final int DIALOG_TYPEFACE = 3;

	// 字号从12起，共 TEXT_SIZE_COUNT 档
	private static final int TEXT_SIZE_COUNT = 19;
	private static final int SPACING_COUNT = 5;

	/**
	 * 可选的字体（文件名），顺序即字体对话框中的顺序
	 */
	public static String[] colorValues = new String[0];

	TextDemoPanel previewView;
	TextView textSizeView;
	TextView spacingText;
	TextView valueText;

	private ThemeSettingPanel themePanel;
	private PageController themeFragment;

	/**
	 * 方案换字号时保留当前文字颜色
	 */
	public static int resolveColor(int fontSize) {
		return AppSettings.getInstance().getFontColor();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_color_setting);

		colorValues = TypefaceManager.getInstalledTypefaces();

		previewView = new TextDemoPanel(this);
		previewView.refreshFromSettings();
		((ViewGroup) findViewById(R.id.panel_textdemo)).addView(previewView,
				new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));

		textSizeView = (TextView) findViewById(R.id.text_size);
		spacingText = (TextView) findViewById(R.id.distance_size);
		valueText = (TextView) findViewById(R.id.typeface_name);
		textSizeView.setText(String.valueOf(AppSettings.getInstance().getTextSizeIndex() + 12));
		spacingText.setText(String.valueOf(AppSettings.getInstance().getHorizontalSpacing()));
		valueText.setText(AppSettings.getInstance().getTypeface());
		textSizeView.setOnClickListener(new DialogOpenListener(this, DIALOG_TEXT_SIZE));
		spacingText.setOnClickListener(new DialogOpenListener(this, DIALOG_SPACING));
		valueText.setOnClickListener(new DialogOpenListener(this, DIALOG_TYPEFACE));

		themePanel = new ThemeSettingPanel(this, previewView);
		themeFragment = PageFactory.create(ThemeFragment.class, this, savedInstanceState);
	}

	@Override
	protected void onStart() {
		super.onStart();
		if (themeFragment != null)
			themeFragment.onStart();
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (themePanel != null)
			themePanel.refresh();
		if (themeFragment != null)
			themeFragment.setActive(true);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// back from the font list: the dialog lists the fonts installed now, the value shows the one chosen
		if (requestCode == DIALOG_TYPEFACE) {
			colorValues = TypefaceManager.getInstalledTypefaces();
			removeDialog(DIALOG_TYPEFACE);
			valueText.setText(AppSettings.getInstance().getTypeface());
			previewView.invalidate();
		}
	}

	@Override
	protected void onDestroy() {
		if (themePanel != null)
			themePanel.release();
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (themeFragment != null && themeFragment.onKeyDown(keyCode, event))
			return true;
		if (themePanel != null && themePanel.onBackKey(keyCode))
			return true;
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		switch (id) {
		case DIALOG_TEXT_SIZE: {
			String[] sizes = new String[TEXT_SIZE_COUNT];
			for (int i = 0; i < sizes.length; i++)
				sizes[i] = String.valueOf(i + 12);
			builder.setSingleChoiceItems(sizes, AppSettings.getInstance().getTextSizeIndex(),
					new ColorSettingClickListener(this));
			break;
		}
		case DIALOG_SPACING: {
			String[] spacings = new String[SPACING_COUNT];
			for (int i = 0; i < spacings.length; i++)
				spacings[i] = String.valueOf(i);
			builder.setSingleChoiceItems(spacings, AppSettings.getInstance().getHorizontalSpacing(),
					new SpacingPickListener(this));
			break;
		}
		case DIALOG_TYPEFACE:
			builder.setSingleChoiceItems(colorValues, AppSettings.getInstance().getTypefaceIndex(),
					new ColorPickListener(this));
			// the font list, where fonts are downloaded, taken over Wi-Fi and chosen
			builder.setNeutralButton(R.string.font_style, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					startActivityForResult(new Intent(ColorSetting.this, SettingFontType.class), DIALOG_TYPEFACE);
				}
			});
			break;
		default:
			return super.onCreateDialog(id);
		}
		builder.setNegativeButton(R.string.common_button_cancel, new DismissListener(this));
		Dialog dialog = builder.create();
		dialog.setOnCancelListener(new ColorSettingCancelListener(this, id));
		return dialog;
	}
}
