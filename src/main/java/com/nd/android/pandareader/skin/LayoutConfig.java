/*
 * Base class for per-screen skin layouts: each subclass passes a table of view descriptors, and
 * buildViewList turns the shared header rows (when enabled) and that table into SkinViewItem
 * objects. getActivityLayoutMap links an activity's simple class name to the LayoutConfig subclass
 * for that screen, so a caller can find the right layout class from a running activity. putClasses
 * and getClasses let a subclass keep arrays of classes under int keys in classArgs, which stays
 * null until the first putClasses call.
 */
package com.nd.android.pandareader.skin;

import com.nd.android.pandareader.AboutActivity;
import com.nd.android.pandareader.bookread.EyestrainActivity;
import com.nd.android.pandareader.bookread.ndb.ComicActivity;
import com.nd.android.pandareader.bookread.ndb.EffectActivity;
import com.nd.android.pandareader.bookread.ndb.MagazineActivity;
import com.nd.android.pandareader.bookread.text.CommentActivity;
import com.nd.android.pandareader.bookread.text.HastenActivity;
import com.nd.android.pandareader.bookread.text.ReWardActivity;
import com.nd.android.pandareader.bookread.text.ReplyCommentActivity;
import com.nd.android.pandareader.bookread.text.SidebarActivity;
import com.nd.android.pandareader.bookread.text.TextViewerActivity;
import com.nd.android.pandareader.bookread.text.TicketActivity;
import com.nd.android.pandareader.bookshelf.BookSelectActivity;
import com.nd.android.pandareader.bookshelf.BookShelfActivity;
import com.nd.android.pandareader.bookshelf.synchro.SynchroDialogActivity;
import com.nd.android.pandareader.bookshelf.synchro.SynchroShelfActivity;
import com.nd.android.pandareader.bookshelf.synopsis.SynopsisActivity;
import com.nd.android.pandareader.bookshelf.usergrade.SmsDetailActivity;
import com.nd.android.pandareader.bookshelf.usergrade.UserGradeActivity;
import com.nd.android.pandareader.browser.filebrowser.FileBrowser;
import com.nd.android.pandareader.common.content.ContentActivity;
import com.nd.android.pandareader.download.DownloadPanel;
import com.nd.android.pandareader.download.NewDownloadPanel;
import com.nd.android.pandareader.favorite.BookMarkDetailActivity;
import com.nd.android.pandareader.favorite.FavoritesActivity;
import com.nd.android.pandareader.home.Pandareader;
import com.nd.android.pandareader.plugin.PlugInCenterActivity;
import com.nd.android.pandareader.plugin.PlugInDetailActivity;
import com.nd.android.pandareader.setting.ClearCacheActivity;
import com.nd.android.pandareader.setting.Setting;
import com.nd.android.pandareader.setting.SettingFontType;
import com.nd.android.pandareader.setting.SettingOther;
import com.nd.android.pandareader.setting.SettingTypeSet;
import com.nd.android.pandareader.setting.color.ColorSetting;
import com.nd.android.pandareader.setting.color.TypefaceActivity;
import com.nd.android.pandareader.setting.power.SavePowerActivity;
import com.nd.android.pandareader.shakeshare.SelectFileActivity;
import com.nd.android.pandareader.shakeshare.ShakeShareActivity;
import com.nd.android.pandareader.shakeshare.ShakeShareGroup;
import com.nd.android.pandareader.shakeshare.ShakeShareObtainedActivity;
import com.nd.android.pandareader.share.ShareSetActivity;
import com.nd.android.pandareader.zone.BookShopActivity;
import com.nd.android.pandareader.zone.BookStoreActivity;
import com.nd.android.pandareader.zone.ShowInfoBrowserActivity;
import com.nd.android.pandareader.zone.ndbzone.CartoonOnlineActivity;
import com.nd.android.pandareader.zone.personal.MetaDetailActivity;
import com.nd.android.pandareader.zone.sessionmanage.UserLoginActivity;
import com.nd.android.pandareader.zone.sessionmanage.UserRegisterActivity;
import com.nd.android.pandareader.zone.style.StyleActivity;
import com.nd.android.pandareader_ssj.R;
import com.nd.miniserver.FileTransferActivity;

import java.util.ArrayList;
import java.util.HashMap;

public class LayoutConfig
{
    /**
     * Built by getActivityLayoutMap on its first call and kept for the life of the process; its
     * values are Class objects, not instances, so callers must construct the config themselves.
     */
    private static HashMap activityLayoutMap = null;
    /**
     * Supplied by the subclass; a null table makes buildViewList return null, and rows whose first
     * or second element is null are skipped there.
     */
    protected final Object[][] viewDescriptors;
    /**
     * Holds three fixed rows for name_label, common_back and right_view when hasHeader is true,
     * otherwise null; buildViewList reads it only under hasHeader, so the null is never iterated.
     */
    protected final Object[][] headerDescriptors;
    /**
     * Set once in the constructor; it decides both whether headerDescriptors exists and whether
     * buildViewList puts header rows first.
     */
    protected final boolean hasHeader;
    /**
     * Int key to Class[] map; null until putClasses first runs, and getClasses treats that null as
     * having no entry.
     */
    protected HashMap classArgs;

