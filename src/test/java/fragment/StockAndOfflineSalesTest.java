/*
 * Robolectric tests that sign in as kiosk6 with one bonded Bluetooth printer, then order stock,
 * download PINs, sell them offline, reprint and synchronise, checking the app's database, the
 * service and the bytes sent to the printer. Each sale first creates a Printer, whose constructor
 * resets the shadow device's socket so the app's next connection lands on it; a reader thread
 * keeps everything the app writes, and answer feeds back one status byte for each status query the
 * app sends. The screen helpers chain: stock calls order and finished, sell calls print, and
 * stockAndSellOne adds choosePrinter and one answer. one reads the app's database with a fresh
 * helper per query, and soldAtService asks the service for the account's sales.
 */
package fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.welrario.DeviceListActivity;
import com.welrario.Driver;
import com.welrario.Main;
import com.welrario.R;
import com.welrario.SyncData;

import entity.Big_Details_Entity;
import entity.DetailsSales_Entity;
import entity.iDetail_Entity;
import entity.User;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Collections;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowBluetoothSocket;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import utility.DatabaseHelper;
import utility.WebService;

/**
 * Stock orders, offline sales on the Bluetooth printer, reprint and synchronization, driven from
 * sign-in as seed user kiosk6 (account 2600, used by no other test). The test is the printer at
 * the far end of the Bluetooth socket.
 */
@RunWith(RobolectricTestRunner.class)
public class StockAndOfflineSalesTest {

    /**
     * The address of the only bonded device, expected both in the device list's result and in the
     * saved default.
     */
    private static final String PRINTER = "00:11:22:33:44:55";
    private static final String NOVA = "Nova Telecom";
    private static final String ORBIT = "Orbit Mobile";

    private Main main;
    /**
     * Replaced for every sale or reprint; unplug stops the last one's reader thread.
     */
    private Printer printer;

    @Before
    public void pairPrinter() throws Exception {
        // Location and Bluetooth permissions are granted up front so the app's permission checks
        // pass when it lists and connects to devices.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_SCAN);
        BluetoothDevice device = ShadowBluetoothDevice.newInstance(PRINTER);
        shadowOf(device).setName("Receipt printer");
        // With a single bonded device, choosePrinter can always click row 0 of the device list.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setBondedDevices(Collections.singleton(device));
        main = Driver.signIn("kiosk6", "Kiosk@123");
    }

    @After
    public void unplug() {
        if (printer != null) {
            printer.stop();
        }
    }

    @Test
    public void stockRequestChecksItsLinesSavesTheOrderAndDownloadsIt() throws Exception {
        Driver.tapTile(main, "Stock Request");
        View screen = Driver.shown(main).getView();
        add(screen, NOVA, "Nova 2 BD", "701");
        // A quantity of 701 is refused with quantity_more and no line is added.
        assertEquals(main.getString(R.string.quantity_more), ShadowToast.getTextOfLatestToast());
        add(screen, NOVA, "Nova 2 BD", "2");
        add(screen, NOVA, "Nova 2 BD", "1");
        // A second line for a service already listed is refused, so the list still holds one line
        // for it.
        assertEquals(main.getString(R.string.order_alreadyadded), ShadowToast.getTextOfLatestToast());
        add(screen, NOVA, "Nova 10 BD", "699");
        // 699 of a second service is refused with quantity_more as well.
        assertEquals(main.getString(R.string.quantity_more), ShadowToast.getTextOfLatestToast());
        add(screen, ORBIT, "Orbit 1 BD", "1");
        RecyclerView lines = screen.findViewById(R.id.rv_List);
        // Position 1 is the line added last; confirming its delete leaves a single line.
        longPress(lines, 1);
        tap(R.id.confirm_button);
        assertEquals(1, lines.getAdapter().getItemCount());

        screen.findViewById(R.id.btn_Submit).performClick();
        tap(R.id.confirm_button);
        Driver.quiet();
        // The reply dialog reports the PINs reserved for the order.
        assertTrue(Driver.dialogText(), Driver.dialogText().startsWith("Order reserved 2 PINs"));
        // The order reserved above is saved with status R; its reference links it to the
        // downloaded PINs below.
        String ref = one("select ReferenceNo from Table_RequestedStock where UserID = '60' and Status = 'R'");
        tap(R.id.confirm_button);
        finished();
        // Confirming the reply downloads the order: two PINs of service 201, marked downloaded and
        // unsold.
        assertEquals("2", one("select count(*) from Table_DownloadedPins where ReferenceNo = ? and ServiceID = '201'"
                + " and isDownloaded = '1' and IsSold = '0'", ref));
        // Concatenating Status and isDownloaded checks both columns in one value: status U and
        // downloaded 1.
        assertEquals("U1", one("select Status || isDownloaded from Table_RequestedStock where ReferenceNo = ?", ref));
    }

