// Stands in for AdMob's AdSize: the anchored adaptive banner size for a width in dp.
package com.google.android.gms.ads;

import android.content.Context;

public class AdSize {
    public static AdSize getCurrentOrientationAnchoredAdaptiveBannerAdSize(Context context, int widthDp) {
        // The context and width are ignored; AdMob's method works out a banner height from the
        // width.
        return new AdSize();
    }
}
