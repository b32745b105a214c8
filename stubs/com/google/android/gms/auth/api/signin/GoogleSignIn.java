// Stands in for Google sign-in's GoogleSignIn and its client: nobody is signed in unless a test says so.
package com.google.android.gms.auth.api.signin;

import android.content.Context;
import android.content.Intent;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class GoogleSignIn {
    /** The signed-in player, also for the Play Games stand-in (PlayGames); null unless a test sets it. */
    public static GoogleSignInAccount account;

    public static GoogleSignInClient getClient(Context context, GoogleSignInOptions options) {
        return new GoogleSignInClient();
    }

    public static class GoogleSignInClient {
        public Task<GoogleSignInAccount> silentSignIn() {
            // No sign-in is attempted: the static account is returned, or the task fails at once
            // with SIGN_IN_REQUIRED.
            if (account == null)
                return Tasks.forException(new ApiException(new Status(CommonStatusCodes.SIGN_IN_REQUIRED)));
            return Tasks.forResult(account);
        }

        public Intent getSignInIntent() {
            return new Intent("com.google.android.gms.auth.GOOGLE_SIGN_IN");
        }
    }
}
