// Stand-in for Facebook login (which can't be had here): signs in as the identity a run set through setSignInIdentity, or reports cancel when none is set.
package com.facebook.login;

import android.os.Handler;
import android.os.Looper;

import com.facebook.FacebookCallback;
import com.facebook.Profile;

import java.util.Collection;
import java.util.HashSet;

public class LoginManager {

    private static final LoginManager INSTANCE = new LoginManager();
    private static Profile identity;

    /** The Facebook account a login returns from now on; null id = the user cancels. */
    public static synchronized void setSignInIdentity(String id, String name) {
        identity = id == null ? null : new Profile(id, name);
    }

    public static LoginManager getInstance() {
        return INSTANCE;
    }

    /** Answers on the main thread, as after the Facebook login screen. */
    public void logIn(final Collection<String> permissions, final FacebookCallback<LoginResult> callback) {
        final Profile profile;
        synchronized (LoginManager.class) {
            profile = identity;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (profile == null) {
                    callback.onCancel();
                } else {
                    Profile.setCurrentProfile(profile);
                    // Every requested permission is reported granted; the SDK's result can list
                    // fewer.
                    callback.onSuccess(new LoginResult(new HashSet<>(permissions)));
                }
            }
        });
    }

    /**
     * Clears only the profile; the SDK's logOut also clears the access token.
     */
    public void logOut() {
        Profile.setCurrentProfile(null);
    }
}
