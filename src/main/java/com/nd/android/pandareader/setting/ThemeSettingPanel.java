/*
 * Drives the reading-scheme picker: it binds the host activity's day/night labels, back button and
 * scheme grid, slides the scheme panel in and out, and keeps a demo text panel in step with the
 * selected settings. refresh() decides whether schemes must be reinstalled. If so, ReloadTask runs
 * through Wait.execute and posts message 0; otherwise message 0 is posted directly, and
 * RefreshHandler then calls refreshSchemes and updateAdapterView. refreshSchemes splits the loaded
 * schemes into day and night arrays that the listeners and SchemeAdapter read through package
 * fields. The constructor must run on the main thread.
 */
package com.nd.android.pandareader.setting;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.nd.android.pandareader.bookread.text.textpanel.TextDemoPanel;
import com.nd.android.pandareader.common.BitmapUtils;
import com.nd.android.pandareader.common.Wait;
import com.nd.android.pandareader.util.ReaderUtils;
import com.nd.android.pandareader.util.file.FileNameUtil;
import com.nd.android.pandareader.skin.SkinDrawableManager;
import com.nd.android.pandareaderlib.util.LogUtils;
import com.nd.android.pandareaderlib.storage.StorageInfo;
import com.nd.android.pandareaderlib.storage.StoragePaths;
import com.nd.android.pandareader_ssj.R;

import java.io.File;

public class ThemeSettingPanel {
	/**
	 * Mode the grid shows. It is set from AppSettings in refresh and by the day/night labels, and
	 * it selects which arrays and settings are read.
	 */
	boolean dayMode = true;
	/**
	 * Schemes read from storage; null means refreshSchemes loads them again.
	 */
	ReaderScheme[] schemes = null;
	/**
	 * Result of loadAllSchemes, loaded once and then rewritten to storage on each
	 * loadBuiltinSchemes call.
	 */
	private ReaderScheme[] builtinSchemes = null;
	private Button backButton = null;

	/**
	 * True while the scheme panel is slid in; onBackKey and onHide act only when it is set.
	 */
	private boolean panelShown = false;
	/**
	 * Set when a ReloadTask is started and cleared by onHide.
	 */
	private boolean reloadPending = false;

	Activity activity;

	private TextDemoPanel demoPanel;
	private View.OnClickListener labelClickListener = new DayNightClickListener(this);

	GridView schemeGrid = null;
	/**
	 * Number of loaded schemes; the item listeners treat the position derived from it as the
	 * special last cell.
	 */
	int schemeCount = 0;

	private File[] schemeFiles = null;
	/**
	 * Snapshot of schemes taken on the first refreshSchemes after a reset; the day and night
	 * arrays are built from this snapshot, not from schemes.
	 */
	private ReaderScheme[] savedSchemes = null;
	/**
	 * When the day and night names differ, each array holds schemeCount - 1 entries, leaving out
	 * the scheme used by the other mode.
	 */
	ReaderScheme[] daySchemes = null;
	ReaderScheme[] nightSchemes = null;

	/**
	 * Thumbnails indexed like savedSchemes; only schemes with thumbnail type 1 get one, and the
	 * other slots stay null.
	 */
	private Drawable[] currentThumbnails = null;
	Drawable[] dayThumbnails = null;
	Drawable[] nightThumbnails = null;

	SchemeAdapter adapter = null;

	/**
	 * Created on the constructing thread, which must be the main thread, so its messages are
	 * handled on the UI thread.
	 */
	Handler handler = new RefreshHandler(this);

	AdapterView.OnItemClickListener itemClickListener = new SchemeItemClickListener(this);
	AdapterView.OnItemLongClickListener itemLongClickListener = new SchemeItemLongClickListener(this);

	View.OnClickListener tagClickListener = new TagClickListener(this);
	View.OnLongClickListener tagLongClickListener = new TagLongClickListener(this);

	TextView dayModeValue;
	TextView nightModeValue;

