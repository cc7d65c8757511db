/*
 * Resolves keys of the current skin into Android drawables and colours, and picks the next skin
 * name. getDrawable and getDrawableSet look a key up in the current skin's SkinSet (from skinSets
 * or SkinPackageLoader), choose how to build by the entry's type, and call loadDrawable for each
 * path, which reads a palette colour, an app drawable resource, an asset or a file on storage.
 * pickSkinName cycles through or randomly picks from skinNames and clears the caches when the pick
 * differs from the stored skin. The methods marked synchronized share the class lock, so
 * loadDrawable runs under it when they call it.
 */
package com.nd.android.pandareader.skin;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.NinePatch;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.NinePatchDrawable;
import android.text.TextUtils;
import android.view.View;

import com.nd.android.pandareader.ApplicationInit;
import com.nd.android.pandareader.common.BitmapUtils;
import com.nd.android.pandareader.common.ToastUtil;
import com.nd.android.pandareader.setting.AppSettings;
import com.nd.android.pandareader.setting.theme.SkinConfigCache;
import com.nd.android.pandareader.setting.theme.SkinItem;
import com.nd.android.pandareader_ssj.R;
import com.nd.android.pandareaderlib.util.LogUtils;
import com.nd.android.pandareaderlib.storage.StoragePaths;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.lang.ref.Reference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;

public final class SkinDrawableManager
{
    /**
     * Read by getSkinCount and used by pickSkinName as the range for indexes into skinNames;
     * volatile so readers see the latest value.
     */
    private static volatile int skinCount = 0;
    /**
     * Skin name to SkinSet; getSkinSet checks here before asking SkinPackageLoader.
     */
    private static Map skinSets = new HashMap();
    /**
     * Ordered skin names that pickSkinName indexes; it must hold at least skinCount entries for
     * every picked index to exist.
     */
    private static List skinNames = new ArrayList();
    private static List skinSetNames = new ArrayList();
    /**
     * Chooses where bare paths are read: 1 reads from assets under skin/<name>/, any other value
     * reads from the writable skin folder on storage.
     */
    private static int skinMode;
    /**
     * The first three caches are emptied by clearCache and have their drawables recycled by
     * clearCaches; drawableRefCache holds Reference values, drawableCache Drawable values and
     * drawableArrayCache Drawable[] values.
     */
    private static Map drawableRefCache = new HashMap();
    private static Map drawableCache = new HashMap();
    private static Map drawableArrayCache = new HashMap();
    private static Map contextCache = new HashMap();

