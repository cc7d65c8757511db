/*
 * Drives a brightness panel added full width to a caller's container, with a seek bar, minus and
 * plus buttons, a system-brightness toggle and a percent label, all on a 0–255 level. The separate
 * listener classes hold a back-reference to it, use the package-visible seekBar, activity, handler
 * and systemButton fields, and schedule or cancel the delayed 1635 message. The level is stored in
 * AppSettings, or in the SavePower slot of the current mode when power saving is on. Static
 * helpers turn the level into the window's screenBrightness, using BrightnessSupport's device
 * corrections. Instances come only from create() on the main thread.
 */
package com.nd.android.pandareader.common;

import android.app.Activity;
import android.os.Handler;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.nd.android.pandareader.ApplicationInit;
import com.nd.android.pandareader.common.view.CaptionTextHelper;
import com.nd.android.pandareader.setting.AppSettings;
import com.nd.android.pandareader.setting.power.SavePower;
import com.nd.android.pandareader.skin.SkinDrawableManager;
import com.nd.android.pandareader.skin.SkinManager;
import com.nd.android.pandareader.util.ReaderUtils;
import com.nd.android.pandareaderlib.util.LogUtils;
import com.nd.android.pandareader_ssj.R;

public final class BrightnessRegulator {
	/**
	 * Package-visible so the listener classes can read and drive these.
	 */
	SeekBar seekBar;
	Activity activity;
	Handler handler;

	private View rootView;
	private ViewGroup container;
	private View panel;
	private View contentPanel;
	private View minishPanel;
	private View maxishPanel;
	private View systemPanel;
	private View divider;
	/**
	 * Skin key last applied in show(); when the current skin differs, show() re-themes the panel.
	 */
	private String themeKey;
	/**
	 * Set by keepOpen(); makes show() resolve theme resources as if auto switch were on.
	 */
	private boolean forceAutoSwitch;
	private Animation showAnim;
	private Animation hideAnim;

	/**
	 * Starts at -1, so the first show() records the setting version and re-themes, unless the
	 * version itself is -1.
	 */
	private int lastSettingVersion = -1;
	private BrightnessCallback stateListener;
	private AppSettings settings;
	private Button minishButton;
	private Button maxishButton;
	private TextView percentText;
	Button systemButton;
	/**
	 * Cached system auto-brightness mode, shared by all instances; written by
	 * refreshSystemAutoBrightness() and read by applySystemAutoBrightness().
	 */
	private static boolean systemAutoBrightness;

	/**
	 * Panel top, cached by getPanelTop() once it is positive.
	 */
	private int cachedTop;

