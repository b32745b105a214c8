/*
 * Fills the preference screen from the preferences XML resource. A non-null rootKey picks the
 * nested screen with that key instead of the root.
 */
package preferences;

import android.os.Bundle;

import androidx.preference.PreferenceFragmentCompat;

import com.ixteto.amazeng.R;

/**
 * Shows the settings defined in R.xml.preferences.
 */
public class SettingsFragment extends PreferenceFragmentCompat {

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        setPreferencesFromResource(R.xml.preferences, rootKey);
    }
}
