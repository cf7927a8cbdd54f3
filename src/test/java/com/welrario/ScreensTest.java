/*
 * Runs the app in Robolectric to check navigation. One test checks that Splash starts nothing for
 * the first 200 ms, then starts Login and finishes. The other builds Main for a user and walks the
 * menus through the Driver helpers, tapping each tile and going one level into any submenu. It
 * checks that each opened fragment has a view and a "user_entity" argument. The set of screen
 * class names it collects must equal the expected list exactly.
 */
package com.welrario;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.support.v4.app.Fragment;

import entity.User;

import java.util.Arrays;
import java.util.Set;
import java.util.TreeSet;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The app starts with Splash, then Login; the menus open every screen with the user. */
@RunWith(RobolectricTestRunner.class)
public class ScreensTest {

    @Test
    public void splashOpensLoginAfterItsDelay() throws Exception {
        Activity splash = Robolectric.buildActivity(Splash.class).setup().get();
        // Nothing may be started yet after 200 ms, so Splash holds Login back for at least that
        // long.
        Driver.settle(200);
        assertEquals(null, org.robolectric.Shadows.shadowOf(splash).peekNextStartedActivity());
        // Polls for up to 5000 ms until Splash has started some activity.
        Driver.waitFor("Login", 5000, () -> org.robolectric.Shadows.shadowOf(splash).peekNextStartedActivity() != null);
        assertTrue(Driver.next(splash) instanceof Login);
        assertTrue(splash.isFinishing());
    }

    @Test
    public void menusOpenEveryScreenWithTheUsersArguments() throws Exception {
        // Fills the array with the strings "1" to "40" (i + 1 for i from 0 to 39).
        String[] all = new String[40];
        for (int i = 0; i < all.length; i++) {
            all[i] = String.valueOf(i + 1);
        }
        User admin = Driver.user("1", all);
        // Set before Driver.main builds Main, so the screens opened below get this reference ID.
        admin.setReferenceID("1000");
        Activity main = Driver.main(admin);
        Driver.quiet();
        Set<String> opened = new TreeSet<>();
        // Depth 0 is the top menu; walk adds each screen class name it reaches to the set.
        walk(main, opened, 0);
        // Comparing two TreeSets ignores order but fails on any missing or extra screen.
        assertEquals(new TreeSet<>(Arrays.asList("BalanceTransfer", "Balance_Request", "Balance_Statement", "Blocking",
                "ChangePassword", "Dealers_Password", "DirectTopUp", "Follow_Request", "ManageSalesMen_List",
                "Manage_Requests", "Manage_Requests_No_Filter", "OfflineSales", "OnlineSales", "Reprint", "ReportsMenu",
                "SalesMenu", "StockRequest", "Summary_Report", "SynchronizationMenu", "Transfer", "Transfer_history",
                "UnfinishedOrders")), opened);
    }

    /** Taps each tile of the menu shown, checks the screen it opens, and goes back. */
    private void walk(Activity main, Set<String> opened, int depth) throws Exception {
        // The menu fragment is kept so a tap that leaves it shown can be told apart from one that
        // opened a screen.
        Fragment menu = Driver.shown(main);
        for (String title : Driver.tiles(main)) {
            Driver.tapTile(main, title);
            Driver.quiet();
            Fragment screen = Driver.shown(main);
            // Nothing was pushed here, so the loop moves on without popping the back stack.
            if (screen == menu) {
                continue;
            }
            // The tile title is the failure message, so a failing assertion names the tile.
            assertNotNull(title, screen.getView());
            assertNotNull(title, screen.getArguments().getParcelable("user_entity"));
            opened.add(screen.getClass().getSimpleName());
            // Any screen holding a gv_Menu view counts as a submenu. Only depth 0 recurses, so the
            // walk never goes more than two levels deep.
            if (depth == 0 && screen.getView().findViewById(R.id.gv_Menu) != null) {
                walk(main, opened, 1);
            }
            ((Main) main).getSupportFragmentManager().popBackStackImmediate();
        }
    }
}
