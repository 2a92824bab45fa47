/*
 * Runs the main menu's catalogue update end to end against a local server. The server is started
 * as a separate Java process listening on port 443 and is killed after each test. update taps the
 * menu item, checks the toast and the loading indicator, then waits for a dialog or the
 * unreachable toast. The tests cover which newspapers are offered and pre-checked, what is stored,
 * late answers, error statuses and a server that is down.
 */
package com.fenvonex.colombianewspapers;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.database.sqlite.SQLiteDatabase;
import android.widget.ListView;

import androidx.appcompat.widget.Toolbar;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import util.HttpHelper;

/** The update through the main menu, against the catalogue stand-in in stubs/catalogue. */
@RunWith(RobolectricTestRunner.class)
public class CatalogueTest extends AppScreens {
    /**
     * Folder holding the server's source and its data files, passed in as a system property.
     */
    private static final String STAND_IN = System.getProperty("catalogue.dir");
    private Process server;

    private void serve(String dataFile) throws Exception {
        // The java launcher of the JVM that runs the tests, which can run a single source file
        // directly.
        String java = System.getProperty("java.home") + File.separator + "bin" + File.separator + "java";
        server = new ProcessBuilder(java, STAND_IN + "/CatalogueServer.java",
                System.getProperty("catalogue.keystore"), "catalogue", dataFile)
                .redirectErrorStream(true).redirectOutput(new File("target/catalogue/server.log")).start();
        // Polls until a plain socket to port 443 on the loopback address connects, so no request
        // is sent before the server listens.
        awaitOnMain(() -> {
            try (Socket socket = new Socket("127.0.0.1", 443)) {
                return true;
            } catch (Exception notYet) {
                return false;
            }
        });
    }

    @After
    public void stopServing() throws Exception {
        // Tests that never call serve leave server null.
        if (server != null) {
            server.destroy();
            server.waitFor();
        }
    }

    /** The catalogue is fetched on another thread: runs the main looper until the condition holds. */
    private static void awaitOnMain(BooleanSupplier condition) throws InterruptedException {
        // Up to 600 rounds of 50 ms, about 30 s of real time; each round also idles the main
        // looper, so results posted from the fetch thread run.
        for (int i = 0; i < 600 && !condition.getAsBoolean(); i++) {
            Thread.sleep(50);
            idle();
        }
        assertTrue(condition.getAsBoolean());
    }

