/*
 * Builds the power settings dialogs for day/night hours and brightness, screen timeout, low
 * battery brightness and wireless. Each dialog reads its starting values from savePower and hands
 * this object to its listeners. The listeners reach back through the package-visible activity and
 * savePower fields to preview, store and save changes. Slider listeners change brightness live, so
 * the confirm and cancel listeners of the brightness dialogs reapply a stored level afterwards.
 * Overlapping day/night hours lead to an error dialog whose button rebuilds the day/night dialog
 * from stored values.
 */
package com.nd.android.pandareader.setting.power;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.nd.android.pandareader.common.view.CaptionTextHelper;
import com.nd.android.pandareader.common.widget.dialog.DialogBuilder;
import com.nd.android.pandareader.skin.ReaderViewType;
import com.nd.android.pandareader.skin.SkinManager;
import com.nd.android.pandareader_ssj.R;

public final class PowerSetting {
	Activity activity;
	private Context context;
	SavePower savePower;
	/**
	 * Holds the timeout choice shared by the timeout dialog and its listeners: it is seeded when
	 * the dialog is built, updated on each item click and read on confirm. Being static, it is
	 * shared by every PowerSetting instance.
	 */
	static int screenWaitChoice = 0;

	public PowerSetting(Context context, Activity activity) {
		this.context = context;
		this.activity = activity;
		// Every dialog and listener here reads and writes settings through this reference.
		this.savePower = SavePower.getInstance();
	}

	/**
	 * Each spinner position is treated as an hour, so the stored hours select the matching items.
	 * The four spinners and two sliders are passed to the confirm listener, which reads them only
	 * when OK is pressed.
	 */
	public final Dialog createDayNightDialog() {
		DialogBuilder builder = new DialogBuilder(this.context);
		builder.setTitle(R.string.set_label_dayNight);
		
		LayoutInflater inflater = LayoutInflater.from(context);

		View dialogView = inflater.inflate(
				R.layout.view_daynight, null);
		Spinner dayStartSpinner = (Spinner) dialogView
				.findViewById(R.id.dayStartHour);

		// The cast assumes the layout gives each spinner an ArrayAdapter of CharSequence; any
		// other adapter type throws ClassCastException here.
		ArrayAdapter<CharSequence> adapter = (ArrayAdapter<CharSequence>) dayStartSpinner
				.getAdapter();

		adapter.setDropDownViewResource(
				android.R.layout.select_dialog_multichoice);

		dayStartSpinner.setSelection(savePower.getDayStartHour());
		Spinner dayEndSpinner = (Spinner) dialogView
				.findViewById(R.id.dayEndHour);

		adapter = (ArrayAdapter<CharSequence>) dayEndSpinner
				.getAdapter();

		adapter.setDropDownViewResource(
				android.R.layout.select_dialog_multichoice);
		dayEndSpinner.setSelection(savePower.getDayEndHour());

		TextView daySeekTextView = (TextView) dialogView
				.findViewById(R.id.setDayLightTextView);
		SeekBar daySeekBar = (SeekBar) dialogView
				.findViewById(R.id.setDaySeekBar);
		// Progress is set before the listener is attached, so opening the dialog does not trigger
		// a brightness preview.
		daySeekBar.setProgress(savePower.getDayScreenLight());
		daySeekTextView.setText(savePower.getDayScreenLight() + "/"
				+ daySeekBar.getMax());
		DayLightSeekListener dayLightSeekListener = new DayLightSeekListener(this,daySeekTextView);
		CaptionTextHelper.installTouchListener(daySeekBar);
		daySeekBar
				.setOnSeekBarChangeListener(dayLightSeekListener);

		Spinner nightStartSpinner = (Spinner) dialogView
				.findViewById(R.id.nightStartHour);

		adapter = (ArrayAdapter<CharSequence>) nightStartSpinner
				.getAdapter();

		adapter.setDropDownViewResource(
				android.R.layout.select_dialog_multichoice);
		nightStartSpinner.setSelection(savePower.getNightStartHour());
		Spinner nightEndSpinner = (Spinner) dialogView
				.findViewById(R.id.nightEndHour);

		adapter = (ArrayAdapter<CharSequence>) nightEndSpinner
				.getAdapter();

		adapter.setDropDownViewResource(
				android.R.layout.select_dialog_multichoice);
		nightEndSpinner.setSelection(savePower.getNightEndHour());
		TextView nightSeekTextView = (TextView) dialogView
				.findViewById(R.id.setNightLightTextView);
		SeekBar nightSeekBar = (SeekBar) dialogView
				.findViewById(R.id.setNightSeekBar);
		nightSeekBar.setProgress(savePower.getNightScreenLight());
		nightSeekTextView.setText(savePower.getNightScreenLight() + "/"
				+ nightSeekBar.getMax());
		NightLightSeekListener nightLightSeekListener = new NightLightSeekListener(
				this, nightSeekTextView);
		CaptionTextHelper.installTouchListener(nightSeekBar);
		nightSeekBar
				.setOnSeekBarChangeListener(nightLightSeekListener);

		SkinManager.getInstance().applySkin(ReaderViewType.class, dialogView);
		builder.setView(dialogView);
		builder.setPositiveButton(R.string.common_button_confirm,new DayNightConfirmListener(this,dayStartSpinner,dayEndSpinner,daySeekBar,nightStartSpinner,nightEndSpinner,nightSeekBar))
		.setNegativeButton(R.string.common_button_cancel,new DayNightCancelListener(this));
		
		return builder.create();
	}
	/**
	 * Shown when the day/night hours overlap; its OK button opens a newly built day/night dialog,
	 * which reloads the stored hours.
	 */
	public final void showTimeError() {
			new DialogBuilder(context).setTitle(R.string.set_label_screenWait)
			.setMessage(R.string.set_label_nightTimeError)
			.setPositiveButton(R.string.common_button_confirm, new ScreenWaitShowListener(this)).show();
	}
	
