// Stands in for AdMob's OnInitializationCompleteListener.
package k2;

public interface c_2 {
    void a(b_2 status);
}
