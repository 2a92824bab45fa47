/*
 * Robolectric tests of managing the main screen's newspaper list: adding through the add dialog,
 * editing and deleting through a row's long-press action mode, toggling favorites, and dragging
 * rows by their handle in the user order. The helpers drive real views: addNewspaper opens the add
 * dialog from the menu and add fills and submits it, act long-presses a row and fires one
 * action-mode item, and drag sends a touch sequence through touch. Each test checks both the rows
 * shown, via names(list(...)), and the stored state, via Newspaper.getDatabase(). The counts show
 * the list starts with 71 rows.
 */
package com.fenvonex.colombianewspapers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.preference.ListPreference;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ManageListTest extends AppScreens {
    /**
     * Returns the dialog even after submitting, so a test can tell from isShowing whether the
     * input was accepted.
     */
    private static AlertDialog addNewspaper(MainActivity main, String name, String url, String webUrl) {
        selectMenu(main, R.id.menuAdd);
        return add(name, url, webUrl);
    }

    /** Fills in the add dialog on screen and taps its add button. */
    private static AlertDialog add(String name, String url, String webUrl) {
        // Takes the most recently shown dialog, so it must run while the add dialog is the latest
        // one; after a recreation that is the restored dialog.
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.etNewspaperName)).setText(name);
        ((EditText) dialog.findViewById(R.id.etNewspaperUrl)).setText(url);
        ((EditText) dialog.findViewById(R.id.etNewspaperWebUrl)).setText(webUrl);
        // A rejected input leaves the dialog showing, as the empty-name test checks.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        return dialog;
    }

    /** A long press on the row, then the action mode's item. */
    private static void act(MainActivity main, String name, int actionId) {
        NewspaperListAdapter.NewspaperViewHolder row = row(list(main), name);
        row.itemView.performLongClick();
        // The long press stores an action mode on the holder; if none started, the test fails here
        // with a clear cause instead of at the menu call.
        assertNotNull(row.actionMode);
        row.actionMode.getMenu().performIdentifierAction(actionId, 0);
        idle();
    }

    @Test
    public void addStoresAFavoriteUserNewspaperAtTheTopOfTheUserOrder() {
        MainActivity main = startMain();

        AlertDialog dialog = addNewspaper(main, "Mi Diario", "https://m.midiario.example", "https://midiario.example");

        assertFalse(dialog.isShowing());
        assertTrue(names(list(main)).contains("Mi Diario"));
        NewspapersDbAdapter database = Newspaper.getDatabase();
        assertTrue(database.isUserAdded("Mi Diario"));
        // A new newspaper goes to index 0 of the user order. The favorites list holding only it
        // also shows that no app newspaper starts as a favorite.
        assertEquals("Mi Diario", stored(database.fetchAllNewspapersByOrder()).get(0));
        assertEquals(Arrays.asList("Mi Diario"), stored(database.fetchFavoriteNewspapersByName()));
    }

    @Test
    public void addWithAnEmptyNameKeepsTheDialogOpenWithTheError() {
        MainActivity main = startMain();

        AlertDialog dialog = addNewspaper(main, "", "https://m.midiario.example", "");

        assertTrue(dialog.isShowing());
        assertEquals(main.getString(R.string.edit_newspapername_error),
                ((TextView) dialog.findViewById(R.id.dialogEmptyErrorText)).getText().toString());
        // 71 is the starting row count, so nothing was added.
        assertEquals(71, names(list(main)).size());
    }

    @Test
    public void editChangesTheNameKeyAndAddressesButNotToAnEmptyName() {
        MainActivity main = startMain();
        addNewspaper(main, "Mi Diario", "https://m.midiario.example", "https://midiario.example");

        // The edit dialog uses other view ids than the add dialog and shows its error in
        // R.id.message.
        act(main, "Mi Diario", R.id.action_edit);
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        EditText name = dialog.findViewById(R.id.new_newspaper_name_input);
        name.setText("");
        // An empty name is rejected: the dialog stays open with the message, and nothing changes
        // yet.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertTrue(dialog.isShowing());
        assertEquals(main.getString(R.string.edit_newspaper_name_empty_message),
                ((TextView) dialog.findViewById(R.id.message)).getText().toString());
        name.setText("Diario Nuevo");
        ((EditText) dialog.findViewById(R.id.new_newspaper_url_input)).setText("https://m.nuevo.example");
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();

        List<String> names = names(list(main));
        assertTrue(names.contains("Diario Nuevo"));
        assertFalse(names.contains("Mi Diario"));
        assertTrue(Newspaper.getDatabase().isUserAdded("Diario Nuevo"));
        // It is exists, not just isUserAdded, that is false for the old name, so the rename
        // replaces the key rather than adding a second entry.
        assertFalse(Newspaper.getDatabase().exists("Mi Diario"));
        assertEquals("https://m.nuevo.example", row(list(main), "Diario Nuevo").newspaper.url);
    }

    @Test
    public void theAddAndEditDialogsThatARecreationRestoresStillFillTheList() {
        // A controller rather than startMain, so the test can recreate the activity while a dialog
        // is open.
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        selectMenu(main.get(), R.id.menuAdd);
        main.recreate();
        idle();

        // add finds the dialog that the recreation restored, and the new activity instance,
        // main.get(), shows the added row.
        add("Mi Diario", "https://m.midiario.example", "https://midiario.example");
        assertTrue(names(list(main.get())).contains("Mi Diario"));

        act(main.get(), "Mi Diario", R.id.action_edit);
        // Recreating with the edit dialog open; the restored edit dialog must still update the
        // list.
        main.recreate();
        idle();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.new_newspaper_name_input)).setText("Diario Nuevo");
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(names(list(main.get())).contains("Diario Nuevo"));
    }

    @Test
    public void deleteAsksThenRemovesAUserNewspaperAndHidesAnAppOne() {
        MainActivity main = startMain();
        addNewspaper(main, "Mi Diario", "https://m.midiario.example", "https://midiario.example");

        act(main, "Mi Diario", R.id.action_delete);
        // Choosing delete only asks; the row stays stored until the confirmation's positive button
        // is pressed.
        assertTrue(Newspaper.getDatabase().exists("Mi Diario"));
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertFalse(Newspaper.getDatabase().exists("Mi Diario"));

        act(main, "Alo", R.id.action_delete);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        // Alo ships with the app, so deleting it marks its key aloco as deleted instead of
        // removing it, and the row leaves the screen.
        assertTrue(Newspaper.getDatabase().isDeleted("aloco"));
        assertFalse(names(list(main)).contains("Alo"));
        // 71 rows, plus Mi Diario, minus Mi Diario and Alo, leaves 70.
        assertEquals(70, names(list(main)).size());
    }

    @Test
    public void favoriteAddsToAndRemovesFromTheFavoritesWithAToast() {
        MainActivity main = startMain();

        act(main, "Alo", R.id.action_favorite);
        // The same action toggles; adding shows a toast that starts with the row's name.
        assertEquals("Alo " + main.getString(R.string.added_to_fav), ShadowToast.getTextOfLatestToast());
        assertTrue(row(list(main), "Alo").newspaper.favorite);

        act(main, "Alo", R.id.action_favorite);
        assertEquals("Alo " + main.getString(R.string.removed_from_fav), ShadowToast.getTextOfLatestToast());
        // After the second toggle, no favorite is left at all.
        assertFalse(Newspaper.getDatabase().hasFavoriteNewspapers());
    }

    @Test
    public void inTheUserOrderEachDragMovesTheRowOnScreenAndStoresThatOrder() {
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        // Switches to the user order through the settings screen and closes it. Pausing and
        // resuming the main screen then makes it refill its list in that order.
        ActivityController<SettingsActivity> settings = settings(main.get());
        ((ListPreference) preferences(settings).findPreference("orderBy")).setValue("user");
        settings.pause().stop().destroy();
        main.pause().resume();
        idle();
        RecyclerView list = list(main.get());

        List<String> first = Arrays.asList("Alo", "Blu Radio", "90 Minutos", "Cambio");
        // drag returns the rows as drawn mid-drag, and the stored order after the drop must match
        // them.
        assertEquals(first, drag(list, "90 Minutos", 2.2f));
        assertEquals(first, stored(Newspaper.getDatabase().fetchAllNewspapersByOrder()).subList(0, 4));

        // The setting refilled the list, and so did the drop: each drag moves on screen.
        List<String> second = Arrays.asList("Blu Radio", "Alo", "90 Minutos", "Cambio");
        // Alo, now first, goes down 1.2 row heights to second place; the last check shows the
        // adapter's rows agree after the drop too.
        assertEquals(second, drag(list, "Alo", 1.2f));
        assertEquals(second, stored(Newspaper.getDatabase().fetchAllNewspapersByOrder()).subList(0, 4));
        assertEquals(second, names(list).subList(0, 4));
    }

    /** Drags the row by its handle down by so many rows; gives the first four rows on screen before the drop. */
    private static List<String> drag(RecyclerView list, String name, float rows) {
        NewspaperListAdapter.NewspaperViewHolder dragged = row(list, name);
        View handle = dragged.handleView;
        int[] at = new int[2];
        handle.getLocationInWindow(at);
        int[] listAt = new int[2];
        list.getLocationInWindow(listAt);
        // Centre of the handle in the list's own coordinates, where its touch events are read. For
        // a 48 by 48 handle at window (600, 300) in a list at (0, 100), this gives (624, 224).
        float x = at[0] - listAt[0] + handle.getWidth() / 2f;
        float y = at[1] - listAt[1] + handle.getHeight() / 2f;
        // Rows are taken to share the dragged row's height; at 100 pixels and 2.2 rows this is 220
        // pixels.
        float distance = dragged.itemView.getHeight() * rows;

        touch(list, MotionEvent.ACTION_DOWN, x, y);
        // The move is split into 25 events of distance/25 each, 8.8 pixels in that example, ending
        // exactly at y + distance.
        for (int step = 1; step <= 25; step++) {
            touch(list, MotionEvent.ACTION_MOVE, x, y + step * distance / 25);
        }
        List<View> onScreen = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            onScreen.add(list.getChildAt(i));
        }
        // Children are sorted by getY, which includes translation, so the result is the drawn
        // order even where a child is translated during the drag rather than moved in the child
        // list.
        onScreen.sort(Comparator.comparingDouble(View::getY));
        List<String> shown = new ArrayList<>();
        // Needs at least four rows laid out; with fewer, subList throws.
        for (View row : onScreen.subList(0, 4)) {
            shown.add(((TextView) row.findViewById(R.id.widget_name)).getText().toString());
        }
        // The drop comes after the reading, so the returned names are what the drag showed before
        // anything was stored.
        touch(list, MotionEvent.ACTION_UP, x, y + distance);
        return shown;
    }

    private static void touch(RecyclerView list, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        // Down time and event time are both now, with no modifier keys; recycle hands the event
        // back to MotionEvent's pool once it has been dispatched.
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        list.dispatchTouchEvent(event);
        event.recycle();
        idle();
    }
}
