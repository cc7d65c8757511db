/*
 * Field-backed PaymentEntity that can travel in an Intent as a Parcelable. Getters and setters
 * only read and write private fields, and the book id getters come from SuperPaymentEntity. The
 * Parcel constructor and writeToParcel move fifteen values, twelve strings and three ints, in one
 * fixed order that both must share.
 */
package com.nd.android.pandareader.payment;

import android.os.Parcel;
import android.os.Parcelable;

public final class SimplePaymentEntity extends SuperPaymentEntity {

    /**
     * Android looks up this public static field by the name CREATOR when rebuilding the object
     * from a Parcel, for example through getParcelableExtra.
     */
    public static final Parcelable.Creator CREATOR = new SimplePaymentEntityCreator();
    private String author;
    /**
     * Set only through setCode and written to the parcel; no getter exposes it.
     */
    private String code;
    private String coverUrl;
    private String description;
    private String directory;
    private String fileName;
    private String filePath;
    private String id;
    private int pageCount;
    /**
     * Defaults to -1 and is not parcelled, so an entity rebuilt from a Parcel always has priority
     * -1 whatever was set before.
     */
    private int priority = -1;
    private String saveName;
    /**
     * Starts at 0; PurchaseHintActivity also resets it to 0 after reading the entity from its
     * intent.
     */
    private int state = 0;
    private String thumbnailUrl;
    private String title;
    private String url;
    private int version;

    public SimplePaymentEntity() {
    }

    /**
     * Reads values in exactly the order writeToParcel writes them; adding, removing or reordering
     * a field in one method but not the other shifts every later value and can mix strings with
     * ints.
     */
    public SimplePaymentEntity(Parcel source) {
        this.id = source.readString();
        this.title = source.readString();
        this.code = source.readString();
        this.directory = source.readString();
        this.fileName = source.readString();
        this.description = source.readString();
        this.url = source.readString();
        this.filePath = source.readString();
        // The three ints come between filePath and saveName, as on the write side.
        this.state = source.readInt();
        this.version = source.readInt();
        this.pageCount = source.readInt();
        this.saveName = source.readString();
        this.coverUrl = source.readString();
        this.thumbnailUrl = source.readString();
        this.author = source.readString();
    }

    /**
     * Returns 0 because no field holds a file descriptor.
     */
    @Override
    public final int describeContents() {
        return 0;
    }

    @Override
    public final String getAuthor() {
        return this.author;
    }

    @Override
    public final String getCoverUrl() {
        return this.coverUrl;
    }

    @Override
    public final String getDescription() {
        return this.description;
    }

    @Override
    public final String getDirectory() {
        return this.directory;
    }

    @Override
    public final String getFileName() {
        return this.fileName;
    }

    @Override
    public final String getFilePath() {
        return this.filePath;
    }

    @Override
    public final String getId() {
        return this.id;
    }

    @Override
    public final int getPageCount() {
        return this.pageCount;
    }

    @Override
    public final int getPriority() {
        return this.priority;
    }

    @Override
    public final String getSaveName() {
        return this.saveName;
    }

    @Override
    public final int getState() {
        return this.state;
    }

    @Override
    public final String getThumbnailUrl() {
        return this.thumbnailUrl;
    }

    @Override
    public final String getTitle() {
        return this.title;
    }

    @Override
    public final String getUrl() {
        return this.url;
    }

    @Override
    public final int getVersion() {
        return this.version;
    }

    @Override
    public final void setAuthor(String author) {
        this.author = author;
    }

    @Override
    public final void setCode(String code) {
        this.code = code;
    }

    @Override
    public final void setCoverUrl(String coverUrl) {
        this.coverUrl = coverUrl;
    }

    @Override
    public final void setDescription(String description) {
        this.description = description;
    }

    @Override
    public final void setDirectory(String directory) {
        this.directory = directory;
    }

    @Override
    public final void setFileName(String fileName) {
        this.fileName = fileName;
    }

    @Override
    public final void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    @Override
    public final void setId(String id) {
        this.id = id;
    }

    @Override
    public final void setPriority(int priority) {
        this.priority = priority;
    }

    @Override
    public final void setSaveName(String saveName) {
        this.saveName = saveName;
    }

    @Override
    public final void setState(int state) {
        this.state = state;
    }

    @Override
    public final void setThumbnailUrl(String thumbnailUrl) {
        this.thumbnailUrl = thumbnailUrl;
    }

    @Override
    public final void setTitle(String title) {
        this.title = title;
    }

    @Override
    public final void setUrl(String url) {
        this.url = url;
    }

    @Override
    public final void setVersion(int version) {
        this.version = version;
    }

    /**
     * Writes the fifteen values in the order the Parcel constructor reads them; priority is left
     * out and flags is not used.
     */
    @Override
    public final void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.id);
        dest.writeString(this.title);
        dest.writeString(this.code);
        dest.writeString(this.directory);
        dest.writeString(this.fileName);
        dest.writeString(this.description);
        dest.writeString(this.url);
        dest.writeString(this.filePath);
        dest.writeInt(this.state);
        dest.writeInt(this.version);
        dest.writeInt(this.pageCount);
        dest.writeString(this.saveName);
        dest.writeString(this.coverUrl);
        dest.writeString(this.thumbnailUrl);
        dest.writeString(this.author);
    }
}
