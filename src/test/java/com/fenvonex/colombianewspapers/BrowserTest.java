/*
 * Drives the newspaper browser through what a person does: opening it from the main list, picking
 * other newspapers from its drawer, pressing back, using the category dropdown and using the
 * toolbar menu. Each test taps a row on the main screen and turns the intent that the tap started
 * into a NewsBrowserActivity. It then checks the title, the last URL the shadow WebView loaded,
 * and whether the activity is finishing.
 */
package com.fenvonex.colombianewspapers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowWebView;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class BrowserTest extends AppScreens {
    /** Taps a newspaper on the main screen and opens the browser with what the tap started. */
    static ActivityController<NewsBrowserActivity> openFromMain(String name) {
        MainActivity main = startMain();
        tap(list(main), name);
        // The intent that the tap started must name the browser, or the test stops here.
        Intent started = shadowOf(main).getNextStartedActivity();
        assertEquals(NewsBrowserActivity.class.getName(), started.getComponent().getClassName());
        // The browser is built from that same intent, so it gets whatever extras the main screen
        // put there.
        ActivityController<NewsBrowserActivity> controller =
                Robolectric.buildActivity(NewsBrowserActivity.class, started).setup();
        idle();
        return controller;
    }

    static ShadowWebView page(NewsBrowserActivity browser) {
        // The page sits in the fragment in fragment_container; its shadow records loads, reloads
        // and back calls.
        WebViewFragment fragment = (WebViewFragment) browser.getSupportFragmentManager()
                .findFragmentById(R.id.fragment_container);
        return shadowOf(fragment.webView);
    }

    @Test
    public void aTapCountsTheReadAndOpensTheMobilePageInTheBrowser() {
        NewsBrowserActivity browser = openFromMain("El Colombiano").get();

        // The tap alone counted one read in the whole store.
        assertEquals(1, Newspaper.getDatabase().getTotalCounter());
        assertEquals("El Colombiano", browser.getTitle().toString());
        assertEquals("https://m.elcolombiano.com", page(browser).getLastLoadedUrl());
    }

    @Test
    public void theDrawerLoadsAnotherNewspaperInPlaceAndBackWalksPagesThenNewspapersThenCloses() {
        NewsBrowserActivity browser = openFromMain("El Colombiano").get();
        RecyclerView drawerList = browser.findViewById(R.id.list);

        tap(drawerList, "Semana");
        assertEquals("Semana", browser.getTitle().toString());
        assertEquals("https://www.semana.com", page(browser).getLastLoadedUrl());
        // A link followed on that page.
        page(browser).pushEntryToHistory("https://www.semana.com");
        // The second entry gives the page a step back, so the first press goes back within it.
        page(browser).pushEntryToHistory("https://www.semana.com/a-story");

        browser.getOnBackPressedDispatcher().onBackPressed();
        idle();
        // First back: the page history goes back and the same newspaper stays shown.
        assertEquals(1, page(browser).getGoBackInvocations());
        assertEquals("Semana", browser.getTitle().toString());

        browser.getOnBackPressedDispatcher().onBackPressed();
        idle();
        // Second back: with no page history left, the newspaper opened before it is shown again.
        assertEquals("El Colombiano", browser.getTitle().toString());
        assertFalse(browser.isFinishing());

        browser.getOnBackPressedDispatcher().onBackPressed();
        idle();
        // Third back: no earlier newspaper remains, so the browser closes.
        assertTrue(browser.isFinishing());
    }

    @Test
    public void theCategoryLabelAndArrowToggleTheDropdownWhoseCategoriesFilterTheDrawer() {
        NewsBrowserActivity browser = openFromMain("Semana").get();
        TextView label = browser.findViewById(R.id.categoryLabel);
        View dropdown = browser.findViewById(R.id.categoryLayout);
        RecyclerView drawerList = browser.findViewById(R.id.list);

        // The label toggles: one click opens the dropdown and hides the drawer list, a second
        // click swaps them back.
        label.performClick();
        assertEquals(View.VISIBLE, dropdown.getVisibility());
        assertEquals(View.GONE, drawerList.getVisibility());
        label.performClick();
        assertEquals(View.GONE, dropdown.getVisibility());
        assertEquals(View.VISIBLE, drawerList.getVisibility());
        browser.findViewById(R.id.dropdown).performClick();
        assertEquals(View.VISIBLE, dropdown.getVisibility());
        idle();

        RecyclerView categories = browser.findViewById(R.id.categories);
        // The label then names the category at position 4; choosing it closes the dropdown and
        // filters the drawer.
        categories.findViewHolderForAdapterPosition(4).itemView.performClick();
        idle();
        assertEquals("Technology", label.getText().toString());
        assertEquals(View.GONE, dropdown.getVisibility());
        assertEquals(Arrays.asList("CNET", "Engadget", "Enter", "Gizmodo"), names(drawerList));
    }

    @Test
    public void aRecreatedBrowserShowsTheSameNewspaperWithOneDrawerAndTheSameWayBack() {
        ActivityController<NewsBrowserActivity> controller = openFromMain("El Colombiano");
        tap(controller.get().findViewById(R.id.list), "Semana");

        // Recreation rebuilds the activity from saved state, and the second newspaper and the way
        // back to the first must survive it.
        controller.recreate();
        idle();

        NewsBrowserActivity browser = controller.get();
        assertEquals("Semana", browser.getTitle().toString());
        assertEquals("https://www.semana.com", page(browser).getLastLoadedUrl());
        // A single child in the drawer shows that its contents were not added a second time on
        // recreation.
        assertEquals(1, ((ViewGroup) browser.findViewById(R.id.drawer)).getChildCount());
        browser.getOnBackPressedDispatcher().onBackPressed();
        idle();
        assertEquals("El Colombiano", browser.getTitle().toString());
        browser.getOnBackPressedDispatcher().onBackPressed();
        assertTrue(browser.isFinishing());
    }

    @Test
    public void theBackArrowClosesTheBrowser() {
        NewsBrowserActivity browser = openFromMain("Semana").get();

        browser.findViewById(R.id.img_back).performClick();

        assertTrue(browser.isFinishing());
    }

    @Test
    public void theMenuReloadsThePageAndSwitchesToTheWebVersion() {
        NewsBrowserActivity browser = openFromMain("El Colombiano").get();

        // In the browser this item reloads the current page once.
        selectMenu(browser, R.id.menuUpdateDatabase);
        assertEquals(1, page(browser).getReloadInvocations());

        selectMenu(browser, R.id.menuNonMobileVersion);
        // The web address is loaded, and the item is checked to show which version is active.
        assertEquals("https://www.elcolombiano.com", page(browser).getLastLoadedUrl());
        assertTrue(menuItem(browser, R.id.menuNonMobileVersion).isChecked());
    }
}
