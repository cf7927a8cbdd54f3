/*
 * Drives the app's balance-request, transfer and report screens the way a user would, and checks
 * what the service records. Each test signs in or builds a Main through Driver, taps menu tiles,
 * fills fields on the fragment that is shown and clicks Submit. It then reads toasts, dialog text
 * or RecyclerView rows, and checks balances and request states by calling WebService directly.
 * Tests that change service data compare balances against a value read just before, such as before
 * + 3, so results hold whatever earlier tests moved. Driver.quiet or Driver.settle runs after each
 * step that waits on the service and before anything is read.
 */
package fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.welrario.Driver;
import com.welrario.Main;
import com.welrario.R;

import entity.Balance;
import entity.BalanceRequestInfo;
import entity.BigRequestInfo;
import entity.Big_Details_Entity;
import entity.User;
import entity.WebService_Summaries_Entity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import utility.WebService;

/** Balance requests, transfers and reports, from the app's start against the stand-in service. */
@RunWith(RobolectricTestRunner.class)
public class TransfersAndReportsTest {

    /**
     * A group tile appears only for a user with two or more of these screens; a user with just one
     * gets that screen's tile on the top menu.
     */
    @Test
    public void transferMenuGroupsTwoOrMoreScreensAndOpensASingleOneDirectly() throws Exception {
        Main bay = Driver.signIn("baydist", "Bay@1234");
        // On the top menu the Transfer tile is absent; it shows up only after entering the group.
        assertFalse(Driver.tiles(bay).contains("Transfer"));
        Driver.tapTile(bay, "Balance and Transfer");
        assertTrue(Driver.shown(bay) instanceof BalanceTransfer);
        // The exact list also fixes the order of the tiles inside the group.
        assertEquals(Arrays.asList("Balance Request", "Transfer", "Manage Requests"), Driver.tiles(bay));
        Driver.tapTile(bay, "Transfer");
        assertTrue(Driver.shown(bay) instanceof Transfer);

        Main harbour = Driver.signIn("harbour", "Harb@1234");
        // With a single screen there is no group tile, and Balance Request opens straight from the
        // menu.
        assertFalse(Driver.tiles(harbour).contains("Balance and Transfer"));
        Driver.tapTile(harbour, "Balance Request");
        assertTrue(Driver.shown(harbour) instanceof Balance_Request);
    }

    @Test
    public void balanceRequestNeedsAnAmountAndWaitsAtTheService() throws Exception {
        Main main = Driver.signIn("harbour", "Harb@1234");
        Driver.tapTile(main, "Balance Request");
        View screen = Driver.shown(main).getView();
        // The dialog is captured before the empty submit, so the assertSame below shows that no
        // new dialog appeared and nothing was sent.
        Dialog shown = ShadowDialog.getLatestDialog();
        screen.findViewById(R.id.btn_Submit).performClick();
        assertEquals("Please enter the requested amount", ShadowToast.getTextOfLatestToast());
        assertSame(shown, ShadowDialog.getLatestDialog());

        ((EditText) screen.findViewById(R.id.edt_amount)).setText("25");
        ((EditText) screen.findViewById(R.id.remark)).setText("Test float");
        screen.findViewById(R.id.btn_Submit).performClick();
        Driver.quiet();
        // The group captures the reference the service assigned, BRQ followed by one or more
        // digits; the report lookup below uses it, so it never depends on a fixed number.
        Matcher sent = Pattern.compile("Request (BRQ\\d+) for 25 BD was sent to Bay Distribution").matcher(Driver.dialogText());
        // The message argument puts the actual dialog text into the failure report.
        assertTrue(Driver.dialogText(), sent.find());
        confirm();
        // Confirming the result dialog returns to the menu.
        assertTrue(Driver.shown(main) instanceof Menu);

        Driver.tapTile(main, "Reports");
        // Harbour's Reports holds only this one screen.
        assertEquals(Arrays.asList("My Balance Requests"), Driver.tiles(main));
        Driver.tapTile(main, "My Balance Requests");
        View mine = Driver.shown(main).getView();
        ((CheckBox) mine.findViewById(R.id.pending)).setChecked(true);
        mine.findViewById(R.id.btn_Submit).performClick();
        Driver.quiet();
        // Finds the new request by its captured reference, with the Pending filter checked.
        View waiting = row(mine.findViewById(R.id.list), sent.group(1));
        assertEquals("Pending", text(waiting, R.id.status));
        assertEquals("25 BD", text(waiting, R.id.amount));
    }

