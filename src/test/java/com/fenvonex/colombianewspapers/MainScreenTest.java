/*
 * Checks the main screen and the app's start: the shipped list and its order, the banner field,
 * the drawer after recreation, category filtering, the upgrade of a legacy store file, the reset
 * of an unknown sort order, and cache cleanup on leaving. Several tests write files or preferences
 * first and then call restart, so the application's onCreate reads them as a new process would.
 */
package com.fenvonex.colombianewspapers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;
import android.view.Gravity;
import android.view.ViewGroup;

import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest extends AppScreens {
    @Test
    public void startListsAllShippedNewspapersByNameWithTheirTypeIcons() {
        RecyclerView list = list(startMain());

        List<String> names = names(list);
        assertEquals(71, names.size());
        List<String> sorted = new ArrayList<>(names);
        // The default list is sorted by name ignoring case, so sorting a copy the same way must
        // change nothing.
        sorted.sort(String.CASE_INSENSITIVE_ORDER);
        assertEquals(sorted, names);
        assertEquals("90 Minutos", names.get(0));
        // Icons are compared by the drawable resource they were made from.
        assertEquals(R.drawable.sport, shadowOf(row(list, "Futbolred").iconView.getDrawable()).getCreatedFromResId());
        assertEquals(R.drawable.tech, shadowOf(row(list, "Enter").iconView.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void theLoadedBannerIsTheOneTheScreenPausesResumesAndDestroys() {
        MainActivity main = startMain();

        // The field is private, so it is read by reflection; the same instance proves that the
        // lifecycle acts on the banner that was loaded.
        assertSame(main.bannerAd, ReflectionHelpers.getField(main, "adView"));
    }

    @Test
    public void aRecreatedMainScreenHasOneCategoryPickerInItsDrawer() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();

        controller.recreate();
        idle();

        // One child shows that the picker was not added again when the activity was rebuilt.
        assertEquals(1, ((ViewGroup) controller.get().findViewById(R.id.drawer)).getChildCount());
    }

    @Test
    public void aCategoryInTheDrawerFiltersTheListAndClosesTheDrawer() {
        MainActivity activity = startMain();
        DrawerLayout drawer = activity.findViewById(R.id.drawer_layout);
        drawer.openDrawer(Gravity.START);
        idle();
        // openDrawer animates; settle runs the frames so that isDrawerOpen reflects the end state.
        settle(drawer);
        assertTrue(drawer.isDrawerOpen(Gravity.START));
        RecyclerView categories = activity.findViewById(R.id.categories);

        tapCategory(categories, 3);
        // Category position 3 leaves exactly these five, and choosing it closes the drawer.
        assertEquals(Arrays.asList("Diario Deportes", "Futbolete", "Futbolred", "Gol Caracol", "Opanoticias"),
                names(list(activity)));
        settle(drawer);
        assertFalse(drawer.isDrawerOpen(Gravity.START));

        tapCategory(categories, 0);
        // Position 0 shows every newspaper again.
        assertEquals(71, names(list(activity)).size());
    }

    private static void tapCategory(RecyclerView categories, int position) {
        categories.findViewHolderForAdapterPosition(position).itemView.performClick();
        idle();
    }

    @Test
    public void upgradeFromTheLegacyFileKeepsCountersOrdersDeletedMarksAndFavorites() {
        File legacy = app().getDatabasePath("newspapersdata");
        SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(legacy, null);
        // The legacy file's table, with its flag, order and counter columns.
        old.execSQL("create table newspapers (_id integer primary key autoincrement, newspaper_key text not null, "
                + "newspaper_name text not null, newspaper_url text not null, newspaper_web_url text not null, "
                + "newspaper_type text not null, newspaper_is_favorite integer, newspaper_is_deleted integer, "
                + "newspaper_order integer, newspaper_addedby text not null, counter INTEGER)");
        old.insert("newspapers", null, row("semana", "Semana", "app", 0, 1, 0, 1));
        old.insert("newspapers", null, row("eltiempo", "El Tiempo", "app", 5, 2, 1, 0));
        old.insert("newspapers", null, row("Mi Diario", "Mi Diario", "user", 2, 3, 1, 0));
        // An older schema version, so the upgrade path runs on restart.
        old.setVersion(70);
        old.close();

        restart();

        // The legacy file is removed once its data has moved.
        assertFalse(legacy.exists());
        NewspapersDbAdapter database = Newspaper.getDatabase();
        assertTrue(database.isDeleted("semana"));
        // Counters 0 + 5 + 2 = 7 are carried over.
        assertEquals(7, database.getTotalCounter());
        Newspaper.sortOrder = "user";
        List<String> names = names(list(startMain()));
        // 71 shipped, minus the one marked deleted, plus the user's own one, stays 71.
        assertEquals(71, names.size());
        // In user order the row with order 1 is deleted, so orders 2 and 3 lead, followed by the
        // rest.
        assertEquals(Arrays.asList("El Tiempo", "Mi Diario", "90 Minutos"), names.subList(0, 3));
        Newspaper.filter = "favorites";
        // Only the two rows with favorite set to 1 are favourites.
        assertEquals(Arrays.asList("El Tiempo", "Mi Diario"), names(list(startMain())));
    }

    @Test
    public void anUnknownStoredOrderIsResetToByNameAndWrittenBack() {
        // An order value the app does not know, stored before the start.
        Newspaper.preferences.edit().putString("orderBy", "random").commit();

        restart();

        assertEquals("az", Newspaper.sortOrder);
        assertEquals("az", Newspaper.preferences.getString("orderBy", null));
    }

    @Test
    public void leavingTheMainScreenClearsOldCacheFilesButKeepsAFolderWithARecentOne() throws Exception {
        File cache = app().getCacheDir();
        File old = new File(cache, "old.html");
        File folder = new File(cache, "pages");
        folder.mkdir();
        File recent = new File(folder, "recent.html");
        assertTrue(old.createNewFile() && recent.createNewFile());
        old.setLastModified(System.currentTimeMillis() - 60_000);
        folder.setLastModified(System.currentTimeMillis() - 60_000);
        // The folder's own time is old, but it holds a file dated a minute ahead, so the folder
        // must survive while the old file goes.
        recent.setLastModified(System.currentTimeMillis() + 60_000);

        org.robolectric.Robolectric.buildActivity(MainActivity.class).setup().pause().stop().destroy();

        assertFalse(old.exists());
        assertTrue(recent.exists());
    }

    private static ContentValues row(String key, String name, String addedBy, int counter, int order,
                                     int favorite, int deleted) {
        ContentValues values = new ContentValues();
        values.put("newspaper_key", key);
        values.put("newspaper_name", name);
        values.put("newspaper_url", "https://" + key + ".example");
        values.put("newspaper_web_url", "https://" + key + ".example");
        values.put("newspaper_type", "news");
        values.put("newspaper_addedby", addedBy);
        values.put("counter", counter);
        values.put("newspaper_order", order);
        values.put("newspaper_is_favorite", favorite);
        values.put("newspaper_is_deleted", deleted);
        return values;
    }
}
