// Stand-in for Umeng social's third-party sign-in (WeChat and others, which can't be had here): answers with the identity a run set through setSignInIdentity, or cancel when none is set.
package com.umeng.socialize;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.EnumMap;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class UMShareAPI {

    private static final UMShareAPI INSTANCE = new UMShareAPI();
    private static final Map<SHARE_MEDIA, Map<String, String>> identities = new EnumMap<>(SHARE_MEDIA.class);
    private static final Set<SHARE_MEDIA> authorized = EnumSet.noneOf(SHARE_MEDIA.class);
    private final Handler handler = new Handler(Looper.getMainLooper());

    /** The account the platform's sign-in returns from now on; null uid = the user cancels. */
    public static synchronized void setSignInIdentity(SHARE_MEDIA platform, String uid, String openid, String nickname) {
        if (uid == null) {
            identities.remove(platform);
            authorized.remove(platform);
            return;
        }
        Map<String, String> profile = new HashMap<>();
        profile.put("uid", uid);
        profile.put("unionid", uid);
        profile.put("openid", openid);
        profile.put("screen_name", nickname);
        profile.put("name", nickname);
        identities.put(platform, profile);
    }

    public static UMShareAPI get(Context context) {
        return INSTANCE;
    }

    public boolean isAuthorize(Activity activity, SHARE_MEDIA platform) {
        synchronized (UMShareAPI.class) {
            return authorized.contains(platform);
        }
    }

    /**
     * The activity is ignored and no sign-in screen opens, unlike Umeng's, which hands over to the
     * platform; only this call, not setSignInIdentity, makes isAuthorize true.
     */
    public void doOauthVerify(Activity activity, final SHARE_MEDIA platform, final UMAuthListener listener) {
        answer(platform, UMAuthListener.ACTION_AUTHORIZE, listener);
    }

    public void getPlatformInfo(Activity activity, SHARE_MEDIA platform, UMAuthListener listener) {
        answer(platform, UMAuthListener.ACTION_GET_PROFILE, listener);
    }

    /**
     * Success is reported even for a platform never authorized, and no platform is asked, unlike
     * Umeng's deleteOauth.
     */
    public void deleteOauth(Activity activity, final SHARE_MEDIA platform, final UMAuthListener listener) {
        synchronized (UMShareAPI.class) {
            authorized.remove(platform);
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.onStart(platform);
                listener.onComplete(platform, UMAuthListener.ACTION_DELETE, new HashMap<String, String>());
            }
        });
    }

    /** Calls back on the main thread, later, as the SDK does after its own screen. */
    private void answer(final SHARE_MEDIA platform, final int action, final UMAuthListener listener) {
        final Map<String, String> profile;
        synchronized (UMShareAPI.class) {
            profile = identities.get(platform);
            if (profile != null && action == UMAuthListener.ACTION_AUTHORIZE) {
                authorized.add(platform);
            }
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.onStart(platform);
                if (profile == null) {
                    listener.onCancel(platform, action);
                } else {
                    listener.onComplete(platform, action, new HashMap<>(profile));
                }
            }
        });
    }
}
