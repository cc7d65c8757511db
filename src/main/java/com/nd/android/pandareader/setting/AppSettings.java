/*
 * A lazily created singleton holding reader, screen, shelf and speech settings in fields loaded
 * from the "setting" SharedPreferences file. Getters return the in-memory field. Setters change
 * the field and commit its key at once, and each write bumps a stored settingVersion so screens
 * can tell that values moved. Many getters are aliases over one field, so changing what a field
 * means changes every alias with it. The page colour comes from a second preferences file and
 * screen values from the live Resources. Flags such as settingChanged, spacingChanged, needsReload
 * and zoomState live in memory only.
 */
package com.nd.android.pandareader.setting;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.res.Configuration;
import android.graphics.BitmapFactory;
import android.graphics.PointF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;

import com.nd.android.pandareader.ApplicationInit;
import com.nd.android.pandareader_ssj.R;

import java.io.File;
import java.io.InputStream;

/**
 * <p>
 * 阅读及系统设置，保存在 "setting" 中
 * </p>
 * One instance is shared by every screen; values are read once from the preferences and written
 * back on each change.
 */
public class AppSettings {

	private static final String PREFS_NAME = "setting";

	/**
	 * Created by getInstance without locking and kept for the life of the process.
	 */
	private static AppSettings instance;

	// 日间/夜间自定义方案的默认文字颜色与背景颜色（同应用自带的日间、夜间方案）
	private static final int[] DAY_COLORS = { 0xff000000, 0xffffffff };
	/**
	 * Text then background, as in DAY_COLORS; getNightColors hands out a copy, so the constants
	 * stay as declared.
	 */
	private static final int[] NIGHT_COLORS = { 0xff8c8c8c, 0xff1e1e1e };

	/**
	 * Opened lazily by prefs() and dropped by release(), so code here goes through prefs() rather
	 * than this field.
	 */
	private SharedPreferences prefs;

	// 阅读模式
	private int turnPageMode;
	private int scrollType;
	private int autoScrollInterval;
	private int menuMode;
	private int clickMode;
	private int indentMode;
	private int paddingMode;
	private int textMode;
	// 字号，实际大小为该值加12
	private int textSize;
	private int fontColor;
	private int backgroundColor;
	private int lineSpacing;
	private int paragraphSpacing;
	private int charSpacing;
	private int spaceSetting;
	private int textAlignment;
	private int backgroundMode;
	private int backgroundType;
	private int imageIndex;
	private String backgroundImagePath;
	private String schemeName;
	private String daySchemeName;
	private String nightSchemeName;
	private String pageStyleName;
	private String fontName;
	private String fontPath;
	private String fontFamily;
	private String typeface;
	private int typefaceIndex;
	private String bold;
	private String italic;
	private String underline;
	/**
	 * Two values, left then right, matching the textPaddingLeft and textPaddingRight keys.
	 */
	private float[] textPadding;
	/**
	 * Two points whose coordinates are stored under corner0x, corner0y, corner1x and corner1y.
	 */
	private PointF[] corners;
	private int paddingLeft;
	private int paddingTop;
	private int paddingRight;
	private int paddingBottom;
	// 屏幕
	private int screenOrientation;
	private int screenSet;
	private boolean fullScreen;
	private int brightness;
	private boolean systemBrightness;
	private boolean autoSwitch;
	private int powerSaveMode;
	private int eyeStrainOption;
	// 日夜间
	private boolean dayMode;
	/**
	 * Counts switches made through setModeChanged(true), and is stored.
	 */
	private int modeStamp;
	/**
	 * Raised and stored by every putInt, putBoolean and putString and by resetSettings;
	 * setTextPadding and setCorners write directly and leave it alone.
	 */
	private int settingVersion;
	private String skinName;
	private int listenMode;
	private int voiceIndex;
	private int speechSpeed;
	private int noteColorIndex;
	private int editMode;
	private boolean schemesInstalled;
	private boolean defaultSchemesInstalled;
	private boolean schemesChanged;
	/**
	 * Set by resetSettings, setTypeface and markSpacingChanged, and cleared only by
	 * setSettingChanged(false).
	 */
	private boolean settingChanged;
	private boolean modeChanged;
	private boolean settingsReset;
	/**
	 * Raised by the static clearDisplayCache or by setNeedsReload, and never stored.
	 */
	private boolean needsReload;
	private boolean zoomState;
	private boolean spacingChanged;
	private boolean firstRun;
	// 开关
	private boolean downloadSoundEnabled;
	private boolean downloadAnimationEnabled;
	private boolean screenControlEnabled;
	private boolean saveOneLineEnabled;
	private boolean turnPageEffectEnabled;
	private boolean turnAnimationEnabled;
	private boolean firstLineIndent;
	private boolean smartSplitEnabled;
	private boolean shakeEnabled;
	private boolean soundOn;
	private boolean hardwareAcceleration;
	private boolean batteryServiceOff;
	private boolean autoRefreshOff;
	private boolean curlFromBottom;
	private boolean reversed;
	private boolean splitPage;
	/**
	 * The one public field: a direct write changes memory only, and the next read() overwrites it
	 * from storage.
	 */
	public boolean useFastScroll;
	// 书架及文件
	private int shelfSortMode;
	private int shelfFolderMode;
	private int sortMode;
	private int filterMode;
	private int viewMode;
	private int currentChapter;
	// 图片阅读（VIP 图片）的内容和显示样式
	private int contentStyle;
	private int displayStyle;

