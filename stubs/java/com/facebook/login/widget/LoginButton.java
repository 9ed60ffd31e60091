// Stand-in for the Facebook SDK's login button (the Facebook SDK can't be had): a click logs in through the stand-in LoginManager.
package com.facebook.login.widget;

import android.content.Context;
import android.view.View;
import android.widget.Button;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class LoginButton extends Button {

    private List<String> readPermissions = Collections.emptyList();
    private FacebookCallback<LoginResult> callback;

    public LoginButton(Context context) {
        super(context);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (callback != null) {
                    LoginManager.getInstance().logIn(readPermissions, callback);
                }
            }
        });
    }

    public void setReadPermissions(String... permissions) {
        readPermissions = Arrays.asList(permissions);
    }

    /**
     * The callback manager is ignored here, whereas the SDK button registers the callback with it
     * for CallbackManager.onActivityResult.
     */
    public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
        this.callback = callback;
    }
}