    @Test
    public void unfinishedOrdersAreDownloadedOrCancelled() throws Exception {
        String kept = order(NOVA, "Nova 2 BD", "1");
        // Dismissing the reply leaves the order reserved but not downloaded, which makes it an
        // unfinished order.
        tapText("Dismiss");
        back();
        String cancelled = order(ORBIT, "Orbit 1 BD", "1");
        tapText("Dismiss");
        back();
        Driver.tapTile(main, "Unfinished Orders");
        RecyclerView orders = Driver.shown(main).getView().findViewById(R.id.rv_List);
        assertEquals(2, orders.getAdapter().getItemCount());
        // The shown balance before the cancel is the base for the final check.
        double balance = balance();

        longPress(orders, 0);
        tap(R.id.confirm_button);
        finished();
        // Confirming a long-pressed order downloads it, which removes it from the unfinished list.
        assertEquals(1, orders.getAdapter().getItemCount());
        assertEquals("1", one("select count(*) from Table_DownloadedPins where ReferenceNo = ? and isDownloaded = '1'", kept));

        longPress(orders, 0);
        // Choosing cancel in the same dialog cancels the remaining order instead of downloading
        // it.
        tap(R.id.cancel_button);
        Driver.waitFor("the cancel", 20000, () -> String.valueOf(Driver.dialogText()).contains("cancelled"));
        tap(R.id.confirm_button);
        assertEquals(0, orders.getAdapter().getItemCount());
        assertEquals("C", one("select Status from Table_RequestedStock where ReferenceNo = ?", cancelled));
        // The wait ends only when the balance is exactly one more than before the cancel.
        Driver.waitFor("the balance", 20000, () -> balance() == balance + 1);
    }

    @Test
    public void offlineSaleSellsWhatIsInStockAndPrintsOnThePrinterChosen() throws Exception {
        stock(NOVA, "Nova 2 BD", "1");
        stock(ORBIT, "Orbit 1 BD", "10");
        // Asking for two when only one is in stock makes the app show no_vouchers_count;
        // confirming it goes on to the printer choice.
        sell(NOVA, "Nova 2 BD", "2");
        View screen = Driver.shown(main).getView();
        Spinner providers = screen.findViewById(R.id.sp_ServiceP);
        // The provider spinner lists two providers while both have PINs in stock.
        assertEquals(2, providers.getAdapter().getCount());
        assertEquals(main.getString(R.string.no_vouchers_count), Driver.dialogText());
        tap(R.id.confirm_button);
        choosePrinter(true);
        // Status byte '1' makes the app show Paper is not present, and no voucher text has been
        // printed by then.
        printer.answer('1');
        Driver.waitFor("no paper", 20000, () -> "Paper is not present".equals(Driver.dialogText()));
        assertTrue(!printer.text().contains("Card #"));
        tap(R.id.confirm_button);
        // Confirming the alert sends another status query; answering '0' lets the voucher print.
        printer.answer('0');
        String serial = one("select SerialNo from Table_DownloadedPins where IsSold = '1'");
        Driver.waitFor("the voucher", 30000, () -> printer.text().contains("Powered by"));
        assertTrue(printer.text().contains("Card # " + serial));
        assertTrue(printer.text().contains("Reprint"));
        // The voucher carries the PIN in readable form, compared with the code decrypted from the
        // database.
        assertTrue(printer.text().contains(plainPin(serial)));
        assertTrue(printer.text().contains("\u001Dv0"));
        // The sale is recorded as the last voucher transaction, which the reprint screen prints
        // again.
        assertEquals(serial, one("select SerialNo from Table_LastTransaction where TransactionType = 1"));

        // Nova is sold out and leaves the list; with eight more sold before, the next sale makes
        // ten waiting, which go to the service and leave the device. It carries no reprint line.
        Driver.waitFor("the lists to reload", 20000, () -> providers.getAdapter().getCount() == 1);
        assertEquals(ORBIT, providers.getAdapter().getItem(0));
        DatabaseHelper helper = new DatabaseHelper(main);
        // Any eight unsold rows, chosen by rowid, are marked sold with a seller, date and time so
        // they are uploaded with the next sale.
        helper.getWritableDatabase().execSQL("update Table_DownloadedPins set IsSold = '1', PrintedBy = 'kiosk6',"
                + " SoldDate = '20250120', SoldTime = '10:00:00' where rowid in (select rowid from Table_DownloadedPins"
                + " where IsSold = '0' limit 8)");
        helper.close();
        // Later checks read only what follows this offset, so output of the earlier voucher cannot
        // match them.
        int printed = printer.text().length();
        print(screen, ORBIT, "Orbit 1 BD", "1");
        printer.answer('0');
        Driver.waitFor("the voucher", 30000, () -> printer.text().substring(printed).contains("Powered by"));
        assertTrue(!printer.text().substring(printed).contains("Reprint"));
        String last = one("select SerialNo from Table_LastTransaction where TransactionType = 1");
        // The local sold rows are gone once the upload ends; only then are both serials looked up
        // at the service.
        Driver.waitFor("the upload", 20000, () -> "0".equals(one("select count(*) from Table_DownloadedPins where IsSold = '1'")));
        assertTrue(soldAtService(serial) && soldAtService(last));
    }