	public static AppSettings getInstance() {
		// Only the first call builds the instance and reads the values; later calls return the
		// same object without rereading, which load and refresh do.
		if (instance == null) {
			instance = new AppSettings();
			instance.read();
		}
		return instance;
	}

	/**
	 * 重新从存储中读取设置
	 */
	public static void load() {
		// Goes through getInstance, so on a very first call the values are read twice, once there
		// and once here.
		getInstance().read();
	}

	public static void reload() {
		load();
	}

	/**
	 * Lets go of the handle on the preferences file (taken again on its next read or write); the shared
	 * instance and its values stay, so a screen that is open, the reader too, sees later changes.
	 */
	public static void release() {
		instance.prefs = null;
	}

	public static void clearDisplayCache() {
		if (instance != null) {
			// Does nothing before the instance exists, so the flag only ever reaches a live
			// instance.
			instance.needsReload = true;
		}
	}

	public final void refresh() {
		read();
	}

	private SharedPreferences prefs() {
		if (prefs == null) {
			// MODE_PRIVATE keeps the file to this app. The handle is reused until release clears
			// it.
			prefs = ApplicationInit.appContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		}
		return prefs;
	}

	private void read() {
		// Copies every key into its field, using the default given after the key when it is
		// missing. It leaves the memory-only flags alone, and it rereads settingVersion so
		// counting goes on from the stored value.
		SharedPreferences sp = prefs();
		turnPageMode = sp.getInt("turnPageMode", 1);
		scrollType = sp.getInt("scrollType", 0);
		autoScrollInterval = sp.getInt("autoScrollInterval", 30);
		menuMode = sp.getInt("menuMode", 0);
		clickMode = sp.getInt("clickMode", 0);
		indentMode = sp.getInt("indentMode", 1);
		paddingMode = sp.getInt("paddingMode", 0);
		textMode = sp.getInt("textMode", 0);
		textSize = sp.getInt("textSize", 6);
		fontColor = sp.getInt("fontColor", 0xff000000);
		// Only a fallback: getBackgroundColor prefers the colour kept for the current scheme name
		// in another file.
		backgroundColor = sp.getInt("backgroundColor", 0xfff5efdc);
		lineSpacing = sp.getInt("lineSpacing", 10);
		paragraphSpacing = sp.getInt("paragraphSpacing", 10);
		charSpacing = sp.getInt("charSpacing", 0);
		spaceSetting = sp.getInt("spaceSetting", 1);
		textAlignment = sp.getInt("textAlignment", 0);
		backgroundMode = sp.getInt("backgroundMode", 0);
		// Default 2. Only type 1 selects the custom image, in getBackgroundDrawable and in the day
		// and night image getters.
		backgroundType = sp.getInt("backgroundType", 2);
		imageIndex = sp.getInt("imageIndex", 0);
		backgroundImagePath = sp.getString("backgroundImagePath", null);
		schemeName = sp.getString("schemeName", "");
		// until one is chosen, each mode has the app's own scheme of its name (asset schemes 11 and 12)
		daySchemeName = sp.getString("daySchemeName", "Day");
		nightSchemeName = sp.getString("nightSchemeName", "Night");
		pageStyleName = sp.getString("pageStyleName", null);
		fontName = sp.getString("fontName", null);
		fontPath = sp.getString("fontPath", null);
		fontFamily = sp.getString("fontFamily", null);
		typeface = sp.getString("typeface", "");
		typefaceIndex = sp.getInt("typefaceIndex", 0);
		bold = sp.getString("bold", null);
		italic = sp.getString("italic", null);
		underline = sp.getString("underline", null);
		// Missing keys give 0 and 0, the same pair getDayFactors and getNightFactors return.
		textPadding = new float[] { sp.getFloat("textPaddingLeft", 0), sp.getFloat("textPaddingRight", 0) };
		// Missing coordinates read as -99999, the same values getDayPoints and getNightPoints
		// build.
		corners = new PointF[] { new PointF(sp.getFloat("corner0x", -99999), sp.getFloat("corner0y", -99999)),
				new PointF(sp.getFloat("corner1x", -99999), sp.getFloat("corner1y", -99999)) };
		paddingLeft = sp.getInt("paddingLeft", 10);
		paddingTop = sp.getInt("paddingTop", 10);
		paddingRight = sp.getInt("paddingRight", 10);
		paddingBottom = sp.getInt("paddingBottom", 10);
		screenOrientation = sp.getInt("screenOrientation", 0);
		screenSet = sp.getInt("screenSet", 0);
		fullScreen = sp.getBoolean("fullScreen", true);
		brightness = sp.getInt("brightness", 50);
		systemBrightness = sp.getBoolean("systemBrightness", true);
		autoSwitch = sp.getBoolean("autoSwitch", false);
		powerSaveMode = sp.getInt("powerSaveMode", 0);
		eyeStrainOption = sp.getInt("eyeStrainOption", 0);
		dayMode = sp.getBoolean("dayMode", true);
		modeStamp = sp.getInt("modeStamp", 0);
		settingVersion = sp.getInt("settingVersion", 0);
		skinName = sp.getString("skinName", "default");
		listenMode = sp.getInt("listenMode", 0);
		voiceIndex = sp.getInt("voiceIndex", 0);
		speechSpeed = sp.getInt("speechSpeed", 50);
		noteColorIndex = sp.getInt("noteColorIndex", 0);
		editMode = sp.getInt("editMode", 0);
		schemesInstalled = sp.getBoolean("schemesInstalled", false);
		defaultSchemesInstalled = sp.getBoolean("defaultSchemesInstalled", false);
		schemesChanged = sp.getBoolean("schemesChanged", false);
		settingsReset = sp.getBoolean("settingsReset", false);
		// True until setFirstRun or resetSettings stores false.
		firstRun = sp.getBoolean("firstRun", true);
		// Several switch keys drop the Enabled suffix of their field, for example downloadSound;
		// the setters write these same short keys.
		downloadSoundEnabled = sp.getBoolean("downloadSound", true);
		downloadAnimationEnabled = sp.getBoolean("downloadAnimation", true);
		screenControlEnabled = sp.getBoolean("screenControl", false);
		saveOneLineEnabled = sp.getBoolean("saveOneLine", true);
		turnPageEffectEnabled = sp.getBoolean("turnPageEffect", true);
		turnAnimationEnabled = sp.getBoolean("turnAnimation", true);
		firstLineIndent = sp.getBoolean("firstLineIndent", true);
		smartSplitEnabled = sp.getBoolean("smartSplit", false);
		shakeEnabled = sp.getBoolean("shake", true);
		soundOn = sp.getBoolean("sound", true);
		hardwareAcceleration = sp.getBoolean("hardwareAcceleration", false);
		batteryServiceOff = sp.getBoolean("batteryServiceOff", false);
		autoRefreshOff = sp.getBoolean("autoRefreshOff", false);
		curlFromBottom = sp.getBoolean("curlFromBottom", false);
		reversed = sp.getBoolean("reversed", false);
		splitPage = sp.getBoolean("splitPage", false);
		useFastScroll = sp.getBoolean("useFastScroll", false);
		shelfSortMode = sp.getInt("shelfSortMode", 0);
		shelfFolderMode = sp.getInt("shelfFolderMode", 0);
		sortMode = sp.getInt("sortMode", 0);
		filterMode = sp.getInt("filterMode", 0);
		viewMode = sp.getInt("viewMode", 0);
		currentChapter = sp.getInt("currentChapter", 0);
		contentStyle = sp.getInt("contentStyle", 0);
		displayStyle = sp.getInt("displayStyle", 0);
	}

