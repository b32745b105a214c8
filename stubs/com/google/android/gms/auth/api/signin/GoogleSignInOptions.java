// Stands in for Google sign-in's GoogleSignInOptions; z is the games sign-in default.
package com.google.android.gms.auth.api.signin;

public class GoogleSignInOptions {
    public static final GoogleSignInOptions z = new GoogleSignInOptions();
}
