/*
 * Builds a scrolling screen of two radio groups from string arrays, each preselected from
 * MagazineConfig. Every change is written straight to the config by the group listeners. The OK
 * button only sets the result and closes, so leaving with back still keeps any choice already
 * made.
 */
package com.nd.android.pandareader.bookread.ndb;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ScrollView;

import com.nd.android.pandareader.ActivityType;
import com.nd.android.pandareader.BaseActivity;
import com.nd.android.pandareader.bookread.ndb.magazine.MagazineConfig;
import com.nd.android.pandareader_ssj.R;

/**
 * Chooses the page-turn effect of the magazines (R.array.magazine_effects: 0 none, 1 flip, 2
 * slide, 3 fade, 4 scroll) and its speed (R.array.magazine_effect_speeds: 0 slow, 1 medium,
 * 2 fast). The choice is kept at once; OK returns RESULT_OK.
 */
public class EffectActivity extends BaseActivity {
	private MagazineConfig config;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		config = new MagazineConfig(this);
		LinearLayout layout = new LinearLayout(this);
		layout.setOrientation(LinearLayout.VERTICAL);
		// The stored effect and speed values are used directly as button ids, so a stored value of
		// 2 checks the third button.
		final RadioGroup effects = addChoices(layout, R.array.magazine_effects, config.getEffect());
		final RadioGroup speeds = addChoices(layout, R.array.magazine_effect_speeds, config.getSpeed());
		effects.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// checkedId equals the item index because addChoices assigns the ids that way, so
				// it can be stored as it is.
				config.setEffect(checkedId);
			}
		});
		speeds.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				config.setSpeed(checkedId);
			}
		});
		Button ok = new Button(this);
		ok.setText(R.string.OK);
		ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setResult(RESULT_OK);
				finish();
			}
		});
		layout.addView(ok);
		ScrollView scroll = new ScrollView(this);
		scroll.addView(layout);
		setContentView(scroll);
	}

	/** One radio button per item of the array; the button ids are the item indexes */
	private RadioGroup addChoices(LinearLayout layout, int arrayId, int checked) {
		RadioGroup group = new RadioGroup(this);
		String[] items = getResources().getStringArray(arrayId);
		for (int i = 0; i < items.length; i++) {
			RadioButton button = new RadioButton(this);
			// Both groups use ids from 0 up. RadioGroup looks only among its own children, so the
			// same ids in two groups do not clash.
			button.setId(i);
			button.setText(items[i]);
			group.addView(button);
		}
		// check runs before onCreate attaches the listeners, so the preselection does not write
		// back to the config.
		group.check(checked);
		layout.addView(group);
		return group;
	}

	@Override
	public ActivityType getActivityType() {
		return ActivityType.magazine;
	}
}