	private void putInt(String key, int value) {
		// Two separate commits, the value first and then the bumped version, each a synchronous
		// write on the calling thread. Example: with settingVersion 7, setTextSize(8) stores
		// textSize 8 and then settingVersion 8.
		prefs().edit().putInt(key, value).commit();
		settingVersion++;
		prefs().edit().putInt("settingVersion", settingVersion).commit();
	}

	private void putBoolean(String key, boolean value) {
		// Same two-step write as putInt, for a boolean value.
		prefs().edit().putBoolean(key, value).commit();
		settingVersion++;
		prefs().edit().putInt("settingVersion", settingVersion).commit();
	}

	private void putString(String key, String value) {
		// Same two-step write. A null value makes the editor remove the key, so the next read gets
		// the default, for example null for backgroundImagePath.
		prefs().edit().putString(key, value).commit();
		settingVersion++;
		prefs().edit().putInt("settingVersion", settingVersion).commit();
	}

	/**
	 * 恢复默认设置
	 */
	public final void resetSettings() {
		// Saved before the clear so the stored install flags survive the reset.
		boolean installed = schemesInstalled;
		boolean defaultInstalled = defaultSchemesInstalled;
		Editor editor = prefs().edit();
		editor.clear();
		editor.putBoolean("schemesInstalled", installed);
		editor.putBoolean("defaultSchemesInstalled", defaultInstalled);
		editor.putBoolean("firstRun", false);
		// Clears every key in one commit, writes back the kept flags, firstRun false and the next
		// version, then rereads every default. Example: settingVersion 12 becomes 13, not 0, so
		// watchers still see a change.
		editor.putInt("settingVersion", settingVersion + 1);
		editor.commit();
		read();
		// Set after read, which never touches this flag.
		settingChanged = true;
	}

	// ---------------- 阅读模式 ----------------
	// The reader reads the one turn-page mode that the settings screen sets (0 up-down scrolling, 1
	// left-right pages) under all these names.

	public final int getReadMode() {
		return turnPageMode;
	}

	public final int getLayoutMode() {
		return turnPageMode;
	}

	public final int getPageMode() {
		return turnPageMode;
	}

	public final int getTurnMode() {
		return turnPageMode;
	}

	public final int getFlipMode() {
		return turnPageMode;
	}

	public final boolean isFlipAnimation() {
		// Alias of isTurnAnimationEnabled; both read the turnAnimation key.
		return turnAnimationEnabled;
	}