    /**
     * Subclasses pass true to share the standard header, e.g. AboutConfig passes true with one row
     * and AlertConfig passes false with five rows.
     */
    protected LayoutConfig(boolean hasHeader, Object[][] viewDescriptors)
    {
        this.hasHeader = hasHeader;
        this.viewDescriptors = viewDescriptors;
        // Each descriptor: { view id, 0, style flags }
        if (this.hasHeader)
            this.headerDescriptors = new Object[][] { { R.id.name_label, 0, 2 }, { R.id.common_back, 0, 8 }, { R.id.right_view, 0, 8 } };
        else
            this.headerDescriptors = null;
    }

    /**
     * Null-safe wrapper used to build the map keys; a null class gives a null name.
     */
    public static String getSimpleName(Class clazz)
    {
        return clazz != null ? clazz.getSimpleName() : null;
    }

    /**
     * Fills the map on the first call and returns the same instance afterwards. Keys are simple
     * names only, so a caller looks up getSimpleName of its activity class, e.g.
     * TextViewerActivity gives "TextViewerActivity", which maps to TextViewerConfig.class. An
     * activity without an entry yields null from get.
     */
    public static HashMap getActivityLayoutMap()
    {
        if (activityLayoutMap == null)
        {
            // Each put adds one activity-to-config pair; a new skinned screen needs its own line
            // here, or a lookup by its name finds nothing in this map.
            activityLayoutMap = new HashMap();
            activityLayoutMap.put(getSimpleName(Pandareader.class), PandareaderConfig.class);
            activityLayoutMap.put(getSimpleName(BookShelfActivity.class), BookShelfConfig.class);
            activityLayoutMap.put(getSimpleName(BookSelectActivity.class), BookSelectConfig.class);
            activityLayoutMap.put(getSimpleName(FileBrowser.class), FileBrowserConfig.class);
            activityLayoutMap.put(getSimpleName(FavoritesActivity.class), FavoritesConfig.class);
            activityLayoutMap.put(getSimpleName(ShakeShareGroup.class), ShakeShareGroupConfig.class);
            activityLayoutMap.put(getSimpleName(ShakeShareActivity.class), ShakeShareConfig.class);
            activityLayoutMap.put(getSimpleName(ShakeShareObtainedActivity.class), ShakeShareObtainedConfig.class);
            activityLayoutMap.put(getSimpleName(SelectFileActivity.class), SelectFileConfig.class);
            activityLayoutMap.put(getSimpleName(FileTransferActivity.class), FileTransferConfig.class);
            activityLayoutMap.put(getSimpleName(UserGradeActivity.class), UserGradeConfig.class);
            activityLayoutMap.put(getSimpleName(UserLoginActivity.class), UserLoginConfig.class);
            activityLayoutMap.put(getSimpleName(UserRegisterActivity.class), UserRegisterConfig.class);
            activityLayoutMap.put(getSimpleName(MetaDetailActivity.class), MetaDetailConfig.class);
            activityLayoutMap.put(getSimpleName(ContentActivity.class), ContentConfig.class);
            activityLayoutMap.put(getSimpleName(SynopsisActivity.class), SynopsisConfig.class);
            activityLayoutMap.put(getSimpleName(SynchroDialogActivity.class), SynchroDialogConfig.class);
            activityLayoutMap.put(getSimpleName(EyestrainActivity.class), EyestrainConfig.class);
            activityLayoutMap.put(getSimpleName(BookMarkDetailActivity.class), BookMarkDetailConfig.class);
            activityLayoutMap.put(getSimpleName(DownloadPanel.class), DownloadPanelConfig.class);
            activityLayoutMap.put(getSimpleName(NewDownloadPanel.class), NewDownloadPanelConfig.class);
            activityLayoutMap.put(getSimpleName(SmsDetailActivity.class), SmsDetailConfig.class);
            activityLayoutMap.put(getSimpleName(SynchroShelfActivity.class), SynchroShelfConfig.class);
            activityLayoutMap.put(getSimpleName(AboutActivity.class), AboutConfig.class);
            activityLayoutMap.put(getSimpleName(ShowInfoBrowserActivity.class), ShowInfoBrowserConfig.class);
            activityLayoutMap.put(getSimpleName(Setting.class), SettingConfig.class);
            activityLayoutMap.put(getSimpleName(ColorSetting.class), ColorSettingConfig.class);
            activityLayoutMap.put(getSimpleName(SettingOther.class), SettingOtherConfig.class);
            activityLayoutMap.put(getSimpleName(TypefaceActivity.class), TypefaceConfig.class);
            activityLayoutMap.put(getSimpleName(SavePowerActivity.class), SavePowerConfig.class);
            activityLayoutMap.put(getSimpleName(ClearCacheActivity.class), ClearCacheConfig.class);
            activityLayoutMap.put(getSimpleName(SettingTypeSet.class), SettingTypeSetConfig.class);
            activityLayoutMap.put(getSimpleName(SettingFontType.class), SettingFontTypeConfig.class);
            activityLayoutMap.put(getSimpleName(PlugInCenterActivity.class), PlugInCenterConfig.class);
            activityLayoutMap.put(getSimpleName(PlugInDetailActivity.class), PlugInDetailConfig.class);
            activityLayoutMap.put(getSimpleName(BookShopActivity.class), BookShopConfig.class);
            activityLayoutMap.put(getSimpleName(CommentActivity.class), CommentConfig.class);
            activityLayoutMap.put(getSimpleName(ReplyCommentActivity.class), ReplyCommentConfig.class);
            activityLayoutMap.put(getSimpleName(TicketActivity.class), TicketConfig.class);
            activityLayoutMap.put(getSimpleName(ReWardActivity.class), ReWardConfig.class);
            activityLayoutMap.put(getSimpleName(TextViewerActivity.class), TextViewerConfig.class);
            activityLayoutMap.put(getSimpleName(CartoonOnlineActivity.class), CartoonOnlineConfig.class);
            activityLayoutMap.put(getSimpleName(ComicActivity.class), ComicConfig.class);
            activityLayoutMap.put(getSimpleName(MagazineActivity.class), MagazineConfig.class);
            activityLayoutMap.put(getSimpleName(EffectActivity.class), EffectConfig.class);
            activityLayoutMap.put(getSimpleName(ShareSetActivity.class), ShareSetConfig.class);
            activityLayoutMap.put(getSimpleName(BookStoreActivity.class), BookStoreConfig.class);
            activityLayoutMap.put(getSimpleName(StyleActivity.class), StyleConfig.class);
            activityLayoutMap.put(getSimpleName(HastenActivity.class), HastenConfig.class);
            activityLayoutMap.put(getSimpleName(SidebarActivity.class), SidebarConfig.class);
        }
        return activityLayoutMap;
    }

