/*
 * Payment entity describing one downloadable typeface, mostly plain fields behind the getters and
 * setters SuperPaymentEntity declares. It can be sent through a Parcel: writeToParcel writes it,
 * and the Parcel constructor rebuilds it via CREATOR in one fixed field order. equals and hashCode
 * rest only on id, directory, fileName, state and code, so entries that differ in price, URLs or
 * name still compare equal.
 */
package com.nd.android.pandareader.setting.color;

import android.os.Parcel;
import android.os.Parcelable;

import com.nd.android.pandareader.payment.SuperPaymentEntity;

public class TypefaceEntity extends SuperPaymentEntity
{
    private String id;
    private String directory;
    private String fileName;
    private String fontUrl;
    private String coverUrl;
    private String fileName2;
    private String url;
    private String saveName;
    private String description;
    private String thumbnailUrl;
    private String author;
    
    private String filePath;
    private int state;
    private int version;
    /**
     * -1 is the starting value for priority and status until a setter runs.
     */
    private int priority = -1;
    private int downloadType;
    private int price;
    private int pageCount;
    private int size;
    private int status = -1;
    private String code;
    // 字体名称、购买状态和在列表中的位置（不随 Parcel 传递）
    private String name;
    private int payState;
    private int sortOrder;
    
    public TypefaceEntity(){}

    public final String getName()
    {
        return name;
    }

    final void setName(String name)
    {
        this.name = name;
    }

    public final int getPayState()
    {
        return payState;
    }

    public final void setPayState(int payState)
    {
        this.payState = payState;
    }

    public final int getSortOrder()
    {
        return sortOrder;
    }

    public final void setSortOrder(int sortOrder)
    {
        this.sortOrder = sortOrder;
    }
    
    @Override
    public final int getState()
    {
        return state;
    }

    @Override
    public final void setState(int state)
    {
        this.state = state;
    }

    @Override
    public final int getVersion()
    {
        return version;
    }

    @Override
    public final void setVersion(int version)
    {
        this.version = version;
    }

    @Override
    public final String getDirectory()
    {
        return directory;
    }

    @Override
    public final void setDirectory(String directory)
    {
        this.directory = directory;
    }

    @Override
    public final String getFileName()
    {
        return fileName;
    }

    @Override
    public final void setFileName(String fileName)
    {
        this.fileName = fileName;
    }

    @Override
    public final String getDescription()
    {
        return description;
    }

    @Override
    public final void setDescription(String description)
    {
        this.description = description;
    }

    @Override
    public final String getUrl()
    {
        return url;
    }

    @Override
    public final void setUrl(String url)
    {
        this.url = url;
    }

    @Override
    public final String getFilePath()
    {
        return filePath;
    }

    @Override
    public final void setFilePath(String filePath)
    {
        this.filePath = filePath;
    }

    @Override
    public final String getSaveName()
    {
        return saveName;
    }

    @Override
    public final void setSaveName(String saveName)
    {
        this.saveName = saveName;
    }

    @Override
    public final String getCoverUrl()
    {
        return coverUrl;
    }

    @Override
    public final void setCoverUrl(String coverUrl)
    {
        this.coverUrl = coverUrl;
    }

    public final String getFileName2()
    {
        return fileName2;
    }

    public final void setFileName2(String fileName2)
    {
        this.fileName2 = fileName2;
    }

    public final String getFontUrl()
    {
        return fontUrl;
    }

    public final void setFontUrl(String fontUrl)
    {
        this.fontUrl = fontUrl;
    }

    @Override
    public final String getThumbnailUrl()
    {
        return thumbnailUrl;
    }

    @Override
    public final void setThumbnailUrl(String thumbnailUrl)
    {
        this.thumbnailUrl = thumbnailUrl;
    }

    @Override
    public final String getAuthor()
    {
        return author;
    }

    @Override
    public final void setAuthor(String author)
    {
        this.author = author;
    }

    public final int getDownloadType()
    {
        return downloadType;
    }

    public final void setDownloadType(int downloadType)
    {
        this.downloadType = downloadType;
    }

    public final int getPrice()
    {
        return price;
    }

    public final void setPrice(int price)
    {
        this.price = price;
    }

    public final int getSize()
    {
        return size;
    }

    public final void setSize(int size)
    {
        this.size = size;
    }

    public final int getStatus()
    {
        return status;
    }

    public final void setStatus(int status)
    {
        this.status = status;
    }

    @Override
    public final int getPageCount()
    {
        return pageCount;
    }

