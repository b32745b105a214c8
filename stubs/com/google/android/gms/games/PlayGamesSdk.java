// Stands in for Play Games' PlayGamesSdk: there is nothing to initialise.
package com.google.android.gms.games;

import android.content.Context;

public class PlayGamesSdk {
    public static void initialize(Context context) {
    }
}
