/*
 * Typesetting screen that edits indent, blank-line handling, paragraph spacing, page margins and
 * page-turn direction, with a live text demo of the result. onCreate maps stored settings to
 * scale-bar gears and seek bar positions and attaches listeners from separate classes, which call
 * back into updatePaddingLabel, updateTurnPageButtons and updateDemoLayout. The demo panel and a
 * state panel sit in demoContainer, and onResume sizes them from the screen height, font size and
 * line spacing. The turn-page mode is recorded on resume and written back on pause.
 */
package com.nd.android.pandareader.setting;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.nd.android.pandareader.BaseActivity;
import com.nd.android.pandareader.bookread.text.textpanel.StatePanelView;
import com.nd.android.pandareader.bookread.text.textpanel.TextDemoPanel;
import com.nd.android.pandareader.bookread.text.textpanel.TextDraw;
import com.nd.android.pandareader.common.BitmapUtils;
import com.nd.android.pandareader.common.view.ScaleBar;
import com.nd.android.pandareader.common.view.LabeledValue;
import com.nd.android.pandareader.common.view.ScaleBarListener;
import com.nd.android.pandareaderlib.util.LogUtils;
import com.nd.android.pandareader_ssj.R;

public class SettingTypeSet extends BaseActivity 
{
	/**
	 * Created in onCreate but attached to demoContainer only by updateDemoLayout.
	 */
	TextDemoPanel demoPanel = null;
	
	AppSettings settings = null;
	
	/**
	 * Turn-page mode recorded in onCreate and onResume and written back in onPause.
	 */
	private int savedPageMode;
	
	/**
	 * Converts the text size to pixels in updateDemoLayout.
	 */
	private float scaledDensity;
	/**
	 * Line spacing in pixels; 10 until onCreate loads the stored value.
	 */
	private int lineGap = 10;
	
	private ScaleBar indentScaleBar;
	private ScaleBar emptyLineScaleBar;
	private ScaleBar paragraphScaleBar;

	private RelativeLayout demoContainer;
	private StatePanelView statePanel;
	/**
	 * Height of the bottom state panel, also counted when sizing the demo.
	 */
	private static final int statePanelHeight = TextDraw.paddingSmall;

