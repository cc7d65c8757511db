/*
 * Keeps a per-instance list of detached form views for reuse and builds new ones reflectively from
 * a static table that maps style constants to view classes. obtainFormView takes the first
 * matching pooled view or creates one, recycleFormViews hands detached views back, and
 * clearRecycledViews flags and empties the list. The class also holds one static zone
 * configuration: loadZoneConfig seeds a cache file from a bundled asset when it is absent and
 * requests the configuration, and ZoneConfigPullCallback stores the result for the static lookup
 * methods.
 */
package com.nd.android.pandareader.zone.style;

import android.content.Context;

import com.nd.android.pandareader.ApplicationInit;
import com.nd.android.pandareader.common.UrlUtils;
import com.nd.android.pandareader.common.cache.NdDataLoader;
import com.nd.android.pandareader.common.cache.PullListener;
import com.nd.android.pandareader.common.cache.RequestType;
import com.nd.android.pandareader.util.ReaderUtils;
import com.nd.android.pandareader.zone.style.view.FormView;
import com.nd.android.pandareader.zone.style.view.form.HeroAreaFormView;
import com.nd.android.pandareader.zone.style.view.form.HeroAreaMoreFormView;
import com.nd.android.pandareader.zone.style.view.form.HeroAreaMoreInfoFormView;
import com.nd.android.pandareader.zone.style.view.form.MockRectangleFormView;
import com.nd.android.pandareader.zone.style.view.form.MockSquareFormView;
import com.nd.android.pandareader.zone.style.view.form.MockTabBaseFormView;
import com.nd.android.pandareader.zone.style.view.form.MockTabCooperateFormView;
import com.nd.android.pandareader.zone.style.view.form.MockTabFlowerEggFormView;
import com.nd.android.pandareader.zone.style.view.form.MockTabHomeFormView;
import com.nd.android.pandareader.zone.style.view.form.MockTabRprcoFormView;
import com.nd.android.pandareader.zone.style.view.form.StyleCommentFormView;
import com.nd.android.pandareader.zone.style.view.form.StyleDetailHastenFormView;
import com.nd.android.pandareader.zone.style.view.form.StyleDetailHeroFormView;
import com.nd.android.pandareader.zone.style.view.form.StyleDetailWebFormView;
import com.nd.android.pandareader.zone.style.view.form.StyleLinearScrollingFormView;
import com.nd.android.pandareader.zone.style.view.form.StyleSignInView;
import com.nd.android.pandareader.zone.style.view.form.StyleTopImgFormView;
import com.nd.android.pandareader.zone.style.view.form.StyleTopTxtFormView;
import com.nd.android.pandareader.zone.style.view.form.StyleWidgetMockFormView;
import com.nd.android.pandareader.zone.style.view.form.StyleWidgetPageFormView;
import com.nd.android.pandareader.zone.style.view.form.StyleWinAdFormView;
import com.nd.android.pandareader.zone.style.view.form.StyleWinMessageFormView;
import com.nd.android.pandareader.zone.style.view.form.StyleWinMixFormView;
import com.nd.android.pandareader.zone.style.view.form.WinEditFormView;
import com.nd.android.pandareaderlib.storage.StoragePaths;
import com.nd.android.pandareaderlib.util.LogUtils;
import com.nd.netprotocol.NdDataConst.ClientFrameType;
import com.nd.netprotocol.NdDataConst.FormStyle;
import com.nd.netprotocol.NdDataConst.HeroAreaType;
import com.nd.netprotocol.NdDataConst.MockType;
import com.nd.netprotocol.NdZoneConfigData;

import java.io.File;
import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

/**
 * 缓存和回收FormView
 *
 */
public final class FormViewPool {
    /**
     * FormView样式与类名对应Map
     */
    private static HashMap formClassMap = null;

    /**
     * Static, so it is shared by every pool; null until setZoneConfig is called, and the getters
     * below fall back to defaults while it is null.
     */
    private static NdZoneConfigData zoneConfig;
    /**
     * 回收的视图列表
     */
    private ArrayList recycledViews = new ArrayList();
    