    @Test
    public void aRetryAfterAFailedConnectionPrintsTheVoucherAlreadySold() throws Exception {
        stock(NOVA, "Nova 2 BD", "2");
        sell(NOVA, "Nova 2 BD", "1");
        // The printer is off: its socket is closed before the app connects.
        ShadowBluetoothDevice.newInstance(PRINTER).createRfcommSocketToServiceRecord(null).close();
        choosePrinter(true);
        Driver.waitFor("the failure", 20000, () -> main.getString(R.string.cannotconnect).equals(Driver.dialogText()));
        // The PIN is already marked sold when the connection fails.
        String serial = one("select SerialNo from Table_DownloadedPins where IsSold = '1'");
        printer.stop();
        // A new Printer resets the device's socket, so the retry reaches an open one.
        printer = new Printer();
        // Confirming the failure alert makes the app connect again and print.
        tap(R.id.confirm_button);
        printer.answer('0');
        Driver.waitFor("the voucher", 30000, () -> printer.text().contains("Powered by"));
        Driver.quiet();
        assertTrue(printer.text().contains("Card # " + serial));
        // Still exactly one sold PIN: the retry printed the voucher already sold rather than
        // selling another.
        assertEquals("1", one("select count(*) from Table_DownloadedPins where IsSold = '1'"));
    }

    @Test
    public void aSaleAfterACancelledReprintCarriesNoReprintLine() throws Exception {
        stock(NOVA, "Nova 2 BD", "2");
        sell(NOVA, "Nova 2 BD", "1");
        choosePrinter(true);
        printer.answer('1');
        Driver.waitFor("no paper", 20000, () -> "Paper is not present".equals(Driver.dialogText()));
        // The first alert is kept so the second wait needs a newer dialog, not the one just
        // confirmed.
        Dialog first = ShadowDialog.getLatestDialog();
        tap(R.id.confirm_button);
        printer.answer('1');
        Driver.waitFor("no paper again", 20000,
                () -> ShadowDialog.getLatestDialog() != first && "Paper is not present".equals(Driver.dialogText()));
        // Cancel at the second missing-paper alert gives up printing that voucher.
        tap(R.id.cancel_button);
        int printed = printer.text().length();
        // The next sale is made from the same screen without leaving it.
        print(Driver.shown(main).getView(), NOVA, "Nova 2 BD", "1");
        printer.answer('0');
        Driver.waitFor("the voucher", 30000, () -> printer.text().substring(printed).contains("Powered by"));
        assertTrue(!printer.text().substring(printed).contains("Reprint"));
    }

