/*
 * Stand-in for UMeng social's BaseShareContent: the content for one platform.
 */
package com.umeng.socialize.media;

public abstract class BaseShareContent implements UMediaObject {
	private String shareContent;
	private String title;
	private String targetUrl;
	private UMImage shareImage;

	public String getShareContent() {
		return shareContent;
	}

	public void setShareContent(String shareContent) {
		this.shareContent = shareContent;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getTargetUrl() {
		return targetUrl;
	}

	public void setTargetUrl(String targetUrl) {
		this.targetUrl = targetUrl;
	}

	public UMImage getShareImage() {
		return shareImage;
	}

	public void setShareImage(UMImage shareImage) {
		this.shareImage = shareImage;
	}
}
