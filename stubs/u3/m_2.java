// Stands in for Play Games' PlayGamesSdk: there is nothing to initialise.
package u3;

import android.content.Context;

public class m_2 {
    public static void a(Context context) {
    }
}