    @Test
    public void reprintPrintsTheLastVouchersAndTheLastTopUp() throws Exception {
        // The printer is made the default, so the later top-up and reprint use it without the
        // device list.
        stockAndSellOne(ORBIT, "Orbit 1 BD", true);
        String serial = one("select SerialNo from Table_LastTransaction where TransactionType = 1");
        back();
        back();
        Driver.tapTile(main, "Sales");
        Driver.tapTile(main, "Direct Top-Up");
        View topUp = Driver.shown(main).getView();
        pick(topUp, R.id.sp_ServiceP, ORBIT);
        pick(topUp, R.id.sp_Service, "Orbit Top-up");
        ((EditText) topUp.findViewById(R.id.edt_Mobile)).setText("33445566");
        ((EditText) topUp.findViewById(R.id.edt_Amount)).setText("2");
        // Forgetting earlier activities lets the wait below see only the one the top-up starts.
        drainStarted();
        topUp.findViewById(R.id.btn_TopUp).performClick();
        Driver.waitFor("the top-up", 20000, () -> shadowOf(main).peekNextStartedActivity() != null);
        // The top-up is recorded as transaction type 2; its reference must appear on its reprint.
        String reference = one("select ReferenceNo from Table_LastTransaction where TransactionType = 2");
        back();
        back();

        // The reprint connects to the saved default printer, so a new Printer must be in place
        // before Reprint is tapped.
        printer = new Printer();
        Driver.tapTile(main, "Reprint");
        View screen = Driver.shown(main).getView();
        ((Spinner) screen.findViewById(R.id.sp_transactiontype)).setSelection(1);
        screen.findViewById(R.id.btn_Print).performClick();
        printer.answer('0');
        // Each turn of the main thread runs what is due; none may wait on the printer's writes.
        long longest = 0;
        long end = System.currentTimeMillis() + 30000;
        while (!printer.text().contains("Powered by") && System.currentTimeMillis() < end) {
            long start = System.currentTimeMillis();
            shadowOf(Looper.getMainLooper()).idle();
            longest = Math.max(longest, System.currentTimeMillis() - start);
            Thread.sleep(20);
        }
        assertTrue(printer.text().contains("Powered by"));
        assertTrue("the main thread was held " + longest + " ms", longest < 1500);
        assertTrue(printer.text().contains("Reprint"));
        assertTrue(printer.text().contains("Card # " + serial));
        ((Spinner) screen.findViewById(R.id.sp_transactiontype)).setSelection(2);
        screen.findViewById(R.id.btn_Print).performClick();
        printer.answer('0');
        Driver.waitFor("the top-up", 30000, () -> printer.text().contains(reference));
        assertTrue(printer.text().contains("33445566"));
    }

    @Test
    public void dataExchangeDeletesTheSoldPinsOnlyOnceTheServiceTookThem() throws Exception {
        stockAndSellOne(NOVA, "Nova 2 BD", false);
        String serial = one("select SerialNo from Table_DownloadedPins where IsSold = '1'");
        back();
        back();
        Driver.tapTile(main, "Synchronization");
        Driver.tapTile(main, "Load Parameters");
        // Parameters are loaded first and their success alert awaited before Data Exchange is
        // tried.
        Driver.waitFor("the parameters", 20000, () -> main.getString(R.string.loaded_success).equals(Driver.dialogText()));
        int timeout = WebService.Time_Out;
        // A one-unit timeout makes Data Exchange fail with a connection error; finally restores
        // the value even if the wait fails, so later tests keep the normal timeout.
        WebService.Time_Out = 1;
        try {
            Driver.tapTile(main, "Data Exchange");
            Driver.waitFor("the failure", 20000, () -> shown(main.getString(R.string.connectionerror)));
            Driver.quiet();
        } finally {
            WebService.Time_Out = timeout;
        }
        // After the failure the sold PIN is still on the device.
        assertEquals("1", one("select count(*) from Table_DownloadedPins where SerialNo = ?", serial));
        Driver.tapTile(main, "Data Exchange");
        Driver.waitFor("the sync", 20000, () -> String.valueOf(Driver.dialogText()).contains("synchronised"));
        // After a successful exchange the PIN is gone locally and known at the service.
        assertEquals("0", one("select count(*) from Table_DownloadedPins where SerialNo = ?", serial));
        assertTrue(soldAtService(serial));
    }

