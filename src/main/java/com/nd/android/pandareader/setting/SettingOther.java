/*
 * Settings screen for reading and shelf options: it wires each row to shared click listeners,
 * shows current values read from AppSettings and the inherited settingContent, and opens choices
 * in managed dialogs keyed by integer id (5 orientation, 6 eye strain, 7 blank lines, 8 shelf
 * sort, 9 page turning). onCreate binds views and listeners, and every onResume calls
 * refreshSettings so the labels and buttons show the stored values again. Listener classes in this
 * package read and write its package-private fields and use its static helpers, so those members
 * must stay visible to them.
 */
package com.nd.android.pandareader.setting;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.nd.android.pandareader.DeveloperConfig;
import com.nd.android.pandareader.BaseActivity;
import com.nd.android.pandareader.bookread.text.textpanel.TextDemoPanel;
import com.nd.android.pandareader.browser.filebrowser.FileBrowserHelper;
import com.nd.android.pandareader.common.widget.dialog.CustomDialog;
import com.nd.android.pandareader.common.widget.dialog.DialogBuilder;
import com.nd.android.pandareader.skin.SkinManager;
import com.nd.android.pandareader.setting.power.SavePowerActivity;
import com.nd.android.pandareader_ssj.R;

public class SettingOther extends BaseActivity 
{
	/**
	 * Page-turn options view, inflated once in onCreate; it becomes the custom content of dialog 9
	 * and is rewired in onPrepareDialog each time that dialog shows.
	 */
	View pageSettingView;
	
	TextView shelfSortText;
	/**
	 * Found in onCreate; refreshSettings and OrientationChoiceListener write to it only when it is
	 * not null.
	 */
	TextView orientationText;

	TextView spaceText;
	/**
	 * Same null guard as orientationText; its text comes from one of two option arrays.
	 */
	TextView eyeStrainText;

	private TextView savePowerStatusView;
	/**
	 * Reset-to-defaults confirmation, built on first use by showResetDialog and reused afterwards.
	 */
	CustomDialog dialog = null;
	private TextDemoPanel demoPanel = null;
	
	Button downloadAnimationButton;
	Button downloadSoundButton;
	
	Button screenControlButton; 

	/**
	 * The AppSettings singleton, cached in onCreate; refreshSettings calls refresh() on it before
	 * reading the save-power, download and turn-page values.
	 */
	AppSettings mSettings;
	
	/**
	 * 重置设置显示
	 */
	final void refreshSettings()
	{
		// The save-power button gets a fresh listener on every refresh, replacing the earlier one.
		findViewById(R.id.save_power_button).setOnClickListener(new SettingRefreshClickListener(this)); // 省电模式
		// 屏幕方向
		if (orientationText != null)
		{
			// The list order differs from the stored value: stored 0 shows entry 1, 1 shows entry
			// 2, 2 shows entry 0; OrientationChoiceListener applies the inverse.
			int orientationSetting = (settingContent.getScreenOrientation() + 1) % 3;
			orientationText.setText(orientationOptions[orientationSetting]);
		}
		// 书架分类排序
		int shelfSort = settingContent.getShelfSortIndex();
		updateShelfSortText(shelfSort);
		if (eyeStrainText != null)
		{
			int optionsRid = R.array.options_cumulate_time;
			// Test environments use a different array; the stored option must be a valid index
			// into whichever array is chosen.
			if (DeveloperConfig.getInstance().isTestEnvironment())
				optionsRid = R.array.options_cumulate_time_test;
			String[] settingOptions = getResources().getStringArray(optionsRid);
			int settingId = settingContent.getEyeStrainOption();
			eyeStrainText.setText(settingOptions[settingId]);
		}
		if (spaceText != null)
		{
			String[] settingOptions = getResources().getStringArray(R.array.options_space_setting);
			int settingId = settingContent.getSpaceSetting();
			spaceText.setText(settingOptions[settingId]);
		}
		
		// Refreshes the cached settings first, so every read after this line goes through the
		// refreshed object.
		mSettings.refresh();
		
		// Only mode 1 shows as on; any other value shows as off.
		if (mSettings.getSavePowerMode() == 1)
			savePowerStatusView.setText(getString(R.string.open));
		else
			savePowerStatusView.setText(getString(R.string.close));

		downloadAnimationButton.setSelected(mSettings.isDownloadAnimationEnabled());
		downloadSoundButton.setSelected(mSettings.isDownloadSoundEnabled());
		screenControlButton.setSelected(mSettings.isScreenControlEnabled());
		
		// Mode 0 shows the up-down label and any other mode the left-right label; dialog 9 uses
		// the same split.
		if(mSettings.getTurnPageMode() == 0)
			((TextView)findViewById(R.id.page_setting)).setText(R.string.turn_page_ud);
		else
			((TextView)findViewById(R.id.page_setting)).setText(R.string.turn_page_lr);
		
		// Makes the clear-cache row and its button clickable again on every refresh.
		findViewById(R.id.layout_clear_cache).setClickable(true);
		findViewById(R.id.btn_clear_cache).setClickable(true);
	}