    /**
     * Applied to each pooled view in obtainFormView; it compares the style and, for widget
     * buttons, the mock type.
     */
    private FormViewMatcher viewMatcher = new DefaultFormViewMatcher(this);

    /**
     * Returns null when the context is null, the caller is off the main thread, the style has no
     * mapped class, or construction throws.
     */
    private static FormView createFormView(Context context, Enum style) {
        if (context == null || (!ReaderUtils.isMainThread())) {
            return null;
        }

        // The table is built lazily and only after the main-thread check passes, so its setup
        // happens on that thread. Two mock types share MockTabBaseFormView.
        if (formClassMap == null) {
            formClassMap = new HashMap();
            // 配置样式对照
            formClassMap.put(FormStyle.WIN_AD, StyleWinAdFormView.class);
            formClassMap.put(FormStyle.TOP_IMG, StyleTopImgFormView.class);
            formClassMap.put(FormStyle.TOP_TXT, StyleTopTxtFormView.class);
            formClassMap.put(FormStyle.WIN_MESSAGE, StyleWinMessageFormView.class);
            formClassMap.put(FormStyle.WIDGET_PAGE, StyleWidgetPageFormView.class);
            formClassMap.put(FormStyle.WIN_MIX, StyleWinMixFormView.class);
            formClassMap.put(FormStyle.DETAIL_WEB, StyleDetailWebFormView.class);
            formClassMap.put(FormStyle.OPT_WIDGET_BUTTON, StyleWidgetMockFormView.class);
            formClassMap.put(FormStyle.COMMENT, StyleCommentFormView.class);
            formClassMap.put(FormStyle.DETAIL_HERO, StyleDetailHeroFormView.class);
            formClassMap.put(FormStyle.DETAIL_HASTEN, StyleDetailHastenFormView.class);
            formClassMap.put(FormStyle.SIGN_IN, StyleSignInView.class);
            formClassMap.put(FormStyle.LINEAR_SCROLLING, StyleLinearScrollingFormView.class);
            formClassMap.put(MockType.TAB_HOME, MockTabHomeFormView.class);
            formClassMap.put(MockType.TAB_COOPERATE, MockTabCooperateFormView.class);
            formClassMap.put(MockType.TAB_ASSORT, MockTabBaseFormView.class);
            formClassMap.put(MockType.DETAIL_RPRCO, MockTabRprcoFormView.class);
            formClassMap.put(MockType.DETAIL_FLOWER_EGG, MockTabFlowerEggFormView.class);
            formClassMap.put(MockType.DETAIL_COMMENT_REWARD, MockTabBaseFormView.class);
            formClassMap.put(MockType.ZERO_SCREEN_RECTANGLE, MockRectangleFormView.class);
            formClassMap.put(MockType.ZERO_SCREEN_SQUARE, MockSquareFormView.class);
            // 英雄榜样式
            formClassMap.put(HeroAreaType.HERO, HeroAreaFormView.class);
            formClassMap.put(HeroAreaType.HERO_MORE, HeroAreaMoreFormView.class);
            formClassMap.put(HeroAreaType.HERO_MORE_INFO, HeroAreaMoreInfoFormView.class);
            formClassMap.put(FormStyle.WIN_EDIT, WinEditFormView.class);
        }

        Class viewClass = (Class) formClassMap.get(style);

        if (viewClass == null) {
            return null;
        }

        try {
            // Each mapped class needs a public constructor taking only a Context; getConstructor
            // throws otherwise, and the catch below turns that into a null result.
            Constructor constructor = viewClass.getConstructor(Context.class);

            if (constructor == null) {
                return null;
            } else {
                Object formView = constructor.newInstance(context);
                return (FormView) formView;
            }
        } catch (Throwable e) {
            // Any failure, including one thrown inside the view's constructor, is logged rather
            // than passed on.
            LogUtils.error(e);
        }

        return null;
    }

    /**
     * Falls back to ClientFrameType.CLIENT until a configuration has been stored.
     */
    public static ClientFrameType getClientFrameType() {
        if(zoneConfig != null) {
            return  zoneConfig.clientFrameType;
        }
        return ClientFrameType.CLIENT;
    }
    
