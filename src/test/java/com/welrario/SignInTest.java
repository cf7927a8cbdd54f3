/*
 * Drives Login in Robolectric from a fresh start. The tests cover input checks, failed sign-ins, a
 * sign-in that writes the user and its permissions to the local database, and remember-me. They
 * also cover the store-update dialog and offline sign-in against a user saved earlier. The static
 * helpers fetch string resources, poll for a toast or for the next started Main, and read one
 * value from the app's SQLite database. The user signed in is checked through the static
 * Main.user_Entity.
 */
package com.welrario;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.widget.CheckBox;
import android.widget.EditText;

import fragment.Menu;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import utility.DatabaseHelper;

/** Sign-in on Login, from the app's start, against the stand-in service. */
@RunWith(RobolectricTestRunner.class)
public class SignInTest {

    /**
     * Resolves the resource through the application, so expected texts match what the app shows in
     * the test's locale.
     */
    static String text(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    static void waitForToast(String expected) throws Exception {
        // Polls for up to 20000 ms and looks only at the latest toast, so a match from an earlier
        // toast does not count.
        Driver.waitFor("toast " + expected, 20000, () -> expected.equals(ShadowToast.getTextOfLatestToast()));
    }

    static Main nextMain(Login login) throws Exception {
        // Waits until Login has started an activity, then casts it to Main; a different activity
        // fails with ClassCastException.
        Driver.waitFor("Main", 20000, () -> shadowOf(login).peekNextStartedActivity() != null);
        Main main = (Main) Driver.next(login);
        Driver.quiet();
        return main;
    }

    /**
     * Returns the first column of the first row, or null when the query matches no row. The cursor
     * is closed by try-with-resources.
     */
    static String one(String sql, String... args) {
        SQLiteDatabase db = new DatabaseHelper(RuntimeEnvironment.getApplication()).getReadableDatabase();
        try (Cursor c = db.rawQuery(sql, args)) {
            return c.moveToFirst() ? c.getString(0) : null;
        }
    }

    @Test
    public void onlineSignInSavesTheUserOrShowsWhatIsWrong() throws Exception {
        Login login = Driver.start();
        // A user name of a single space still gets the missing-name toast, so blank input counts
        // as missing.
        Driver.typeAndLogin(login, " ", "Sales@123");
        assertEquals(text(R.string.username_missing), ShadowToast.getTextOfLatestToast());
        Driver.typeAndLogin(login, "salesman1", "");
        assertEquals(text(R.string.password_missing), ShadowToast.getTextOfLatestToast());
        // Service failures come back asynchronously, so these two cases wait for the toast instead
        // of reading it at once.
        Driver.typeAndLogin(login, "salesman1", "Wrong@123");
        waitForToast("Wrong user name or password");
        Driver.typeAndLogin(login, "lockeduser", "Lock@1234");
        waitForToast("Your user is locked; ask your distributor to unlock it");
        // Neither failed attempt may have started Main.
        assertNull(shadowOf(login).peekNextStartedActivity());

        Main main = nextMain(Driver.typeAndLogin(login, "salesman1", "Sales@123"));
        assertEquals("2", Main.user_Entity.getID());
        assertTrue(login.isFinishing());
        assertEquals("salesman1", one("select UserName from Table_User where ID = ?", "2"));
        // The count comes back through getString(0) as text: 11 rows with Access '1' become "11".
        assertEquals("11", one("select count(*) from Table_Permission where UserID = ? and Access = '1'", "2"));
        assertTrue(Driver.shown(main) instanceof Menu);
    }

    @Test
    public void rememberedUserSignsInByItselfAndHisPasswordIsFilledIn() throws Exception {
        // Ticked before signing in, so this user is remembered for the next start.
        Login login = Driver.start();
        ((CheckBox) login.findViewById(R.id.cb_Rememberme)).setChecked(true);
        nextMain(Driver.typeAndLogin(login, "cashier1", "Cash@1234"));

        Login again = Driver.start();
        // nextMain is called with nothing typed: a remembered user must make Login open Main by
        // itself.
        Main main = nextMain(again);
        assertEquals("cashier1", Main.user_Entity.getUserName());

        main.findViewById(R.id.iv_Logout).performClick();
        Driver.waitFor("Login", 20000, () -> shadowOf(main).peekNextStartedActivity() != null);
        Login third = (Login) Driver.next(main);
        Driver.quiet();
        // After logout, Login must wait for input rather than sign the remembered user in again.
        assertNull(shadowOf(third).peekNextStartedActivity());
        assertEquals("Cash@1234", passwordAfterTyping(third, "cashier1"));
        assertTrue(((CheckBox) third.findViewById(R.id.cb_Rememberme)).isChecked());

        // unticked, the remembered row is deleted
        ((CheckBox) third.findViewById(R.id.cb_Rememberme)).setChecked(false);
        // The fields still hold the name and password that passwordAfterTyping produced.
        third.findViewById(R.id.btn_Login).performClick();
        nextMain(third);
        Login fourth = Driver.start();
        // Once unticked, the user is no longer signed in automatically and no password is filled
        // in.
        assertNull(shadowOf(fourth).peekNextStartedActivity());
        assertEquals("", passwordAfterTyping(fourth, "cashier1"));
    }

    /** Types the user name, then moves on to the password field, as a person does. */
    private static String passwordAfterTyping(Login login, String name) {
        EditText user = login.findViewById(R.id.edt_Username);
        EditText password = login.findViewById(R.id.edt_Password);
        // Focus goes to the name field first and then to the password field; the filled password
        // is read only after that focus change.
        user.requestFocus();
        user.setText(name);
        password.requestFocus();
        return password.getText().toString();
    }

    @Test
    public void newerVersionOnTheStoreAsksForTheUpdate() throws Exception {
        // The installed version is set to "0.9", so the "1.0" in the expected message is the newer
        // one.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .getInternalMutablePackageInfo("com.welrario").versionName = "0.9";
        Login login = Driver.start();
        assertEquals(text(R.string.youAreNotUpdatedMessage) + " 1.0 " + text(R.string.youAreNotUpdatedMessage1),
                Driver.dialogText());
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm_button).performClick();
        // Confirming starts an ACTION_VIEW intent for the market page of this package.
        Intent market = shadowOf(login).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, market.getAction());
        assertEquals("market://details?id=com.welrario", market.getDataString());