    /**
     * Header rows come first, then the subclass rows, each in table order. For AboutConfig this
     * gives four items: name_label, common_back, right_view, then tv_version. Returns null, not an
     * empty list, when viewDescriptors is null.
     */
    protected final ArrayList buildViewList()
    {
        ArrayList items = null;
        if (this.viewDescriptors == null)
            return items;
        int viewCount = this.viewDescriptors.length;
        int headerCount = this.hasHeader ? this.headerDescriptors.length : 0;
        // Capacity is the total row count; skipped rows just leave part of it unused.
        items = new ArrayList(headerCount + viewCount);
        if (this.hasHeader)
        {
            for (Object[] descriptor : this.headerDescriptors)
            {
                // Only the id and value are checked for null; the third element is cast and
                // unboxed without a check, so every kept row needs a non-null Integer there or the
                // cast or unboxing throws.
                if ((descriptor == null) || (descriptor[0] == null) || (descriptor[1] == null))
                    continue;
                int viewId = (Integer) descriptor[0];
                int value = (Integer) descriptor[1];
                int flags = (Integer) descriptor[2];
                items.add(new SkinViewItem(viewId, value, flags));
            }
        }
        // Same conversion as the header loop, applied to the subclass table after the header
        // items.
        for (Object[] descriptor : this.viewDescriptors)
        {
            if ((descriptor == null) || (descriptor[0] == null) || (descriptor[1] == null))
                continue;
            int viewId = (Integer) descriptor[0];
            int value = (Integer) descriptor[1];
            int flags = (Integer) descriptor[2];
            items.add(new SkinViewItem(viewId, value, flags));
        }
        return items;
    }

    /**
     * Stores the varargs array under the boxed key, replacing any earlier array for that key. A
     * null array is not stored, though the map is still created; a call with no classes stores a
     * zero-length array.
     */
    protected final void putClasses(int key, Class... classes)
    {
        if (this.classArgs == null)
            this.classArgs = new HashMap();
        if (classes != null)
            this.classArgs.put(key, classes);
    }

    /**
     * Integer.valueOf makes the key equal to the autoboxed Integer used by putClasses; returns
     * null when nothing was ever stored or the key is absent.
     */
    protected final Class[] getClasses(int key)
    {
        return this.classArgs != null ? (Class[]) this.classArgs.get(Integer.valueOf(key)) : null;
    }
}
