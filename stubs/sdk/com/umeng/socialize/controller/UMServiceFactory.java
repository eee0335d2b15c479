/*
 * Stand-in for UMeng social's service factory (share and sign-in services): one controller per descriptor.
 * Sharing keeps what was shared (in `shared`) and reports success; sign-in reports that no account is
 * signed in unless a test has handed the platform an account with signIn. Results arrive on the main
 * thread after the call returns, as from the real service.
 */
package com.umeng.socialize.controller;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SnsAccount;
import com.umeng.socialize.bean.SocializeConfig;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.bean.SocializeUser;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMediaObject;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class UMServiceFactory {
	/** Every share made, oldest first: the content the controller held when the share board or postShare sent it. */
	public static final List<SocializeEntity> shared = new ArrayList<SocializeEntity>();

	private static final Map<String, UMSocialService> services = new HashMap<String, UMSocialService>();
	/** The account each platform's sign-in page would accept (handed over by tests). */
	private static final Map<SHARE_MEDIA, Bundle> accounts = new EnumMap<SHARE_MEDIA, Bundle>(SHARE_MEDIA.class);
	/** The platforms signed in (authorized) through doOauthVerify. */
	private static final Map<SHARE_MEDIA, Bundle> signedIn = new EnumMap<SHARE_MEDIA, Bundle>(SHARE_MEDIA.class);

	public static synchronized UMSocialService getUMSocialService(String descriptor) {
		UMSocialService service = services.get(descriptor);
		if (service == null) {
			service = new Controller(descriptor);
			services.put(descriptor, service);
		}
		return service;
	}

	/**
	 * For tests: the user has this account on the platform, so the next doOauthVerify for it completes
	 * with the account (keys "uid", "access_token", "screen_name", ...; getPlatformInfo reports them all).
	 * A null account takes it back.
	 */
	public static synchronized void signIn(SHARE_MEDIA platform, Bundle account) {
		if (account == null) {
			accounts.remove(platform);
		} else {
			accounts.put(platform, new Bundle(account));
		}
	}

	/** For tests: forgets the accounts, the sign-ins and the shares. */
	public static synchronized void reset() {
		accounts.clear();
		signedIn.clear();
		shared.clear();
	}

	private static void later(Runnable runnable) {
		new Handler(Looper.getMainLooper()).post(runnable);
	}

	private static class Controller implements UMSocialService {
		private final SocializeConfig config = new SocializeConfig();
		private final SocializeEntity entity;

		Controller(String descriptor) {
			entity = new SocializeEntity(descriptor);
		}

		@Override
		public SocializeConfig getConfig() {
			return config;
		}

		@Override
		public void setShareContent(String content) {
			entity.setShareContent(content);
		}

		@Override
		public void setShareImage(UMImage image) {
			entity.setShareImage(image);
		}

		@Override
		public boolean setShareMedia(UMediaObject media) {
			if (media instanceof UMImage) {
				entity.setShareImage((UMImage) media);
			} else {
				entity.setShareMedia(media);
			}
			return true;
		}

		/** Opens the share board: the content the controller holds once the caller has returned goes out. */
		@Override
		public void openShare(final Activity activity, boolean forceLogin) {
			// No share board appears, unlike UMeng's, which lets the user pick a platform and sign
			// in; forceLogin is ignored, and every share is recorded and reported as a success.
			later(new Runnable() {
				@Override
				public void run() {
					synchronized (UMServiceFactory.class) {
						shared.add(entity.copy());
					}
					Toast.makeText(activity, "分享成功", Toast.LENGTH_SHORT).show();
				}
			});
		}

		/** Shares the content to the platform straight away, without the share board. */
		@Override
		public void postShare(Context context, final SHARE_MEDIA platform,
				final SocializeListeners.SnsPostListener listener) {
			// Nothing goes over the network: the listener always gets status 200, where the real
			// service passes on the platform's answer.
			final SocializeEntity copy = entity.copy();
			synchronized (UMServiceFactory.class) {
				shared.add(copy);
			}
			listener.onStart();
			later(new Runnable() {
				@Override
				public void run() {
					listener.onComplete(platform, 200, copy);
				}
			});
		}

		@Override
		public void doOauthVerify(Context context, final SHARE_MEDIA platform,
				final SocializeListeners.UMAuthListener listener) {
			final Bundle account;
			synchronized (UMServiceFactory.class) {
				account = accounts.get(platform);
			}
			listener.onStart(platform);
			later(new Runnable() {
				@Override
				public void run() {
					if (account != null) {
						synchronized (UMServiceFactory.class) {
							signedIn.put(platform, account);
						}
					}
					// No sign-in page is shown: without an account handed over through signIn the
					// listener just gets onCancel, and with one it completes at once.
					if (account == null) {
						listener.onCancel(platform);
					} else {
						listener.onComplete(new Bundle(account), platform);
					}
				}
			});
		}

		@Override
		public void deleteOauth(Context context, final SHARE_MEDIA platform,
				final SocializeListeners.SocializeClientListener listener) {
			listener.onStart();
			later(new Runnable() {
				@Override
				public void run() {
					synchronized (UMServiceFactory.class) {
						signedIn.remove(platform);
					}
					// Always reports 200, even for a platform that was never signed in.
					listener.onComplete(200, entity);
				}
			});
		}

		@Override
		public void getUserInfo(Context context, final SocializeListeners.FetchUserListener listener) {
			listener.onStart();
			later(new Runnable() {
				@Override
				public void run() {
					List<SnsAccount> list = new ArrayList<SnsAccount>();
					synchronized (UMServiceFactory.class) {
						for (SHARE_MEDIA platform : signedIn.keySet()) {
							list.add(new SnsAccount(platform.toString()));
						}
					}
					listener.onComplete(200, new SocializeUser(list));
				}
			});
		}

		@Override
		@SuppressWarnings("deprecation")
		public void getPlatformInfo(Context context, final SHARE_MEDIA platform,
				final SocializeListeners.UMDataListener listener) {
			listener.onStart();
			later(new Runnable() {
				@Override
				public void run() {
					Bundle account;
					synchronized (UMServiceFactory.class) {
						account = signedIn.get(platform);
					}
					if (account == null) {
						listener.onComplete(401, null);
						return;
					}
					Map<String, Object> info = new HashMap<String, Object>();
					for (String key : account.keySet()) {
						info.put(key, account.get(key));
					}
					listener.onComplete(200, info);
				}
			});
		}
	}
}