    // Resolves a skin path: palette colour, app drawable resource, asset or skin file on storage.
    private static Drawable loadDrawable(String skinName, String path)
    {
        // Every branch that fails leaves this null, so callers must handle a null drawable.
        Drawable drawable = null;
        // An empty skin name falls back to "default", which then drives both the $R.drawable and
        // $assets lookups below.
        if (TextUtils.isEmpty(skinName))
            skinName = "default";
        // An empty path returns null. The "@palette/" check lower-cases the path, so that prefix
        // is case-insensitive; every other prefix must match exactly.
        if (!TextUtils.isEmpty(path))
            if (path.toLowerCase().startsWith("@palette/"))
            {
                // The colour comes from the current skin's SkinSet, not from skinName; an empty
                // key or a missing skin set gives 0, which draws as fully transparent.
                int color = getColor(stripPrefix(path, "@palette/"));
                drawable = new ColorDrawable(color);
            }
            else if (path.startsWith("@R.drawable/"))
            {
                String resName = stripPrefix(path, "@R.drawable/");
                // getIdentifier returns 0 when no drawable has that name, and the load is then
                // skipped, leaving null.
                int resId = ApplicationInit.appContext.getResources().getIdentifier(resName, "drawable", ApplicationInit.appContext.getPackageName());
                if (resId != 0)
                {
                    try
                    {
                        drawable = ApplicationInit.appContext.getResources().getDrawable(resId);
                    }
                    catch (OutOfMemoryError error)
                    {
                        // Out-of-memory is only logged; any other failure also shows the
                        // error_no_resource toast. Either way the result stays null.
                        LogUtils.error(error);
                    }
                    catch (Throwable throwable)
                    {
                        ToastUtil.show(R.string.error_no_resource);
                        LogUtils.error(throwable);
                    }
                }
            }
            else if (path.startsWith("$R.drawable/"))
            {
                // Skin-specific resources carry the skin name as a prefix, e.g. skin "night" with
                // "$R.drawable/bg" looks up "night_bg" first and "default_bg" second.
                String resName = skinName + "_" + stripPrefix(path, "$R.drawable/");
                int resId = ApplicationInit.appContext.getResources().getIdentifier(resName, "drawable", ApplicationInit.appContext.getPackageName());
                // Fall back to the default skin's resource
                if (resId == 0)
                    resId = ApplicationInit.appContext.getResources().getIdentifier("default_" + stripPrefix(path, "$R.drawable/"), "drawable", ApplicationInit.appContext.getPackageName());
                if (resId != 0)
                {
                    try
                    {
                        drawable = ApplicationInit.appContext.getResources().getDrawable(resId);
                    }
                    catch (OutOfMemoryError error)
                    {
                        LogUtils.error(error);
                    }
                    catch (Throwable throwable)
                    {
                        ToastUtil.show(R.string.error_no_resource);
                        LogUtils.error(throwable);
                    }
                }
            }
            else
            {
                try
                {
                    InputStream stream;
                    if (path.startsWith("@assets/"))
                    {
                        String assetPath = stripPrefix(path, "@assets/");
                        stream = ApplicationInit.appContext.getAssets().open(assetPath);
                    }
                    else if (path.startsWith("$assets/"))
                    {
                        // Skin-relative asset, e.g. skin "night" with "$assets/a/b.png" opens the
                        // asset skin/night/a/b.png.
                        String assetPath = "skin/" + skinName + File.separator + stripPrefix(path, "$assets/");
                        stream = ApplicationInit.appContext.getAssets().open(assetPath);
                    }
                    else if (skinMode == 1)
                    {
                        // A bare path is read from the skin's asset folder when skinMode is 1, and
                        // otherwise from the same relative path under the writable folder resolved
                        // by StoragePaths.
                        String assetPath = "skin/" + skinName + File.separator + path;
                        stream = ApplicationInit.appContext.getAssets().open(assetPath);
                    }
                    else if (skinMode == 2)
                    {
                        String filePath = StoragePaths.resolveWritePath("skin/" + skinName + File.separator + path);
                        stream = new FileInputStream(filePath);
                    }
                    else
                    {
                        String filePath = StoragePaths.resolveWritePath("skin/" + skinName + File.separator + path);
                        stream = new FileInputStream(filePath);
                    }
                    // A missing asset or file throws from its open call; a stream that cannot be
                    // decoded gives a null bitmap, the next line then throws, and in both cases
                    // the Throwable catch returns null.
                    Bitmap bitmap = BitmapFactory.decodeStream(stream);
                    // A bitmap decoded from a compiled nine-patch carries a chunk and becomes a
                    // stretchable NinePatchDrawable with zero padding; any other bitmap is wrapped
                    // by BitmapUtils.
                    byte[] chunk = bitmap.getNinePatchChunk();
                    if (NinePatch.isNinePatchChunk(chunk))
                        drawable = new NinePatchDrawable(bitmap, chunk, new Rect(), null);
                    else
                        drawable = BitmapUtils.wrapBitmap(bitmap);
                }
                catch (OutOfMemoryError error)
                {
                    LogUtils.error(error);
                    drawable = null;
                }
                catch (Throwable throwable)
                {
                    LogUtils.error(throwable);
                    drawable = null;
                }
            }
        return drawable;
    }

    /**
     * Public entry for choosing the next skin; see pickSkinName for the ordering and the cache
     * clearing.
     */
    public static String nextSkinName(boolean random)
    {
        return pickSkinName(random);
    }