	public final int getTurnPageMode() {
		return turnPageMode;
	}

	public final void setTurnPageMode(int turnPageMode) {
		this.turnPageMode = turnPageMode;
		putInt("turnPageMode", turnPageMode);
	}

	public final int getPageTurnMode() {
		return turnPageMode;
	}

	public final int getScrollTurnMode() {
		return turnPageMode;
	}

	public final int getScrollType() {
		return scrollType;
	}

	public final int getAutoScrollType() {
		return scrollType;
	}

	public final void setAutoScrollType(int autoScrollType) {
		// Delegates, so both setter names write the one scrollType key.
		setAutoScrollMode(autoScrollType);
	}

	public final void setAutoScrollMode(int autoScrollMode) {
		this.scrollType = autoScrollMode;
		putInt("scrollType", autoScrollMode);
	}

	public final int getAutoScrollInterval() {
		return autoScrollInterval;
	}

	public final int getMenuMode() {
		return menuMode;
	}

	public final int getClickMode() {
		return clickMode;
	}

	public final int getIndentMode() {
		return indentMode;
	}

	public final boolean isFirstLineIndent() {
		// Separate from indentMode; each has its own key and default.
		return firstLineIndent;
	}

	public final int getPaddingMode() {
		return paddingMode;
	}

	public final int getTextMode() {
		return textMode;
	}

	public final boolean isTurnAnimationEnabled() {
		return turnAnimationEnabled;
	}

	public final boolean isPageTurnEnabled() {
		return turnPageEffectEnabled;
	}

	public final boolean isTurnPageEffectEnabled() {
		return turnPageEffectEnabled;
	}

	public final boolean isPageCurlEnabled() {
		// True only when the effect is on and the mode is 1; with mode 0 the effect switch has no
		// effect here.
		return turnPageEffectEnabled && turnPageMode == 1;
	}

	public final boolean isCurlFromBottom() {
		return curlFromBottom;
	}

	public final boolean isReversed() {
		return reversed;
	}

	public final boolean isSplitPage() {
		return splitPage;
	}

	public final boolean isSmartSplitEnabled() {
		return smartSplitEnabled;
	}

	// The line kept over from the page before (the settings screen's save-one-line) is read
	// once when reading aloud.
	public final boolean isJoinSplitLines() {
		return saveOneLineEnabled;
	}

	public final boolean isAutoRefreshOff() {
		return autoRefreshOff;
	}

	public final boolean isSaveOneLineEnabled() {
		return saveOneLineEnabled;
	}

	public final boolean isScreenControlEnabled() {
		return screenControlEnabled;
	}

	// ---------------- 文字 ----------------

	public final int getTextSize() {
		return textSize;
	}

	public final void setTextSize(int textSize) {
		this.textSize = textSize;
		putInt("textSize", textSize);
	}

	public final int getTextSizeIndex() {
		return textSize;
	}

	public final void setTextSizeIndex(int index) {
		// Memory only until saveTextSize commits it; without that call, the next read restores the
		// stored size.
		this.textSize = index;
	}

	/**
	 * 保存 setTextSizeIndex 设置的字号
	 */
	public final void saveTextSize() {
		putInt("textSize", textSize);
	}

	public final int getTextSizeLevel() {
		return textSize;
	}

	public final int getTextSizeOffset() {
		return textSize;
	}

	public final int getFontSize() {
		return textSize;
	}

	/**
	 * A scheme applied (ReaderScheme.saveToSettings): its text colour, which schemes keep in their
	 * fontSize field (the fontColor line of a scheme file), through ColorSetting.resolveColor. The
	 * text size stays the reader's own.
	 */
	public final void setFontSize(int fontSize, int fontColor) {
		this.fontColor = fontColor;
		putInt("fontColor", fontColor);
	}

	public final int getDayTextSize() {
		return textSize;
	}

	public final int getNightTextSize() {
		return textSize;
	}

	public final int getFontStyle() {
		// Adds 12 to the stored size, so the default 6 gives 18.
		return textSize + 12;
	}

	public final int getFontColor() {
		return fontColor;
	}

	public final int getTextColor() {
		return fontColor;
	}

	public final int getDayColor() {
		// Day and night share one fontColor, so the mode never changes what either getter returns.
		return fontColor;
	}

	public final int getNightColor() {
		return fontColor;
	}

	/** The page colour of the scheme in use, as the scheme loader keeps it under the scheme's name. */
	public final int getBackgroundColor() {
		// Opens the "back_page_color" file on each call; when it has no entry under schemeName,
		// the field backgroundColor is returned.
		return ApplicationInit.appContext.getSharedPreferences("back_page_color", Context.MODE_PRIVATE).getInt(schemeName, backgroundColor);
	}

	public final int getLineSpacing() {
		return lineSpacing;
	}

	public final int getDayLineSpacing() {
		return lineSpacing;
	}

	public final int getNightLineSpacing() {
		return lineSpacing;
	}

	public final int getParagraphSpacing() {
		return paragraphSpacing;
	}

	public final int getLineGap() {
		// Returns paragraphSpacing, not lineSpacing.
		return paragraphSpacing;
	}

