/*
 * Google sign-in is set up in two steps. initGooglePlus builds one GoogleApiClient that asks for
 * the email and ties the screen's entry view to the sign-in intent. The screen's onStart and
 * onStop then call the connect and disconnect helpers on that same client. The account arrives in
 * the screen's onActivityResult under REQUEST_CODE_GOOGLE_PLUS.
 */
package com.renledex.xiangshui.splash.utils;

import android.app.Activity;
import android.view.View;

import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.GoogleApiClient;

/**
 * Google sign-in: a tap on the screen's Google entry opens the sign-in screen for result
 * REQUEST_CODE_GOOGLE_PLUS; the screen reads the account from the result. The client is
 * connected between the screen's onStart and onStop.
 */
public class GooglePlusHelper {
    public static final int REQUEST_CODE_GOOGLE_PLUS = 10001;
    /**
     * This is shared by every screen, so the latest initGooglePlus call decides which client the
     * onStart and onStop helpers connect.
     */
    private static GoogleApiClient mGoogleApiClient;

    public static void initGooglePlus(final Activity activity, View entry) {
        GoogleSignInOptions options = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestEmail().build();
        final GoogleApiClient client = new GoogleApiClient.Builder(activity)
                .addApi(Auth.GOOGLE_SIGN_IN_API, options).build();
        // The client is stored so that the lifecycle helpers can reach it. The click listener
        // keeps its own final reference to the same client.
        mGoogleApiClient = client;
        entry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The sign-in result goes to this activity's onActivityResult, so that activity
                // has to check REQUEST_CODE_GOOGLE_PLUS.
                activity.startActivityForResult(Auth.GoogleSignInApi.getSignInIntent(client), REQUEST_CODE_GOOGLE_PLUS);
            }
        });
    }

    public static void initGooglePlusOnstart() {
        // The null check lets onStart and onStop run before initGooglePlus without throwing.
        if (mGoogleApiClient != null) {
            mGoogleApiClient.connect();
        }
    }

    public static void initGooglePlusOnstop() {
        if (mGoogleApiClient != null) {
            mGoogleApiClient.disconnect();
        }
    }
}