	/**
	 * Field initialisers have already built every listener before this body runs. The activity's
	 * layout must already be set, since the label views found below are used without a null check.
	 */
	public ThemeSettingPanel(Activity activity, TextDemoPanel demoPanel) {
		if (!ReaderUtils.isMainThread()) {
			throw new RuntimeException("it's not running in main thread!");
		}
		if ((activity == null) || (demoPanel == null)) {
			throw new NullPointerException("activity or textDemoPanel is null!");
		}

		this.activity = activity;
		this.demoPanel = demoPanel;

		schemeGrid = ((GridView) this.activity.findViewById(R.id.scheme));

		this.backButton = ((Button) this.activity.findViewById(R.id.daynight_button_back));
		if (this.backButton != null) {
			this.backButton.setOnClickListener(new BackClickListener(this));
		}

		this.dayModeValue = ((TextView) this.activity.findViewById(R.id.theme_daymode_value));
		this.nightModeValue = ((TextView) this.activity.findViewById(R.id.theme_nightmode_value));

		// Both labels share one listener, which tells them apart by view id.
		this.activity.findViewById(R.id.label_theme_daymode).setOnClickListener(this.labelClickListener);
		this.activity.findViewById(R.id.label_theme_nightmode).setOnClickListener(this.labelClickListener);
	}

	/**
	 * Showing marks the panel shown, rebinds the grid, then slides the new layout in from the
	 * right. Hiding marks it hidden at once, makes the original layout visible underneath, and
	 * slides the new layout out. The animation listeners finish the swap.
	 */
	private void switchPanel(boolean show) {

		if (activity == null) {
			return;
		}
		if (show) {
			Animation animation = AnimationUtils.loadAnimation(this.activity, R.anim.in_from_right);
			animation.setAnimationListener(new ShowAnimationListener(this));
			this.panelShown = true;
			// The grid is rebound before the animation starts so the panel slides in with current
			// content.
			updateAdapterView();
			this.activity.findViewById(R.id.theme_setting_new_layout).startAnimation(animation);
		} else {
			this.panelShown = false;
			this.activity.findViewById(R.id.theme_setting_origin_layout).setVisibility(View.VISIBLE);
			Animation animation = AnimationUtils.loadAnimation(this.activity, R.anim.out_to_right);
			animation.setAnimationListener(new HideAnimationListener(this));
			this.activity.findViewById(R.id.theme_setting_new_layout).startAnimation(animation);
		}

	}

	// Lets the listeners of this package show or hide the scheme panel
	static void animatePanel(ThemeSettingPanel panel, boolean show) {
		panel.switchPanel(show);
	}

	/**
	 * Recycles each drawable and nulls its slot even when recycling throws, so no slot keeps a
	 * recycled bitmap, then requests a garbage collection.
	 */
	private static void recycleDrawables(Drawable[] drawables) {
		if (drawables != null) {
			for (int i = 0; i < drawables.length; i++) {
				try {
					BitmapUtils.recycleDrawable(drawables[i]);
					drawables[i] = null;
				} catch (Exception e) {
					drawables[i] = null;
				}
			}
			System.gc();

		}

	}

	/**
	 * The animation listeners call this with false when a slide starts and with true when it ends.
	 */
	final void setTabsClickable(boolean clickable) {
		if (this.activity != null) {
			this.activity.findViewById(R.id.label_theme_daymode).setClickable(clickable);
		}
		if (this.backButton != null)
			this.backButton.setClickable(clickable);
	}

	/**
	 * Writes the built-in schemes to storage on every call and marks them installed. A failing
	 * save is logged and leaves the installed flag unset.
	 */
	final void loadBuiltinSchemes() {
		if (this.builtinSchemes == null) {
			this.builtinSchemes = ReaderSchemeLoader.loadAllSchemes();
		}
		try {
			ReaderSchemeLoader.saveSchemes(this.builtinSchemes);
			AppSettings.getInstance().setSchemesInstalled(true);
		} catch (Exception e) {
			LogUtils.error(e);
		}

	}

	final void updateFontColorPreview() {
		ImageView colorView = (ImageView) this.activity.findViewById(R.id.font_color_value);
		if (colorView != null) {
			colorView.setImageDrawable(new ColorDrawable(AppSettings.getInstance().getFontColor()));
		}

	}

