/*
 * Connects a screen's own Facebook view to the SDK LoginButton. A tap on the view runs an optional
 * hook and then clicks the LoginButton, and the SDK reports the login through the callback
 * registered here. The screen must pass its onActivityResult on to facebookCallbackManager, or
 * that callback never fires. After a login, getUserFacebookBasicInfo reads id and name from the
 * SDK's current Profile, and signOut logs out of the SDK.
 */
package com.renledex.xiangshui.splash.utils;

import android.view.View;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.Profile;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.login.widget.LoginButton;

import java.util.List;

/**
 * Facebook sign-in for the login, register and account screens: a tap on the screen's own
 * Facebook entry works the SDK's login button; the profile of the signed-in user gives id and name.
 */
public class FacebookHelper {
    /** the screen forwards onActivityResult here */
    public CallbackManager facebookCallbackManager;

    /**
     * @param entry       the screen's Facebook view
     * @param permissions read permissions; null = the public profile
     * @param onClick     run on each tap before the login starts (may be null)
     */
    public void initFBLoginButton(View entry, final LoginButton loginButton, List<String> permissions,
                                  FacebookCallback<LoginResult> callback, final Runnable onClick) {
        // A new manager is created on each call and replaces the old one, so the screen must
        // forward results to the current field and not to a copy it kept.
        facebookCallbackManager = CallbackManager.Factory.create();
        // The LoginButton needs at least one read permission, so a null list falls back to the
        // public profile alone.
        if (permissions == null) {
            loginButton.setReadPermissions("public_profile");
        } else {
            loginButton.setReadPermissions(permissions.toArray(new String[0]));
        }
        loginButton.registerCallback(facebookCallbackManager, callback);
        entry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onClick != null) {
                    onClick.run();
                }
                // The hook runs first, so anything it prepares is ready before the SDK login
                // screen opens.
                loginButton.performClick();
            }
        });
    }

    /** id and name of the signed-in Facebook user */
    public static void getUserFacebookBasicInfo(FacebookUserInfoCallback callback) {
        // This is read synchronously. It is null before any login or while the SDK has not yet
        // loaded the profile, and onFailed reports that case.
        Profile profile = Profile.getCurrentProfile();
        if (profile == null) {
            callback.onFailed("no signed-in Facebook user");
        } else {
            FaceBookUserInfo info = new FaceBookUserInfo();
            info.id = profile.getId();
            info.userName = profile.getName();
            callback.onCompleted(info);
        }
    }

    /**
     * This clears only the SDK's session. Any user the app itself keeps is left as it is.
     */
    public static void signOut() {
        LoginManager.getInstance().logOut();
    }

    public interface FacebookUserInfoCallback {
        void onCompleted(FaceBookUserInfo info);

        void onFailed(String msg);
    }

    public static class FaceBookUserInfo {
        public String id;
        public String userName;

        @Override
        public String toString() {
            return "FaceBookUserInfo{id=" + id + ", userName=" + userName + "}";
        }
    }
}
