/*
 * Tests the rating prompt that the main screen shows on back, and the menu items that open web
 * pages. After read records reads of a newspaper, back either finishes the main screen or, from 30
 * reads on, asks for a rating. Yes stores isRated and opens a market link, and no raises the
 * stored threshold. Intents are checked through Robolectric's queue of started activities.
 */
package com.fenvonex.colombianewspapers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class RateAndLinksTest extends AppScreens {
    private static AlertDialog back(MainActivity main) {
        // Clearing first makes the result null when this back press shows no dialog, instead of
        // returning a dialog left from an earlier step.
        ShadowAlertDialog.reset();
        main.getOnBackPressedDispatcher().onBackPressed();
        idle();
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    @Test
    public void backWithFewReadsClosesTheMainScreen() {
        // 29 reads, one short of the prompt.
        read("semana", 29);
        MainActivity main = startMain();

        assertNull(back(main));

        assertTrue(main.isFinishing());
    }

    @Test
    public void afterThirtyReadsBackAsksAndYesStoresRatedAndOpensTheStore() {
        read("semana", 30);
        MainActivity main = startMain();

        AlertDialog dialog = back(main);
        assertEquals(main.getString(R.string.rate_title), shadowOf(dialog).getTitle().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();

        assertTrue(Newspaper.isRated);
        assertTrue(Newspaper.preferences.getBoolean("isRated", false));
        Intent market = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, market.getAction());
        assertEquals("market", market.getData().getScheme());
        // Once rated, back asks no more.
        assertNull(back(main));
    }

    @Test
    public void yesWithNoAppForStoreLinksStillStoresRatedAndClosesTheDialog() {
        read("semana", 30);
        MainActivity main = startMain();
        // With checkActivities on, Robolectric fails a started intent that no activity resolves,
        // so the market link cannot open; the test passing shows the click still completes.
        shadowOf(app()).checkActivities(true);

        AlertDialog dialog = back(main);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();

        assertTrue(Newspaper.isRated);
        assertFalse(dialog.isShowing());
    }

    @Test
    public void noRaisesTheThresholdByEightyReadsAndClosesTheMainScreen() {
        read("semana", 30);
        MainActivity main = startMain();

        back(main).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idle();
        assertTrue(main.isFinishing());
        // The 30 reads reached plus 80 gives the new threshold of 110.
        assertEquals(110, Newspaper.preferences.getInt("ratingCount", 0));

        // 79 more reads make 109, still below 110; the one more read below reaches it.
        read("semana", 79);
        MainActivity again = startMain();
        assertNull(back(again));
        assertTrue(again.isFinishing());

        read("semana", 1);
        assertFalse(back(startMain()) == null);
    }

    @Test
    public void theMenuOpensTheAboutReportDonationAndPrivacyPages() {
        MainActivity main = startMain();

        assertEquals(main.getString(R.string.about_url), opened(main, R.id.menuAboutApp));
        // The problem report link ends with the app's version code as a query value.
        assertTrue(opened(main, R.id.menuReportProblem).endsWith("entry_0=" + main.getString(R.string.version_code)));
        assertEquals(main.getString(R.string.donation_url), opened(main, R.id.menuMakeDonation));
        assertEquals(main.getString(R.string.privacy_policy_url), opened(main, R.id.menuPrivacyPolicy));
    }

    /**
     * getNextStartedActivity takes the intent off the queue, so each call sees the next menu
     * item's intent. With none queued it returns null, and the test fails at view.getAction.
     */
    private static String opened(MainActivity main, int itemId) {
        selectMenu(main, itemId);
        Intent view = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        return view.getDataString();
    }
}