	public final int getParagraphSpacingMode() {
		// Returns spaceSetting, the same value as getSpaceSetting.
		return spaceSetting;
	}

	public final int getCharSpacing() {
		return charSpacing;
	}

	public final int getHorizontalSpacing() {
		return charSpacing;
	}

	public final void setHorizontalSpacing(int spacing) {
		this.charSpacing = spacing;
		putInt("charSpacing", spacing);
	}

	public final int getDayCharSpacing() {
		return charSpacing;
	}

	public final int getNightCharSpacing() {
		return charSpacing;
	}

	public final void markSpacingChanged() {
		// settingChanged stays until it is cleared, while spacingChanged is consumed by the first
		// needResetLayout call.
		spacingChanged = true;
		settingChanged = true;
	}

	public final int getSpaceSetting() {
		return spaceSetting;
	}

	public final void setSpaceSetting(int spaceSetting) {
		this.spaceSetting = spaceSetting;
		putInt("spaceSetting", spaceSetting);
	}

	public final int getTextAlignment() {
		return textAlignment;
	}

	public final int getTextStyle() {
		return textAlignment;
	}

	public final String getBold() {
		return bold;
	}

	public final String getBoldStyle() {
		return bold;
	}

	public final String getPrimaryStyle() {
		return bold;
	}

	public final String getItalic() {
		return italic;
	}

	public final String getSkewStyle() {
		return italic;
	}

	public final String getSecondaryStyle() {
		return italic;
	}

	public final String getUnderline() {
		return underline;
	}

	public final String getBookmarkStyle() {
		// Reads the underline string, as getUnderline does.
		return underline;
	}

	public final String getPageStyleName() {
		return pageStyleName;
	}

	public final String getFontName() {
		return fontName;
	}

	public final String getFontPath() {
		return fontPath;
	}

	public final String getFontFamily() {
		return fontFamily;
	}

	/**
	 * 当前字体的文件名
	 */
	public final String getTypeface() {
		return typeface;
	}

	public final String getCurrentTypefaceName() {
		return typeface;
	}

	public final String getFont() {
		return typeface;
	}

	public final String getDayTypeface() {
		// Turns an empty or null name into null, while getTypeface returns the name as stored.
		return TextUtils.isEmpty(typeface) ? null : typeface;
	}

	public final String getNightTypeface() {
		return TextUtils.isEmpty(typeface) ? null : typeface;
	}

	public final int getTypefaceIndex() {
		return typefaceIndex;
	}

	public final void setTypeface(String typeface, int index) {
		this.typeface = typeface;
		this.typefaceIndex = index;
		// Two separate writes, so settingVersion rises by two, for example from 5 to 7, and
		// settingChanged is raised as well.
		putString("typeface", typeface);
		putInt("typefaceIndex", index);
		settingChanged = true;
	}

	public final int getNoteColorIndex() {
		return noteColorIndex;
	}

	public final String getText() {
		// Never null: a missing font name reads as an empty string.
		return fontName == null ? "" : fontName;
	}

	public final String getAltText() {
		return pageStyleName == null ? "" : pageStyleName;
	}

	public final int getCurrentChapter() {
		return currentChapter;
	}

	// ---------------- 页面 ----------------

	// The page margins are the four paddings that the layout screen (SettingTypeSet) sets; the
	// reader's TextDraw reads its top margin as getMarginLeft, its left one as getBottomOffset and
	// its right one as getBottomInset.
	public final int getLeftMargin() {
		return paddingLeft;
	}

	public final int getMarginLeft() {
		return paddingTop;
	}

	public final int getMargin() {
		return paddingLeft;
	}

	public final int getRightMargin() {
		return paddingRight;
	}

	public final int getTopMargin() {
		return paddingTop;
	}

	public final int getBottomMargin() {
		return paddingBottom;
	}

	public final int getBottomInset() {
		return paddingRight;
	}

	public final int getBottomOffset() {
		return paddingLeft;
	}

	public final int getBottomPadding() {
		return paddingBottom;
	}

	public final int getBarHeight() {
		// A fixed 25, not a stored setting.
		return 25;
	}

	public final int getPaddingLeft() {
		return paddingLeft;
	}

	public final int getPaddingTop() {
		return paddingTop;
	}

	public final int getPaddingRight() {
		return paddingRight;
	}

	public final int getPaddingBottom() {
		return paddingBottom;
	}

	public final void setIndentMode(int indentMode) {
		this.indentMode = indentMode;
		putInt("indentMode", indentMode);
	}

	public final void setParagraphSpacing(int spacing) {
		this.paragraphSpacing = spacing;
		putInt("paragraphSpacing", spacing);
	}

	public final void setPaddingLeft(int value) {
		// Each padding setter commits its own key, so changing all four raises settingVersion by
		// four.
		this.paddingLeft = value;
		putInt("paddingLeft", value);
	}

	public final void setPaddingTop(int value) {
		this.paddingTop = value;
		putInt("paddingTop", value);
	}

	public final void setPaddingRight(int value) {
		this.paddingRight = value;
		putInt("paddingRight", value);
	}

