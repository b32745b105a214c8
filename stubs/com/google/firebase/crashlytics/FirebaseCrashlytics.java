// Stands in for Firebase Crashlytics: exceptions go to the log.
package com.google.firebase.crashlytics;

import android.util.Log;

public class FirebaseCrashlytics {
    public static FirebaseCrashlytics getInstance() {
        // A new object on each call; Firebase returns one shared instance.
        return new FirebaseCrashlytics();
    }

    public void recordException(Throwable throwable) {
        Log.e("FirebaseCrashlytics", "recorded", throwable);
    }
}