    @Test
    public void backgroundSyncSendsTheSoldPins() throws Exception {
        stockAndSellOne(NOVA, "Nova 2 BD", false);
        String serial = one("select SerialNo from Table_DownloadedPins where IsSold = '1'");
        assertTrue(!soldAtService(serial));
        // The test only constructs SyncData, with the screen's user, and then waits for the serial
        // to reach the service.
        new SyncData(main, user());
        Driver.waitFor("the sync", 20000, () -> soldAtService(serial));
    }

    @Test
    public void theChosenPrinterIsSavedOnlyAsDefaultAndThenUsedAgain() throws Exception {
        stock(NOVA, "Nova 2 BD", "3");
        sell(NOVA, "Nova 2 BD", "1");
        choosePrinter(false);
        // Declining make default leaves no saved address, and the printer is still connected for
        // this sale.
        assertEquals("", prefs());
        printer.asked();
        back();
        back();
        sell(NOVA, "Nova 2 BD", "1");
        choosePrinter(true);
        // Accepting make default saves the chosen address.
        assertEquals(PRINTER, prefs());
        printer.asked();
        back();
        back();
        drainStarted();
        sell(NOVA, "Nova 2 BD", "1");
        // With a default saved, the third sale starts no activity: the device list is skipped and
        // the saved printer is asked for its status.
        assertNull(shadowOf(main).getNextStartedActivity());
        printer.asked();
    }

    // ------------------------------------------------------------------ screens

    /** Picks provider and service, types the quantity and taps Add on the Stock Request screen. */
    private static void add(View screen, String provider, String service, String quantity) throws Exception {
        pick(screen, R.id.sp_ServiceP, provider);
        pick(screen, R.id.sp_Service, service);
        ((EditText) screen.findViewById(R.id.edt_Quantity)).setText(quantity);
        screen.findViewById(R.id.btn_Add).performClick();
    }

    /** Sends a one-line stock request; returns its reference, the reply dialog showing. */
    private String order(String provider, String service, String quantity) throws Exception {
        Driver.tapTile(main, "Stock Request");
        View screen = Driver.shown(main).getView();
        add(screen, provider, service, quantity);
        screen.findViewById(R.id.btn_Submit).performClick();
        tap(R.id.confirm_button);
        Driver.quiet();
        // The latest row by rowid is the order just submitted.
        return one("select ReferenceNo from Table_RequestedStock order by rowid desc limit 1");
    }

    /** Orders and downloads PINs, then goes back to the menu. */
    private void stock(String provider, String service, String quantity) throws Exception {
        order(provider, service, quantity);
        // Confirming the reply downloads the order, finished confirms the success alert, and back
        // returns to the menu.
        tap(R.id.confirm_button);
        finished();
        back();
    }

    /**
     * Stocks one PIN and sells it on the printer chosen; waits until the sale has printed and its
     * end, the check of the sold PINs, has closed.
     */
    private void stockAndSellOne(String provider, String service, boolean makeDefault) throws Exception {
        stock(provider, service, "1");
        sell(provider, service, "1");
        choosePrinter(makeDefault);
        printer.answer('0');
        Driver.waitFor("the sale", 30000, () -> printer.text().contains("Powered by"));
        Driver.quiet();
    }

    /** Opens Offline Sales, fills it and taps Print. */
    private void sell(String provider, String service, String quantity) throws Exception {
        // The Printer is created before the screen opens, so the socket the app connects to is
        // this one.
        printer = new Printer();
        Driver.tapTile(main, "Sales");
        Driver.tapTile(main, "Offline Sales");
        print(Driver.shown(main).getView(), provider, service, quantity);
    }

    /** Fills the Offline Sales screen shown and taps Print. */
    private static void print(View screen, String provider, String service, String quantity) throws Exception {
        pick(screen, R.id.sp_ServiceP, provider);
        pick(screen, R.id.sp_Service, service);
        ((EditText) screen.findViewById(R.id.edt_Quantity)).setText(quantity);
        screen.findViewById(R.id.btn_Print).performClick();
        Driver.settle(100);
    }

