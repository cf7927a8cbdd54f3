/*
 * Robolectric tests that drive the app from sign-in and its menu tiles through the sales-staff
 * list, the add and update forms, own and dealer password changes, PIN blocking and the database
 * backup, checking both the screens and, by signing in again, what the service stored. openStaff,
 * edit, find, row and rowOf together locate a user's row by scrolling the staff RecyclerView, and
 * permission reuses rowOf on the form's permission list. submitExpecting types field values, taps
 * a button and compares the latest toast. Driver's settle, quiet and waitFor let the main looper
 * and the service's replies finish before each assertion, and every success alert is confirmed
 * before the list is checked again.
 */
package fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.welrario.Driver;
import com.welrario.Login;
import com.welrario.Main;
import com.welrario.R;

import entity.User;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import utility.C;
import utility.Utility;

/**
 * Sales staff (list, delete, add, update), own and dealer passwords, blocking and the database
 * backup, from the app's start against the stand-in service. Seed users 11-15 (island's staff and
 * the staff of its shop, staffshop) and the order STF000000001 are these tests' own.
 */
@RunWith(RobolectricTestRunner.class)
public class StaffPasswordsBlockingTest {

    @Test
    public void staffListShowsTypesAndLongPressDeletesAfterConfirmation() throws Exception {
        // Both kinds of row are checked on the list before any change, so the type column is read
        // from the loaded data.
        Main main = openStaff("island", "Isle@1234");
        assertEquals("Salesman", ((TextView) row(main, "staffgone").findViewById(R.id.tv_UserType)).getText().toString());
        assertEquals("Merchant", ((TextView) row(main, "staffshop").findViewById(R.id.tv_UserType)).getText().toString());

        // A long press only opens a confirmation dialog naming the user; nothing is deleted until
        // its confirm button is clicked.
        row(main, "staffgone").performLongClick();
        assertTrue(Driver.dialogText(), Driver.dialogText().contains("staffgone"));
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm_button).performClick();
        // The success message shows, and the list reloads behind it.
        Driver.waitFor("the delete", 20000, () -> alertShows("User staffgone deleted"));
        Driver.quiet();
        // Requiring staffpass to be present as well as staffgone to be absent tells a reloaded
        // list apart from one that is still empty or not yet loaded.
        Driver.waitFor("the reload", 5000, () -> find(main, "staffgone") == null && find(main, "staffpass") != null);
    }

    @Test
    public void addsAMerchantWithLimitsAndPickedPermissionsWhoCanThenSignIn() throws Exception {
        Main main = openStaff("staffshop", "Shop@1234");
        Driver.shown(main).getView().findViewById(R.id.btn_Add).performClick();
        Driver.settle(300);
        View form = Driver.shown(main).getView();
        // On a new user's form the merchant type is preselected, so the terminal picker and the
        // TTD box stay hidden while TTT shows.
        assertEquals(View.VISIBLE, form.findViewById(R.id.rg_Merchant).getVisibility());
        assertTrue(((CompoundButton) form.findViewById(R.id.rb_Merchant)).isChecked());
        assertEquals(View.GONE, form.findViewById(R.id.rl_Terminal).getVisibility());
        assertEquals(View.GONE, form.findViewById(R.id.cb_TTD).getVisibility());
        assertEquals(View.VISIBLE, form.findViewById(R.id.cb_TTT).getVisibility());

        type(form, R.id.edt_FullName, "Staff New Merchant");
        type(form, R.id.edt_UserName, "staffnew");
        type(form, R.id.edt_Mobile, "36100016");
        // Eight lowercase letters are refused as too short or weak; the next call types a password
        // with upper and lower case, a digit and a symbol, so the invalid email becomes the first
        // field refused.
        submitExpecting(form, R.id.edt_Password, "abcdefgh", R.id.btn_Submit, R.string.passwordisshort);
        assertEquals(View.VISIBLE, form.findViewById(R.id.warning).getVisibility());
        submitExpecting(form, R.id.edt_Password, "New@12345", R.id.edt_Email, "staff@", R.id.btn_Submit,
                R.string.enter_validemail);
        assertEquals(View.VISIBLE, form.findViewById(R.id.correct).getVisibility());
        // Clearing the email shows that an empty email does not stop the submission that succeeds
        // below.
        type(form, R.id.edt_Email, "");
        ((CheckBox) form.findViewById(R.id.cb_UseLimits)).setChecked(true);
        // Once limits are ticked, the daily limit is required: an empty value is refused with
        // enter_dailylimit before the limits are typed.
        submitExpecting(form, R.id.edt_dailylimit, "", R.id.btn_Submit, R.string.enter_dailylimit);
        type(form, R.id.edt_dailylimit, "40");
        type(form, R.id.edt_dailylimitpertransaction, "20");
        // Permissions page: the parent's rights come ticked; untick Block.
        CheckBox block = permission(form, "Block");
        // Block comes ticked and still editable; unticking it is checked after sign-in, where the
        // Block tile is missing but Change Password remains.
        assertTrue(block.isChecked() && block.isEnabled());
        block.performClick();

        form.findViewById(R.id.btn_Submit).performClick();
        // String.valueOf turns a null dialog text into "null", so the wait keeps polling instead
        // of throwing while no dialog is shown yet.
        Driver.waitFor("the add", 20000, () -> String.valueOf(Driver.dialogText()).contains("staffnew added"));
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm_button).performClick();
        Driver.quiet();
        Driver.waitFor("the new row", 5000, () -> find(main, "staffnew") != null);
        assertEquals("Merchant", ((TextView) row(main, "staffnew").findViewById(R.id.tv_UserType)).getText().toString());

        // Signing in with the typed credentials proves the account was created with that password
        // and the chosen permissions.
        Main signedIn = Driver.signIn("staffnew", "New@12345");
        assertTrue(Driver.tiles(signedIn).contains(signedIn.getString(R.string.change_password)));
        assertFalse(Driver.tiles(signedIn).contains(signedIn.getString(R.string.block)));
    }

    @Test
    public void tappingARowUpdatesTheMerchantAndItsPermissions() throws Exception {
        Main main = openStaff("staffshop", "Shop@1234");
        View form = edit(main, "staffedit");
        assertEquals("Staff To Edit", text(form, R.id.edt_FullName));
        // The edit form is filled from the stored user, including the password in readable form.
        assertEquals("Edit@1234", text(form, R.id.edt_Password));
        assertTrue(((CompoundButton) form.findViewById(R.id.rb_Merchant)).isChecked());
        assertTrue(permission(form, "Check Balance").isChecked());
        assertFalse(permission(form, "Change Password").isChecked());

        type(form, R.id.edt_FullName, "Staff Edited");
        // The click toggles the unticked permission; reopening the form after the update and
        // finding it ticked proves the change was saved.
        permission(form, "Change Password").performClick();
        form.findViewById(R.id.btn_Update).performClick();
        Driver.waitFor("the update", 20000, () -> alertShows("User staffedit updated"));
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm_button).performClick();
        Driver.quiet();

        // The form is reopened from the reloaded list, so its values come from the service rather
        // than from the form just edited.
        form = edit(main, "staffedit");
        assertEquals("Staff Edited", text(form, R.id.edt_FullName));
        assertTrue(permission(form, "Change Password").isChecked());
    }

    @Test
    public void aMerchantAddsACashierOnAChosenTerminalAndMovesItToAnother() throws Exception {
        Main main = openStaff("staffshop", "Shop@1234");
        Driver.shown(main).getView().findViewById(R.id.btn_Add).performClick();
        Driver.settle(300);
        View form = Driver.shown(main).getView();
        ((CompoundButton) form.findViewById(R.id.rb_Cashier)).setChecked(true);
        assertEquals(View.VISIBLE, form.findViewById(R.id.rl_Terminal).getVisibility());
        // terminal returns what was selected before the pick, so a new cashier starts on Till 1
        // and is moved to Till 2 here.
        assertEquals("Staff Shop Till 1", terminal(form, "Staff Shop Till 2"));
        type(form, R.id.edt_FullName, "Staff New Cashier");
        type(form, R.id.edt_UserName, "staffcash");
        type(form, R.id.edt_Password, "Cash@5678");
        type(form, R.id.edt_Mobile, "36100017");
        form.findViewById(R.id.btn_Submit).performClick();
        Driver.waitFor("the add", 20000, () -> alertShows("User staffcash added"));
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm_button).performClick();
        Driver.quiet();

        form = edit(main, "stafftill");
        assertTrue(((CompoundButton) form.findViewById(R.id.rb_Cashier)).isChecked());
        assertEquals(View.VISIBLE, form.findViewById(R.id.rl_Terminal).getVisibility());
        // The existing cashier stafftill shows Till 2 and is moved to Till 1; reopening it
        // afterwards must show Till 1.
        assertEquals("Staff Shop Till 2", terminal(form, "Staff Shop Till 1"));
        form.findViewById(R.id.btn_Update).performClick();
        Driver.waitFor("the update", 20000, () -> alertShows("User stafftill updated"));
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm_button).performClick();
        Driver.quiet();
        assertEquals("Staff Shop Till 1", terminal(edit(main, "stafftill"), "Staff Shop Till 1"));

        Driver.signIn("staffcash", "Cash@5678");
        // Signing in as the new cashier checks the saved terminal through the TID the session
        // reports.
        assertEquals("21090002", Main.user_Entity.getTID());
    }

    @Test
    public void theStaffListOpenedOfflineStillOpensTheAddForm() throws Exception {
        Main main = Driver.signIn("staffshop", "Shop@1234");
        // A null active network makes the device look offline to the app.
        shadowOf((ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        // The list as the system restores it in a new process, offline: no linked-users reply yet.
        ManageSalesMen_List.userreponse = null;
        Fragment list = new ManageSalesMen_List();
        Bundle args = new Bundle();
        args.putParcelable("user_entity", Main.user_Entity);
        list.setArguments(args);
        // The fragment gets only the user_entity argument, the same bundle the app passes when it
        // opens the list.
        main.getSupportFragmentManager().beginTransaction().replace(R.id.fl_Container, list).addToBackStack(null).commit();
        Driver.settle(200);
        Driver.shown(main).getView().findViewById(R.id.btn_Add).performClick();
        Driver.settle(300);
        View form = Driver.shown(main).getView();
        assertTrue(((CompoundButton) form.findViewById(R.id.rb_Merchant)).isChecked());
        // With no reply the form still opens with the merchant type preselected, and the terminal
        // spinner holds a single entry.
        assertEquals(1, ((Spinner) form.findViewById(R.id.sp_Terminal)).getCount());
    }

    /**
     * Checks that the cashier's terminal spinner lists the placeholder and each of the shop's
     * two terminals once, picks the one given and returns the one shown before.
     */
    private static String terminal(View form, String pick) {
        Spinner terminal = form.findViewById(R.id.sp_Terminal);
        assertEquals(3, terminal.getCount());
        String shown = (String) terminal.getSelectedItem();
        // Position 0 is skipped so the placeholder is never picked; a name not found at positions
        // 1 or 2 leaves the selection unchanged and fails the check below.
        for (int i = 1; i < 3; i++) {
            if (pick.equals(terminal.getItemAtPosition(i))) {
                terminal.setSelection(i);
            }
        }
        assertEquals(pick, terminal.getSelectedItem());
        return shown;
    }

    @Test
    public void changesOwnPasswordThenClearsSavedCredentialsAndOpensLogin() throws Exception {
        Login login = Driver.start();
        ((CheckBox) login.findViewById(R.id.cb_Rememberme)).setChecked(true);
        Driver.typeAndLogin(login, "staffpass", "Pass@1234");
        // Login starts Main only after the service accepts the sign-in, so the test waits for the
        // started activity before taking it.
        Driver.waitFor("Main", 20000, () -> shadowOf(login).peekNextStartedActivity() != null);
        Main main = (Main) Driver.next(login);
        Driver.quiet();
        assertEquals("staffpass", Utility.getData(main, C.C_USERNAME));
        Driver.tapTile(main, main.getString(R.string.change_password));
        View form = Driver.shown(main).getView();

        type(form, R.id.edt_OldPassword, "Pass@1234");
        // An eight-letter lowercase new password is refused and the new-password warning shows.
        submitExpecting(form, R.id.edt_NewPassword, "password", R.id.btn_Submit, R.string.passwordisshort);
        assertEquals(View.VISIBLE, form.findViewById(R.id.new_warning).getVisibility());
        // A confirmation differing in its last character is refused with notmatching and the
        // confirm warning shows.
        submitExpecting(form, R.id.edt_NewPassword, "Pass@5678", R.id.edt_ConfirmPassword, "Pass@5679", R.id.btn_Submit,
                R.string.notmatching);
        assertEquals(View.VISIBLE, form.findViewById(R.id.confirm_warning).getVisibility());
        type(form, R.id.edt_ConfirmPassword, "Pass@5678");
        // The confirm mark changes as the text changes, before any submit.
        assertEquals(View.VISIBLE, form.findViewById(R.id.confirm_correct).getVisibility());
        form.findViewById(R.id.btn_Submit).performClick();
        Driver.waitFor("the change", 20000, () -> String.valueOf(Driver.dialogText()).contains("successfully"));
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm_button).performClick();
        Driver.settle(200);

        // Confirming the success alert makes Main start Login and finish itself, with the saved
        // username and password reset to their default value.
        assertTrue(Driver.next(main) instanceof Login);
        assertTrue(main.isFinishing());
        assertEquals(C.C_DEFAULT_VALUE, Utility.getData(main, C.C_USERNAME));
        assertEquals(C.C_DEFAULT_VALUE, Utility.getData(main, C.C_PASSWORD));
        // Signing in with the new password proves the service stored it.
        Driver.signIn("staffpass", "Pass@5678");
    }

    @Test
    public void changesTheDealersPasswordByItsUserName() throws Exception {
        Main main = Driver.signIn("island", "Isle@1234");
        Driver.tapTile(main, main.getString(R.string.change_delar_password));
        View form = Driver.shown(main).getView();
        // The dealer is named by its user name, typed into the field with the terminal id.
        type(form, R.id.edt_TerminalID, "stafftill");
        type(form, R.id.edt_NewPassword, "Till@5678");
        type(form, R.id.edt_ConfirmPassword, "Till@5678");
        form.findViewById(R.id.btn_Submit).performClick();
        // The wait needs a dialog naming stafftill; the next check then requires that it reports
        // success.
        Driver.waitFor("the change", 20000, () -> String.valueOf(Driver.dialogText()).contains("stafftill"));
        assertTrue(Driver.dialogText(), Driver.dialogText().contains("successfully"));
        Driver.signIn("stafftill", "Till@5678");
    }

    @Test
    public void blocksASerialOfTwelveCharactersShowsTheTotalsAndMayBeLeftBeforeItsAnswer() throws Exception {
        Main main = Driver.signIn("staffshop", "Shop@1234");
        Driver.tapTile(main, main.getString(R.string.block));
        View form = Driver.shown(main).getView();
        ((Spinner) form.findViewById(R.id.sp_blockoption)).setSelection(2);
        Driver.settle(200);
        // Eleven digits are refused with invalidnumber before anything is sent.
        submitExpecting(form, R.id.edt_number, "20100000000", R.id.btn_Submit, R.string.invalidnumber);
        type(form, R.id.edt_number, "201000000003");
        form.findViewById(R.id.btn_Submit).performClick();
        Driver.waitFor("the block", 20000, () -> Driver.dialogText() != null);
        // The reply is shown as one dialog text with one line for each total.
        assertEquals("Blocked 1 PIN(s)\nTotal Blocked Amount : 2\nTotal Blocked count : 1", Driver.dialogText());

        // left before its answer, the block leaves the app running
        type(form, R.id.edt_number, "209999999999");
        form.findViewById(R.id.btn_Submit).performClick();
        Driver.leaveBeforeTheAnswer(main);
    }

    @Test
    public void backupMenuCopiesTheDatabaseToExternalStorage() throws Exception {
        // The backup writes to external storage, so the permission is granted before the app
        // checks it.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        User user = Driver.user("1");
        user.setUserType("2");
        // A user whose type is "2" opens straight onto the backup menu.
        Main main = Driver.main(user);
        Driver.settle(200);
        assertTrue(Driver.shown(main) instanceof BackUpMenu);
        Driver.tapTile(main, main.getString(R.string.backup));
        Driver.waitFor("the backup", 20000, () -> Driver.dialogText() != null);
        assertEquals("Database successfully copied to external storage", Driver.dialogText());
        File[] copies = new File(Environment.getExternalStorageDirectory(), "POS_BackUP").listFiles();
        // Exactly one copy proves the backup ran once and wrote into the POS_BackUP folder.
        assertEquals(1, copies.length);
        // shared storage's file systems take no colon in a file name
        assertFalse(copies[0].getName(), copies[0].getName().contains(":"));
        // Equal lengths show the whole database file was copied.
        assertEquals(main.getDatabasePath(C.DATABASE_NAME).length(), copies[0].length());
    }

    // ------------------------------------------------------------------ helpers

    private static Main openStaff(String name, String password) throws Exception {
        Main main = Driver.signIn(name, password);
        Driver.tapTile(main, main.getString(R.string.manage_sales_men));
        Driver.quiet();
        // Waiting for at least one row gives the row lookups something to scroll through.
        Driver.waitFor("the staff list", 10000, () -> list(main).getChildCount() > 0);
        return main;
    }

    /** Waits for the user's row in the staff list, taps it and returns the edit form it opens. */
    private static View edit(Activity main, String userName) throws Exception {
        Driver.waitFor("the list", 5000, () -> find(main, userName) != null);
        row(main, userName).performClick();
        Driver.settle(300);
        return Driver.shown(main).getView();
    }

    private static RecyclerView list(Activity main) {
        return Driver.shown(main).getView().findViewById(R.id.rv_List);
    }

    private static View find(Activity main, String userName) throws Exception {
        RecyclerView list = list(main);
        // Returns null while the shown fragment has no list or no adapter, so waitFor can poll
        // during screen changes.
        return list == null || list.getAdapter() == null ? null : rowOf(list, R.id.tv_UserName, userName);
    }

    private static View row(Activity main, String userName) throws Exception {
        View row = find(main, userName);
        if (row == null) {
            throw new AssertionError("no row " + userName);
        }
        return row;
    }

    /** The check box of the permission row with the given name, on the form's second page. */
    private static CheckBox permission(View form, String name) throws Exception {
        View row = rowOf((RecyclerView) form.findViewById(R.id.rv_List), R.id.tv_Permission, name);
        if (row == null) {
            throw new AssertionError("no permission row " + name);
        }
        return row.findViewById(R.id.cb_Access);
    }

    /** Scrolls the list, as a person would, to the row whose text view shows the text. */
    private static View rowOf(RecyclerView list, int textId, String text) throws Exception {
        // Only rows laid out as children can be read, so each position is scrolled into view and
        // given 40 ms to bind; the first match wins and null means no row shows the text.
        for (int position = 0; position < list.getAdapter().getItemCount(); position++) {
            list.scrollToPosition(position);
            Driver.settle(40);
            for (int i = 0; i < list.getChildCount(); i++) {
                View child = list.getChildAt(i);
                if (text.equals(((TextView) child.findViewById(textId)).getText().toString())) {
                    return child;
                }
            }
        }
        return null;
    }

    private static boolean alertShows(String title) {
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            // Only alerts still showing with exactly this title count, so a dismissed alert from
            // an earlier step cannot satisfy a wait.
            if (dialog instanceof SweetAlertDialog && dialog.isShowing()
                    && title.equals(((SweetAlertDialog) dialog).getTitleText())) {
                return true;
            }
        }
        return false;
    }

    private static void type(View form, int id, String text) {
        ((EditText) form.findViewById(id)).setText(text);
    }

    private static String text(View form, int id) {
        return ((TextView) form.findViewById(id)).getText().toString();
    }

    /** Types the pairs (field id, text), taps the button and expects the toast. */
    private static void submitExpecting(View form, Object... steps) throws Exception {
        // Resetting first makes the latest toast one raised by this submission.
        ShadowToast.reset();
        // Pairs are typed while two items remain after them; for (edt_Password, "abcdefgh",
        // btn_Submit, passwordisshort) i=0 types the password, i=2 stops, and steps[2] is tapped
        // while steps[3] names the expected message.
        for (int i = 0; i + 2 < steps.length; i += 2) {
            type(form, (Integer) steps[i], (String) steps[i + 1]);
        }
        form.findViewById((Integer) steps[steps.length - 2]).performClick();
        Driver.settle(50);
        assertEquals(form.getContext().getString((Integer) steps[steps.length - 1]), ShadowToast.getTextOfLatestToast());
    }
}
