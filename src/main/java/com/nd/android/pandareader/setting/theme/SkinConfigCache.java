/*
 * Loads the skin catalogue from a raw XML resource bundled with the app and serves it from memory.
 * A process-wide instance, created on first request, parses the file once and keeps the skins
 * keyed by code in file order. Callers look a skin up by code, take a copied list for display, or
 * turn a possibly unknown code into one that is safe to use. When the file fails to parse or holds
 * no items, lookups return null and codes fall back to "default".
 */
package com.nd.android.pandareader.setting.theme;

import com.nd.android.pandareader.ApplicationInit;
import com.nd.android.pandareaderlib.util.XmlUtils;
import com.nd.android.pandareader_ssj.R;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class SkinConfigCache
{
    /**
     * Created lazily by getInstance and never replaced, so the XML is read at most once per
     * process.
     */
    private static SkinConfigCache instance;
    /**
     * Keys are skin codes and values are SkinItem objects. The LinkedHashMap keeps the
     * configuration file's order, which becomes the grid order.
     */
    private LinkedHashMap items;
    
    /**
     * Parsing happens inside the constructor, so the first getInstance call pays for the resource
     * read. ApplicationInit.appContext must already be set by then.
     */
    private SkinConfigCache() {
        this.items = new LinkedHashMap();
        this.loadConfig();
    }
    
    public static SkinConfigCache getInstance() {
        // Double-checked: the unsynchronized test skips locking once the instance exists, and the
        // second test inside the lock stops two threads that both saw null from each building one.
        if (SkinConfigCache.instance == null) {
            synchronized (SkinConfigCache.class) {
                if (SkinConfigCache.instance == null) {
                    SkinConfigCache.instance = new SkinConfigCache();
                }
            }
        }
        return SkinConfigCache.instance;
    }
    
    /**
     * A null map and an empty map are treated the same; that covers an unreadable or item-less
     * configuration.
     */
    private boolean isEmpty() {
        return this.items == null || this.items.isEmpty();
    }
    
    // Reads the skin list from the bundled raw XML, keyed by skin code
    private void loadConfig() {
        final Document document = XmlUtils.parseStream(ApplicationInit.appContext.getResources().openRawResource(R.raw.skin_config));
        // On a null document the map stays empty and every getter takes its empty-cache branch.
        if (document != null) {
            final List elements = XmlUtils.findElements(document.getDocumentElement(), "item");
            if (elements != null && !elements.isEmpty()) {
                for (final Element element : (List<Element>) elements) {
                    if (element != null) {
                        final SkinItem item = new SkinItem();
                        item.type = SkinType.parse(XmlUtils.getTextAtPath(element, "type"));
                        item.code = XmlUtils.getTextAtPath(element, "code");
                        item.title = XmlUtils.getTextAtPath(element, "title");
                        item.icon = XmlUtils.getTextAtPath(element, "icon");
                        item.preview = XmlUtils.getTextAtPath(element, "preview");
                        item.data = XmlUtils.getTextAtPath(element, "data");
                        item.description = XmlUtils.getTextAtPath(element, "description");
                        // If two items share a code, the later one replaces the earlier value, but
                        // LinkedHashMap keeps the key's first position. An item without a code
                        // element is stored under whatever getTextAtPath returned for it.
                        this.items.put(item.code, item);
                    }
                }
            }
        }
    }
    
    public final SkinItem getItem(final String key) {
        SkinItem item;
        if (this.isEmpty()) {
            item = null;
        }
        else {
            // An unknown key gives null, the same as an empty cache.
            item = (SkinItem)this.items.get(key);
        }
        return item;
    }
    
    /**
     * Returns a fresh list, so callers may hold it while the cache stays unchanged. It returns
     * null rather than an empty list when nothing was loaded; ThemeAdapter.getCount turns that
     * null into zero rows.
     */
    public final ArrayList getItems() {
        ArrayList<SkinItem> values;
        if (this.isEmpty()) {
            values = null;
        }
        else {
            values = new ArrayList<SkinItem>(this.items.values());
        }
        return values;
    }
    
    // Falls back to the default skin when the code is not configured
    public final String getValidCode(final String code) {
        // Example: with skins "default" and "blue" loaded, "blue" comes back unchanged and "red"
        // becomes "default". Whether "default" itself is configured is not checked.
        Object item = null;
        String validCode;
        if (this.isEmpty()) {
             validCode = "default";
        }
        else {
            item = this.items.get(code);
            if (item != null) {
                return code;
            }
            validCode = "default";
        }
        return validCode;
    }
}