    /** Picks the printer in the device list the sale opened and answers "make default". */
    private void choosePrinter(boolean makeDefault) throws Exception {
        // The sale asks for a printer through startActivityForResult; that intent builds the
        // device list activity.
        Intent request = shadowOf(main).getNextStartedActivityForResult().intent;
        Activity list = Robolectric.buildActivity(DeviceListActivity.class, request).setup().get();
        // The device list is the first child of the content view.
        ListView rows = (ListView) ((ViewGroup) list.findViewById(android.R.id.content)).getChildAt(0);
        rows.performItemClick(rows.getAdapter().getView(0, null, rows), 0, 0);
        assertTrue(list.isFinishing());
        assertEquals(PRINTER, shadowOf(list).getResultIntent().getStringExtra(DeviceListActivity.EXTRA_DEVICE_ADDRESS));
        // The list's result is handed back to main as the system would, which then asks whether to
        // make the printer the default.
        shadowOf(main).receiveResult(request, shadowOf(list).getResultCode(), shadowOf(list).getResultIntent());
        assertEquals(main.getString(R.string.makedefault), Driver.dialogText());
        tap(makeDefault ? R.id.confirm_button : R.id.cancel_button);
    }

    private static void pick(View screen, int spinnerId, String text) throws Exception {
        Spinner spinner = screen.findViewById(spinnerId);
        // Spinner contents load asynchronously, so the wait lasts until the text is listed; the
        // settle after selecting lets a dependent spinner reload.
        Driver.waitFor(text, 5000, () -> position(spinner, text) >= 0);
        spinner.setSelection(position(spinner, text));
        Driver.settle(60);
    }

    private static int position(Spinner spinner, String text) {
        // Returns -1 while the adapter is null or does not hold the text.
        for (int i = 0; spinner.getAdapter() != null && i < spinner.getAdapter().getCount(); i++) {
            if (text.equals(spinner.getAdapter().getItem(i))) {
                return i;
            }
        }
        return -1;
    }

    private static void longPress(RecyclerView list, int position) throws Exception {
        Driver.settle(60);
        // An exact 480 by 800 measure and layout create the view holders that
        // findViewHolderForAdapterPosition needs.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        list.findViewHolderForAdapterPosition(position).itemView.performLongClick();
    }

    /** Taps a button of the dialog shown last. */
    private static void tap(int buttonId) throws Exception {
        ShadowDialog.getLatestDialog().findViewById(buttonId).performClick();
        Driver.settle(300);
    }