	public final void setPaddingBottom(int value) {
		this.paddingBottom = value;
		putInt("paddingBottom", value);
	}

	public final float[] getTextPadding() {
		// Returns a copy so callers cannot change the stored pair; the setter below keeps the
		// caller's own array instead.
		return textPadding.clone();
	}

	public final void setTextPadding(float[] padding) {
		if (padding != null) {
			this.textPadding = padding;
			// Needs at least two elements, and writes straight to the editor without bumping
			// settingVersion.
			prefs().edit().putFloat("textPaddingLeft", padding[0]).putFloat("textPaddingRight", padding[1]).commit();
		}
	}

	public final PointF[] getCorners() {
		// clone is shallow: the array is new, but the PointF objects are the stored ones, so
		// changing a returned point changes the setting in memory.
		return corners.clone();
	}

	public final void setCorners(PointF[] cs) {
		if (cs != null) {
			this.corners = cs;
			// Needs two points. All four coordinates go in one commit, and settingVersion is left
			// alone.
			prefs().edit().putFloat("corner0x", cs[0].x).putFloat("corner0y", cs[0].y).putFloat("corner1x", cs[1].x)
					.putFloat("corner1y", cs[1].y).commit();
		}
	}

	// ---------------- 背景与方案 ----------------

	public final int getBackgroundMode() {
		return backgroundMode;
	}

	public final int getBackgroundType() {
		return backgroundType;
	}

	public final void setBackgroundType(int type) {
		this.backgroundType = type;
		putInt("backgroundType", type);
	}

	public final String getBackgroundImagePath() {
		return backgroundImagePath;
	}

	public final void setBackgroundImagePath(String path) {
		this.backgroundImagePath = path;
		putString("backgroundImagePath", path);
	}

	public final int getImageIndex() {
		return imageIndex;
	}

	public final void setImageIndex(int index) {
		this.imageIndex = index;
		putInt("imageIndex", index);
	}

	public final String getDayBackgroundImage() {
		// Day and night share one image and one texture. Type 1 picks the image path; any other
		// type picks the texture index as a string, so imageIndex 3 gives "3".
		return backgroundType == 1 ? backgroundImagePath : null;
	}

	public final String getNightBackgroundImage() {
		return backgroundType == 1 ? backgroundImagePath : null;
	}

	public final String getDayTexture() {
		return backgroundType == 1 ? null : String.valueOf(imageIndex);
	}

	public final String getNightTexture() {
		return backgroundType == 1 ? null : String.valueOf(imageIndex);
	}

	/**
	 * 阅读背景：自定义图片可读时用图片，否则用背景色
	 */
	public final Drawable getBackgroundDrawable(Context context) {
		// Needs type 1, a non-null path and a file on disk; failing any of these, or with another
		// type, the colour from getBackgroundColor is used.
		if (backgroundType == 1 && backgroundImagePath != null && new File(backgroundImagePath).exists()) {
			return new BitmapDrawable(context.getResources(), BitmapFactory.decodeFile(backgroundImagePath));
		}
		return new ColorDrawable(getBackgroundColor());
	}

	public static InputStream openDefaultImage() {
		// Opens a new stream on each call; the caller must close it.
		return ApplicationInit.appContext.getResources().openRawResource(R.drawable.default_cover);
	}

	public final String getSchemeName() {
		return schemeName;
	}

	public final String getCurrentSchemeName() {
		return schemeName;
	}

	/**
	 * 当前方案名，同时记为当前日间或夜间的方案
	 */
	public final void setSchemeName(String name) {
		this.schemeName = name;
		// Two writes in all, so settingVersion rises by two, for example from 9 to 11.
		putString("schemeName", name);
		if (dayMode) {
			daySchemeName = name;
			putString("daySchemeName", name);
		} else {
			nightSchemeName = name;
			putString("nightSchemeName", name);
		}
	}

	public final String getDaySchemeName() {
		return daySchemeName;
	}

	public final String getNightSchemeName() {
		return nightSchemeName;
	}

	public static int[] getDayColors() {
		// Copies, so callers cannot change the shared constant.
		return DAY_COLORS.clone();
	}

	public static int[] getNightColors() {
		return NIGHT_COLORS.clone();
	}

	public static PointF[] getDayPoints() {
		return new PointF[] { new PointF(-99999, -99999), new PointF(-99999, -99999) };
	}

	public static PointF[] getNightPoints() {
		return new PointF[] { new PointF(-99999, -99999), new PointF(-99999, -99999) };
	}

	public static float[] getDayFactors() {
		// Same zeros that read() uses for missing textPadding keys.
		return new float[] { 0, 0 };
	}

	public static float[] getNightFactors() {
		return new float[] { 0, 0 };
	}

	public final int getEditMode() {
		return editMode;
	}

	public final void setEditMode(int editMode) {
		// Memory only: editMode is loaded from storage, but this setter never writes it back.
		this.editMode = editMode;
	}

	public final boolean isSchemesInstalled() {
		return schemesInstalled;
	}

	public final void setSchemesInstalled(boolean installed) {
		this.schemesInstalled = installed;
		putBoolean("schemesInstalled", installed);
	}

	public final boolean isDefaultSchemesInstalled() {
		return defaultSchemesInstalled;
	}

