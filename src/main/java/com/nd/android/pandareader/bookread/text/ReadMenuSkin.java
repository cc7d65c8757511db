/*
 * Repaints the reading screen's menus for the current day or night mode and skin. The constructor
 * caches the top bar, search panel and bottom menu views, and separate refresh methods reskin the
 * end-of-book recommend area, the top and bottom menus, the jump bar and the listen panel. Three
 * of those methods remember the AppSettings mode stamp they last applied and return early while it
 * is unchanged. Every drawable and color comes from ThemeResources, keyed by a resource type, a
 * theme name and the day flag. Most groups are then handed to SkinManager for the active skin.
 */
package com.nd.android.pandareader.bookread.text;

import android.app.Activity;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.nd.android.pandareader.ApplicationInit;
import com.nd.android.pandareader.common.ThemeResources;
import com.nd.android.pandareader.setting.AppSettings;
import com.nd.android.pandareader.skin.JumpPanelBinding;
import com.nd.android.pandareader.skin.ListenPanelSkinTarget;
import com.nd.android.pandareader.skin.RecommendSkinTarget;
import com.nd.android.pandareader.skin.SkinDrawableManager;
import com.nd.android.pandareader.skin.SkinManager;
import com.nd.android.pandareader.skin.TopBarBinding;
import com.nd.android.pandareader_ssj.R;

public final class ReadMenuSkin {

	private Activity activity;

	private View topBar, topBack, menuDivider, mainMenu, searchPanel;
	private TextView nameLabel;
	private EditText keywordText;
	private Button searchButton;
	private ImageView contentButton, bookmarkButton, rightButton;
	private String themeKey; //上次应用的皮肤标识，换皮肤后更新
	/**
	 * Each refresh keeps its own stamp so repainting one area does not mark the others current; -1
	 * makes the first call repaint unless the stamp itself is -1.
	 */
	private int lastTopBarMode = -1;
	private int lastReadBarMode = -1;
	private int lastRecommendMode = -1;

	/**
	 * Views are looked up once here, so this must run after the activity's content view is set;
	 * any view missing from the layout is stored as null and refreshMenuSkin would throw on it.
	 */
	public ReadMenuSkin(Activity activity) {
		this.activity = activity;

		topBar = this.activity.findViewById(R.id.topBar);
		topBack = this.activity.findViewById(R.id.top_back);

		// 顶部图标、书名
		bookmarkButton = (ImageView) this.activity.findViewById(R.id.txt_bookmark);
		contentButton = (ImageView) this.activity.findViewById(R.id.txt_content);
		nameLabel = (TextView) this.activity.findViewById(R.id.name_label);

		// 搜索面板
		searchPanel = this.activity.findViewById(R.id.search_panel);
		keywordText = (EditText) this.activity.findViewById(R.id.keyword_text);
		searchButton = (Button) this.activity.findViewById(R.id.search_start_button);

		// 底部菜单
		mainMenu = this.activity.findViewById(R.id.main_menu);
		menuDivider = this.activity.findViewById(R.id.menu_divider_horizontal);
		rightButton = (ImageView) this.activity.findViewById(R.id.btn_right);
	}

	/**
	 * Looks up the recommend views on every call rather than caching them, and repaints only when
	 * the mode stamp moved since its last run.
	 */
	public final void refreshRecommendSkin() {
		if (activity == null) {
			return;			
		}
		if (lastRecommendMode == AppSettings.getInstance().getModeStamp()) {
			return;
		}
		// The stamp is recorded before painting, so a later call with the same stamp returns at
		// the check above even if this one stopped partway.
		lastRecommendMode = AppSettings.getInstance().getModeStamp();
		boolean mode = AppSettings.getInstance().isDayMode();
		activity.findViewById(R.id.recommend_title).setBackgroundResource(ThemeResources.getThemeResourceId("drawable", "text_endrecommend_title_bg", R.drawable.text_endrecommend_title_bg, mode));
		activity.findViewById(R.id.recommend_content).setBackgroundResource(ThemeResources.getThemeResourceId("drawable", "text_endrecommend_content_bg", R.drawable.text_endrecommend_title_bg, mode));
		ColorStateList lColorStateList = ApplicationInit.appContext.getResources().getColorStateList(mode ? R.color.tab_title_selector : R.color.uniform_light_gray_white);
		((Button)activity.findViewById(R.id.btn_tab_recommend)).setTextColor(lColorStateList);
		((Button)activity.findViewById(R.id.btn_tab_unfinish)).setTextColor(lColorStateList);
		activity.findViewById(R.id.recommed_label_bar).setBackgroundResource(ThemeResources.getThemeResourceId("drawable", "text_endrecommend_tab_bg", R.drawable.text_endrecommend_tab_bg, mode));
		
		SkinManager.getInstance().applySkin(RecommendSkinTarget.class, activity);		
	}