    /**
     * Has SkinPackageLoader reload the skin packages.
     */
    public static void resetSkin()
    {
        AppSettings.getInstance();
        SkinPackageLoader.getInstance().reload();
    }

    /**
     * Recycles every drawable held in the three drawable caches, including those behind live
     * References, but keeps the map entries; only the given context's entry is removed from
     * contextCache. Views still showing one of those bitmaps would fail to draw, which
     * setViewBackground guards against.
     */
    public static synchronized void clearCaches(Context context)
    {
        for (Map.Entry entry : (Set<Map.Entry>) drawableRefCache.entrySet())
        {
            if (entry == null)
                continue;
            Reference reference = (Reference) entry.getValue();
            if (reference == null)
                continue;
            BitmapUtils.recycleDrawable((Drawable) reference.get());
        }
        for (Map.Entry entry : (Set<Map.Entry>) drawableCache.entrySet())
        {
            if (entry == null)
                continue;
            BitmapUtils.recycleDrawable((Drawable) entry.getValue());
        }
        for (Map.Entry entry : (Set<Map.Entry>) drawableArrayCache.entrySet())
        {
            if (entry == null)
                continue;
            Drawable[] drawables = (Drawable[]) entry.getValue();
            if (drawables == null)
                continue;
            for (Drawable drawable : drawables)
                BitmapUtils.recycleDrawable(drawable);
        }
        for (Map.Entry entry : (Set<Map.Entry>) contextCache.entrySet())
        {
            if (entry == null)
                continue;
            entry.getValue();
        }
        contextCache.remove(context);
    }

    /**
     * Applies the skin drawable for key. When the key resolves to nothing, the view keeps its old
     * background unless that background's bitmap has been recycled.
     */
    public static void setViewBackground(View view, String key)
    {
        if (view == null || TextUtils.isEmpty(key))
            return;
        Drawable drawable = getDrawable(key);
        if (drawable != null)
        {
            view.setBackgroundDrawable(drawable);
            return;
        }
        Drawable background = view.getBackground();
        if (background == null)
            return;
        Bitmap bitmap = BitmapUtils.toBitmap(background);
        // Drop a background whose bitmap has already been recycled
        if ((bitmap == null) || (!bitmap.isRecycled()))
            return;
        // Drawing a recycled bitmap throws on Android, so the background is removed instead.
        view.setBackgroundDrawable(null);
    }

    /**
     * Compares with the stored skin name; a null argument returns false.
     */
    public static boolean isCurrentSkin(String skinName)
    {
        return AppSettings.getInstance().getSkinName().equals(skinName);
    }

