// Stands in for AdMob's InitializationStatus.
package k2;

public class b_2 {
}
