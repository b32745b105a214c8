// Stands in for AdMob's AdRequest; a_2 is its builder.
package e2;

public class f_2 {
    public static class a_2 {
        /** Build. */
        public f_2 c() {
            return new f_2();
        }
    }
}