    @Test
    public void transferOffersTheAllowedKindsChecksItsFieldsAndMovesTheBalance() throws Exception {
        // Every one of the six transfer rights is set to "0", so the Transfer tile answers with a
        // refusal dialog instead of opening the screen.
        User none = Driver.user("1", "25");
        none.setTransfer_To_Distributor("0");
        none.setTransfer_To_Merchant("0");
        none.setTransfer_To_Terminal("0");
        none.setTransfer_From_Distributor("0");
        none.setTransfer_From_Merchant("0");
        none.setTransfer_From_Terminal("0");
        // Builds Main for this user directly, so no sign-in takes place.
        Main local = Driver.main(none);
        Driver.quiet();
        Driver.tapTile(local, "Transfer");
        assertEquals("You have no permission to make any transfer", Driver.dialogText());

        Main main = Driver.signIn("admin", "Admin@123");
        Driver.tapTile(main, "Balance and Transfer");
        Driver.tapTile(main, "Transfer");
        View screen = Driver.shown(main).getView();
        Spinner options = screen.findViewById(R.id.sp_TransferOptions);
        // The count of 7 includes the "Select Transfer Type" prompt, which the last test selects.
        assertEquals(7, options.getAdapter().getCount());

        select(options, "Transfer To Terminal");
        EditText terminal = screen.findViewById(R.id.edt_TerminalID);
        terminal.setText("21000001");
        // Calls the focus listener with hasFocus false, as when the user leaves the field; this
        // starts the dealer lookup, which is read after quiet.
        terminal.getOnFocusChangeListener().onFocusChange(terminal, false);
        Driver.quiet();
        assertEquals("Harbour Store", ((TextView) screen.findViewById(R.id.edt_dealer)).getText().toString());
        // Clearing the ID after the lookup checks that Submit still validates an empty terminal
        // field.
        terminal.setText("");
        screen.findViewById(R.id.btn_Submit).performClick();
        assertEquals("Please enter the terminal ID", ShadowToast.getTextOfLatestToast());

        // Switching to distributor loads the distributor spinner, so quiet runs before the spinner
        // is used.
        select(options, "Transfer To Distributor");
        Driver.quiet();
        Spinner distributors = screen.findViewById(R.id.sp_Distributors);
        // Validation goes in order: distributor first, then an empty amount, then an amount of
        // "0".
        screen.findViewById(R.id.btn_Submit).performClick();
        assertEquals("Please select a distributor", ShadowToast.getTextOfLatestToast());
        select(distributors, "Bay Distribution");
        screen.findViewById(R.id.btn_Submit).performClick();
        assertEquals("Please enter the amount", ShadowToast.getTextOfLatestToast());
        EditText amount = screen.findViewById(R.id.edt_Amount);
        amount.setText("0");
        screen.findViewById(R.id.btn_Submit).performClick();
        assertEquals("Please enter a valid amount", ShadowToast.getTextOfLatestToast());

        // Reads the receiver's service balance right before sending, so the check is relative.
        double before = balance("3");
        amount.setText("3");
        screen.findViewById(R.id.btn_Submit).performClick();
        Driver.quiet();
        assertTrue(Driver.dialogText(), Driver.dialogText().startsWith("3 BD transferred from Gulf Distribution to Bay Distribution"));
        // A transfer of 3 raises the balance by 3: for example, 120 becomes 123, within 0.001.
        assertEquals(before + 3, balance("3"), 0.001);
        // left is the sender's service balance after the transfer; the header must come to show
        // the same figure.
        double left = balance("1");
        // Polls with a 20000 limit until Main.tv_Balance, with "BD" removed and trimmed, parses to
        // exactly left.
        Driver.waitFor("the new balance", 20000,
                () -> Double.parseDouble(Main.tv_Balance.getText().toString().replace("BD", "").trim()) == left);
    }

