/*
 * Filled by the caller and carried in the intent bundle by ShareAccountHelper.openEditor, which
 * also sets source. Because image is transient, a copy that went through serialization has image
 * set to null, while every other field survives.
 */
package com.nd.android.pandareader.share.platform;

import java.io.Serializable;

import android.graphics.Bitmap;

/**
 * What is shared: title, text, link and picture, handed from screen to screen as an intent extra
 * ("shareData"). The picture itself is not serialized; it is loaded again from its address.
 */
public class ShareData implements Serializable {
	private static final long serialVersionUID = 1L;

	/** 标题 */
	private String title;
	/** 分享文字 */
	private String summary;
	/** 链接地址 */
	private String targetUrl;
	/** 图片地址 */
	private String imageUrl;
	/** 图片 */
	private transient Bitmap image;
	/** 是否本地图片 */
	private boolean localImage;
	/** 分享目标 (sina, tengxun, souhu, qq, weixin, weixinCircle) */
	private String source;
	/** 纯文字分享：先编辑文字再发送 */
	private boolean textMode;

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getSummary() {
		return summary;
	}

	public void setSummary(String summary) {
		this.summary = summary;
	}

	public String getTargetUrl() {
		return targetUrl;
	}

	public void setTargetUrl(String targetUrl) {
		this.targetUrl = targetUrl;
	}

	public String getImageUrl() {
		return imageUrl;
	}

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}

	/**
	 * Returns null on any copy that came through serialization, since image is transient.
	 */
	public Bitmap getImage() {
		return image;
	}

	public void setImage(Bitmap image) {
		this.image = image;
	}

	public void setLocalImage(boolean localImage) {
		this.localImage = localImage;
	}

	/**
	 * ShareAccountHelper.openEditor sets this to the target name, for example "sina" or "souhu".
	 */
	public String getSource() {
		return source;
	}

	public void setSource(String source) {
		this.source = source;
	}

	/**
	 * Kept with the rest of the object through the bundle, so the receiving screen sees the same
	 * value.
	 */
	public boolean isTextMode() {
		return textMode;
	}

	public void setTextMode(boolean textMode) {
		this.textMode = textMode;
	}
}
