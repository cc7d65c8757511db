// Stand-in for the WeChat SDK (an outside service): the message shared to WeChat.
package com.tencent.mm.sdk.openapi;

public final class WXMediaMessage {
    static final int TITLE_MAX = 512;
    static final int DESCRIPTION_MAX = 1024;
    static final int THUMB_MAX = 32 * 1024;

    /** What a message carries: a text or a web page. */
    public interface IMediaObject {
        boolean checkArgs();
    }

    public String title;
    public String description;
    public byte[] thumbData;
    public IMediaObject mediaObject;

    public WXMediaMessage(IMediaObject mediaObject) {
        this.mediaObject = mediaObject;
    }

    boolean checkArgs() {
        return mediaObject != null && mediaObject.checkArgs()
                && (title == null || title.length() <= TITLE_MAX)
                && (description == null || description.length() <= DESCRIPTION_MAX)
                && (thumbData == null || thumbData.length <= THUMB_MAX);
    }
}
