// Stands in for the maker's helpers: open a web page and share an invitation.
package o1;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

public class LinkHelper {
    public static void openUrl(Context context, String url) {
        context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }

    /** A share chooser with the title and link; the image is not shown. */
    public static void shareInvitation(Activity activity, int drawable, String title, String link) {
        Intent send = new Intent(Intent.ACTION_SEND)
                .setType("text/plain")
                .putExtra(Intent.EXTRA_SUBJECT, title)
                .putExtra(Intent.EXTRA_TEXT, link);
        activity.startActivity(Intent.createChooser(send, title));
    }
}