    private static AlertDialog update(MainActivity main) throws InterruptedException {
        ((Toolbar) main.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.menuUpdateDatabase, 0);
        assertEquals(main.getString(R.string.info_database_updating), ShadowToast.getTextOfLatestToast());
        // An action view on the update item is the loading indicator, shown while the fetch runs.
        assertNotNull(menuItem(main, R.id.menuUpdateDatabase).getActionView());
        awaitOnMain(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                || ShadowToast.getTextOfLatestToast().equals(main.getString(R.string.server_unreachable)));
        // Null when the fetch ended in the unreachable toast rather than a dialog.
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    @Test
    public void theNewNewspapersAreOfferedCheckedAndTheChosenOnesStored() throws Exception {
        serve(STAND_IN + "/catalogues.txt");
        MainActivity main = startMain();

        AlertDialog dialog = update(main);
        ListView items = dialog.getListView();
        List<String> offered = new ArrayList<>();
        for (int i = 0; i < items.getCount(); i++) {
            offered.add(items.getItemAtPosition(i).toString());
        }
        assertEquals(Arrays.asList("El Olfo", "Golazo", "El Tiempo"), offered);
        // Only the first two offered newspapers are checked; the third is offered unchecked.
        assertEquals(Arrays.asList(true, true, false),
                Arrays.asList(items.isItemChecked(0), items.isItemChecked(1), items.isItemChecked(2)));
        assertNull(menuItem(main, R.id.menuUpdateDatabase).getActionView());

        // Clicking position 1 unchecks the second offered newspaper, so only the first is stored
        // on confirm.
        items.performItemClick(null, 1, 1);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();

        List<String> names = names(list(main));
        assertTrue(names.contains("El Olfo"));
        assertFalse(names.contains("Golazo"));
        // 71 shipped newspapers plus the one chosen gives 72.
        assertEquals(72, names.size());

        // The next version's first start upgrades the store: what the catalogue added stays.
        SQLiteDatabase store = SQLiteDatabase.openDatabase(
                app().getDatabasePath(NewspapersDbAdapter.DB_FILE).getPath(), null, SQLiteDatabase.OPEN_READWRITE);
        // A version one below the current makes the next open of the store run its upgrade.
        store.setVersion(NewspapersDbAdapter.DB_VERSION - 1);
        store.close();
        restart();
        assertTrue(names(list(startMain())).contains("El Olfo"));
    }

    @Test
    public void anAnswerThatComesAfterTheMainScreenClosedShowsNoDialog() throws Exception {
        serve(STAND_IN + "/catalogues.txt");
        MainActivity main = startMain();

        selectMenu(main, R.id.menuUpdateDatabase);
        main.finish();
        // Waits while the main looper has nothing queued, that is until the fetch thread posts its
        // answer, then runs it with the activity already finishing.
        for (int i = 0; i < 600 && shadowOf(getMainLooper()).isIdle(); i++) {
            Thread.sleep(50);
        }
        idle();

        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void aShippedNewspaperTheUserDeletedIsNotOfferedButComesBackAtTheTopWithTheChosenOnes() throws Exception {
        serve(STAND_IN + "/catalogues.txt");
        Newspaper.getDatabase().deleteNewspaper("eltiempo");
        MainActivity main = startMain();

        AlertDialog dialog = update(main);
        // The deleted shipped newspaper is not among the offered ones, which leaves two.
        assertEquals(2, dialog.getListView().getCount());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();

        assertFalse(Newspaper.getDatabase().isDeleted("eltiempo"));
        assertEquals("El Tiempo", stored(Newspaper.getDatabase().fetchAllNewspapersByOrder()).get(0));
        // 71 shipped, minus the deleted one, plus that one restored and the two offered: 71 - 1 +
        // 1 + 2 = 73.
        assertEquals(73, names(list(main)).size());
    }

    @Test
    public void anErrorStatusFromTheServerCountsAsUnreachable() throws Exception {
        serve(STAND_IN + "/catalogues.txt");

        assertThrows(IOException.class,
                () -> HttpHelper.get("https://newspapers.example/external/newspaper/missing.php"));
    }

    @Test
    public void withTheServerDownTheErrorShowsAndTheLoadingViewGoes() throws Exception {
        MainActivity main = startMain();

        // No server was started, so update finds no dialog and returns null.
        assertNull(update(main));

        assertEquals(main.getString(R.string.server_unreachable), ShadowToast.getTextOfLatestToast());
        assertNull(menuItem(main, R.id.menuUpdateDatabase).getActionView());
    }

    @Test
    public void aCatalogueTheServerDoesNotHoldHasNothingToAdd() throws Exception {
        Path otherCatalogues = Files.createTempFile("catalogues", ".txt");
        // A data file whose only catalogue is not the one the app asks for.
        Files.writeString(otherCatalogues, "peru: newspaper_key=elcomercio,newspaper_name=El Comercio,"
                + "newspaper_url=https://elcomercio.example,newspaper_web_url=https://elcomercio.example,newspaper_type=news\n");
        serve(otherCatalogues.toString());
        MainActivity main = startMain();

        AlertDialog dialog = update(main);

        assertEquals(main.getString(R.string.no_new_newspapers), shadowOf(dialog).getMessage().toString());
        assertNull(menuItem(main, R.id.menuUpdateDatabase).getActionView());
        // The list keeps its 71 shipped newspapers.
        assertEquals(71, names(list(main)).size());
    }
}
