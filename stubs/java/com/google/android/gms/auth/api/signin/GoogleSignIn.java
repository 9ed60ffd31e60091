// Stand-in for Google sign-in (which can't be had here): the sign-in intent carries the identity a run set through setSignInIdentity, and its result gives that account, or a cancel when none is set.
package com.google.android.gms.auth.api.signin;

import android.content.Intent;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;

public class GoogleSignIn {

    /** Google's status code for a sign-in the user cancelled */
    static final int SIGN_IN_CANCELLED = 12501;
    static final String ACTION_SIGN_IN = "com.google.android.gms.auth.GOOGLE_SIGN_IN";
    private static final String EXTRA_ID = "id";
    private static final String EXTRA_NAME = "displayName";
    private static String id, displayName;

    /** The Google account a sign-in returns from now on; null id = the user cancels. */
    public static synchronized void setSignInIdentity(String accountId, String name) {
        id = accountId;
        displayName = name;
    }

    /** What the sign-in screen hands back: the intent holds the chosen account, if any. */
    static synchronized Intent signInIntent() {
        Intent intent = new Intent(ACTION_SIGN_IN);
        if (id != null) {
            intent.putExtra(EXTRA_ID, id).putExtra(EXTRA_NAME, displayName);
        }
        return intent;
    }

    static GoogleSignInAccount accountFrom(Intent data) {
        String accountId = data == null ? null : data.getStringExtra(EXTRA_ID);
        return accountId == null ? null : new GoogleSignInAccount(accountId, data.getStringExtra(EXTRA_NAME));
    }

    public static Task<GoogleSignInAccount> getSignedInAccountFromIntent(Intent data) {
        GoogleSignInAccount account = accountFrom(data);
        return account != null ? Task.forResult(account)
                : Task.<GoogleSignInAccount>forException(new ApiException(SIGN_IN_CANCELLED));
    }
}