    @Test
    public void merchantsRequestsAreFilteredApprovedAndRejectedWithAReason() throws Exception {
        Main main = Driver.signIn("baydist", "Bay@1234");
        Driver.tapTile(main, "Balance and Transfer");
        Driver.tapTile(main, "Manage Requests");
        Driver.quiet();
        Manage_Requests_No_Filter screen = (Manage_Requests_No_Filter) Driver.shown(main);
        // Unfiltered, the list already contains BRQ000000005.
        assertNotNull(row(screen.list, "BRQ000000005"));

        View view = screen.getView();
        ((EditText) view.findViewById(R.id.from_edt)).setText("16/1/2025");
        ((EditText) view.findViewById(R.id.to_edt)).setText("17/1/2025");
        ((CheckBox) view.findViewById(R.id.pending)).setChecked(true);
        ((EditText) view.findViewById(R.id.merchant_edt)).setText("2100");
        view.findViewById(R.id.btn_Submit).performClick();
        Driver.quiet();
        assertEquals(Arrays.asList("BRQ000000005", "BRQ000000006"), refs(screen.list));

        double before = balance("9");
        // The adapter is kept so the later assertNotSame can show the list was rebuilt after
        // approval.
        RecyclerView.Adapter shown = screen.list.getAdapter();
        row(screen.list, "BRQ000000005").findViewById(R.id.approve).performClick();
        // The first confirm answers the approval question; the one after quiet dismisses the
        // result dialog.
        confirm();
        Driver.quiet();
        assertTrue(Driver.dialogText(), Driver.dialogText().contains("approved: 20 BD moved to Harbour Store"));
        confirm();
        Driver.quiet();
        assertNotSame(shown, screen.list.getAdapter());
        assertEquals(Arrays.asList("BRQ000000006"), refs(screen.list));
        // Approving the 20 BD request adds 20 to user 9's service balance.
        assertEquals(before + 20, balance("9"), 0.001);

        row(screen.list, "BRQ000000006").findViewById(R.id.reject).performClick();
        // Confirming the reject question opens the reason dialog.
        confirm();
        // An empty reason keeps the dialog open and leaves the service status at "P".
        reject("");
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        assertEquals("P", merchantRequest("BRQ000000006").getReqstatus());
        // A real reason goes through, and the service then stores status "R" with that reason.
        reject("No stock left");
        Driver.quiet();
        assertTrue(Driver.dialogText(), Driver.dialogText().contains("rejected"));
        BalanceRequestInfo rejected = merchantRequest("BRQ000000006");
        assertEquals("R", rejected.getReqstatus());
        assertEquals("No stock left", rejected.getReqrejectedreason());
    }

