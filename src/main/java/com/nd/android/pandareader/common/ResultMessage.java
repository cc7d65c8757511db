/*
 * Parcelable result record carrying a numeric code and subcode, title, message, detail and summary
 * text, an extras map, flags, a tag, a list of string items and one extra string. The Parcel
 * constructor reads fields in exactly the order writeToParcel writes them, so a new field must be
 * added at the same position in both. The default URL lives in the extras map under
 * "__default_url". Every constructor creates the map and the list, so they are never null.
 */
package com.nd.android.pandareader.common;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

public class ResultMessage implements Parcelable{
    
    /**
     * Parcel looks this public static field up by name to rebuild instances.
     */
    public static final Parcelable.Creator CREATOR = new ResultMessageCreator();

    private int code;

    private String title;

    private String message;    

    private String detail;
    
    private int subCode;
    
    private String summary; 
    
    /**
     * Keyed by strings; setDefaultUrl shares it, so putExtra("__default_url", ...) replaces the
     * default URL.
     */
    private HashMap extras;
    
    private int flags;
    
    private String tag;
    
    private List items;
    
    private String extra;
    
    public final int getCode() {
        return this.code;
    }

    public final void setCode(int code) {
        this.code = code;
    }

    public final void setMessage(String msg){
        this.message = msg;
    }
    
    public final void putExtra(String key, String value){
        this.extras.put(key, value);
    }
    
    
    public final String getMessage(){
        return this.message;
    }
    
    public final void setFlags(int flags){
        this.flags = flags;
    }
    
    public final void setDefaultUrl(String url){
        this.extras.put("__default_url", url);
    }
    
    public final String getTitle(){
        return this.title;
    }
    
    public final void setSubCode(int subCode){
        this.subCode = subCode;
    }
    
    public final void addItem(String item){
        this.items.add(item);
    }
    
    /**
     * Null when no default URL was set.
     */
    public final String getDefaultUrl(){
        return (String) this.extras.get("__default_url");
    }

    public final void setDetail(String detail){
        this.detail = detail;
    }
    
    /**
     * Title, message and the other text fields stay null; flags start at 0.
     */
    public ResultMessage(int code) {
        this.extras = new HashMap();
        this.flags = 0;
        this.items = new ArrayList();
        this.code = code;
    }
    
    /**
     * Fixes the code at -12. Null or empty varargs leave the list empty. Example: ("T", "M", "a",
     * "b") gives items [a, b].
     */
    public ResultMessage(String title, String msg, String... items) {
        this.code = -12;
        this.extras = new HashMap();
        this.flags = 0;
        this.items = new ArrayList();

        this.title = title;
        this.message = msg;
        if (items != null && items.length > 0) {        
            this.items.addAll(Arrays.asList(items));
        }
    }
    
    public int describeContents(){
        return 0;
    }

    public final HashMap getExtras() {
        return extras;
    }

    public final void setSummary(String summary) {
        this.summary = summary;
    }

    public final int getFlags() {
        return flags;
    }

    public final void setExtra(String extra) {
        this.extra = extra;
    }

    public final String getTag() {
        return tag;
    }

    public final List getItems() {
        return items;
    }

    public final String getDetail() {
        return detail;
    }

    public final int getSubCode() {
        return subCode;
    }

    public final String getSummary() {
        return summary;
    }

    public final String getExtra() {
        return extra;
    }

    /**
     * The map and list are created first because readMap and readList fill existing containers.
     */
    public ResultMessage(Parcel source) {
        this.extras = new HashMap();
        this.flags = 0;
        this.items = new ArrayList();
        
        this.code = source.readInt();
        this.title = source.readString();
        this.message = source.readString();
        this.detail = source.readString();
        this.subCode = source.readInt();
        this.summary = source.readString();
        // The class loader is passed so readMap can rebuild the values it reads.
        source.readMap(this.extras, getClass().getClassLoader());
        this.flags = source.readInt();
        this.tag = source.readString();
        // readList pairs with writeList here; every item is a String, as addItem
        // ensures.
        source.readList(this.items, getClass().getClassLoader());
        this.extra = source.readString();
    }
    
    /**
     * The parcel parameter is the destination despite its name. The flags argument is not written;
     * the field this.flags is.
     */
    public void writeToParcel(Parcel source, int flags){
        source.writeInt(this.code);
        source.writeString(this.title);
        source.writeString(this.message);
        source.writeString(this.detail);
        source.writeInt(this.subCode);
        source.writeString(this.summary);
        source.writeMap(this.extras);
        source.writeInt(this.flags);        
        source.writeString(this.tag);
        source.writeList(this.items);
        source.writeString(this.extra);        
    }
    

    /**
     * Alias of getCode().
     */
    public final int getErrorCode() {
        return getCode();
    }
}
