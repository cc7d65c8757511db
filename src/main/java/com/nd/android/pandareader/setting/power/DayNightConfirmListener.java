/*
 * Handles confirm on the day/night dialog. Both brightness levels are written first. The four
 * spinner positions are stored as hours only if the night period does not overlap the day period;
 * otherwise the time error dialog is shown. Either way the mode is reapplied and the settings are
 * saved.
 */
package com.nd.android.pandareader.setting.power;

import android.content.DialogInterface;
import android.widget.SeekBar;
import android.widget.Spinner;

final class DayNightConfirmListener implements DialogInterface.OnClickListener{
final PowerSetting owner;
private final Spinner dayStartSpinner,dayEndSpinner,nightStartSpinner,nightEndSpinner;
private final SeekBar daySeekBar,nightSeekBar;

DayNightConfirmListener(PowerSetting owner,Spinner dayStartSpinner,Spinner dayEndSpinner,SeekBar daySeekBar,Spinner nightStartSpinner,Spinner nightEndSpinner,SeekBar nightSeekBar){
	this.owner = owner;
	this.dayStartSpinner = dayStartSpinner;
	this.dayEndSpinner = dayEndSpinner;
	this.daySeekBar = daySeekBar;
	this.nightStartSpinner = nightStartSpinner;
	this.nightEndSpinner = nightEndSpinner;
this.nightSeekBar = nightSeekBar;
}
	@Override
	public final void onClick(DialogInterface dialog,
			int which) {
		int[] hours = new int[4];
		hours[0] = dayStartSpinner.getSelectedItemPosition();
		hours[1] = dayEndSpinner.getSelectedItemPosition();

		// Brightness levels are stored before the check, so they are kept even when the hours are
		// rejected.
		this.owner.savePower.setDayScreenLight(daySeekBar.getProgress());

		hours[2] = nightStartSpinner.getSelectedItemPosition();
		hours[3] = nightEndSpinner.getSelectedItemPosition();

		this.owner.savePower.setNightScreenLight(nightSeekBar
				.getProgress());
		boolean flag = false;
		final int dayStart = hours[0];
		final int dayEnd = hours[1];
		final int nightStart = hours[2];
		final int nightEnd = hours[3];
		// the day and night periods must not overlap
		if (dayEnd > dayStart) {
			// With a non-wrapping day, a non-wrapping night is rejected when the two ranges
			// overlap; day 6-18 with night 20-23 passes because 20 is not below 18.
			if (nightEnd > nightStart) {
				if (nightEnd > dayStart && nightStart < dayEnd) {
					flag = false;
				} else {
					flag = true;
				}
			} else {
			// A night that wraps past midnight, or has equal ends, must start at or after the day
			// end and end at or before the day start, so night 20-5 against day 6-18 passes.
			if (nightStart >= dayEnd && nightEnd <= dayStart) {
					flag = true;
				} else {
					flag = false;
				}
			
			}
		} else {
			// A wrapping day, or one with equal ends, needs a non-wrapping night inside the gap,
			// so day 18-6 with night 8-12 passes.
			if (nightStart >= dayEnd && nightEnd <= dayStart && nightStart < nightEnd) {
				flag = true;
			} else {
				flag = false;
			}
		}

		if (!flag) {
			owner.showTimeError();
		} else {
			this.owner.savePower.setDayStartHour(hours[0]);
			this.owner.savePower.setDayEndHour(hours[1]);
			this.owner.savePower.setNightStartHour(hours[2]);
			this.owner.savePower.setNightEndHour(hours[3]);
			this.owner.savePower.save();
		}

		// Runs even after a rejection, so the screen returns from the preview to the stored level
		// for the current mode.
		owner.savePower.applyMode(owner.activity);
		this.owner.savePower.save();
	}

}
