/*
 * Runs once per process start: it queues writing the preference defaults on AppHelper's executor
 * and initialises the Play Games SDK without waiting for that task.
 */
package com.ixteto.amazeng;

import android.app.Application;

import androidx.preference.PreferenceManager;

import com.google.android.gms.games.PlayGamesSdk;

public class GameApplication extends Application {
    private void configurePreferences() {
        // With false, defaults are written only if they have not been applied before.
        PreferenceManager.setDefaultValues(this, R.xml.preferences, false);
    }

    @Override
    public void onCreate() {
        super.onCreate();

        AppHelper.executor.execute(
                () -> configurePreferences()
        );

        PlayGamesSdk.initialize(this);
    }
}
