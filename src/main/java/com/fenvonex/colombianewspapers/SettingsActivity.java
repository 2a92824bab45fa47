/*
 * Shows the settings fragment as the whole content of this screen.
 */
package com.fenvonex.colombianewspapers;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import app.ui.newspapers.SettingsFragment;

public class SettingsActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A recreated screen gets its fragment back from saved state.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(android.R.id.content, new SettingsFragment())
                    .commit();
        }
    }
}
