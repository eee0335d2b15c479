/*
 * Stand-in for UMeng social's SocializeEntity: a controller's share content (text, image and
 * per-platform media such as WeiXinShareContent).
 */
package com.umeng.socialize.bean;

import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMediaObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class SocializeEntity {
	private final String descriptor;
	private String shareContent;
	private UMImage shareImage;
	private final List<UMediaObject> shareMedia = new ArrayList<UMediaObject>();

	public SocializeEntity(String descriptor) {
		this.descriptor = descriptor;
	}

	public String getDescriptor() {
		return descriptor;
	}

	public String getShareContent() {
		return shareContent;
	}

	public void setShareContent(String shareContent) {
		this.shareContent = shareContent;
	}

	public UMImage getShareImage() {
		return shareImage;
	}

	public void setShareImage(UMImage shareImage) {
		this.shareImage = shareImage;
	}

	public List<UMediaObject> getShareMedia() {
		return Collections.unmodifiableList(shareMedia);
	}

	/** Keeps one media object per class: a newer one replaces the one of its class. */
	public void setShareMedia(UMediaObject media) {
		for (int i = shareMedia.size() - 1; i >= 0; i--) {
			if (shareMedia.get(i).getClass() == media.getClass()) {
				shareMedia.remove(i);
			}
		}
		shareMedia.add(media);
	}

	public SocializeEntity copy() {
		SocializeEntity copy = new SocializeEntity(descriptor);
		copy.shareContent = shareContent;
		copy.shareImage = shareImage;
		copy.shareMedia.addAll(shareMedia);
		return copy;
	}
}