	private BrightnessRegulator(Activity activity, ViewGroup container) {
		// The listeners are built first, and each keeps a reference to this regulator.
		this.handler = new BrightnessHideHandler(this);
		this.seekListener = new BrightnessSeekListener(this);
		this.panelClickListener = new PanelClickListener(this);
		this.minishClickListener = new MinusClickListener(this);
		this.maxishClickListener = new PlusClickListener(this);
		this.systemClickListener = new SystemClickListener(this);

		this.activity = activity;
		this.container = container;
		this.forceAutoSwitch = false;
		this.settings = AppSettings.getInstance();
		// An inflate failure is only logged, which leaves rootView null.
		try {
			this.rootView = View.inflate(this.activity, R.layout.layout_brightness, null);
		} catch (Throwable e) {
			LogUtils.error(e);
		}
		if (this.rootView != null) {
			// Only a FrameLayout or RelativeLayout container gets the panel attached, at full
			// width and wrap-content height; any other container leaves rootView detached.
			if (this.container instanceof FrameLayout) {
				FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
				lp.gravity = 80;
				this.container.addView(this.rootView, lp);
			} else if (this.container instanceof RelativeLayout) {
				RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
				lp.addRule(12);
				this.container.addView(this.rootView, lp);
			}
		}
		this.panel = this.rootView.findViewById(R.id.panel_brightness);
		this.panel.setOnClickListener(this.panelClickListener);
		// Starts hidden; show() makes it visible.
		this.panel.setVisibility(View.GONE);
		this.contentPanel = this.panel.findViewById(R.id.panel_bright_content);

		this.operatePanel = this.panel.findViewById(R.id.panel_bright_opeat);

		this.seekBar = ((SeekBar) this.rootView.findViewById(R.id.bar_brightness));
		this.seekBar.setOnSeekBarChangeListener(this.seekListener);
		// Progress is the raw 0–255 level, the same scale the listeners store.
		this.seekBar.setProgress(currentBrightness());
		CaptionTextHelper.applyCaptionStyle(this.seekBar);

		this.minishButton = ((Button) this.rootView.findViewById(R.id.btn_minish_brightness));
		this.minishButton.setOnClickListener(this.minishClickListener);

		this.minishPanel = this.rootView.findViewById(R.id.panel_minish_brightness);
		this.minishPanel.setOnClickListener(this.minishClickListener);

		this.maxishButton = ((Button) this.rootView.findViewById(R.id.btn_maxish_brightness));
		this.maxishButton.setOnClickListener(this.maxishClickListener);

		this.maxishPanel = this.rootView.findViewById(R.id.panel_maxish_brightness);
		this.maxishPanel.setOnClickListener(this.maxishClickListener);

		updateButtonStates(currentBrightness());

		this.percentText = ((TextView) this.rootView.findViewById(R.id.txt_percent));
		SkinManager.getInstance().applySkin(this.percentText, false);

		this.systemButton = ((Button) this.rootView.findViewById(R.id.btn_system_bright));
		this.systemButton.setOnClickListener(this.systemClickListener);
		this.systemButton.setSelected(AppSettings.getInstance().isSystemBrightness());
		SkinManager.getInstance().applySkinSelector(this.systemButton, false);

		this.systemPanel = this.rootView.findViewById(R.id.panel_system_bright);
		this.systemPanel.setOnClickListener(this.systemClickListener);

		this.divider = this.rootView.findViewById(R.id.sp_line);

		this.hideAnim = AnimationUtils.loadAnimation(this.activity, R.anim.hide_anim);
		this.showAnim = AnimationUtils.loadAnimation(this.activity, R.anim.show_anim);
		// Both animations run for 150 ms.
		this.hideAnim.setDuration(150L);
		this.showAnim.setDuration(150L);
	}

	/**
	 * Converts a level to a window brightness fraction. A level of -1 passes through as -1.0,
	 * which the window treats as no override, so the system setting applies. Other values are
	 * clamped to 0–255 and divided by 255. On a matched device the result is raised to the profile
	 * minimum and, when fix is true, passed through correctBrightness(); otherwise anything below
	 * 0.04 is raised to 0.04. Example: lv 5 gives 0.0196, which is raised to 0.04; lv 128 gives
	 * about 0.502, or about 0.736 after 0.47 + 0.53 × 0.502 on a curve-fix device.
	 */
	private static float toScreenBrightness(int lv, boolean fix) {
		float screenBrightness;
		if (lv == -1) {
			screenBrightness = -1.0F;
		} else {
			if (lv > 255) {
				lv = 255;
			} else if (lv < 0) {
				lv = 0;
			}
			screenBrightness = lv / 255.0F;
			if (SupportHolder.setting.isBrightnessFix()) {
				if (screenBrightness < SupportHolder.setting.getMinBrightness()) {
					screenBrightness = SupportHolder.setting.getMinBrightness();
				}
				if (fix) {
					screenBrightness = SupportHolder.setting.correctBrightness(screenBrightness);
				}
			} else if (screenBrightness < 0.04F) {
				screenBrightness = 0.04F;
			}
		}
		return screenBrightness;
	}

	/**
	 * A null activity or container, or any call off the main thread, throws before the panel is
	 * built.
	 */
	public static BrightnessRegulator create(Activity activity, ViewGroup container) {
		if (activity == null) {
			throw new IllegalArgumentException("The argument of activity is null");
		}
		if (container == null) {
			throw new IllegalArgumentException("The argument of view is null");
		}
		if (!ReaderUtils.isMainThread()) {
			throw new RuntimeException("BrightnessRegulator need to running in main thread!");
		}
		return new BrightnessRegulator(activity, container);
	}

	/**
	 * Re-reads the system brightness mode into the static cache; setAutoBrightness(false) calls it
	 * before the app takes over, so a later applySystemAutoBrightness() can restore the mode.
	 */
	public static void refreshSystemAutoBrightness() {
		systemAutoBrightness = readSystemAutoBrightness();
		LogUtils.debug("-- system auto brightness:" + systemAutoBrightness + " --");
	}

