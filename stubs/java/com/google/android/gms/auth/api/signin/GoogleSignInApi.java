// Stand-in for Google sign-in through a GoogleApiClient (Google Play services can't be had): see GoogleSignIn for where the account comes from.
package com.google.android.gms.auth.api.signin;

import android.content.Intent;

import com.google.android.gms.common.api.GoogleApiClient;

public class GoogleSignInApi {

    /** The intent to start for result; the result data it brings back is itself. */
    public Intent getSignInIntent(GoogleApiClient client) {
        // The client is ignored here; Play services builds the sign-in intent from the client's
        // sign-in options.
        return GoogleSignIn.signInIntent();
    }

    public GoogleSignInResult getSignInResultFromIntent(Intent data) {
        return new GoogleSignInResult(GoogleSignIn.accountFrom(data));
    }
}