	public final void markDefaultSchemesInstalled() {
		// Only ever sets true; resetSettings writes back whatever value was current.
		this.defaultSchemesInstalled = true;
		putBoolean("defaultSchemesInstalled", true);
	}

	public final boolean isSchemesChanged() {
		return schemesChanged;
	}

	public final void setSchemesChanged(boolean changed) {
		this.schemesChanged = changed;
		putBoolean("schemesChanged", changed);
	}

	// ---------------- 日夜间与皮肤 ----------------

	public final boolean isDayMode() {
		return dayMode;
	}

	public final boolean isNightMode() {
		return !dayMode;
	}

	public final boolean isLightTheme() {
		return dayMode;
	}

	public final int getDayNightMode() {
		// 0 for day, 1 for night.
		return dayMode ? 0 : 1;
	}

	/**
	 * 主题是否为日间（读者界面按此选资源）
	 */
	public final boolean getThemeMode() {
		return dayMode;
	}

	public final boolean getListenSkin() {
		return dayMode;
	}

	public final void setDayMode(boolean dayMode) {
		// Swaps schemeName to the name remembered for the new mode, so after setSchemeName("A") in
		// day mode, a switch to night and back restores "A". Two writes raise settingVersion by
		// two. modeStamp is untouched; setModeChanged(true) bumps it.
		this.dayMode = dayMode;
		putBoolean("dayMode", dayMode);
		schemeName = dayMode ? daySchemeName : nightSchemeName;
		putString("schemeName", schemeName);
	}

	/**
	 * 每次日夜间切换加一，界面据此判断是否需要重新换肤
	 */
	public final int getModeStamp() {
		return modeStamp;
	}

	public final void setModeChanged(boolean changed) {
		this.modeChanged = changed;
		// Only true bumps and stores modeStamp, which also raises settingVersion; false just
		// clears the memory flag. From 3, a true call stores 4.
		if (changed) {
			modeStamp++;
			putInt("modeStamp", modeStamp);
		}
	}

	public final int getSettingVersion() {
		return settingVersion;
	}

	public final String getSkinName() {
		return skinName;
	}

	public final void setSkinCode(String code) {
		// Null or empty codes fall back to "default", the same value read() uses when the key is
		// missing.
		this.skinName = TextUtils.isEmpty(code) ? "default" : code;
		putString("skinName", skinName);
	}

	// ---------------- 屏幕 ----------------

	public final int getScreenOrientation() {
		return screenOrientation;
	}

	public final void setScreenOrientation(int orientation) {
		this.screenOrientation = orientation;
		putInt("screenOrientation", orientation);
	}

	public final int getScreenMode() {
		// Returns screenSet, written by setScreenSet; screenOrientation is a separate key.
		return screenSet;
	}

	public final void setScreenSet(int screenSet) {
		this.screenSet = screenSet;
		putInt("screenSet", screenSet);
	}

	/**
	 * 当前屏幕方向，Configuration.ORIENTATION_PORTRAIT 或 ORIENTATION_LANDSCAPE
	 */
	public final int getOrientation() {
		// Read live from the Resources on each call, not from the stored screenOrientation
		// setting.
		return ApplicationInit.appContext.getResources().getConfiguration().orientation;
	}

	public final boolean isFullScreen() {
		return fullScreen;
	}

	public final int getBrightness() {
		return brightness;
	}

	public final void setBrightness(int brightness) {
		this.brightness = brightness;
		putInt("brightness", brightness);
	}

	public final int getScreenLight() {
		return brightness;
	}

	public final int getDayBrightness() {
		// Day and night share one stored brightness.
		return brightness;
	}

	public final int getNightBrightness() {
		return brightness;
	}

	public final boolean isSystemBrightness() {
		return systemBrightness;
	}

	public final void setSystemBrightness(boolean auto) {
		this.systemBrightness = auto;
		putBoolean("systemBrightness", auto);
	}

	public final boolean isAutoSwitch() {
		return autoSwitch;
	}

	public final int getPowerMode() {
		return powerSaveMode;
	}

	public final int getPowerSaveMode() {
		return powerSaveMode;
	}

	public final int getSavePowerMode() {
		return powerSaveMode;
	}

	public final void setPowerSaveMode(int mode) {
		this.powerSaveMode = mode;
		putInt("powerSaveMode", mode);
	}

	public final int getEyeStrainOption() {
		return eyeStrainOption;
	}

	public final int getEyestrainIndex() {
		return eyeStrainOption;
	}

	public final void setEyeStrainOption(int option) {
		this.eyeStrainOption = option;
		putInt("eyeStrainOption", option);
	}

	public final boolean isHardwareAcceleration() {
		return hardwareAcceleration;
	}

	public final boolean isSoftwareRendering() {
		// Inverse of isHardwareAcceleration; both read one key.
		return !hardwareAcceleration;
	}

	public final boolean isBatteryServiceOff() {
		return batteryServiceOff;
	}

	public static float getDensity() {
		return ApplicationInit.appContext.getResources().getDisplayMetrics().density;
	}

