// Stands in for Google sign-in's GoogleSignInResult: a failure carrying a status message.
package d3;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;

public class b_2 {
    private final Status status;

    public b_2(String statusMessage) {
        status = new Status(statusMessage);
    }

    /** Success. */
    public boolean b() {
        return false;
    }

    /** The signed-in account. */
    public GoogleSignInAccount a() {
        return null;
    }

    public Status Y() {
        return status;
    }

    public static class Status {
        private final String message;

        Status(String message) {
            this.message = message;
        }

        /** The status message. */
        public String I0() {
            return message;
        }
    }
}