    @Override
    public final String getId()
    {
        return id;
    }

    @Override
    public final void setId(String id)
    {
        this.id = id;
    }

    @Override
    public final int getPriority()
    {
        return priority;
    }

    @Override
    public final void setPriority(int priority)
    {
        this.priority = priority;
    }
    
    /**
     * Title is not stored: getTitle always returns null and setTitle discards its argument.
     */
    @Override
    public final String getTitle()
    {
        return null;
    }

    @Override
    public final void setTitle(String title)
    {
    }

    /**
     * code has a setter but no getter here; it is still parcelled and takes part in equals and
     * hashCode.
     */
    @Override
    public final void setCode(String code)
    {
        this.code = code;
    }

    @Override
    public int describeContents()
    {
        // 0 declares that the parcelled contents hold no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        // Parcel stores values without names, so this order of 9 strings, 7 ints and 4 strings
        // must match the reads in TypefaceEntity(Parcel) exactly; name, payState, sortOrder and
        // priority are not written.
        dest.writeString(id);
        dest.writeString(code);
        dest.writeString(directory);
        dest.writeString(fileName);
        dest.writeString(fileName2);
        dest.writeString(description);
        dest.writeString(fontUrl);
        dest.writeString(url);
        dest.writeString(filePath);

        dest.writeInt(state);
        dest.writeInt(version);
        dest.writeInt(downloadType);
        dest.writeInt(price);
        dest.writeInt(pageCount);
        dest.writeInt(size);
        dest.writeInt(status);

        dest.writeString(saveName);
        dest.writeString(coverUrl);
        dest.writeString(thumbnailUrl);
        dest.writeString(author);
    }
    
    /**
     * Android looks up this static CREATOR field to rebuild the class from a Parcel.
     */
    public static final Parcelable.Creator CREATOR = new TypefaceEntityCreator();

    /**
     * Field initialisers run before this body, so after unparcelling priority is -1, and name,
     * payState and sortOrder keep null, 0 and 0.
     */
    public TypefaceEntity(Parcel parcel)
    {
        this.id = parcel.readString();
        
        this.code = parcel.readString();
        this.directory = parcel.readString();
        this.fileName = parcel.readString();
        this.fileName2 = parcel.readString();
        this.description = parcel.readString();
        this.fontUrl = parcel.readString();
        this.url = parcel.readString();
        this.filePath = parcel.readString();
        
        this.state = parcel.readInt();
        this.version = parcel.readInt();
        this.downloadType = parcel.readInt();
        this.price = parcel.readInt();
        this.pageCount = parcel.readInt();
        this.size = parcel.readInt();
        this.status = parcel.readInt();
        
        this.saveName = parcel.readString();
        this.coverUrl = parcel.readString();
        this.thumbnailUrl = parcel.readString();
        this.author = parcel.readString();
    }
    
    @Override
    public int hashCode()
    {
        // Combines the same five fields that equals compares, so equal entities hash equal, and
        // null fields add 0; with all fields null and state 0, the result is 31^5 = 28629151.
        int PRIME = 31;
        int result = 1;
        result = PRIME * result + ((id == null) ? 0 : id.hashCode());
        result = PRIME * result + ((directory == null) ? 0 : directory.hashCode());
        result = PRIME * result + ((fileName == null) ? 0 : fileName.hashCode());
        result = PRIME * result + state;
        result = PRIME * result + ((code == null) ? 0 : code.hashCode());
        
        return result;
    }

    @Override
    public boolean equals(Object obj)
    {
        if(this == obj)
            return true;
        
        if(obj == null)
            return false;
        
        // Uses an exact class match, not instanceof, so a subclass instance never equals a plain
        // TypefaceEntity.
        if(getClass() != obj.getClass())
            return false;
        
        TypefaceEntity other = (TypefaceEntity)obj;
        // Each string field matches when both sides are null or when String.equals holds.
        if(id == null){
            if(other.id != null)
                return false;
        }else if(!id.equals(other.id)){
            return false;
        }
        
        if(directory == null){
            if(other.directory != null)
                return false;
        }else if(!directory.equals(other.directory)){
            return false;
        }
        
        if(fileName == null){
            if(other.fileName != null)
                return false;
        }else if(!fileName.equals(other.fileName)){
            return false;
        }
        
        if(state != other.state)
            return false;
        
        if(code == null){
            if(other.code != null)
                return false;
        }else if(!code.equals(other.code)){
            return false;
        }
        
        return true;
    }
    
}
