/*
 * Checks changeOrder on the database directly, without a screen, and that the user order stays one
 * gap-free sequence of 71 newspapers.
 */
package com.fenvonex.colombianewspapers;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class NewspapersStoreTest extends AppScreens {
    private static List<String> userOrder() {
        return stored(Newspaper.getDatabase().fetchAllNewspapersByOrder());
    }

    @Test
    public void movingUpAndMovingToTheLastPlaceKeepOneOrderWithoutGaps() {
        NewspapersDbAdapter database = Newspaper.getDatabase();

        // Moving the third entry, Blu Radio, to place 1 shifts the two before it down by one.
        database.changeOrder(app(), 3, 1);
        assertEquals(Arrays.asList("Blu Radio", "90 Minutos", "Alo", "Cambio"), userOrder().subList(0, 4));

        // Place 71 is the last of 71, so Blu Radio lands at index 70 and the rest move up one.
        database.changeOrder(app(), 1, 71);
        List<String> order = userOrder();
        assertEquals(Arrays.asList("90 Minutos", "Alo", "Cambio"), order.subList(0, 3));
        assertEquals("Blu Radio", order.get(70));
        assertEquals(71, order.size());
    }
}
