/*
 * Lets the user pick text and background colours for the custom scheme, showing them on a text
 * preview above a picker. colors starts from the current settings, updateColor changes one slot
 * and repaints the preview, and finish writes both slots into the scheme named by the theme label.
 * Leaving without picking therefore saves the current colours unchanged.
 */
package com.nd.android.pandareader.setting.color;

import android.graphics.PointF;
import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.nd.android.pandareader.BaseActivity;
import com.nd.android.pandareader.bookread.text.textpanel.TextDemoPanel;
import com.nd.android.pandareader.common.view.ColorPickerView;
import com.nd.android.pandareader.setting.AppSettings;
import com.nd.android.pandareader.setting.ReaderScheme;
import com.nd.android.pandareader.setting.ReaderSchemeLoader;
import com.nd.android.pandareader.util.ReaderUtils;
import com.nd.android.pandareaderlib.util.LogUtils;

import java.io.IOException;

/**
 * 自定义方案的颜色：上方预览，下方取色器；取色器 0 号为文字颜色，1 号为背景颜色，各记下取色点和大小
 */
public class ColorPickerActivity extends BaseActivity {

	static final int TAG_TEXT = 0;
	static final int TAG_BACKGROUND = 1;

	PointF[] points = new PointF[2];
	float[] sizes = new float[2];
	int[] colors = new int[2];

	private TextDemoPanel previewView;

	/**
	 * 取色后更新预览
	 */
	static void updateColor(ColorPickerActivity activity, int tag, int color) {
		// tag must be 0 or 1, the only slots in colors; any tag other than TAG_TEXT repaints the
		// background.
		activity.colors[tag] = color;
		if (tag == TAG_TEXT)
			activity.previewView.setColor(color);
		else
			activity.previewView.setBackgroundColor(color);
		activity.previewView.invalidate();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		colors[TAG_TEXT] = AppSettings.getInstance().getTextColor();
		colors[TAG_BACKGROUND] = AppSettings.getInstance().getBackgroundColor();

		LinearLayout root = new LinearLayout(this);
		root.setOrientation(LinearLayout.VERTICAL);
		previewView = new TextDemoPanel(this);
		// The preview starts from saved settings; picks then override only its text or background
		// colour.
		previewView.refreshFromSettings();
		root.addView(previewView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, 0, 1));
		ColorPickerView pickerView = new ColorPickerView(this);
		pickerView.setOnColorPickListener(new ColorPickerChangeListener(this));
		root.addView(pickerView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, 0, 1));
		setContentView(root);
	}

	@Override
	public void finish() {
		// 取的颜色成为自定义方案的颜色，并存入该方案
		AppSettings settings = AppSettings.getInstance();
		String name = ReaderUtils.getThemeLabel();
		ReaderScheme.saveToSettings(name, colors[TAG_TEXT], 2, null, colors[TAG_BACKGROUND], settings.getCorners(), settings.getTextPadding());
		try {
			ReaderSchemeLoader.saveScheme(name);
		} catch (IOException e) {
			// A failed write is only logged; schemes are still marked changed and the activity
			// still closes.
			LogUtils.error(e);
		}
		// 编辑过的方案在返回时重新载入
		AppSettings.getInstance().setSchemesChanged(true);
		super.finish();
	}
}
