/*
 * Shows the preference screen and copies each change into the static settings on Newspaper. The
 * listener is registered only between onResume and onPause, so changes made while paused are not
 * copied. onCreatePreferences gets the SharedPreferences instance; the null checks skip
 * registration if it has not yet been set.
 */
package app.ui.newspapers;

import android.content.SharedPreferences;
import android.os.Bundle;

import androidx.preference.ListPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.SwitchPreference;

import com.fenvonex.colombianewspapers.Newspaper;
import com.fenvonex.colombianewspapers.R;

public class SettingsFragment extends PreferenceFragmentCompat implements SharedPreferences.OnSharedPreferenceChangeListener {
    private SharedPreferences preferences;
    @Override
    public void onPause() {
        if (preferences != null) {
            preferences.unregisterOnSharedPreferenceChangeListener(this);
        }
        super.onPause();
    }
    @Override
    public void onResume() {
        super.onResume();
        if (preferences != null) {
            preferences.registerOnSharedPreferenceChangeListener(this);
        }
    }

    @Override
    public void onCreatePreferences(Bundle bundle, String rootKey) {
        // Inflate the preference screen
        setPreferencesFromResource(R.xml.preferences, rootKey);
        // Get the SharedPreferences object
        preferences = getPreferenceManager().getSharedPreferences();
    }
    @Override
    public void onSharedPreferenceChanged(SharedPreferences preferences, String prefKey) {

        // Null for a key that is not on this screen; the instanceof checks below then skip the
        // update.
        Preference updatedPreference = findPreference(prefKey);

        switch (prefKey) {
            case "orderBy":
                if (updatedPreference instanceof ListPreference) {
                    ListPreference listPref = (ListPreference) updatedPreference;
                    Newspaper.setSortOrder(listPref.getValue());
                    // Only sets a flag: the list reload itself is left to code that reads
                    // needsRefresh.
                    Newspaper.needsRefresh = true;
                }
                break;

            case "isNonMobileSiteActive":
                if (updatedPreference instanceof SwitchPreference) {
                    SwitchPreference switchPref = (SwitchPreference) updatedPreference;
                    Newspaper.setNonMobileSiteActive(switchPref.isChecked());
                }
                break;
            case "isDarkTheme":
                if (updatedPreference instanceof SwitchPreference) {
                    SwitchPreference switchPref = (SwitchPreference) updatedPreference;
                    Newspaper.setDarkTheme(switchPref.isChecked());
                    Newspaper.needsRecreate = true;
                    // requireActivity throws IllegalStateException if the fragment is no longer
                    // attached when this change arrives.
                    requireActivity().recreate();
                }
                break;
            case "isHomeFavorites":
                if (updatedPreference instanceof SwitchPreference) {
                    SwitchPreference switchPref = (SwitchPreference) updatedPreference;
                    Newspaper.setHomeFavorites(switchPref.isChecked());
                }
                break;
            case "isDefaultIEBrowser":
                if (updatedPreference instanceof SwitchPreference) {
                    SwitchPreference switchPref = (SwitchPreference) updatedPreference;
                    Newspaper.setDefaultIEBrowser(switchPref.isChecked());
                }
                // Keys not listed here are ignored.
                break;
        }
    }
}