    @Test
    public void reportsShowTheSummaryStatementHistoryAndOwnRequests() throws Exception {
        // The permission is granted before any report screen opens.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.WRITE_EXTERNAL_STORAGE");
        Main main = Driver.signIn("baydist", "Bay@1234");
        Driver.tapTile(main, "Reports");
        // A distributor's Reports menu holds five screens in this order.
        assertEquals(Arrays.asList("Summary Report", "My Balance Requests", "Transfer History", "Balance Statement",
                "Merchants' Balance Requests"), Driver.tiles(main));

        Driver.tapTile(main, "Summary Report");
        View summary = Driver.shown(main).getView();
        // An empty From date is refused first; a From date after the To date is refused next.
        dates(summary, "", "31/1/2025");
        summary.findViewById(R.id.btn_Submit).performClick();
        assertEquals("Please enter the From date", ShadowToast.getTextOfLatestToast());
        dates(summary, "2/2/2025", "31/1/2025");
        summary.findViewById(R.id.btn_Submit).performClick();
        assertEquals("The From date must not be after the To date", ShadowToast.getTextOfLatestToast());
        dates(summary, "1/1/2025", "31/1/2025");
        summary.findViewById(R.id.btn_Submit).performClick();
        Driver.quiet();
        // Only a valid range makes the result panel visible, and it shows 1000 BD in and 0 BD out
        // for January.
        assertEquals(View.VISIBLE, summary.findViewById(R.id.result).getVisibility());
        assertEquals("1000 BD", text(summary, R.id.transfer_in));
        assertEquals("0 BD", text(summary, R.id.transfer_out));
        // Returns to the Reports menu, so the next tile is tapped there.
        back(main);

        Driver.tapTile(main, "Balance Statement");
        View statement = Driver.shown(main).getView();
        dates(statement, "1/1/2025", "31/1/2025");
        statement.findViewById(R.id.btn_Submit).performClick();
        Driver.quiet();
        List<View> lines = rows(statement.findViewById(R.id.history_list));
        assertEquals(1, lines.size());
        // The single January line rises by 1000: for example, an old balance of 0 gives a current
        // balance of 1000.
        assertEquals(number(text(lines.get(0), R.id.old_balance)) + 1000, number(text(lines.get(0), R.id.current_balance)), 0.001);
        // a range without rows clears the rows of the range before
        dates(statement, "1/2/2025", "28/2/2025");
        statement.findViewById(R.id.btn_Submit).performClick();
        Driver.quiet();
        assertEquals(0, rows(statement.findViewById(R.id.history_list)).size());
        back(main);

        Driver.tapTile(main, "My Balance Requests");
        View mine = Driver.shown(main).getView();
        ((CheckBox) mine.findViewById(R.id.reject)).setChecked(true);
        mine.findViewById(R.id.btn_Submit).performClick();
        Driver.quiet();
        // This loop passes on an empty list, but the next check requires BRQ000000010 to be
        // present.
        for (View request : rows(mine.findViewById(R.id.list))) {
            assertEquals("Rejected", text(request, R.id.status));
        }
        assertEquals("Too much", text(row(mine.findViewById(R.id.list), "BRQ000000010"), R.id.rejectreason));

        Main admin = Driver.signIn("admin", "Admin@123");
        Driver.tapTile(admin, "Reports");
        Driver.tapTile(admin, "Transfer History");
        View history = Driver.shown(admin).getView();
        // Choosing the type loads the distributor spinner, so quiet runs before a distributor is
        // picked.
        select(history.findViewById(R.id.sp_TransferOptions), "Transfer To Distributor");
        Driver.quiet();
        select(history.findViewById(R.id.sp_Distributors), "Bay Distribution");
        history.findViewById(R.id.btn_Submit).performClick();
        Driver.quiet();
        View transfer = null;
        for (View line : rows(history.findViewById(R.id.history_list))) {
            // Every history row must carry tid 1001.
            assertEquals("1001", text(line, R.id.tid));
            if (text(line, R.id.reference_no).equals("TRF000000002")) {
                // transfer stays null if no row has TRF000000002, and the check below then fails.
                transfer = line;
            }
        }
        // The sender's side of this transfer falls by 1000, so the new balance equals the old
        // balance minus 1000.
        assertEquals(number(text(transfer, R.id.old_balance)) - 1000, number(text(transfer, R.id.new_balance)), 0.001);
    }