	/**
	 * 弹出恢复默认设置的确认框
	 */
	static void showResetDialog(SettingOther other)
	{
		// Built only once per activity instance; later calls reuse the same dialog, listeners
		// included.
		if (other.dialog == null)
		{
			other.dialog = new DialogBuilder(other)
			.setTitle(other.getString(R.string.back_default_setting_label))
			.setPositiveButton(other.getString(R.string.common_button_confirm), new ResetConfirmListener(other))
			.setNegativeButton(other.getString(R.string.common_button_cancel), new ResetCancelListener(other))
			.create();
		}
		other.dialog.show();
	}

	/**
	 * Opens the save-power screen; its status label here is rewritten by the refreshSettings that
	 * runs when this activity resumes.
	 */
	static void startSavePower(SettingOther other)
	{
		other.startActivity(new Intent(other, SavePowerActivity.class));
	}

	/**
	 * Sets the inherited keepProperties flag; OrientationChoiceListener calls this before storing
	 * a new orientation.
	 */
	static void enableKeepProperties(SettingOther other)
	{
		other.keepProperties = true;
	}
	
	/**
	 * These listener fields are built during instance initialization, so each is bound to this
	 * activity before onCreate attaches it; one instance serves several views.
	 */
	private View.OnClickListener backClickListener = new SettingOtherClickListener(this);
	private View.OnClickListener generalClickListener = new MainPanelClickListener(this);  
	private View.OnClickListener pageSettingClickListener = new TurnPageOptionClickListener(this);  
	private View.OnClickListener downloadClickListener = new DownloadOptionClickListener(this); 
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		// The layout must be set before any findViewById below.
		this.setContentView(R.layout.other_layout);
		pageSettingView = View.inflate(this, R.layout.layout_page_setting, null);

		// Static labels indexed by list position; loaded here so refreshSettings and
		// OrientationChoiceListener can index them.
		orientationOptions = getResources().getStringArray(R.array.orientation_option);
		
		mSettings = AppSettings.getInstance();
		
		findViewById(R.id.back_default_setting).setOnClickListener(backClickListener);
		
		demoPanel = (TextDemoPanel) findViewById(R.id.textDemoPanel);
		// The demo panel is optional in this layout; padding is applied only when it exists.
		if(demoPanel != null)
			demoPanel.setPadding(5, 20, 5, 0);
		
		savePowerStatusView = (TextView) findViewById(R.id.save_power_set_show);
		
		shelfSortText = (TextView) findViewById(R.id.text_shelf_sort);
		
		orientationText = (TextView) findViewById(R.id.text_orientation);
		
		eyeStrainText = (TextView) findViewById(R.id.text_eye_strain);
		
		// These rows all share generalClickListener.
		findViewById(R.id.panel_screen_orientation).setOnClickListener(generalClickListener);		
		findViewById(R.id.button_eye_strain).setOnClickListener(generalClickListener);		
		findViewById(R.id.panel_eye_strain).setOnClickListener(generalClickListener);
		// 版式设置
		findViewById(R.id.typeset_setting_layout).setOnClickListener(generalClickListener);
		// 清理缓存
		findViewById(R.id.layout_clear_cache).setOnClickListener(generalClickListener);
		// 书架分类设置
		findViewById(R.id.shelf_sort_setting_layout).setOnClickListener(generalClickListener);
		// 翻页设置
		findViewById(R.id.panel_page_setting).setOnClickListener(generalClickListener);
		findViewById(R.id.share_setting_layout).setOnClickListener(generalClickListener);

		// 省电模式
		findViewById(R.id.layout_savepower).setOnClickListener(new SettingRefreshSecondClickListener(this));
		