    /**
     * Returns the input unchanged when no configuration is loaded.
     */
    public static String replaceZoneMark(String str) {
        return zoneConfig != null ? zoneConfig.replaceMark(str) : str;
    }

    /**
     * 加载zone配置
     */
    public static void loadZoneConfig(NdDataLoader requestClient, final PullListener callback) {

        // Without a loader nothing is requested and the callback is never invoked.
        if(requestClient == null)
            return;

        String zoneFilePath = StoragePaths.resolveWritePath("temp/__zone.cfg");
        File zoneFile = new File(zoneFilePath);

        if(!zoneFile.exists()) {
            // The cache file does not exist yet, so a new thread copies the bundled asset and then
            // issues the request itself.
            new Thread(new ZoneConfigSaveTask(zoneFilePath, requestClient, callback)).start();
        } else {
            // With the file already present, the request is submitted directly on the calling
            // thread.
            requestZoneConfig(requestClient, zoneFilePath, callback);
        }
    }
    
    public static void setZoneConfig(NdZoneConfigData data) {
        zoneConfig = data;
    }

    /**
     * Yields an empty string, not null, when no configuration is loaded.
     */
    public static String getUrlByKey(String key) {
        return zoneConfig != null ? zoneConfig.getUrlByKey(key) : "";
    }

    static void requestZoneConfig(NdDataLoader requestClient, String zoneFilePath, final PullListener callback) {
        String zoneUrl = UrlUtils.formatUrl(ApplicationInit.panda3gUrl
                + "/Service/Api.ashx?act=1001");
        // The caller's listener is wrapped so the pulled configuration is stored in this class
        // before the listener sees it.
        requestClient.submitTask(RequestType.ACT, 1001, zoneUrl, NdZoneConfigData.class, null, zoneFilePath,
                new ZoneConfigPullCallback(callback), false);

    }
    
    /**
     * The mock type is read from the data so the matcher can tell widget-button views apart.
     */
    public final FormView obtainFormView(Context context, Object data, Enum style) {
        MockType mockType = StyleHelper.getMockType(data);
        FormView formView = null;
        
        if (recycledViews != null && (!recycledViews.isEmpty())) {
            
            FormView v = null;
            Iterator iter = recycledViews.iterator();

            while (iter.hasNext()) {
                v = (FormView) iter.next();

                // The first match wins; views flagged by clearRecycledViews are skipped and stay
                // in the list.
                if (v != null && (!v.isRecycled()) && viewMatcher != null && viewMatcher.matches(v, style, mockType)) {
                    formView = v;
                    break;
                }
            }

            if (formView != null) {
                // The match leaves the pool whether or not it is used afterwards.
                recycledViews.remove(formView);
            }
            
            // A view that has gained a parent since it was pooled is dropped, and a fresh one is
            // built below instead.
            if(formView != null && formView.getParent() != null) {
                formView = null;
            }
        }

        // New views are built only for non-null data on the main thread, so null data can still
        // receive a pooled view but never a new one.
        if (data != null && ReaderUtils.isMainThread() && formView == null) {
            formView = createFormView(context, style);
        }

        return formView;
    }

    public final void recycleFormViews(FormView... formViews) {
        if (recycledViews != null && formViews != null) {
            int len = formViews.length;

            if (len > 0) {
                for (int i = 0; i < len; ++i) {
                    FormView v = formViews[i];
                    
                    // Only detached views are pooled, which matches the parent check in
                    // obtainFormView.
                    if(v != null && v.getParent() == null) {
                        recycledViews.add(v);
                    }
                }
            }
        }
    }
    
    public final void clearRecycledViews() {
        if (recycledViews != null) {
            FormView v = null;
            Iterator iter = recycledViews.iterator();

            while (iter.hasNext()) {
                v = (FormView) iter.next();

                if (v != null) {
                    // The flag makes obtainFormView skip these views even if they are handed back
                    // to a pool later.
                    v.setRecycledFlag();
                }
            }
            
            recycledViews.clear();
        }
    }
}