    @Test
    public void merchantsRequestsReportActsWith24ReloadsItsOwnListAndTakesOneDateAsAnOpenRange() throws Exception {
        Main bay = Driver.signIn("baydist", "Bay@1234");
        Driver.tapTile(bay, "Reports");
        Driver.tapTile(bay, "Merchants' Balance Requests");
        Driver.quiet();
        // The distributor's report screen is the Manage_Requests variant, which can act on
        // requests.
        Manage_Requests report = (Manage_Requests) Driver.shown(bay);
        RecyclerView.Adapter shown = report.list.getAdapter();
        // Reject, confirm, give the reason, then dismiss the result dialog; quiet follows each
        // step that waits on the service.
        row(report.list, "BRQ000000008").findViewById(R.id.reject).performClick();
        confirm();
        reject("Wrong amount");
        Driver.quiet();
        confirm();
        Driver.quiet();
        assertNotSame(shown, report.list.getAdapter());
        View rejected = row(report.list, "BRQ000000008");
        // The status names the user who rejected the request.
        assertEquals("Rejected By baydist", text(rejected, R.id.status));
        assertEquals("Wrong amount", text(rejected, R.id.rejectreason));

        View view = report.getView();
        // With only a From date the range is open at the end, so requests 7 and 8 appear and 5 and
        // 6 do not.
        dates(view, "18/1/2025", "");
        view.findViewById(R.id.btn_Submit).performClick();
        Driver.quiet();
        List<String> since = refs(report.list);
        assertTrue(since.toString(), since.contains("BRQ000000007") && since.contains("BRQ000000008"));
        assertFalse(since.toString(), since.contains("BRQ000000005") || since.contains("BRQ000000006"));
        // With only a To date the range is open at the start, and BRQ000000005 alone remains.
        dates(view, "", "16/1/2025");
        view.findViewById(R.id.btn_Submit).performClick();
        Driver.quiet();
        assertEquals(Arrays.asList("BRQ000000005"), refs(report.list));

        Main merchant = Driver.signIn("merchant1", "Merch@123");
        Driver.tapTile(merchant, "Reports");
        Driver.tapTile(merchant, "Merchants' Balance Requests");
        Driver.quiet();
        // A merchant gets the variant without actions for the same tile.
        assertTrue(Driver.shown(merchant) instanceof Manage_Requests_No_Action);
        Manage_Requests_No_Action own = (Manage_Requests_No_Action) Driver.shown(merchant);
        dates(own.getView(), "18/1/2025", "");
        own.getView().findViewById(R.id.btn_Submit).performClick();
        Driver.quiet();
        // After the submit the list has an adapter and no dialog text is shown.
        assertNotNull(own.list.getAdapter());
        assertEquals(null, Driver.dialogText());
    }

    @Test
    public void salesSummaryAndDetailsGiveTheServicesFiguresForTheDates() throws Exception {
        String version = "1.0";
        WebService_Summaries_Entity summary = new WebService_Summaries_Entity();
        // Calls the service with no screen involved; dates here are yyyyMMdd, and a return above 0
        // counts as success.
        assertTrue(WebService.getSummarySales("4", "2000", "20250101", "20250131", "", "en", version, summary) > 0);
        // An empty errorDesc goes with a successful answer.
        assertEquals("", summary.getErrorDesc());
        assertEquals(1, summary.getSummaries().size());
        assertEquals("Orbit 1 BD", summary.getSummaries().get(0).getService_name());
        assertEquals(1, summary.getSummaries().get(0).getService_count());

        Big_Details_Entity details = new Big_Details_Entity();
        assertTrue(WebService.getDetailsSales("4", "2000", "20250101", "20250131", "", "en", version, details) > 0);
        assertEquals(1, details.getDetailsSales().size());
        // The only sale is dated 20250110, with one detail row.
        assertEquals("20250110", details.getDetailsSales().get(0).getSalesDate());
        assertEquals("101000000001", details.getDetailsSales().get(0).getDetails().get(0).getSerialNo());
        assertEquals("Orbit 1 BD", details.getDetailsSales().get(0).getDetails().get(0).getDenomination());

        WebService_Summaries_Entity none = new WebService_Summaries_Entity();
        // A range starting on 20250111 begins after that sale, so no summaries come back.
        WebService.getSummarySales("4", "2000", "20250111", "20250131", "", "en", version, none);
        assertEquals(0, none.getSummaries().size());
    }

    @Test
    public void transferSendsNothingWhileTheTypeIsThePrompt() throws Exception {
        Main main = Driver.signIn("admin", "Admin@123");
        Driver.tapTile(main, "Balance and Transfer");
        Driver.tapTile(main, "Transfer");
        View screen = Driver.shown(main).getView();
        Spinner options = screen.findViewById(R.id.sp_TransferOptions);
        // The sender's balance is read first, so the last check can show that nothing moved.
        double before = balance("1");
        ((EditText) screen.findViewById(R.id.edt_Amount)).setText("3");
        screen.findViewById(R.id.btn_Submit).performClick();
        Driver.settle(300);
        // With the prompt still selected, Submit refuses even though an amount is filled in.
        assertEquals("Please select a transaction type", ShadowToast.getTextOfLatestToast());

        select(options, "Transfer To Merchant");
        ((EditText) screen.findViewById(R.id.edt_MerchantID)).setText("2001");
        // Going back to the prompt after a merchant ID was typed must refuse again.
        select(options, "Select Transfer Type");
        // Reset, so the toast checked below can only come from this submit.
        ShadowToast.reset();
        screen.findViewById(R.id.btn_Submit).performClick();
        Driver.settle(300);
        assertEquals("Please select a transaction type", ShadowToast.getTextOfLatestToast());
        // Neither refused submit changed the sender's balance.
        assertEquals(before, balance("1"), 0.001);
    }