    /**
     * Looks key up in the current skin's SkinSet and builds by entry type: "selector" gives a
     * state list, "layer" a LayerDrawable, "scale" and "set" give null here (sets come from
     * getDrawableSet), and any other type loads the entry's single path. A key with no entry
     * returns null. Each call loads fresh drawables.
     */
    public static synchronized Drawable getDrawable(String key)
    {
        Drawable result = null;
        if (!TextUtils.isEmpty(key) && BitmapUtils.isDrawableInvalid(null) && !TextUtils.isEmpty(key))
        {
            SkinSet skinSet = getSkinSet();
            if (skinSet != null)
            {
                SkinEntry entry = skinSet.getEntry(key);
                if (entry != null)
                {
                    String type = entry.getType();
                    if ("selector".equalsIgnoreCase(type))
                    {
                        if (entry != null)
                        {
                            List items = entry.getItems();
                            if (items != null && !items.isEmpty())
                            {
                                // Paths resolve against the skinName of the SkinSet that owns the
                                // entry.
                                String skinName = entry.owner.skinName;
                                // The entry's own path is the normal state; the items supply the
                                // other states.
                                Drawable normal = loadDrawable(skinName, entry.getPath());
                                Drawable focused = null;
                                Drawable selected = null;
                                Drawable pressed = null;
                                for (SkinEntryItem item : (List<SkinEntryItem>) items)
                                {
                                    String state = item.getState();
                                    Drawable stateDrawable = loadDrawable(skinName, item.getPath());
                                    // "focused" and "enabled_focused" share one slot; a later item
                                    // with the same state replaces the earlier one, and items with
                                    // other states are loaded but dropped.
                                    if (("focused".equalsIgnoreCase(state)) || ("enabled_focused".equalsIgnoreCase(state)))
                                        focused = stateDrawable;
                                    else if ("selected".equalsIgnoreCase(state))
                                        selected = stateDrawable;
                                    else if ("pressed".equalsIgnoreCase(state))
                                        pressed = stateDrawable;
                                }
                                // Returns null when the normal drawable failed to load, even if
                                // state drawables exist.
                                return StateDrawableFactory.buildStateList(normal, selected, pressed, focused);
                            }
                        }
                    }
                    else if ("layer".equalsIgnoreCase(type))
                    {
                        if (entry != null)
                        {
                            List items = entry.getItems();
                            if (items != null && !items.isEmpty())
                            {
                                // The array length is the item count; a null item or a failed load
                                // leaves its slot null.
                                Drawable[] layers = new Drawable[items.size()];
                                // The layers are loaded before the LayerDrawable is built; each
                                // item's index must be below the item count.
                                for (SkinEntryItem item : (List<SkinEntryItem>) items)
                                {
                                    if (item == null)
                                        continue;
                                    layers[item.getIndex()] = loadDrawable(entry.owner.skinName, item.getPath());
                                }
                                LayerDrawable layerDrawable = new LayerDrawable(layers);
                                result = layerDrawable;
                                // Insets are set after construction because setLayerInset
                                // addresses layers by index on the built LayerDrawable; each
                                // item's Rect must be non-null, e.g. Rect(4, 0, 4, 0) indents that
                                // layer 4 pixels on the left and right.
                                for (SkinEntryItem item : (List<SkinEntryItem>) items)
                                {
                                    if (item == null)
                                        continue;
                                    int index = item.getIndex();
                                    Rect insets = item.getInsets();
                                    layerDrawable.setLayerInset(index, insets.left, insets.top, insets.right, insets.bottom);
                                }
                            }
                        }
                    }
                    else if (!"scale".equalsIgnoreCase(type) && !"set".equalsIgnoreCase(type) && entry != null)
                    {
                        result = loadDrawable(entry.owner.skinName, entry.getPath());
                    }
                }
            }
        }
        return result;
    }

    public static String getCurrentSkin()
    {
        return AppSettings.getInstance().getSkinName();
    }

    private static String stripPrefix(String value, String prefix)
    {
        if ((TextUtils.isEmpty(value)) || (TextUtils.isEmpty(prefix)))
            return value;
        return value.substring(prefix.length());
    }

    /**
     * currentIndex is the stored skin's position in a snapshot of skinNames (-1 if absent). With
     * more than one skin, random mode retries until it draws an index other than currentIndex;
     * sequential mode steps forward and wraps, e.g. skinCount 3 with currentIndex 2 gives 0. With
     * one skin or fewer the current index is reused.
     */
    private static synchronized String pickSkinName(boolean random)
    {
        int currentIndex = getSkinNames().indexOf(TextUtils.isEmpty(null) ? AppSettings.getInstance().getSkinName() : null);
        int index;
        if (skinCount > 1)
        {
            if (random)
            {
                do
                {
                    index = new Random().nextInt(skinCount);
                }
                while (index == currentIndex);
            }
            else if (currentIndex + 1 < skinCount)
                index = currentIndex + 1;
            else
                index = 0;
        }
        else
        {
            index = currentIndex;
        }
        // An empty picked name is replaced by "default".
        String skinName = (String) getSkinNames().get(index);
        if (TextUtils.isEmpty(skinName))
            skinName = "default";
        LogUtils.info("[" + index + "]: " + skinName);
        boolean empty = TextUtils.isEmpty(skinName);
        String checkedName = empty ? "default" : skinName;
        // The caches are cleared only when the pick differs from the stored skin and is a known
        // skin name, so re-picking the current skin keeps what is cached.
        if ((empty || !checkedName.equals(AppSettings.getInstance().getSkinName())) && (skinNames.contains(checkedName)))
            clearCache();
        return skinName;
    }

