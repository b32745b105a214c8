// Stands in for Play Games' AuthenticationResult.
package u3;

public class b_2 {
    private final boolean authenticated;

    b_2(boolean authenticated) {
        this.authenticated = authenticated;
    }

    /** Is authenticated. */
    public boolean a() {
        return authenticated;
    }
}