    @Test
    public void leavingARequestOrReportScreenBeforeItsAnswerLeavesTheAppRunning() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.WRITE_EXTERNAL_STORAGE");
        // The user's requests are all refused, and each screen is left through
        // Driver.leaveBeforeTheAnswer after Submit.
        Main main = refused("18", "22", "23", "24", "27", "28", "32");
        Driver.tapTile(main, "Reports");
        Driver.tapTile(main, "Summary Report");
        View summary = Driver.shown(main).getView();
        dates(summary, "1/1/2025", "31/1/2025");
        summary.findViewById(R.id.btn_Submit).performClick();
        Driver.leaveBeforeTheAnswer(main);

        Driver.tapTile(main, "My Balance Requests");
        Driver.shown(main).getView().findViewById(R.id.btn_Submit).performClick();
        Driver.leaveBeforeTheAnswer(main);

        Driver.tapTile(main, "Transfer History");
        Driver.shown(main).getView().findViewById(R.id.btn_Submit).performClick();
        Driver.leaveBeforeTheAnswer(main);

        Driver.tapTile(main, "Balance Statement");
        View statement = Driver.shown(main).getView();
        dates(statement, "1/1/2025", "31/1/2025");
        statement.findViewById(R.id.btn_Submit).performClick();
        Driver.leaveBeforeTheAnswer(main);

        Driver.tapTile(main, "Merchants' Balance Requests");
        // This screen loads on opening, so quiet runs before its type is checked.
        Driver.quiet();
        assertTrue(Driver.shown(main) instanceof Manage_Requests);
        Driver.shown(main).getView().findViewById(R.id.btn_Submit).performClick();
        Driver.leaveBeforeTheAnswer(main);
        // Pops this screen before the group tile is tapped.
        back(main);

        Driver.tapTile(main, "Balance and Transfer");
        Driver.tapTile(main, "Manage Requests");
        Driver.quiet();
        assertTrue(Driver.shown(main) instanceof Manage_Requests_No_Filter);
        Driver.shown(main).getView().findViewById(R.id.btn_Submit).performClick();
        Driver.leaveBeforeTheAnswer(main);

        Driver.tapTile(main, "Balance Request");
        View request = Driver.shown(main).getView();
        ((EditText) request.findViewById(R.id.edt_amount)).setText("5");
        request.findViewById(R.id.btn_Submit).performClick();
        Driver.leaveBeforeTheAnswer(main);

