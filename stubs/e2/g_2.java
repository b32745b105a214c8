// Stands in for AdMob's AdSize: a() gives the anchored adaptive banner size for a width in dp.
package e2;

import android.content.Context;

public class g_2 {
    public static g_2 a(Context context, int widthDp) {
        return new g_2();
    }
}
