/*
 * Data holder for one skin entry, each field filled from one child element of an item in the skin
 * XML.
 */
package com.nd.android.pandareader.setting.theme;

public final class SkinItem {
    public String code;
    public String data;
    public String description;
    public String icon;
    public String preview;
    public String title;
    public SkinType type;
}