	/**
	 * Returns true when it repainted and false when it skipped; a changed stamp always repaints,
	 * and needUpdate forces a repaint when the stamp is unchanged. Example: stored 3, current 3,
	 * needUpdate false returns false at once; current 4 stores 4, repaints and returns true
	 * whatever needUpdate is.
	 */
	@SuppressWarnings("deprecation")
	public final boolean refreshMenuSkin(boolean needUpdate) {
		if (lastTopBarMode != AppSettings.getInstance().getModeStamp()) {
			lastTopBarMode = AppSettings.getInstance().getModeStamp();
		} else if (!needUpdate) {
			return false;
		}
		boolean mode = AppSettings.getInstance().isDayMode();
		Resources resources = ApplicationInit.appContext.getResources();
		// 顶部导航
		topBar.setBackgroundResource(ThemeResources.getThemeResourceId("drawable", "menu_top_bg", R.drawable.topbar_bg, mode));
		((ImageView)topBack).setImageResource(ThemeResources.getThemeResourceId("drawable", "menu_top_back_selector", R.drawable.btn_topbar_back_selector, mode));
		bookmarkButton.setBackgroundResource(ThemeResources.getThemeResourceId("drawable", "menu_top_btn_bg_selector", 0, mode));
		bookmarkButton.setImageResource(ThemeResources.getThemeResourceId("drawable", "menu_top_bookmark_selector", 0, mode));
		contentButton.setBackgroundResource(ThemeResources.getThemeResourceId("drawable", "menu_top_btn_bg_selector", 0, mode));
		contentButton.setImageResource(ThemeResources.getThemeResourceId("drawable", "menu_top_content_selector", 0, mode));
		nameLabel.setTextColor(resources.getColorStateList(ThemeResources.getThemeResourceId("color", "menu_top_title", 0, mode)));
		SkinManager.getInstance().applySkin(TopBarBinding.class, activity);

		// 搜索面板		
		searchPanel.setBackgroundResource(ThemeResources.getThemeResourceId("drawable", "menu_top_bg", R.drawable.topbar_bg, mode));
		keywordText.setBackgroundResource(ThemeResources.getThemeResourceId("drawable", "edit_bg", 0, mode));
		keywordText.setTextColor(ThemeResources.getThemeColor("search_text", mode));
		searchButton.setBackgroundResource(ThemeResources.getThemeResourceId("drawable", "btn_search_selector", R.drawable.btn_topbar_edge_selector, mode));
		searchButton.setTextColor(ThemeResources.getThemeColor("search_btn_text", mode));
		SkinManager.getInstance().applyButtonSkin(searchButton, false);

		// 底部菜单
		mainMenu.setBackgroundResource(ThemeResources.getThemeResourceId("drawable", "menu_bottom_bg", 0, mode));
		menuDivider.setBackgroundResource(ThemeResources.getThemeResourceId("drawable", "menu_bottom_repeat_driver_horizontal", 0, mode));
		
		// 底部菜单--文字
		int bgId = ThemeResources.getThemeResourceId("drawable", "menu_bottom_btn_bg_selector", 0, mode);
		int colorId = ThemeResources.getThemeResourceId("color", "list_text_selector", R.color.list_text_selector, mode);
		// Items are found by name, text_menu_item_1 to text_menu_item_10; getIdentifier returns 0
		// for a name with no id resource, and those numbers are skipped, so a layout may define
		// fewer items.
		for (int i = 1; i <= 10; i++) {
			int viewId = ApplicationInit.appContext.getResources().getIdentifier("text_menu_item_" + i, "id", ApplicationInit.appContext.getPackageName());
			if (viewId != 0) {
				TextView textView = (TextView)activity.findViewById(viewId);
				textView.setBackgroundResource(bgId);
				textView.setTextColor(resources.getColorStateList(colorId));
			}
		}
		
		// 底部菜单--分割线
		int dividerId = ThemeResources.getThemeResourceId("drawable", "menu_bottom_repeat_driver_vertical", 0, mode);
		// Vertical dividers follow the same name lookup, menu_divider_vertical_1 to
		// menu_divider_vertical_8, all sharing one drawable.
		for (int i = 1; i <= 8; i++) {
			int viewId = ApplicationInit.appContext.getResources().getIdentifier("menu_divider_vertical_" + i, "id", ApplicationInit.appContext.getPackageName());
			if (viewId != 0) {
				(activity.findViewById(viewId)).setBackgroundResource(dividerId);
			}
		}
		
		// 底部菜单--右边按钮
		rightButton.setBackgroundResource(ThemeResources.getThemeResourceId("drawable", "slid_img_bg", 0, mode));
		rightButton.setImageResource(ThemeResources.getThemeResourceId("drawable", "slid_img_src_selector", 0, mode));
		SkinManager.getInstance().applyImageSkin(rightButton, false);
		
		// 听书面板
		refreshListenPanelSkin(mode);
		return true;
	}