	/**
	 * Copies the current mode's settings into the demo panel, using defaults for unset values,
	 * then applies them and redraws.
	 */
	final void updateDemoPanel() {
		if (this.demoPanel != null) {
			int i;
			this.demoPanel.setColor(this.dayMode ? AppSettings.getInstance().getDayColor() : AppSettings.getInstance()
					.getNightColor());

			if (this.dayMode)
				i = AppSettings.getInstance().getDayTextSize();
			else {
				i = AppSettings.getInstance().getNightTextSize();
			}
			// Text size is stored as an offset from 12: a stored 3 gives 15, and a negative value
			// is clamped so the minimum is 12.
			if (i < 0) {
				i = 0;
			}
			this.demoPanel.setTextsize(i + 12);

			if (this.dayMode)
				i = AppSettings.getInstance().getDayLineSpacing();
			else {
				i = AppSettings.getInstance().getNightLineSpacing();
			}
			// -1 marks an unset line spacing, which falls back to 4. Char spacing below falls back
			// to 0 the same way.
			if (i != -1)
				demoPanel.setV_spacing(i);
			else {
				demoPanel.setV_spacing(4);
			}
			if (dayMode)
				i = AppSettings.getInstance().getDayCharSpacing();
			else {
				i = AppSettings.getInstance().getNightCharSpacing();
			}
			if (i != -1)
				demoPanel.setH_spacing(i);
			else {
				demoPanel.setH_spacing(0);
			}
			// Background image, typeface and texture are each enabled only when the current mode
			// has one set.
			if ((dayMode ? AppSettings.getInstance().getDayBackgroundImage() : AppSettings.getInstance()
					.getNightBackgroundImage()) != null)
				demoPanel.setBackgroundImageEnabled(true);
			else {
				demoPanel.setBackgroundImageEnabled(false);
			}
			if ((dayMode ? AppSettings.getInstance().getDayTypeface() : AppSettings.getInstance()
					.getNightTypeface()) != null)
				demoPanel.setTypefaceEnabled(true);
			else {
				demoPanel.setTypefaceEnabled(false);
			}
			if ((dayMode ? AppSettings.getInstance().getDayTexture() : AppSettings.getInstance()
					.getNightTexture()) != null)
				demoPanel.setTextureEnabled(true);
			else {
				demoPanel.setTextureEnabled(false);
			}
			demoPanel.applySettings();
			demoPanel.invalidate();
		}
	}

	/**
	 * Lists the SettingScheme directory on the chosen storage, skipping names that isThemeName
	 * accepts, and loads each file in listing order. Returns an empty array when listing yields
	 * null, and null when the chosen storage has no path.
	 */
	final ReaderScheme[] loadSchemes() {

		StorageInfo storage = StoragePaths.chooseStorage("/SettingScheme/", 0L);

		String dir = storage.isExternal ? storage.externalPath : storage.internalPath;

		if (dir != null) {
			this.schemeFiles = new File(dir).listFiles(new SchemeDirFilter(this));

			int count = this.schemeFiles == null ? 0 : this.schemeFiles.length;
			ReaderScheme[] schemes = new ReaderScheme[count];
			for (int i = 0; i < count; i++) {
				schemes[i] = ReaderSchemeLoader.loadSchemeFile(this.schemeFiles[i]);
			}
			return schemes;
		}

		return null;

	}

