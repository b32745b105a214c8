// Stands in for Google sign-in's Auth.GoogleSignInApi: reads the result from a returned sign-in Intent.
package com.google.android.gms.auth.api;

import android.content.Intent;

import com.google.android.gms.auth.api.signin.GoogleSignInResult;

public class Auth {
    public static final SignInApi GoogleSignInApi = new SignInApi();

    public static class SignInApi {
        /** Always a failure; its status message is the Intent's "googleSignInStatus" text, if any. */
        public GoogleSignInResult getSignInResultFromIntent(Intent intent) {
            return new GoogleSignInResult(intent == null ? null : intent.getStringExtra("googleSignInStatus"));
        }
    }
}