    /**
     * Returns 0 when key is not a "set" entry or the entry has no items.
     */
    public static int getDrawableCount(String key)
    {
        Drawable[] drawables = getDrawableSet(key);
        return drawables != null ? drawables.length : 0;
    }

    /**
     * Empties the three drawable caches without recycling anything; the loops only read entries,
     * and contextCache is left as it is.
     */
    public static synchronized void clearCache()
    {
        if (!drawableRefCache.isEmpty())
        {
            for (Map.Entry entry : (Set<Map.Entry>) drawableRefCache.entrySet())
            {
                if (entry != null)
                    entry.getValue();
            }
            drawableRefCache.clear();
        }
        if (!drawableCache.isEmpty())
        {
            for (Object entry : drawableCache.entrySet())
            {
            }
            drawableCache.clear();
        }
        if (!drawableArrayCache.isEmpty())
        {
            for (Map.Entry entry : (Set<Map.Entry>) drawableArrayCache.entrySet())
            {
                if (entry != null)
                    entry.getValue();
            }
            drawableArrayCache.clear();
        }
        if (contextCache.isEmpty())
            return;
        for (Map.Entry entry : (Set<Map.Entry>) contextCache.entrySet())
        {
            if (entry != null)
                entry.getValue();
        }
    }

    public static synchronized int getSkinCount()
    {
        return skinCount;
    }

    /**
     * Returns 0 for an empty key or when no skin set is found for the stored skin name.
     */
    public static int getColor(String key)
    {
        int color = 0;
        if (TextUtils.isEmpty(key))
            return color;
        SkinSet skinSet = getSkinSet();
        if (skinSet == null)
            return color;
        color = skinSet.getColor(key);
        return color;
    }

    /**
     * Prefers the title from SkinConfigCache and falls back to the raw skin name when no item
     * exists.
     */
    public static String getSkinDisplayName()
    {
        SkinItem skinItem = SkinConfigCache.getInstance().getItem(AppSettings.getInstance().getSkinName());
        return skinItem == null ? AppSettings.getInstance().getSkinName() : skinItem.title;
    }

    /**
     * Builds one drawable per item of a "set" entry, placed at each item's index, which must be
     * below the item count; a missing key, any other entry type or no items gives null.
     */
    private static synchronized Drawable[] getDrawableSet(String key)
    {
        Drawable[] drawables = null;
        if (TextUtils.isEmpty(key) || TextUtils.isEmpty(key))
            return drawables;
        SkinSet skinSet = getSkinSet();
        if (skinSet == null)
            return drawables;
        SkinEntry entry = skinSet.getEntry(key);
        if (entry == null || !"set".equalsIgnoreCase(entry.getType()) || entry == null)
            return drawables;
        List items = entry.getItems();
        if (items == null || items.isEmpty())
            return drawables;
        drawables = new Drawable[items.size()];
        for (SkinEntryItem item : (List<SkinEntryItem>) items)
        {
            if (item == null)
                continue;
            drawables[item.getIndex()] = loadDrawable(entry.owner.skinName, item.getPath());
        }
        return drawables;
    }

    /**
     * Each call returns a new copy, so indexOf and get in pickSkinName work on fixed lists.
     */
    private static List getSkinNames()
    {
        ArrayList names = new ArrayList();
        names.addAll(skinNames);
        return names;
    }

    /**
     * Prefers a set held in skinSets and otherwise asks SkinPackageLoader for the stored skin
     * name.
     */
    private static SkinSet getSkinSet()
    {
        SkinSet skinSet = (SkinSet) skinSets.get(AppSettings.getInstance().getSkinName());
        return skinSet != null ? skinSet : SkinPackageLoader.getInstance().getSkinSet(AppSettings.getInstance().getSkinName());
    }
}
