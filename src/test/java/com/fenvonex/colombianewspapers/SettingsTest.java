/*
 * Tests how choices on the settings screen change the main screen and the browser: the sort order,
 * dark theme, favorites on the home list, the default browser and the non-mobile site.
 * openSettings opens the settings screen over a main screen and keeps its controller in the
 * settings field. leaveSettings destroys that controller after each test, so every test must call
 * openSettings. Switches are flipped by clicking them, and restart followed by startMain checks
 * what survives a new start.
 */
package com.fenvonex.colombianewspapers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.preference.ListPreference;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.SwitchPreference;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest extends AppScreens {
    /**
     * Holds the controller, not the fragment, so leaveSettings can drive the screen's lifecycle to
     * its end.
     */
    private ActivityController<SettingsActivity> settings;

    private PreferenceFragmentCompat openSettings(MainActivity main) {
        settings = settings(main);
        return preferences(settings);
    }

    /** Leaves the settings screen, which stops it from listening to the preferences. */
    @After
    public void leaveSettings() {
        settings.pause().stop().destroy();
    }

    private static void flip(PreferenceFragmentCompat settings, String key) {
        ((SwitchPreference) settings.findPreference(key)).performClick();
        idle();
    }

    @Test
    public void theUsageOrderListsMostReadFirstBackOnTheMainScreenAndAfterARestart() {
        read("semana", 3);
        read("pulzo", 1);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        PreferenceFragmentCompat settings = openSettings(controller.get());

        ListPreference order = settings.findPreference("orderBy");
        // az is the starting order.
        assertEquals("az", order.getValue());
        order.setValue("usage");
        // Pausing and resuming the main screen lets it pick up the new order.
        controller.pause().resume();
        idle();

        // Most read comes first (3 reads, then 1); unread newspapers follow, with 90 Minutos first
        // among them.
        assertEquals(Arrays.asList("Semana", "Pulzo", "90 Minutos"), names(list(controller.get())).subList(0, 3));
        // Resetting the in-memory order before the restart means the restart must read usage back
        // from the stored preference.
        Newspaper.sortOrder = "az";
        restart();
        assertEquals(Arrays.asList("Semana", "Pulzo", "90 Minutos"), names(list(startMain())).subList(0, 3));
    }

    @Test
    public void theDarkThemeTurnsOnNightModeAndRecreatesTheMainScreen() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        PreferenceFragmentCompat settings = openSettings(controller.get());

        flip(settings, "isDarkTheme");
        // Night mode switches at once on the flip; the main screen follows on its next resume.
        assertEquals(AppCompatDelegate.MODE_NIGHT_YES, AppCompatDelegate.getDefaultNightMode());
        controller.pause().resume();
        idle();

        // The flag is cleared again and the resumed screen's configuration is in night mode.
        assertEquals(false, Newspaper.needsRecreate);
        int night = controller.get().getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK;
        assertEquals(Configuration.UI_MODE_NIGHT_YES, night);
    }

    @Test
    public void withHomeFavoritesAndOneFavoriteARestartListsTheFavorites() {
        PreferenceFragmentCompat settings = openSettings(startMain());
        flip(settings, "isHomeFavorites");
        // One favorite, set directly in the database.
        Newspaper.getDatabase().setFavorite("semana", true);

        restart();

        // The home list then holds Semana alone.
        assertEquals(Arrays.asList("Semana"), names(list(startMain())));
    }

    @Test
    public void theDefaultBrowserSendsAViewIntentAndANewspaperWithoutWebAddressOnlyToasts() {
        MainActivity main = startMain();
        flip(openSettings(main), "isDefaultIEBrowser");

        tap(list(main), "El Colombiano");
        Intent view = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        // With the default browser on, the tap leaves the app with the m. address.
        assertEquals(Uri.parse("https://m.elcolombiano.com"), view.getData());

        NewspaperListAdapter.NewspaperViewHolder semana = row(list(main), "Semana");
        // Clears the web address held by Semana's row.
        semana.newspaper.webUrl = null;
        semana.itemView.performClick();
        idle();
        assertEquals(main.getString(R.string.newspaper_list_web_url_in_empty), ShadowToast.getTextOfLatestToast());
        // The earlier intent was already taken off the queue, so null here means this tap started
        // nothing.
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void theWebVersionSettingLoadsTheWebAddressWithTheMobileVersionInTheMenu() {
        MainActivity main = startMain();
        flip(openSettings(main), "isNonMobileSiteActive");

        NewsBrowserActivity browser = BrowserTest.openFromMain("El Colombiano").get();
        // With the setting on, the browser loads the www address, not the m. one.
        assertEquals("https://www.elcolombiano.com", BrowserTest.page(browser).getLastLoadedUrl());

        // The menu then offers only the switch to the mobile version.
        assertNull(menuItem(browser, R.id.menuNonMobileVersion));
        selectMenu(browser, R.id.menuMobileVersion);
        assertEquals("https://m.elcolombiano.com", BrowserTest.page(browser).getLastLoadedUrl());
        // Switching this page to mobile leaves the stored setting on.
        assertTrue(Newspaper.preferences.getBoolean("isNonMobileSiteActive", false));
    }
}