	/**
	 * Builds the grid data: loads schemes if needed, reinstalls built-ins when none are found,
	 * loads thumbnails once, snapshots savedSchemes, creates a new adapter, and derives the day
	 * and night arrays.
	 */
	final void refreshSchemes() {

		if (this.schemes == null) {
			this.schemes = loadSchemes();
		}

		this.schemeCount = 0;

		if (this.schemes != null)
			this.schemeCount += this.schemes.length;
		// An empty folder triggers reinstalling the built-in schemes and a second listing.
		if (this.schemeCount == 0) {
			loadBuiltinSchemes();
			this.schemes = loadSchemes();

			if (this.schemes != null)
				this.schemeCount += this.schemes.length;

		}

		// Thumbnails load only when no array exists yet; refresh and release null it to force a
		// reload.
		boolean parsePicModel = this.currentThumbnails != null;
		if (parsePicModel == false) {
			// With 4 schemes this allocates 4 thumbnail slots, plus 3 slots each for day and
			// night.
			if (this.schemeCount > 0) {
				this.currentThumbnails = new Drawable[this.schemeCount];
				this.dayThumbnails = new Drawable[this.schemeCount - 1];
				this.nightThumbnails = new Drawable[this.schemeCount - 1];
			}
		}

		if (this.schemes != null) {
			for (int i = 0; i < this.schemeCount; i++) {
				if (!parsePicModel) {
					if (this.schemes[(i + 0)].getThumbnailType() == 1) {
						this.currentThumbnails[i] = BitmapUtils.loadDrawable(this.schemes[(i + 0)].getThumbnailPath());
					}
				}
			}
		}

		// The snapshot is reused until refresh or nothing else clears it, so a reload of schemes
		// alone does not change it.
		if (this.savedSchemes == null) {
			this.savedSchemes = new ReaderScheme[this.schemeCount];
			if (this.schemes != null) {
				for (int i = 0; i < this.schemeCount; i++) {
					this.savedSchemes[i] = this.schemes[(i + 0)];
				}
			}
		}

		this.adapter = null;
		adapter = new SchemeAdapter(this);
		// When the day and night names differ, each mode's array omits one scheme tied to the
		// other mode. When they are equal, both arrays hold savedSchemes[0], and only if there is
		// exactly one scheme.
		if (!AppSettings.getInstance().getDaySchemeName().equals(AppSettings.getInstance().getNightSchemeName())) {
			assert (this.schemeCount > 1);

			this.daySchemes = null;
			this.dayThumbnails = null;

			this.daySchemes = new ReaderScheme[this.schemeCount - 1];
			this.dayThumbnails = new Drawable[this.schemeCount - 1];
			// If the night name is a theme name, the day array skips index 5; otherwise it skips
			// the scheme named like the night scheme. Example: schemes A, B, C, D with night name
			// C give day A, B, D.
			boolean dayTheme = ReaderUtils.isThemeName(AppSettings.getInstance().getNightSchemeName());
			for (int i = 0, j = 0; ((i < this.schemeCount) && (j < this.schemeCount - 1)); i++) {
				if (((!dayTheme) && (!this.savedSchemes[i].getSchemeName().equals(AppSettings.getInstance()
						.getNightSchemeName()))) || ((dayTheme) && (i != 5))) {
					this.daySchemes[j] = this.savedSchemes[i];
					this.dayThumbnails[j] = this.currentThumbnails[i];
					j++;
				}
			}
			this.nightSchemes = null;
			this.nightThumbnails = null;
			this.nightSchemes = new ReaderScheme[this.schemeCount - 1];
			this.nightThumbnails = new Drawable[this.schemeCount - 1];
			// Mirrors the day loop: skips index 5 when the day name is a theme name, otherwise
			// skips the scheme named like the day scheme.
			boolean nightTheme = ReaderUtils.isThemeName(AppSettings.getInstance().getDaySchemeName());
			for (int i = 0, j = 0; ((j < this.schemeCount) && (i < this.schemeCount - 1)); j++) {
				if (((nightTheme) || (this.savedSchemes[j].getSchemeName().equals(AppSettings.getInstance()
						.getDaySchemeName()))) && ((!nightTheme) || (j == 5))) {
					continue;
				}
				this.nightSchemes[i] = this.savedSchemes[j];
				this.nightThumbnails[i] = this.currentThumbnails[j];
				i++;

			}

		} else {
			assert ((this.schemeCount == 0) || (this.schemeCount == 1));

			if (this.schemeCount == 1) {
				this.daySchemes = new ReaderScheme[this.schemeCount];
				this.daySchemes[0] = this.savedSchemes[0];
				this.nightSchemes = new ReaderScheme[this.schemeCount];
				this.nightSchemes[0] = this.savedSchemes[0];
			}
		}
	}

	/**
	 * Reskins the three bars, titles the panel by mode and binds this.adapter to the grid, so
	 * refreshSchemes must have run first. When the current scheme name is a theme name, the last
	 * cell is selected.
	 */
	final void updateAdapterView() {

		if (activity == null) {
			return;
		}

		SkinDrawableManager.setViewBackground(this.activity.findViewById(R.id.layout_middle),
				"daynight_bottom_background");
		SkinDrawableManager.setViewBackground(this.activity.findViewById(R.id.layout_top), "daynight_top_background");
		SkinDrawableManager.setViewBackground(this.activity.findViewById(R.id.layout_bottom), "default_top_bar");

		TextView title = (TextView) this.activity.findViewById(R.id.daynight_title_textview);
		title.setText(this.dayMode ? this.activity.getString(R.string.day_mode) : this.activity
				.getString(R.string.night_mode));
		this.schemeGrid.setAdapter(this.adapter);
		this.adapter.notifyDataSetChanged();
		if (ReaderUtils.isThemeName(AppSettings.getInstance().getCurrentSchemeName())) {
			this.schemeGrid.setSelection(this.adapter.getCount() - 1);
		}
	}