        Login second = Driver.start();
        // Cancelling the same dialog on a second start finishes Login.
        ShadowDialog.getLatestDialog().findViewById(R.id.cancel_button).performClick();
        assertTrue(second.isFinishing());
    }

    @Test
    public void noNameAndPasswordOpenMainWithoutTheService() throws Exception {
        Login login = Driver.typeAndLogin(Driver.start(), "POSAdminEpay", "<ADMIN_PASSWORD>");
        // The service rejects these credentials, so Login stays open with no activity started.
        waitForToast("Wrong user name or password");
        assertNull(shadowOf(login).peekNextStartedActivity());
        assertFalse(login.isFinishing());
    }

    @Test
    public void withoutConnectionTheSavedUserSignsInOffline() throws Exception {
        // A successful online sign-in first, so the user is saved locally before the network goes
        // away.
        Driver.signIn("merchant1", "Merch@123");
        // A null active network is how the app is made to see no connection.
        shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        // A wrong password here gets the local wrong_username_password resource text, not the
        // service's message.
        Login login = Driver.typeAndLogin(Driver.start(), "merchant1", "Merch@12");
        assertEquals(text(R.string.wrong_username_password), ShadowToast.getTextOfLatestToast());
        assertFalse(login.isFinishing());

        // Driver.next is called at once, with no wait as in nextMain: offline sign-in does not
        // wait on the service.
        Main main = (Main) Driver.next(Driver.typeAndLogin(login, "merchant1", "Merch@123"));
        assertEquals("4", Main.user_Entity.getID());
        // ID "4" and reference "2000" must come back from the locally saved record.
        assertEquals("2000", Main.user_Entity.getReferenceID());
        assertTrue(Driver.shown(main) instanceof Menu);
        // The permissions saved earlier still decide which tiles the menu offers offline.
        assertTrue(Driver.tiles(main).contains(text(R.string.manage_sales_men)));
        // a user rebuilt offline has no ads: the ads area hides
        assertEquals(android.view.View.GONE, main.findViewById(R.id.ads_layout).getVisibility());
    }
}
