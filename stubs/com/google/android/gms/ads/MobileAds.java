// Stands in for AdMob's MobileAds: initialises at once and keeps the request configuration.
package com.google.android.gms.ads;

import android.content.Context;

import e2.r_2;

import k2.b_2;
import k2.c_2;

public class MobileAds {
    private static r_2 configuration = new r_2.a_2().a();

    /** Initialises; the listener hears at once. */
    public static void b(Context context, c_2 listener) {
        listener.a(new b_2());
    }

    public static r_2 a() {
        return configuration;
    }

    public static void c(r_2 requestConfiguration) {
        configuration = requestConfiguration;
    }
}