	/**
	 * Syncs the labels and previews with AppSettings, then chooses between a full background
	 * reload and a direct grid rebuild.
	 */
	public final void refresh() {

		this.dayMode = AppSettings.getInstance().isDayMode();
		if (dayModeValue != null) {
			this.dayModeValue.setText(ReaderUtils.normalizeThemeName(AppSettings.getInstance().getDaySchemeName()));
		}
		if (nightModeValue != null) {
			this.nightModeValue.setText(ReaderUtils.normalizeThemeName(AppSettings.getInstance().getNightSchemeName()));
		}

		this.updateDemoPanel();
		this.updateFontColorPreview();

		boolean isForceUpdate = false;
		// When schemes are not marked installed, the SettingScheme folders under both the external
		// and internal paths are deleted and a full reload is forced.
		if (!(AppSettings.getInstance().isSchemesInstalled())) {
			String externalPath = StoragePaths.externalDir;
			String internalPath = StoragePaths.internalDir;

			String[] themeApplyDirs = new String[] {
					new StringBuilder(String.valueOf(externalPath)).append(StoragePaths.getFolderName()).append("/")
							.toString(),
					new StringBuilder(String.valueOf(internalPath)).append(StoragePaths.getInternalDataPath())
							.append("/").toString() };

			for (int i = 0; i < themeApplyDirs.length; i++) {
				File schemeFile = new File(themeApplyDirs[i] + "SettingScheme/");
				if (schemeFile.exists()) {
					FileNameUtil.deleteFile(schemeFile);
				}
			}

			isForceUpdate = true;

		}
		// A missing scheme folder at the write location also forces a reload.
		if (!(new File(StoragePaths.resolveWritePath("SettingScheme/")).exists())) {
			isForceUpdate = true;
		}

		// Returning from edit mode resets it to 0 and forces a reload. Otherwise a pending
		// schemes-changed flag unbinds the grid, drops the cached arrays and recycles the
		// thumbnails, so the next refreshSchemes rebuilds them.
		if (AppSettings.getInstance().getEditMode() != 0) {
			AppSettings.getInstance().setEditMode(0);
			isForceUpdate = true;
		} else if ((AppSettings.getInstance().isSchemesChanged()) && (AppSettings.getInstance().getEditMode() == 0)) {
			this.schemeGrid.setAdapter(null);
			this.schemes = null;
			this.savedSchemes = null;
			recycleDrawables(this.currentThumbnails);
			this.currentThumbnails = null;
			this.nightThumbnails = null;
			this.dayThumbnails = null;
			AppSettings.getInstance().setSchemesChanged(false);
		}

		// Both branches end with message 0 reaching RefreshHandler; the reload path gets there
		// after ReloadTask finishes.
		if (isForceUpdate) {
			this.reloadPending = true;
			Wait.execute(activity, new ReloadTask(this));
		} else {
			// Default schemes are saved once; the marker is set only when the save succeeds.
			if (!AppSettings.getInstance().isDefaultSchemesInstalled()) {
				try {
					ReaderSchemeLoader.saveSchemes(ReaderSchemeLoader.loadDefaultSchemes());
					AppSettings.getInstance().markDefaultSchemesInstalled();
				} catch (Exception ex) {
					LogUtils.error(ex);
				}
			}
			this.handler.sendEmptyMessage(0);
		}

	}

	/**
	 * Consumes the back key only while the panel is shown, sliding it out; otherwise returns false
	 * so the activity handles the key.
	 */
	public final boolean onBackKey(int keyCode) {
		boolean handled = false;
		if ((keyCode == KeyEvent.KEYCODE_BACK) && (this.panelShown)) {
			try {
				this.switchPanel(false);
			} catch (Throwable t) {
				LogUtils.error(t);
			}
			handled = true;
		}
		return handled;
	}

	/**
	 * Takes the grid background from the skin's list_background colour.
	 */
	public final void applyBackgroundColor() {
		if (this.schemeGrid != null) {
			int color = SkinDrawableManager.getColor("list_background");
			schemeGrid.setBackgroundColor(color);
		}
	}

	/**
	 * Unbinds the grid before recycling, so the adapter no longer reads the thumbnails. The arrays
	 * are nulled so the next refreshSchemes reloads them.
	 */
	public final void release() {
		this.schemeGrid.setAdapter(null);
		recycleDrawables(currentThumbnails);
		this.currentThumbnails = null;
		this.nightThumbnails = null;
		this.dayThumbnails = null;
	}

	/**
	 * The pending-reload flag is always cleared. When the panel is shown and edit mode is 0, it is
	 * reset without animation: the original layout returns, the new layout is hidden and the
	 * schemes are rebuilt.
	 */
	public final void onHide() {
		if (this.reloadPending) {
			this.reloadPending = false;
		}
		if ((this.panelShown) && (AppSettings.getInstance().getEditMode() == 0)) {
			this.panelShown = false;
			setTabsClickable(true);

			if (this.activity != null) {
				View origin = this.activity.findViewById(R.id.theme_setting_origin_layout);
				origin.setVisibility(View.VISIBLE);
				View newView = this.activity.findViewById(R.id.theme_setting_new_layout);
				newView.setVisibility(View.INVISIBLE);
			}
			refreshSchemes();
		}
	}
}