	public static float getLayoutScale() {
		// Same value as getDensity, for example 2.0 on a screen where getTargetDensity gives 320,
		// since density is dpi divided by 160.
		return ApplicationInit.appContext.getResources().getDisplayMetrics().density;
	}

	public static int getTargetDensity() {
		return ApplicationInit.appContext.getResources().getDisplayMetrics().densityDpi;
	}

	public final int getDensityDpi() {
		return getTargetDensity();
	}

	/**
	 * 书架样式：竖屏为 Configuration.ORIENTATION_PORTRAIT，否则为横屏
	 */
	public static int getShelfStyle() {
		// Portrait maps to 0, and landscape, square or undefined map to 1.
		return ApplicationInit.appContext.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT
				? 0 : 1;
	}

	// ---------------- 状态 ----------------

	public final boolean isSettingChanged() {
		return settingChanged;
	}

	public final void setSettingChanged(boolean changed) {
		this.settingChanged = changed;
	}

	public final boolean shouldResetTextLayout() {
		// Reading clears neither flag. needResetLayout clears spacingChanged, but settingChanged
		// needs setSettingChanged(false).
		return settingChanged || spacingChanged;
	}

	public final boolean needResetLayout() {
		// Read-and-clear: after markSpacingChanged the first call returns true and the next
		// returns false.
		boolean reset = spacingChanged;
		spacingChanged = false;
		return reset;
	}

	public final boolean needsReload() {
		return needsReload;
	}

	public final void setNeedsReload(boolean reload) {
		// Memory only, like the flag raised by clearDisplayCache; reading it does not reset it.
		this.needsReload = reload;
	}

	public final void setSettingsReset(boolean reset) {
		this.settingsReset = reset;
		putBoolean("settingsReset", reset);
	}

	public final void setZoomState(boolean zoomState) {
		this.zoomState = zoomState;
	}

	public final void setFirstRun(boolean firstRun) {
		this.firstRun = firstRun;
		putBoolean("firstRun", firstRun);
	}

	// ---------------- 其他 ----------------

	public final boolean isDownloadSoundEnabled() {
		return downloadSoundEnabled;
	}

	public final boolean isDownloadAnimationEnabled() {
		return downloadAnimationEnabled;
	}

	public final boolean isDownloadAnimEnabled() {
		return downloadAnimationEnabled;
	}

	public final void setDownloadAnimationEnabled(boolean enabled) {
		this.downloadAnimationEnabled = enabled;
		putBoolean("downloadAnimation", enabled);
	}

	public final void setDownloadSoundEnabled(boolean enabled) {
		this.downloadSoundEnabled = enabled;
		putBoolean("downloadSound", enabled);
	}

	public final void setScreenControlEnabled(boolean enabled) {
		this.screenControlEnabled = enabled;
		putBoolean("screenControl", enabled);
	}

	public final void setTurnPageEffect(boolean enabled) {
		this.turnPageEffectEnabled = enabled;
		putBoolean("turnPageEffect", enabled);
	}

	public final void setSaveOneLine(boolean enabled) {
		this.saveOneLineEnabled = enabled;
		putBoolean("saveOneLine", enabled);
	}

	public final boolean isShakeEnabled() {
		return shakeEnabled;
	}

	/**
	 * 摇一摇分享时是否播放提示音
	 */
	public final boolean isSoundOn() {
		return soundOn;
	}

	public final int getListenMode() {
		return listenMode;
	}

	public final void saveListenMode(int listenMode) {
		this.listenMode = listenMode;
		putInt("listenMode", listenMode);
	}

	public final int getVoiceIndex() {
		return voiceIndex;
	}

	public final void setVoiceIndex(int index) {
		this.voiceIndex = index;
		putInt("voiceIndex", index);
	}

	public final int getSpeechSpeed() {
		return speechSpeed;
	}

	public final void setSpeechSpeed(int speed) {
		this.speechSpeed = speed;
		putInt("speechSpeed", speed);
	}

	// The shelf's order (R.array.list_sort: 0 last read, 1 name, 2 last added) and its folders'
	// place (0 first, 1 last), read under two names each.
	public final int getShelfSortIndex() {
		return shelfSortMode;
	}

	public final int getShelfSortOrder() {
		// Reads shelfFolderMode, so it always agrees with getShelfFolderMode.
		return shelfFolderMode;
	}

	public final int getShelfSortMode() {
		return shelfSortMode;
	}

	public final void setShelfSortMode(int shelfSortMode) {
		this.shelfSortMode = shelfSortMode;
		putInt("shelfSortMode", shelfSortMode);
	}

	public final int getShelfFolderMode() {
		return shelfFolderMode;
	}

	public final int getSortMode() {
		// sortMode and filterMode are separate from the shelf settings, and only sortMode has a
		// setter here.
		return sortMode;
	}

	public final void setSortMode(int sortMode) {
		this.sortMode = sortMode;
		putInt("sortMode", sortMode);
	}

	public final int getFilterMode() {
		return filterMode;
	}

	public final int getViewMode() {
		return viewMode;
	}

	public final int getContentStyle() {
		// contentStyle and displayStyle have no setter in this class, so they change only through
		// their stored keys and a later read.
		return contentStyle;
	}

	public final int getDisplayStyle() {
		return displayStyle;
	}
}
