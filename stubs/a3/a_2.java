// Stands in for Google sign-in's Auth.GoogleSignInApi (f): reads the result from a returned sign-in Intent.
package a3;

import android.content.Intent;

import d3.b_2;

public class a_2 {
    public static final a_2 f = new a_2();

    /** Always a failure; its status message is the Intent's "googleSignInStatus" text, if any. */
    public b_2 a(Intent intent) {
        return new b_2(intent == null ? null : intent.getStringExtra("googleSignInStatus"));
    }
}