        // With only this right, the merchant screen opens as the variant without actions.
        Main merchant = refused("32");
        Driver.tapTile(merchant, "Reports");
        Driver.tapTile(merchant, "Merchants' Balance Requests");
        Driver.quiet();
        assertTrue(Driver.shown(merchant) instanceof Manage_Requests_No_Action);
        Driver.shown(merchant).getView().findViewById(R.id.btn_Submit).performClick();
        Driver.leaveBeforeTheAnswer(merchant);
    }

    // ---------------------------------------------------------------- helpers

    /**
     * Main for the locked seed user with the given rights, as when the user was locked after
     * signing in: the service refuses each of its requests.
     */
    private static Main refused(String... functionIds) throws Exception {
        // The ids become the user's rights, which decide the tiles shown; quiet runs before Main
        // is returned, as in the permissionless case of the transfer test.
        Main main = Driver.main(Driver.user("7", functionIds));
        Driver.quiet();
        return main;
    }

    /** Taps OK on the SweetAlertDialog shown last. */
    private static void confirm() throws Exception {
        // Clicks the latest dialog's confirm button, then settles briefly so its handler runs.
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm_button).performClick();
        Driver.settle(100);
    }

    /** Types the reason into the rejection dialog and taps Submit. */
    private static void reject(String reason) throws Exception {
        // The latest AlertDialog's custom view is the reason field itself, hence the cast to
        // EditText.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(dialog).getView()).setText(reason);
        // The positive button submits, whether or not the reason is empty.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Driver.settle(100);
    }

    /**
     * Scans the adapter for an item equal to the text; an item missing from the spinner fails the
     * test with AssertionError.
     */
    private static void select(Spinner spinner, String item) throws Exception {
        for (int i = 0; i < spinner.getAdapter().getCount(); i++) {
            if (item.equals(spinner.getAdapter().getItem(i))) {
                // Selects as a person does: the spinner's own layout tells its listener once.
                spinner.setSelection(i, false);
                // The short settle lets the selection listener run before the caller reads the
                // screen.
                Driver.settle(100);
                return;
            }
        }
        throw new AssertionError("no " + item + " in the spinner");
    }

    /**
     * Lets callers pass the result of findViewById straight in; a view that is not a Spinner
     * raises ClassCastException.
     */
    private static void select(View spinner, String item) throws Exception {
        select((Spinner) spinner, item);
    }

    /**
     * Empty strings are set as they are, which is how the tests leave one end of the range open.
     */
    private static void dates(View screen, String from, String to) {
        ((EditText) screen.findViewById(R.id.from_edt)).setText(from);
        ((EditText) screen.findViewById(R.id.to_edt)).setText(to);
    }

    private static void back(Main main) {
        // Pops the top fragment at once, so the next tap goes to the screen beneath.
        main.getSupportFragmentManager().popBackStackImmediate();
    }

    private static String text(View root, int id) {
        // The view must be a TextView or subclass, including EditText; otherwise the cast throws.
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static double number(String amount) {
        // Strips " BD" with its space: "1000 BD" gives 1000.0, while "1000BD" would throw
        // NumberFormatException.
        return Double.parseDouble(amount.replace(" BD", ""));
    }

    /** The rows of the list, each bound as the list binds it. */
    @SuppressWarnings("unchecked")
    private static List<View> rows(View view) {
        RecyclerView list = (RecyclerView) view;
        RecyclerView.Adapter adapter = list.getAdapter();
        List<View> rows = new ArrayList<>();
        // A list with no adapter yields an empty result, just like an empty adapter.
        for (int i = 0; adapter != null && i < adapter.getItemCount(); i++) {
            // Creates and binds a fresh holder for each position, so every row is available, not
            // only those on screen.
            RecyclerView.ViewHolder holder = adapter.createViewHolder(list, adapter.getItemViewType(i));
            adapter.bindViewHolder(holder, i);
            rows.add(holder.itemView);
        }
        return rows;
    }

    private static List<String> refs(RecyclerView list) {
        List<String> refs = new ArrayList<>();
        for (View row : rows(list)) {
            // Reads each row's refnum, in adapter order.
            refs.add(text(row, R.id.refnum));
        }
        return refs;
    }

    private static View row(View list, String ref) {
        for (View row : rows(list)) {
            if (text(row, R.id.refnum).equals(ref)) {
                return row;
            }
        }
        // The failure message lists the references that are present.
        throw new AssertionError("no row " + ref + " in " + refs((RecyclerView) list));
    }

    /** The balance of the user's account at the service. */
    private static double balance(String userId) {
        Balance balance = new Balance();
        // A return above 0 is required; the amount must parse as a plain number.
        assertTrue(WebService.CheckBalance(userId, "1.0", "en", balance) > 0);
        return Double.parseDouble(balance.getAmount());
    }

    /** A balance request of Harbour Store as its distributor sees it at the service. */
    private static BalanceRequestInfo merchantRequest(String ref) {
        BigRequestInfo info = new BigRequestInfo();
        // Queries requests for distributor 3 and merchant 2100, with the dates and the other
        // filters left empty.
        assertTrue(WebService.getMerchantsRequestsInfo("3", "1001", "", "", "", "2100", "en", "1.0", info) > 0);
        for (BalanceRequestInfo request : info.getRequests()) {
            if (request.getReqrefno().equals(ref)) {
                return request;
            }
        }
        // Fails the test when the service has no request with that reference.
        throw new AssertionError("no request " + ref + " at the service");
    }
}
