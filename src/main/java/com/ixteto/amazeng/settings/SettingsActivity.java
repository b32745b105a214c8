/*
 * Shows the settings screen by putting a new SettingsFragment into the window's root content
 * container in onCreate, replacing any fragment already there, in one committed transaction.
 */
package com.ixteto.amazeng.settings;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import preferences.SettingsFragment;

public class SettingsActivity extends AppCompatActivity {

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        SettingsFragment settingsFragment = new SettingsFragment();

        // Display the fragment as the main content.
        getSupportFragmentManager().beginTransaction()
                .replace(android.R.id.content, settingsFragment)
                .commit();
    }

}
