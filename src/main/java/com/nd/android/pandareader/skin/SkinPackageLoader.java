/*
 * Loads skin descriptions and caches them by name in one shared instance. getSkinSet looks in the
 * cache first and calls load only on a miss. load opens skin.xml from the writable storage path
 * when a file exists there, and from the app assets otherwise. It parses the file with XmlUtils
 * and fills a SkinSet with the colours and with SkinEntry objects built from the entry and item
 * elements. reload empties the cache and reads the skin named in AppSettings again, and all cache
 * access goes through synchronized methods.
 */
package com.nd.android.pandareader.skin;

import android.graphics.Color;
import android.graphics.Rect;
import android.text.TextUtils;

import com.nd.android.pandareader.ApplicationInit;
import com.nd.android.pandareader.setting.AppSettings;
import com.nd.android.pandareaderlib.storage.StoragePaths;
import com.nd.android.pandareaderlib.util.LogUtils;
import com.nd.android.pandareaderlib.util.XmlUtils;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Reads the description of a skin, skin/NAME/skin.xml on storage or in the assets: its
 * &lt;color key value&gt; and &lt;entry key type path&gt; elements, an entry holding
 * &lt;item state index path insets&gt; elements.
 */
public final class SkinPackageLoader
{
    private static SkinPackageLoader instance;

    /**
     * Maps skin name to SkinSet. A name whose load failed maps to null, and containsKey still
     * finds it, so a missing skin is not read again until reload.
     */
    private final Map skinSets = new HashMap();

    public static synchronized SkinPackageLoader getInstance()
    {
        if (instance == null)
            instance = new SkinPackageLoader();
        return instance;
    }

    /**
     * Forgets the loaded skins and reads the current one again.
     */
    public synchronized void reload()
    {
        skinSets.clear();
        getSkinSet(AppSettings.getInstance().getSkinName());
    }

    /**
     * The skin of that name, read on first use; null when it has no description.
     */
    public synchronized SkinSet getSkinSet(String skinName)
    {
        // A null or empty name means the skin called default.
        if (TextUtils.isEmpty(skinName))
            skinName = "default";
        if (skinSets.containsKey(skinName))
            return (SkinSet) skinSets.get(skinName);
        SkinSet skinSet = load(skinName);
        // The result is cached even when it is null.
        skinSets.put(skinName, skinSet);
        return skinSet;
    }

    private static SkinSet load(String skinName)
    {
        // For the name night the path is skin/night/skin.xml, and the same relative path is used
        // on storage and in the assets.
        String path = "skin/" + skinName + File.separator + "skin.xml";
        InputStream stream = null;
        try
        {
            File file = new File(StoragePaths.resolveWritePath(path));
            // A file on storage takes precedence over the asset of the same path.
            if (file.exists())
                stream = new FileInputStream(file);
            else
                stream = ApplicationInit.appContext.getAssets().open(path);
        }
        catch (Exception e)
        {
            // Neither source could be opened, so null is returned and cached by the caller.
            return null;
        }
        Document document = XmlUtils.parseStream(stream);
        if (document == null)
            return null;
        SkinSet skinSet = new SkinSet(skinName);
        Element root = document.getDocumentElement();
        List colors = XmlUtils.findElements(root, "color");
        if (colors != null)
        {
            for (Object o : colors)
            {
                Element element = (Element) o;
                try
                {
                    // A colour value that Color.parseColor rejects is logged and skipped, and the
                    // other colours still load.
                    skinSet.putColor(element.getAttribute("key"), Color.parseColor(element.getAttribute("value")));
                }
                catch (Exception e)
                {
                    LogUtils.error(e);
                }
            }
        }
        List entries = XmlUtils.findElements(root, "entry");
        if (entries != null)
        {
            for (Object o : entries)
            {
                Element element = (Element) o;
                // DOM getAttribute returns an empty string, not null, for an absent attribute, so
                // type, path and key are never null here.
                SkinEntry entry = new SkinEntry(skinSet, element.getAttribute("type"), element.getAttribute("path"));
                List items = XmlUtils.findElements(element, "item");
                if (items != null)
                {
                    for (Object i : items)
                    {
                        Element item = (Element) i;
                        String index = item.getAttribute("index");
                        // An absent index means 0. A non-numeric index throws
                        // NumberFormatException, which is not caught here and leaves load and
                        // getSkinSet.
                        entry.addItem(new SkinEntryItem(item.getAttribute("state"), item.getAttribute("path"),
                                TextUtils.isEmpty(index) ? 0 : Integer.parseInt(index), parseInsets(item.getAttribute("insets"))));
                    }
                }
                // A repeated key replaces the earlier entry in the SkinSet.
                skinSet.putEntry(element.getAttribute("key"), entry);
            }
        }
        return skinSet;
    }

    // "left,top,right,bottom"
    private static Rect parseInsets(String value)
    {
        Rect rect = new Rect();
        if (TextUtils.isEmpty(value))
            return rect;
        String[] parts = value.split(",");
        // Any count of parts other than four, as in "4,4,4", leaves the all-zero Rect. "2, 3,2,3"
        // sets left 2, top 3, right 2 and bottom 3 after trimming.
        if (parts.length == 4)
            rect.set(Integer.parseInt(parts[0].trim()), Integer.parseInt(parts[1].trim()), Integer.parseInt(parts[2].trim()),
                    Integer.parseInt(parts[3].trim()));
        return rect;
    }
}