	/**
	 * Re-applies the app's brightness choice to the window. System brightness wins; next comes
	 * power-save mode through SavePower; otherwise the stored AppSettings level is used. A null
	 * activity does nothing.
	 */
	public static void restoreBrightness(Activity activity) {
		if (activity != null) {
			if (AppSettings.getInstance().isSystemBrightness()) {
				applyBrightnessWithCurve(activity, -1);
				return;
			}
			if (AppSettings.getInstance().getPowerMode() == SavePower.MODE_POWER_SAVE) {
				SavePower.getInstance().refreshMode();
				SavePower.applyCurrentMode(activity);
			}
			else {
				SavePower.resetScreenLight(activity, AppSettings.getInstance().getBrightness());
			}
		}
	}

	/**
	 * Sets the window brightness without the device curve; a null activity is ignored and failures
	 * are only logged.
	 */
	public static void applyBrightness(Activity activity, int lv) {
		if (activity != null) try {
            WindowManager.LayoutParams params = activity.getWindow().getAttributes();
            params.screenBrightness = toScreenBrightness(lv, false);
            activity.getWindow().setAttributes(params);
        } catch (Exception e) {
            LogUtils.error(e);
        }
	}

	/**
	 * Switching to system mode clears the window override and writes the cached auto mode back.
	 * Switching it off first refreshes the cache, then records the current system brightness in
	 * the SavePower mode set, then applies the app's own level the same way restoreBrightness()
	 * does.
	 */
	public static void setAutoBrightness(Activity activity, boolean mode) {
		if (mode) {
			applyBrightnessWithCurve(activity, -1);

			applySystemAutoBrightness();
		} else {
			refreshSystemAutoBrightness();

			SavePower.getModeSet().setSystemLight(SavePower.getSystemBrightness(activity));
			if(AppSettings.getInstance().getPowerMode() == SavePower.MODE_POWER_SAVE) {
				SavePower.getInstance().refreshMode();
				SavePower.applyCurrentMode(activity);
			}
			else{
				SavePower.resetScreenLight(activity, AppSettings.getInstance().getBrightness());
			}
		}
	}

	/**
	 * Enables or disables the manual controls only; systemButton and its panel are not touched, so
	 * the toggle stays usable while system brightness is on.
	 */
	void setControlsEnabled(boolean enabled) {
		if (this.operatePanel != null) {
			this.operatePanel.setEnabled(enabled);
		}
		if (this.maxishButton != null) {
			this.maxishButton.setEnabled(enabled);
		}
		if (this.minishPanel != null) {
			this.minishPanel.setEnabled(enabled);
		}
		if (this.minishButton != null) {
			this.minishButton.setEnabled(enabled);
		}
		if (this.maxishPanel != null) {
			this.maxishPanel.setEnabled(enabled);
		}
		if (this.seekBar != null) {
			this.seekBar.setEnabled(enabled);
			// Re-styles the seek bar caption after its enabled state changes.
			CaptionTextHelper.applyCaptionStyle((ProgressBar) this.seekBar);
		}
	}

	/**
	 * Writes the system brightness mode only when the cached flag is true, so this can switch the
	 * system back to automatic but never to manual. Errors from the settings write are logged.
	 */
	public static void applySystemAutoBrightness() {
		try {
			if (systemAutoBrightness) {
				boolean enable = systemAutoBrightness;
				Settings.System.putInt(ApplicationInit.appContext.getContentResolver(),
						Settings.System.SCREEN_BRIGHTNESS_MODE,
						enable ? 1 : 0);
				ApplicationInit.appContext.getContentResolver().notifyChange(
						Settings.System.getUriFor(Settings.System.SCREEN_BRIGHTNESS_MODE), null);
			}
		} catch (Exception e) {
			LogUtils.error(e);
		}

		LogUtils.debug("-- system auto brightness:" + systemAutoBrightness + " --");
	}

	/**
	 * Shows lv as a truncated percentage of 255: 128 gives 50%, and 255 gives 100%.
	 */
	void updatePercentText(int lv) {
		if (this.percentText != null) {
			this.percentText.setText(String.valueOf((int) (lv / 255.0D * 100.0D)) + "%");
		}
	}