		// 当前动画 
		downloadAnimationButton = (Button) findViewById(R.id.checkbox_download_animation);
		// The checkbox and its surrounding panel share one listener, so a tap on either reaches
		// it.
		downloadAnimationButton.setOnClickListener(downloadClickListener);
		findViewById(R.id.panel_download_animation).setOnClickListener(downloadClickListener);
		
		// 当前音效
		downloadSoundButton = (Button) findViewById(R.id.checkbox_download_sound);
		downloadSoundButton.setOnClickListener(downloadClickListener);
		findViewById(R.id.panel_download_sound).setOnClickListener(downloadClickListener);
		// 屏幕控制
		screenControlButton = (Button) findViewById(R.id.checkbox_screen_control);
		screenControlButton.setOnClickListener(downloadClickListener);
		findViewById(R.id.panel_screen_control).setOnClickListener(downloadClickListener);
		
		// Runs TextSizeLayoutListener whenever the view tree containing the shelf sort label lays
		// out.
		shelfSortText.getViewTreeObserver().addOnGlobalLayoutListener(new TextSizeLayoutListener(this));
	}
	
	/**
	 * 更新书架分类文本描述，只显示全角括号之前的部分
	 */
	final void updateShelfSortText(int sortResId)
	{
		 // A negative index or one past the array end leaves the label unchanged.
		 if (shelfSortText != null && sortResId >= 0)
		 {
			 String[] resArray = getResources().getStringArray(R.array.list_sort);
			 if (resArray != null && sortResId < resArray.length)
			 {
				 String sortStr = resArray[sortResId];
				// When the bracket is absent, indexOf returns -1 and the whole string is shown.
				int pos = sortStr.indexOf((char)0xff08);
				if (pos != -1)
					sortStr = sortStr.substring(0, pos);

				shelfSortText.setText(sortStr);
			 }
		 }
	}
	
	/**
	 * Shared across instances; refilled from resources in every onCreate.
	 */
	static String[] orientationOptions; 
	/**
	 * 仅在允许返回时处理返回键，其余按键一律拦截
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) 
	{
		// Auto-repeated back events, with a repeat count above zero, are swallowed too, so holding
		// the key acts at most once.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0 && canClickBack())
			return super.onKeyDown(keyCode, event);

		return true;
	}

	@Override
	protected void onPrepareDialog(int id, Dialog dialog) 
	{		
		// Runs before each showing of a managed dialog, after onCreateDialog has built it once.
		switch (id) 
		{
			// These ids get new dismiss and cancel listeners carrying their id on every showing.
			case 1:
			case 2:
			case 5:
			case 6:
			case 7:
			{
				dialog.setOnDismissListener(new DialogDismissListener(this, id));				
				dialog.setOnCancelListener(new DialogCancelListener(this, id));
				break;
			}		
			case 8:
			{
				// The shelf sort dialog is prepared by FileBrowserHelper, which also built it in
				// onCreateDialog.
				FileBrowserHelper.prepareDialog((CustomDialog)dialog);
				break;				
			}
			case 9:
			{
				// Listeners and selection states are set again from the current settings, so the
				// reused view shows changes made since its last showing.
				pageSettingView.findViewById(R.id.panel_up_down).setOnClickListener(pageSettingClickListener);
				pageSettingView.findViewById(R.id.panel_left_right).setOnClickListener(pageSettingClickListener);
				pageSettingView.findViewById(R.id.panel_efect).setOnClickListener(pageSettingClickListener);
				pageSettingView.findViewById(R.id.panel_save_one_line).setOnClickListener(pageSettingClickListener);
				
				pageSettingView.findViewById(R.id.rdo_1).setOnClickListener(pageSettingClickListener);
				pageSettingView.findViewById(R.id.rdo_2).setOnClickListener(pageSettingClickListener);
				pageSettingView.findViewById(R.id.turn_page_efect).setOnClickListener(pageSettingClickListener);
				pageSettingView.findViewById(R.id.checkBox_save_one_line).setOnClickListener(pageSettingClickListener);
				
				((Button)pageSettingView.findViewById(R.id.rdo_1)).setSelected(false);
				((Button)pageSettingView.findViewById(R.id.rdo_2)).setSelected(false);
				// Mode 0 selects rdo_1 and any other mode selects rdo_2.
				if(mSettings.getTurnPageMode() == 0)
				{
					((Button)pageSettingView.findViewById(R.id.rdo_1)).setSelected(true);
					((Button)pageSettingView.findViewById(R.id.rdo_2)).setSelected(false);
				}
				else
				{
					((Button)pageSettingView.findViewById(R.id.rdo_1)).setSelected(false);
					((Button)pageSettingView.findViewById(R.id.rdo_2)).setSelected(true);
				}
				((Button)pageSettingView.findViewById(R.id.turn_page_efect)).setSelected(mSettings.isTurnPageEffectEnabled());
				((Button)pageSettingView.findViewById(R.id.checkBox_save_one_line)).setSelected(mSettings.isSaveOneLineEnabled());
				
				// Skins are applied after the selection states are set.
				SkinManager.getInstance().applySkin(pageSettingView.findViewById(R.id.rdo_1), false);
				SkinManager.getInstance().applySkin(pageSettingView.findViewById(R.id.rdo_2), false);
				SkinManager.getInstance().applySkin(pageSettingView.findViewById(R.id.turn_page_efect), false);
				SkinManager.getInstance().applySkin(pageSettingView.findViewById(R.id.checkBox_save_one_line), false);
				break;
			}
			default:
				// Other ids fall back to the default handling.
				super.onPrepareDialog(id, dialog);
				break;
		}
	}

	@Override
	protected Dialog onCreateDialog(int id) 
	{
		// Ids without a case below return null.
		Dialog resDialog = null; 

		switch (id) 
		{
			case 5: // 屏幕方向
			{
				// Same mapping as refreshSettings: a stored 2 preselects entry 0.
				int optionId = (AppSettings.getInstance().getScreenOrientation() + 1) % 3;
				resDialog = new DialogBuilder(this)
				.setTitle(R.string.screen_orientation)
				.setSingleChoiceItems(R.array.orientation_option, optionId, new OrientationChoiceListener(this))
				.setNegativeButton(R.string.common_button_cancel,new CancelChoiceListener(this))
				.create();
				break;
			}
			case 6: // 护眼提醒
			{
				int optionsRid = R.array.options_cumulate_time;
				// The same array id goes to the listener, so the label it writes comes from the
				// list the user saw.
				if (DeveloperConfig.getInstance().isDebugMode())
					optionsRid = R.array.options_cumulate_time_test;
				int settingId = AppSettings.getInstance().getEyeStrainOption();
				resDialog = new DialogBuilder(this).setTitle(R.string.setting_eye_strain)
				.setSingleChoiceItems(optionsRid, settingId, new EyeStrainChoiceListener(this, optionsRid))					
				.setNegativeButton(R.string.common_button_cancel, new CancelChoiceListener(this)).create();
				break;
			}
			case 7: // 空行设置
			{
				// The stored value is used directly as the preselected index.
				int settingId = AppSettings.getInstance().getSpaceSetting();
				resDialog = new DialogBuilder(this).setTitle(R.string.setting_space)
				.setSingleChoiceItems(R.array.options_space_setting, settingId, new SpaceChoiceListener(this))					
				.setNegativeButton(R.string.common_button_cancel, new CancelChoiceListener(this)).create();
				break;
			}
			case 8:
			{
				AppSettings setting = AppSettings.getInstance();
				// The current sort order and index are handed to the listener as its initial
				// values.
				int initalScreenValue = setting.getShelfSortOrder();
				int initalInfulenceValue = setting.getShelfSortIndex();
				resDialog = FileBrowserHelper.createDialog(SettingOther.this, new PageTurnDialogListener(this, initalScreenValue, initalInfulenceValue));
				break;
			}
			case 9: // 翻页设置
			{
				CustomDialog dialog = new DialogBuilder(this).setTitle(R.string.page_setting).
				setPositiveButton(R.string.common_button_confirm,new TurnPageConfirmListener(this)).
				setNegativeButton(R.string.common_button_cancel,new CancelChoiceListener(this)).
				create();
				// Uses the single pageSettingView, so its state persists between showings and
				// onPrepareDialog resets it.
				dialog.setCustomView(pageSettingView);
				resDialog = dialog;
				break;
			}
		}

		return resDialog;		
	}

	@Override
	protected void onResume() 
	{
		super.onResume();
		// Rewrites every label and button state on each return to this screen, including the first
		// start after onCreate.
		refreshSettings();
	}
	
	@Override
	public void onSkinChanged(boolean themeChanged)
	{
		super.onSkinChanged(themeChanged);
	}
}