    private static void tapText(String text) throws Exception {
        Button button = find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), text);
        button.performClick();
        Driver.settle(300);
    }

    /**
     * Depth-first search of the view tree for a Button whose text equals the given text; returns
     * null when none matches.
     */
    private static Button find(View view, String text) {
        if (view instanceof Button && text.equals(((Button) view).getText().toString())) {
            return (Button) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            Button found = find(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** Forgets the activities started so far. */
    private void drainStarted() {
        // Each call removes one started intent, so the loop ends when none is left.
        while (shadowOf(main).getNextStartedActivity() != null) {
            // next
        }
    }

    private static boolean shown(String title) {
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            // Unlike the staff test's alertShows, dismissed alerts also count, so a title shown
            // once stays found.
            if (dialog instanceof SweetAlertDialog && title.equals(((SweetAlertDialog) dialog).getTitleText())) {
                return true;
            }
        }
        return false;
    }

    /** Waits for the "downloaded successfully" dialog and confirms it. */
    private static void finished() throws Exception {
        Driver.waitFor("the download", 20000, () -> String.valueOf(Driver.dialogText()).contains("downloaded successfully"));
        tap(R.id.confirm_button);
    }

    private void back() throws Exception {
        main.getSupportFragmentManager().popBackStackImmediate();
        Driver.settle(60);
    }

    private static double balance() {
        // Strips the currency text and parses the rest; for example "12.5 BD" gives 12.5.
        return Double.parseDouble(Main.tv_Balance.getText().toString().replace("BD", "").trim());
    }

    private User user() {
        return Driver.shown(main).getArguments().getParcelable("user_entity");
    }

    private String prefs() {
        // Returns an empty string when no address was ever saved.
        return main.getSharedPreferences("OurSavedAddress", 0).getString("ZEBRA_DEMO_BLUETOOTH_ADDRESS", "");
    }

    private String one(String sql, String... args) {
        DatabaseHelper helper = new DatabaseHelper(main);
        // Arguments bind to the query's ? placeholders; the assertion fails with the SQL when no
        // row comes back, otherwise the first column of the first row is returned as text, and
        // cursor and helper are closed either way.
        try (Cursor c = helper.getReadableDatabase().rawQuery(sql, args)) {
            assertTrue(sql, c.moveToFirst());
            return c.getString(0);
        } finally {
            helper.close();
        }
    }

    /** The PIN code of the serial, decrypted here with its order's key and the service's IV. */
    private String plainPin(String serial) throws Exception {
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.DECRYPT_MODE,
                new SecretKeySpec(one("select Key from Table_DownloadedPins where SerialNo = ?", serial).getBytes(StandardCharsets.UTF_8), "AES"),
                new IvParameterSpec("IV_KEY_16_CHARS_".getBytes(StandardCharsets.UTF_8)));
        String code = one("select Code from Table_DownloadedPins where SerialNo = ?", serial);
        return new String(cipher.doFinal(Base64.getMimeDecoder().decode(code)), StandardCharsets.UTF_8);
    }

    private boolean soldAtService(String serial) {
        Big_Details_Entity details = new Big_Details_Entity();
        // Asks the service for the sales of user 60 on account 2600 and searches each day's
        // details for the serial.
        WebService.getDetailsSales("60", "2600", "", "", "", "en", "1.0", details);
        for (DetailsSales_Entity day : details.getDetailsSales()) {
            for (iDetail_Entity sale : day.getDetails()) {
                if (serial.equals(sale.getSerialNo())) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * The printer at the far end of the app's Bluetooth socket: keeps all that is printed, and
     * answers a status query with the byte given.
     */
    private static final class Printer {
        private final ShadowBluetoothSocket socket;
        private final ByteArrayOutputStream printed = new ByteArrayOutputStream();
        private final Thread reader;

        Printer() throws Exception {
            // The printer takes a new connection: the device hands out a fresh socket.
            ReflectionHelpers.setStaticField(ShadowBluetoothDevice.class, "bluetoothSocket", null);
            // The shadow socket gives the test both ends: the sink reads what the app writes, and
            // the feeder supplies what the app reads.
            socket = shadowOf(ShadowBluetoothDevice.newInstance(PRINTER).createRfcommSocketToServiceRecord(null));
            InputStream sink = socket.getOutputStreamSink();
            // Copies every byte the app sends until the stream ends or read fails; writes are
            // synchronized with text and queries, which read from other threads.
            reader = new Thread(() -> {
                byte[] buffer = new byte[4096];
                try {
                    for (int n; (n = sink.read(buffer)) >= 0; ) {
                        synchronized (printed) {
                            printed.write(buffer, 0, n);
                        }
                    }
                } catch (Exception e) {
                    // the test is over
                }
            });
            reader.setDaemon(true);
            reader.start();
        }

        /** Waits for the next status query (ESC v) and answers it. */
        void answer(char status) throws Exception {
            asked();
            // answered counts queries already answered, so the next asked waits for a query beyond
            // them.
            answered++;
            socket.getInputStreamFeeder().write(status);
            socket.getInputStreamFeeder().flush();
        }

        private int answered;

        /** Waits until the app asks again. */
        void asked() throws Exception {
            Driver.waitFor("a status query", 20000, () -> queries() > answered);
        }

        private int queries() {
            byte[] bytes;
            synchronized (printed) {
                bytes = printed.toByteArray();
            }
            int count = 0;
            // Counts 0x1B 0x76 pairs in all output so far; stopping one byte early keeps i + 1 in
            // range, and bytes 1B 76 41 1B 76 count 2.
            for (int i = 0; i + 1 < bytes.length; i++) {
                if (bytes[i] == 0x1B && bytes[i + 1] == 0x76) {
                    count++;
                }
            }
            return count;
        }

        String text() {
            synchronized (printed) {
                // ISO-8859-1 maps each byte to one character, so text lengths equal byte counts
                // and the saved offsets stay valid.
                return new String(printed.toByteArray(), StandardCharsets.ISO_8859_1);
            }
        }

        void stop() {
            reader.interrupt();
        }
    }
}