	/**
	 * Like applyBrightness(), but applies the device curve from BrightnessSupport; the seek bar
	 * and the buttons use it for live changes.
	 */
	public static void applyBrightnessWithCurve(Activity activity, int lv) {
		if (activity != null) try {
            WindowManager.LayoutParams params = activity.getWindow().getAttributes();
            params.screenBrightness = toScreenBrightness(lv, true);
            activity.getWindow().setAttributes(params);
        } catch (Exception e) {
            LogUtils.error(e);
        }
	}

	/**
	 * At 0 the minus button is selected and disabled, and at 255 the plus button is; any level in
	 * between re-enables and deselects both.
	 */
	void updateButtonStates(int lv) {
		if ((this.maxishButton != null) && (this.minishButton != null)) {
			if (lv <= 0) {
				this.minishButton.setSelected(true);
				this.minishButton.setEnabled(false);
			} else if (lv >= 255) {
				this.maxishButton.setSelected(true);
				this.maxishButton.setEnabled(false);
			} else {
				this.maxishButton.setSelected(false);
				this.maxishButton.setEnabled(true);
				this.minishButton.setSelected(false);
				this.minishButton.setEnabled(true);
			}
		}
	}

	/**
	 * Returns false when the setting cannot be read.
	 */
	private static boolean readSystemAutoBrightness() {
		boolean result = false;
		try {
			result = Settings.System.getInt(ApplicationInit.appContext.getContentResolver(),
					Settings.System.SCREEN_BRIGHTNESS_MODE) == Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC;
		} catch (Exception e) {
			LogUtils.error(e);
		}

		return result;
	}

	/**
	 * Reads the level the controls edit. With power saving on it uses the SavePower slot for mode
	 * 0, 1 or 3, and the mode-0 slot for any other mode; otherwise it uses the AppSettings
	 * brightness. The listeners write to the same slots, so the next read sees their value.
	 */
	int currentBrightness() {
		int ret;
		if (settings.getPowerMode() == SavePower.MODE_POWER_SAVE) {
			switch (SavePower.getInstance().getCurrentMode()) {
			case 0:
				ret = SavePower.getInstance().getDayScreenLight();
				break;
			case 1:
				ret = SavePower.getInstance().getNightScreenLight();
				break;
			case 3:
				ret = SavePower.getInstance().getLowBatteryLight();
				break;
			default:
				ret = SavePower.getInstance().getDayScreenLight();
			}
		} else {
			ret = settings.getBrightness();
		}
		return ret;
	}

	private SeekBar.OnSeekBarChangeListener seekListener;
	public View.OnClickListener panelClickListener;
	private View.OnClickListener minishClickListener;
	private View.OnClickListener maxishClickListener;
	private View.OnClickListener systemClickListener;
	private View operatePanel;

	/**
	 * Panel changes are allowed only for an activity that is not finishing, on the main thread.
	 */
	private boolean canShow() {
		return (this.activity != null) && !this.activity.isFinishing() && ReaderUtils.isMainThread();
	}

	public final void setListener(BrightnessCallback listener) {
		this.stateListener = listener;
	}

	public final boolean isShowing() {
		return (this.panel != null) && (this.panel.getVisibility() == 0);
	}

	/**
	 * Returns 0 until the panel has a positive top, then keeps that first value even if the layout
	 * moves later.
	 */
	public final int getPanelTop() {
		if ((this.cachedTop <= 0) && (this.panel != null)) {
			this.cachedTop = this.panel.getTop();
		}
		return this.cachedTop;
	}

	/**
	 * Drops the pending delayed 1635 message, if there is one.
	 */
	public final void cancelAutoHide() {
		if ((this.handler != null) && (this.handler.hasMessages(1635))) {
			this.handler.removeMessages(1635);
		}
	}

	/**
	 * Detaches the panel from the container and drops the animations; a second call skips the
	 * removal because rootView is then null.
	 */
	public final void release() {
		if ((this.container != null) && (this.rootView != null)) {
			this.container.removeView(this.rootView);
			this.rootView = null;
		}
		if (this.showAnim != null) {
			this.showAnim = null;
		}
		if (this.hideAnim != null) {
			this.hideAnim = null;
		}
	}

