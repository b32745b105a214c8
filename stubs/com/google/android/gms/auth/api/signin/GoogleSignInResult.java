// Stands in for Google sign-in's GoogleSignInResult: a failure carrying a status message.
package com.google.android.gms.auth.api.signin;

import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;

public class GoogleSignInResult {
    private final Status status;

    public GoogleSignInResult(String statusMessage) {
        // Every result fails and has no account, unlike Google's, which can succeed.
        status = new Status(CommonStatusCodes.SIGN_IN_REQUIRED, statusMessage);
    }

    public boolean isSuccess() {
        return status.isSuccess();
    }

    public GoogleSignInAccount getSignInAccount() {
        return null;
    }

    public Status getStatus() {
        return status;
    }
}
