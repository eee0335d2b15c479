/*
 * Stand-in for UMeng social's controller interface.
 */
package com.umeng.socialize.controller;

import android.app.Activity;
import android.content.Context;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeConfig;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMediaObject;

public interface UMSocialService {
	SocializeConfig getConfig();

	void setShareContent(String content);

	void setShareImage(UMImage image);

	boolean setShareMedia(UMediaObject media);

	void openShare(Activity activity, boolean forceLogin);

	void postShare(Context context, SHARE_MEDIA platform, SocializeListeners.SnsPostListener listener);

	void doOauthVerify(Context context, SHARE_MEDIA platform, SocializeListeners.UMAuthListener listener);

	void deleteOauth(Context context, SHARE_MEDIA platform, SocializeListeners.SocializeClientListener listener);

	void getUserInfo(Context context, SocializeListeners.FetchUserListener listener);

	void getPlatformInfo(Context context, SHARE_MEDIA platform, SocializeListeners.UMDataListener listener);
}