	/**
	 * One listener shared by the three scale bars.
	 */
	private ScaleBarListener gearChangeListener = new TypeSetGearChangeListener(this);
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		// Must come before setContentView for the window feature request to apply.
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.typeset_layout);
		((TextView) findViewById(R.id.name_label)).setText(R.string.typeset_setting);
		
		settings = AppSettings.getInstance();
		scaledDensity = this.getResources().getDisplayMetrics().scaledDensity;
		lineGap = settings.getLineSpacing();
		screenHeight = this.getResources().getDisplayMetrics().heightPixels;
		
		demoPanel = new TextDemoPanel(this);
		savedPageMode = settings.getTurnPageMode();
		findViewById(R.id.common_back).setOnClickListener(new TypeSetBackClickListener(this));

		indentScaleBar = (ScaleBar) findViewById(R.id.scale_indent);
		// Gear positions 0 to 2 carry values 0 to 2, matching the stored indent modes.
		indentScaleBar.setGears(new LabeledValue(R.string.empty_line_process_disable, 0),
				new LabeledValue(R.string.indent_one_char, 1),
				new LabeledValue(R.string.indent_two_char, 2));
		// 超出档位范围时选中第一档
		int indentGear;
		switch (settings.getIndentMode())
		{
			case 1:
				indentGear = 1;
				break;
			case 2:
				indentGear = 2;
				break;
			default:
				indentGear = 0;
				break;
		}
		indentScaleBar.setSelected(indentGear);
		indentScaleBar.setOnScaleGearChangeListener(gearChangeListener);
		
		emptyLineScaleBar = (ScaleBar) findViewById(R.id.scale_empty);
		emptyLineScaleBar.setGears(new LabeledValue(R.string.empty_line_process_disable, 0),
				new LabeledValue(R.string.empty_line_process_one_line, 1),
				new LabeledValue(R.string.empty_line_process_no_line, 2));
		int emptyLineGear;
		// A stored blank-line setting of 1 or 2 selects the gear of the same index; anything else
		// selects gear 0.
		switch (settings.getSpaceSetting())
		{
			case 1:
				emptyLineGear = 1;
				break;
			case 2:
				emptyLineGear = 2;
				break;
			default:
				emptyLineGear = 0;
				break;
		}
		emptyLineScaleBar.setSelected(emptyLineGear);
		emptyLineScaleBar.setOnScaleGearChangeListener(gearChangeListener);
		
		paragraphScaleBar = (ScaleBar) findViewById(R.id.scale_paragrah_distance);
		// Five gears with factors from 1.0 to 3.0 in steps of 0.5.
		paragraphScaleBar.setGears(new LabeledValue(R.string.paragraph_distance1, 1.0f),
				new LabeledValue(R.string.paragraph_distance2, 1.5f),
				new LabeledValue(R.string.paragraph_distance3, 2.0f),
				new LabeledValue(R.string.paragraph_distance4, 2.5f),
				new LabeledValue(R.string.paragraph_distance5, 3.0f));
		// 段距（像素，档位倍数的十倍）映射到档位
		int paragraphGear;
		// The paragraph spacing is kept in the page's pixels, ten times the gear's factor (15 for
		// 1.5x); unknown values select the first gear.
		switch (settings.getParagraphSpacing())
		{
			// Example: a stored 25 selects gear 3, the 2.5 factor.
			case 15:
				paragraphGear = 1;
				break;
			case 20:
				paragraphGear = 2;
				break;
			case 25:
				paragraphGear = 3;
				break;
			case 30:
				paragraphGear = 4;
				break;
			default:
				paragraphGear = 0;
				break;
		}
		paragraphScaleBar.setSelected(paragraphGear);
		paragraphScaleBar.setOnScaleGearChangeListener(gearChangeListener);
		
		// All eight margin buttons share one listener.
		findViewById(R.id.btn_padding_top_sub).setOnClickListener(paddingClickListener);
		findViewById(R.id.btn_padding_top_add).setOnClickListener(paddingClickListener);
		findViewById(R.id.btn_padding_bottom_sub).setOnClickListener(paddingClickListener);
		findViewById(R.id.btn_padding_bottom_add).setOnClickListener(paddingClickListener);
		findViewById(R.id.btn_padding_left_sub).setOnClickListener(paddingClickListener);
		findViewById(R.id.btn_padding_left_add).setOnClickListener(paddingClickListener);
		findViewById(R.id.btn_padding_right_sub).setOnClickListener(paddingClickListener);
		findViewById(R.id.btn_padding_right_add).setOnClickListener(paddingClickListener);
		
		((SeekBar) findViewById(R.id.seekbar_padding_top)).setProgress(settings.getPaddingTop());
		((SeekBar) findViewById(R.id.seekbar_padding_bottom)).setProgress(settings.getPaddingBottom());
		((SeekBar) findViewById(R.id.seekbar_padding_left)).setProgress(settings.getPaddingLeft());
		((SeekBar) findViewById(R.id.seekbar_padding_right)).setProgress(settings.getPaddingRight());
		
		((SeekBar) findViewById(R.id.seekbar_padding_top)).setOnSeekBarChangeListener(seekBarListener);
		((SeekBar) findViewById(R.id.seekbar_padding_bottom)).setOnSeekBarChangeListener(seekBarListener);
		((SeekBar) findViewById(R.id.seekbar_padding_left)).setOnSeekBarChangeListener(seekBarListener);
		((SeekBar) findViewById(R.id.seekbar_padding_right)).setOnSeekBarChangeListener(seekBarListener);
		
		// Margins are drawn in the demo only in turn-page mode 1, which updateTurnPageButtons
		// treats as left-right.
		demoPanel.setDrawPaddingEnable(settings.getTurnPageMode() == 1);
		updatePaddingLabel(R.id.label_padding_top, settings.getPaddingTop());
		updatePaddingLabel(R.id.label_padding_bottom, settings.getPaddingBottom());
		updatePaddingLabel(R.id.label_padding_left, settings.getPaddingLeft());
		updatePaddingLabel(R.id.label_padding_right, settings.getPaddingRight());
		
		((Button)findViewById(R.id.btn_turn_page_lr)).setOnClickListener(turnPageListener);
		((Button)findViewById(R.id.btn_turn_page_ud)).setOnClickListener(turnPageListener);
		updateTurnPageButtons();
		
		demoPanel.setPadding(5, 20, 5, 0);
		demoPanel.setDrawMode(1);
		demoPanel.refreshFromSettings();
		// Text size is the stored level plus 12, so level 4 gives 16; updateDemoLayout uses the
		// same offset for the font height.
		demoPanel.setTextsize(settings.getTextSizeLevel() + 12);
		demoPanel.setParagraphData(getResources().getString(R.string.demo_paragraph_1), getResources().getString(R.string.demo_paragraph_2));
		demoPanel.invalidate();
		
		// Must be set here, before onResume, whose updateDemoLayout adds the demo panel to it.
		demoContainer = (RelativeLayout) findViewById(R.id.panel_textdemo);
		
		// Any earlier state panel is detached before a new one is created.
		if (statePanel != null)
		{
			demoContainer.removeView(statePanel);
			statePanel = null;
		}

		statePanel = new StatePanelView(this);
		statePanel.setId(56186);
		statePanel.setFilename("91PandaReader");
		RelativeLayout.LayoutParams statePanelParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, statePanelHeight);
		// Pinned to the container's bottom at the fixed state panel height.
		statePanelParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		demoContainer.addView(statePanel, statePanelParams);
	}

	/**
	 * Display height in pixels, read in onCreate.
	 */
	private int screenHeight;
	/**
	 * 按当前字号和行距计算示例区高度，使其正好容纳整数行
	 */
	void updateDemoLayout()
	{
		// Mode 0 is vertical page turning.
		boolean isVerticalTurnPage = settings.getTurnPageMode() == 0;
		int marginSpace = TextDraw.marginLeft + TextDraw.bottomPadding;

		int statePanelHeightLocal = statePanelHeight;
		int totalHeight = statePanelHeightLocal + marginSpace;

		// Reference demo height: 160dp converted to pixels and rounded.
		int demoHeight = (int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 160.0f, getResources().getDisplayMetrics()) + 0.5);
		
		// Font height in pixels for the same level + 12 size, rounded; level 4 at scaledDensity
		// 1.5 gives 24.
		int fontHeight = (int)((settings.getTextSizeLevel() + 12) * scaledDensity + 0.5f);
		int lineHeight = lineGap + fontHeight;
		
		int screenContextHeight = screenHeight - totalHeight;
		int resetHeight;
		// In horizontal mode with a line gap above 2, the excess gap is added before the remainder
		// is taken.
		if (!isVerticalTurnPage && lineGap > 2)
		{
			resetHeight = screenContextHeight + (lineGap - 2);
		}
		else
		{
			resetHeight = screenContextHeight;
		}
		
		// Whole lines that fit in the reference height, plus one: with demoHeight 240, totalHeight
		// 40 and lineHeight 34 this is 200 / 34 + 1 = 6 lines, or 204 px.
		int realHeight = (demoHeight - totalHeight) / lineHeight + 1;
		int readHeightRound = realHeight * lineHeight;
		
		// Adds the pixels the full screen leaves after whole lines, so the demo's bottom gap
		// matches the page: with screenHeight 800 in horizontal mode, resetHeight is 760 + 8 =
		// 768, 768 % 34 = 20, and the height is 20 + 204 + 40 = 264.
		int resRealHeight = resetHeight % lineHeight + readHeightRound + totalHeight;

		ViewGroup.LayoutParams params = demoContainer.getLayoutParams();
		params.height = resRealHeight;
		demoContainer.requestLayout();

		// In vertical mode the demo panel stops above the state panel; otherwise it spans the
		// whole container.
		RelativeLayout.LayoutParams demoPanelParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, isVerticalTurnPage ? resRealHeight - statePanelHeightLocal : resRealHeight);
		demoPanelParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);

		// Removed before being added again, so each resize attaches it with fresh layout params.
		if (demoContainer.indexOfChild(demoPanel) > 0)
			demoContainer.removeView(demoPanel);

		demoContainer.addView(demoPanel, demoPanelParams);
	}

	@Override
	protected void onDestroy() 
	{
		super.onDestroy();

		if (demoContainer != null)
		{
			demoContainer.setBackgroundDrawable(null);
			// Clears the container background, then recycles the drawable settingContent returns
			// for this activity.
			BitmapUtils.recycleDrawable(settingContent.getBackgroundDrawable(this));
		}
	}

	@Override
	protected void onPause() 
	{
		super.onPause();
		// Any change to the turn-page mode in settings since the last onResume is undone here.
		settings.setTurnPageMode(savedPageMode);
	}

	
	@Override
	protected void onResume() 
	{
		super.onResume();
		// Recorded before updateDemoLayout, which reads the current mode.
		savedPageMode = settings.getTurnPageMode();
		updateDemoLayout();
	}

	@Override
	public void onSkinChanged(boolean themeChanged)
	{
		Drawable bg = null; 

		// A failure loading the background drawable is logged, and the plain background color is
		// used instead.
		try
		{
			bg = settingContent.getBackgroundDrawable(this); 
		}
		catch (Throwable e)
		{
			LogUtils.error(e);
		}

		if (bg != null)
		{
			findViewById(R.id.panel_content).setBackgroundDrawable(bg);
		}
		else
		{
			findViewById(R.id.panel_content).setBackgroundColor(settingContent.getBackgroundColor());
		}

		findViewById(R.id.common_back).setBackgroundResource(R.drawable.btn_topbar_back_selector);

		// The base class update runs after the backgrounds are set.
		super.onSkinChanged(themeChanged);
	}

	/**
	 * These protected listener fields are created during instance initialization and attached in
	 * onCreate.
	 */
	protected SeekBar.OnSeekBarChangeListener seekBarListener = new TypeSetSeekBarListener(this);
	
	/**
	 * Keeps margins within 0 to 40: -3 becomes 0 and 45 becomes 40.
	 */
	protected static int clampMargin(int value) {
		if (value <= 0) {
			value = 0;
		} else if (value >= 40) {
			value = 40;
		}
		return value;
	}
	
	protected final void updatePaddingLabel(int labelId, int value) {
		String titleText = "";
		// An unknown label id leaves the title empty, so only the number shows.
		switch (labelId) {
			case R.id.label_padding_top:
				titleText = getString(R.string.margin_setting_top);
				break;
			case R.id.label_padding_bottom:
				titleText = getString(R.string.margin_setting_bottom);
				break;
			case R.id.label_padding_left:
				titleText = getString(R.string.margin_setting_left);
				break;
			case R.id.label_padding_right:
				titleText = getString(R.string.margin_setting_right);
				break;
			default:
		}
		
		// Example: the top label with value 12 shows the top title followed by 12.
		String label = titleText + String.valueOf(value);
		TextView textView = (TextView) findViewById(labelId);
		textView.setText(label);
	}
	
	protected final void updateTurnPageButtons()
	{
		// Mode 1 selects the left-right button and any other mode the up-down one.
		if (settings.getTurnPageMode() == 1)
		{
			((Button)findViewById(R.id.btn_turn_page_lr)).setSelected(true);
			((Button)findViewById(R.id.btn_turn_page_ud)).setSelected(false);
		}
		else
		{
			((Button)findViewById(R.id.btn_turn_page_lr)).setSelected(false);
			((Button)findViewById(R.id.btn_turn_page_ud)).setSelected(true);
		}
	}
	
	protected View.OnClickListener turnPageListener = new TypeSetTurnPageListener(this);
	
	protected View.OnClickListener paddingClickListener = new TypeSetPaddingClickListener(this);
}