	/**
	 * Repaints the jump bar's arrows, seek bar, percent label and panel background when either the
	 * mode stamp changed or SkinManager reports a skin change. Both checks always run, so both
	 * stored values stay current after one call.
	 */
	public final void refreshBottomBarSkin() {
		if (activity == null) {
			return;			
		}
		boolean hasChanged = false;
		if (lastReadBarMode != AppSettings.getInstance().getModeStamp()) {
			lastReadBarMode = AppSettings.getInstance().getModeStamp();
			hasChanged = true;
		}
		// themeKey is replaced with the current skin whenever a change is seen, so the next call
		// compares against the skin applied here.
		if (SkinManager.hasSkinChanged(themeKey)) {
			hasChanged = true;
			themeKey = SkinDrawableManager.getCurrentSkin();
		}
		if (!hasChanged) {
			return;			
		}
		boolean mode = AppSettings.getInstance().isDayMode();
		((TextView)activity.findViewById(R.id.button_backwark)).setCompoundDrawablesWithIntrinsicBounds(ThemeResources.getThemeResourceId("drawable", "btn_sub_selector", R.drawable.btn_sub_selector, mode), 0, 0, 0);//左
		SkinManager.getInstance().applyViewSkin(contentButton, 64, false);
		((TextView)activity.findViewById(R.id.button_forware)).setCompoundDrawablesWithIntrinsicBounds(0, 0, ThemeResources.getThemeResourceId("drawable", "btn_add_selector", R.drawable.btn_add_selector, mode), 0);//右
		ThemeResources.applySeekBarTheme((SeekBar)activity.findViewById(R.id.seek), mode);
		TextView textView3 = (TextView)activity.findViewById(R.id.tv_percent);
		textView3.setBackgroundResource(ThemeResources.getThemeResourceId("drawable", "tv_percent_bg", 0, mode));//底部图片
		textView3.setTextColor(ThemeResources.getThemeColor("tv_percent_text", mode));
		activity.findViewById(R.id.jump_panel).setBackgroundResource(ThemeResources.getThemeResourceId("drawable", "text_buttom_bg", 0, mode));
		SkinManager.getInstance().applySkin(JumpPanelBinding.class, activity);
	}

	/**
	 * Has no stamp check, so each call repaints; it returns early when the layout has no
	 * LinearLayoutListener view, leaving layouts without the listen panel untouched.
	 */
	public final void refreshListenPanelSkin(boolean mode) {
		if (activity.findViewById(R.id.LinearLayoutListener) == null) {
			return;
		}
		activity.findViewById(R.id.LinearLayoutListener).setBackgroundResource(ThemeResources.getThemeResourceId("drawable", "text_buttom_bg", 0, mode));
		ThemeResources.applySeekBarTheme((SeekBar)activity.findViewById(R.id.listen_progress_seekBar), mode);
		ThemeResources.applySeekBarTheme((SeekBar)activity.findViewById(R.id.listen_volume_seekBar), mode);
		activity.findViewById(R.id.RadioButtonGirl).setBackgroundResource(ThemeResources.getThemeResourceId("drawable", "read_girl", R.drawable.read_girl, mode));
		activity.findViewById(R.id.RadioButtonBoy).setBackgroundResource(ThemeResources.getThemeResourceId("drawable", "read_boy", R.drawable.read_boy, mode));
		activity.findViewById(R.id.RadioButtonGD).setBackgroundResource(ThemeResources.getThemeResourceId("drawable", "read_guandong", R.drawable.read_guandong, mode));
		activity.findViewById(R.id.RadioButtonSC).setBackgroundResource(ThemeResources.getThemeResourceId("drawable", "read_shichuan", R.drawable.read_shichuan, mode));
		int dividerId = ThemeResources.getThemeResourceId("drawable", "menu_bottom_repeat_driver_horizontal", 0, mode);
		// Horizontal dividers line_1 to line_10 are found by name, and numbers with no id resource
		// are skipped.
		for (int i = 1; i <= 10; i++) {
			int viewId = ApplicationInit.appContext.getResources().getIdentifier("line_" + i, "id", ApplicationInit.appContext.getPackageName());
			if (viewId != 0) {
				(activity.findViewById(viewId)).setBackgroundResource(dividerId);
			}
		}
		((TextView)activity.findViewById(R.id.TextViewPercent)).setTextColor(ThemeResources.getThemeColor("play_percent", mode));
		SkinManager.getInstance().applySkin(ListenPanelSkinTarget.class, activity);
	}
}