	public final Dialog createScreenWaitDialog() {
		
		// Seeds the shared choice with the stored index, so confirming without clicking keeps the
		// current timeout.
		screenWaitChoice = this.savePower.getTimeoutIndex();
		return new DialogBuilder(this.context).setTitle(R.string.set_label_screenWait).setSingleChoiceItems(SavePower.getTimeoutEntries(), screenWaitChoice,new ScreenWaitChoiceListener(this))
				.setPositiveButton(R.string.common_button_confirm,new ScreenWaitConfirmListener(this))
				.setNegativeButton(R.string.common_button_cancel,new ScreenWaitCancelListener(this)).create();
	}
	/**
	 * Edits the low battery brightness with one slider, following the day/night pattern: progress
	 * is set before the preview listener is attached.
	 */
	public final Dialog createScreenLightDialog(){
		
		DialogBuilder builder = new DialogBuilder(this.context);
		LayoutInflater inflater = LayoutInflater.from(context);
		LinearLayout view = (LinearLayout) inflater.inflate(
				R.layout.view_screen_light, null);
		TextView textView = (TextView) view
				.findViewById(R.id.progressValue);
		SeekBar seekBar = (SeekBar) view
				.findViewById(R.id.seekBar);
		
		builder.setTitle(R.string.set_label_lowBattery);
		
		textView.setText(savePower.getLowBatteryLight() + "/"
				+ seekBar.getMax());
		seekBar.setProgress(savePower.getLowBatteryLight());
		SkinManager.getInstance().applySeekBarSkin(seekBar,false);
		ScreenLightSeekListener screenLightSeekListener = new ScreenLightSeekListener(this,textView);
		CaptionTextHelper.installTouchListener(seekBar);
		seekBar.setOnSeekBarChangeListener(screenLightSeekListener);
		builder.setView(view);
		builder.setPositiveButton(R.string.common_button_confirm, new ScreenLightConfirmListener(this,seekBar))
			.setNegativeButton(R.string.common_button_cancel,new ScreenLightCancelListener(this));
		return builder.create();
	}
	
	public final Dialog createWirelessDialog(){
		// One-element array shared by the choice listener, which updates it on clicks, and the
		// confirm listener, which reads element 0.
		boolean wifiChecked[] = {savePower.isWifiEnabled()};		
		return new DialogBuilder(context)
				.setTitle(R.string.set_label_wirelessConnect).setMultiChoiceItems(new CharSequence[] {context.getString(R.string.set_label_wirelessConnect)}, wifiChecked,new WirelessChoiceListener(this,wifiChecked))
				.setPositiveButton(R.string.common_button_confirm,new WirelessConfirmListener(this,wifiChecked))
				.setNegativeButton(R.string.common_button_cancel,new WirelessCancelListener(this)).create();
	}
}