	public final void show() {
		if ((canShow()) && (this.panel != null) && (this.settings != null)) {
			// Theming and the entry animation run only on the change from hidden to visible.
			if (!isShowing()) {
				// Re-apply the theme when the setting version or the skin has changed
				boolean canModify = false;
				boolean modify = false;
				if(lastSettingVersion != AppSettings.getInstance().getSettingVersion()){
					lastSettingVersion = AppSettings.getInstance().getSettingVersion();
					modify = true;
				}
				if (!SkinManager.isCurrentSkin(themeKey)) {
					modify = true;
					themeKey = SkinDrawableManager.getCurrentSkin();
				}
				if(modify){
					// The canModify flag passed to ThemeResources is true only when auto switch is
					// on or keepOpen() was called.
					canModify = (AppSettings.getInstance().isAutoSwitch()) || (this.forceAutoSwitch);
					ThemeResources.applySeekBarTheme(this.seekBar, canModify);
					SkinManager.getInstance().applySkinSeekBar(this.seekBar, false);
					SkinManager.getInstance().applySkinSelector(this.systemButton, false);
					this.contentPanel.setBackgroundDrawable(ThemeResources.getThemeDrawable("text_buttom_bg", 0, canModify));
					this.percentText.setBackgroundDrawable(ThemeResources.getThemeDrawable("tv_percent_bg", 0, canModify));
					this.percentText.setTextColor(ThemeResources.getThemeColor("tv_percent_text", canModify));
					this.divider.setBackgroundResource(ThemeResources.getThemeResourceId("drawable", "menu_bottom_repeat_driver_vertical", 0, canModify));
					this.systemPanel.setBackgroundResource(ThemeResources.getThemeResourceId("drawable", "panel_setting_selector",
							R.drawable.bg_setting_item_selector, canModify));
					this.systemButton.setBackgroundDrawable(ThemeResources.getThemeDrawable("checkbox_2_selector", R.drawable.checkbox_2_selector, canModify));
					// The system button selector is skinned again after its background drawable is
					// replaced.
					SkinManager.getInstance().applySkinSelector(this.systemButton, false);
				}
				if (this.percentText != null) {
					percentText.setText(String.valueOf((int) (currentBrightness() / 255.0D * 100.0D)) + "%");
				}

				// The panel is made visible before the show animation starts.
				this.panel.setVisibility(View.VISIBLE);
				this.panel.startAnimation(showAnim);
			}
			// Runs on every call, even when the panel is already showing, so the controls match
			// stored state.
			int lv = currentBrightness();
			if (this.seekBar != null) {
				this.seekBar.setProgress(lv);
			}
			updateButtonStates(lv);

			updatePercentText(lv);
			boolean autoBrightness = settings.isSystemBrightness();
			if (this.systemButton != null) {
				this.systemButton.setSelected(autoBrightness);
			}
			// With system brightness on, the manual controls are disabled.
			setControlsEnabled(!autoBrightness);
			if (this.stateListener != null) {
				this.stateListener.onShow();
			}
		}
	}

	public final void hide() {
		// The pending 1635 message is removed even when the panel cannot be hidden.
		if ((this.handler != null) && (this.handler.hasMessages(1635))) {
			this.handler.removeMessages(1635);
		}

		if ((canShow()) && (this.panel != null)) {
			if (isShowing()) {
				// The view is set GONE first, then the hide animation is started on it.
				this.panel.setVisibility(View.GONE);

				if (this.hideAnim != null) {
					this.panel.startAnimation(hideAnim);
				}
			}
			// onHide() fires even if the panel was already hidden.
			if (this.stateListener != null) {
				this.stateListener.onHide();
			}
		}
	}

	/**
	 * Only sets the flag that show() reads when it re-themes, so nothing changes until the theme
	 * is next reapplied.
	 */
	public final void keepOpen() {
		this.forceAutoSwitch = true;
	}

	/** Shows the controls as the current brightness stands. */
	public final void init() {
		int lv = currentBrightness();
		updatePercentText(lv);
		updateButtonStates(lv);
	}

	/** The reader pauses: the panel hides. */
	public final void pause() {
		hide();
	}

	/**
	 * Same as release().
	 */
	public final void destroy() {
		release();
	}
}
