package fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.SpinnerAdapter;
import android.widget.TextView;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.google.firebase.messaging.RemoteMessage;
import com.welrario.DirectTopUpPrinting;
import com.welrario.Driver;
import com.welrario.Main;
import com.welrario.R;
import com.welrario.VoucherPrinting;

import entity.Pin;
import entity.TopUps;

import java.io.InputStream;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.UUID;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import utility.C;
import utility.ContentUpdater;
import utility.DatabaseHelper;

/**
 * Online sales and direct top-up from the app's start, against the stand-in service, with the
 * printer at the far end of the Bluetooth socket. The seed user kiosk7 has its own account (2007).
 */
@RunWith(RobolectricTestRunner.class)
public class OnlineSalesAndTopUpTest {
    private static final String ADDRESS = "00:11:22:33:44:55";
    private Printer printer;

    @Before
    public void printer() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.ACCESS_FINE_LOCATION);
        app.getSharedPreferences("OurSavedAddress", 0).edit().putString("ZEBRA_DEMO_BLUETOOTH_ADDRESS", ADDRESS).commit();
        printer = new Printer();
        printer.start();
    }

    @After
    public void stopPrinter() throws Exception {
        printer.interrupt();
        printer.join();
    }

    @Test
    public void salesMenuShowsEachPermittedTileAndNeedsAConnectionForOnlineWork() throws Exception {
        Main main = Driver.signIn("merchant2", "City@1234");
        Driver.tapTile(main, text(R.string.sales));
        assertEquals(Arrays.asList(text(R.string.offline_sales)), Driver.tiles(main));

        main = signIn();
        Driver.tapTile(main, text(R.string.sales));
        assertEquals(Arrays.asList(text(R.string.offline_sales), text(R.string.online_sales), text(R.string.direct_topup)),
                Driver.tiles(main));
        ConnectivityManager net = (ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE);
        android.net.NetworkInfo online = net.getActiveNetworkInfo();
        shadowOf(net).setActiveNetworkInfo(null);
        for (int tile : new int[] {R.string.online_sales, R.string.direct_topup}) {
            Driver.tapTile(main, text(tile));
            assertEquals(text(R.string.alert_need_internet_connection), ShadowToast.getTextOfLatestToast());
            assertTrue(Driver.shown(main) instanceof SalesMenu);
        }
        shadowOf(net).setActiveNetworkInfo(online);
        Driver.tapTile(main, text(R.string.online_sales));
        assertTrue(Driver.shown(main) instanceof OnlineSales);
    }

    @Test
    public void onlineSalePrintsEachVoucherOffersAReprintAndIsTheLastTransaction() throws Exception {
        Main main = signIn();
        BigDecimal before = balance();
        View screen = open(main, R.string.online_sales);
        choose(screen, R.id.sp_Language, "English");
        choose(screen, R.id.sp_ServiceP, "Pulse Net");
        choose(screen, R.id.sp_Service, "Pulse 3 BD");
        type(screen, R.id.edt_Quantity, "4");
        screen.findViewById(R.id.btn_Print).performClick();
        Driver.quiet();
        assertTrue(Driver.dialogText(), Driver.dialogText().startsWith("Not enough stock of Pulse 3 BD: 4 requested"));
        assertNull(shadowOf(main).peekNextStartedActivityForResult());

        choose(screen, R.id.sp_ServiceP, "Orbit Mobile");
        choose(screen, R.id.sp_Service, "Orbit 1 BD");
        type(screen, R.id.edt_Quantity, "2");
        screen.findViewById(R.id.btn_Print).performClick();
        Driver.quiet();
        Activity voucher = print(main);
        assertEquals(2, printer.labels());
        assertEquals("Kiosk Seven", text(voucher, R.id.tv_CommercialName));
        assertEquals("20070001", text(voucher, R.id.tv_terminalId));
        assertEquals("Orbit 1 BD", text(voucher, R.id.tv_Price));
        assertTrue(text(voucher, R.id.tv_CardNo).matches("101\\d{9}"));
        assertEquals("31/12/2028", text(voucher, R.id.tv_CardExpiry));
        assertTrue(text(voucher, R.id.tv_Pin).matches("\\d{14}"));
        assertEquals(8, ((BitmapDrawable) ((ImageView) voucher.findViewById(R.id.iv_Logo)).getDrawable()).getBitmap().getWidth());
        assertEquals(View.VISIBLE, voucher.findViewById(R.id.iv_SInstruction).getVisibility());
        assertEquals(View.VISIBLE, voucher.findViewById(R.id.iv_SPInstruction).getVisibility());
        assertPrintedWhole(voucher);
        Driver.waitFor("the balance", 10000, () -> balance().compareTo(before.subtract(new BigDecimal(2))) == 0);

        ArrayList<Pin> last = new ArrayList<>();
        new ContentUpdater(main, new DatabaseHelper(main).getWritableDatabase()).getLastPins(Main.user_Entity, last, 1);
        assertEquals(2, last.size());
        assertEquals(text(voucher, R.id.tv_CardNo), last.get(1).getSerialNo());

        assertEquals(text(R.string.reprint_vouchers), Driver.dialogText());
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm_button).performClick();
        Activity reprint = print(main);
        assertEquals(4, printer.labels());
        assertEquals(View.VISIBLE, reprint.findViewById(R.id.tv_Reprint).getVisibility());
        assertPrintedWhole(reprint);
    }

    /**
     * The raster sent to the printer for the last voucher is the receipt as laid out with what
     * was set on it: the logo, both instruction images and, on a reprint, the reprint line.
     */
    private static void assertPrintedWhole(Activity voucher) {
        View receipt = voucher.findViewById(R.id.view);
        assertTrue(voucher.findViewById(R.id.iv_SInstruction).getHeight() > 0);
        assertEquals(receipt.getHeight(), C.PINS.get(C.PINS.size() - 1).getReceipt().getHeight());
    }

    @Test
    public void topUpIsRefusedOutsideTheBoundsPrintsItsReceiptAndReprints() throws Exception {
        Main main = signIn();
        BigDecimal before = balance();
        View screen = open(main, R.string.direct_topup);
        choose(screen, R.id.sp_ServiceP, "Orbit Mobile");
        choose(screen, R.id.sp_Service, "Orbit Top-up");
        type(screen, R.id.edt_Amount, "5");
        screen.findViewById(R.id.btn_TopUp).performClick();
        assertEquals(text(R.string.enter_mobile), ShadowToast.getTextOfLatestToast());
        type(screen, R.id.edt_Mobile, "36123456");
        type(screen, R.id.edt_Amount, "60");
        screen.findViewById(R.id.btn_TopUp).performClick();
        assertEquals(text(R.string.enter_validamount), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(main).peekNextStartedActivityForResult());

        type(screen, R.id.edt_Amount, "5");
        screen.findViewById(R.id.btn_TopUp).performClick();
        Driver.quiet();
        Activity receipt = print(main);
        assertEquals(1, printer.labels());
        assertEquals(text(R.string.mobile_number) + "  36123456", text(receipt, R.id.tv_mobile));
        assertEquals(text(R.string.amount_to_be_paid) + "  BD 5", text(receipt, R.id.tv_amount));
        String reference = text(receipt, R.id.tv_reference).replaceAll(".*  ", "");
        assertTrue(reference, reference.startsWith("TOP"));
        Driver.waitFor("the balance", 10000, () -> balance().compareTo(before.subtract(new BigDecimal(5))) == 0);

        TopUps last = new TopUps();
        new ContentUpdater(main, new DatabaseHelper(main).getWritableDatabase()).getLastTopUps(Main.user_Entity, last);
        assertEquals(reference, last.getTopup().get(0).getReferenceNo());

        main.getSupportFragmentManager().popBackStackImmediate();
        main.getSupportFragmentManager().popBackStackImmediate();
        Driver.tapTile(main, text(R.string.reprint));
        View reprint = Driver.shown(main).getView();
        ((Spinner) reprint.findViewById(R.id.sp_transactiontype)).setSelection(2);
        reprint.findViewById(R.id.btn_Print).performClick();
        Driver.waitFor("the reprint", 20000, () -> printer.received().contains("Powered by E-Pay"));
        String slip = printer.received();
        assertTrue(slip, slip.contains("Reprint") && slip.contains("36123456") && slip.contains(reference)
                && slip.contains("5 BD"));
        main.getSupportFragmentManager().popBackStackImmediate(); // closes the printer link
    }

    @Test
    public void parametersPushedDuringPrintingReloadAfterIt() throws Exception {
        Main main = signIn();
        View screen = open(main, R.string.direct_topup);
        SpinnerAdapter providers = ((Spinner) screen.findViewById(R.id.sp_ServiceP)).getAdapter();
        choose(screen, R.id.sp_ServiceP, "Nova Telecom");
        choose(screen, R.id.sp_Service, "Nova Top-up");
        type(screen, R.id.edt_Mobile, "36123457");
        type(screen, R.id.edt_Amount, "1");
        screen.findViewById(R.id.btn_TopUp).performClick();
        Driver.quiet();
        assertTrue(DirectTopUp.isPrinting);

        Robolectric.setupService(com.MyFirebaseMessagingService.class).onMessageReceived(
                new RemoteMessage.Builder("test").addData("UserID", "71").addData("NotificationType", "3").build());
        Driver.settle(500);
        assertFalse(Main.LoadingParams);
        assertSame(providers, ((Spinner) screen.findViewById(R.id.sp_ServiceP)).getAdapter());

        print(main);
        assertFalse(DirectTopUp.isPrinting);
        Driver.waitFor("the lists to reload", 20000,
                () -> ((Spinner) screen.findViewById(R.id.sp_ServiceP)).getAdapter() != providers);
        Driver.quiet();
        assertEquals(3, ((Spinner) screen.findViewById(R.id.sp_ServiceP)).getAdapter().getCount());
    }

    @Test
    public void aPrinterOutOfPaperOpenOrPausedShowsItsStateAndPrintsNothing() throws Exception {
        Main main = signIn();
        printer.status = Printer.PAPER_OUT;
        View screen = open(main, R.string.online_sales);
        choose(screen, R.id.sp_Language, "English");
        choose(screen, R.id.sp_ServiceP, "Nova Telecom");
        choose(screen, R.id.sp_Service, "Nova 2 BD");
        type(screen, R.id.edt_Quantity, "1");
        screen.findViewById(R.id.btn_Print).performClick();
        Driver.quiet();
        print(main);
        // shown on the main thread, where it is laid out and drawn
        assertTrue(ShadowDialog.getShownDialogs().stream().anyMatch(dialog -> dialog instanceof SweetAlertDialog
                && "Media out. ".equals(((SweetAlertDialog) dialog).getTitleText())
                && dialog.getWindow().getDecorView().isLaidOut()));

        main.getSupportFragmentManager().popBackStackImmediate();
        printer.status = Printer.HEAD_OPEN_PAUSED;
        screen = open(main, R.string.direct_topup);
        choose(screen, R.id.sp_ServiceP, "Orbit Mobile");
        choose(screen, R.id.sp_Service, "Orbit Top-up");
        type(screen, R.id.edt_Mobile, "36123458");
        type(screen, R.id.edt_Amount, "1");
        screen.findViewById(R.id.btn_TopUp).performClick();
        Driver.quiet();
        print(main);
        Driver.settle(200);
        assertEquals("Head open. Paused. ", ShadowToast.getTextOfLatestToast());
        assertEquals(0, printer.labels());
    }

    /** Signs kiosk7 in; forgets the activities started on the way, so only the sale's ones follow. */
    private static Main signIn() throws Exception {
        Main main = Driver.signIn("kiosk7", "Kiosk@777");
        while (shadowOf(main).getNextStartedActivityForResult() != null) {
            shadowOf(main).getNextStartedActivity();
        }
        return main;
    }

    private static String text(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static BigDecimal balance() {
        return new BigDecimal(Main.tv_Balance.getText().toString().split("B")[0].trim());
    }

    /** Opens Sales, then the given sales tile; returns the screen's view. */
    private static View open(Main main, int tile) throws Exception {
        if (!(Driver.shown(main) instanceof SalesMenu)) {
            Driver.tapTile(main, text(R.string.sales));
        }
        Driver.tapTile(main, text(tile));
        Driver.quiet();
        return Driver.shown(main).getView();
    }

    private static void choose(View screen, int spinner, String item) {
        Spinner view = screen.findViewById(spinner);
        for (int i = 0; i < view.getCount(); i++) {
            if (item.equals(view.getItemAtPosition(i))) {
                view.setSelection(i);
                shadowOf(android.os.Looper.getMainLooper()).idle();
                return;
            }
        }
        throw new AssertionError("no " + item + " in the spinner");
    }

    private static void type(View screen, int field, String text) {
        ((EditText) screen.findViewById(field)).setText(text);
    }

    /**
     * Starts the printing activity the sale screen started, waits until it finishes and hands its
     * result back to Main, as the system would.
     */
    private static Activity print(Main main) throws Exception {
        Intent intent = shadowOf(main).getNextStartedActivityForResult().intent;
        Class<?> type = Class.forName(intent.getComponent().getClassName());
        assertTrue(type == VoucherPrinting.class || type == DirectTopUpPrinting.class);
        Activity printing = Robolectric.buildActivity(type.asSubclass(Activity.class), intent).setup().get();
        Driver.waitFor("printing to end", 30000, printing::isFinishing);
        shadowOf(main).receiveResult(intent, shadowOf(printing).getResultCode(), null);
        Driver.settle(100);
        return printing;
    }

    /**
     * The printer at the far end of the Bluetooth socket. It answers the ZPL host status query
     * (~HS) with its status and the ESC v status query with '0', and keeps everything else it
     * receives. When the app closes the socket, it takes the next connection.
     */
    static class Printer extends Thread {
        static final String READY = status("0", "0", "0");
        static final String PAPER_OUT = status("1", "0", "0");
        static final String HEAD_OPEN_PAUSED = status("0", "1", "1");
        private static final UUID SERIAL_PORT = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");

        volatile String status = READY;
        private final StringBuffer received = new StringBuffer();

        private static String status(String paperOut, String paused, String headOpen) {
            return "\u0002030," + paperOut + "," + paused + ",1245,000,0,0,0,000,0,0,0\u0003\r\n"
                    + "\u0002001,0," + headOpen + ",0,1,2,6,0,00000000,1,000\u0003\r\n\u00021234,0\u0003\r\n";
        }

        String received() {
            return received.toString();
        }

        /** The ZPL labels printed so far. */
        int labels() {
            return received().split("\\^XA", -1).length - 1;
        }

        @Override
        public void run() {
            try {
                while (!isInterrupted()) {
                    serve(BluetoothAdapter.getDefaultAdapter().getRemoteDevice(ADDRESS)
                            .createRfcommSocketToServiceRecord(SERIAL_PORT));
                    ReflectionHelpers.setStaticField(ShadowBluetoothDevice.class, "bluetoothSocket", null);
                }
            } catch (Exception e) {
                // interrupted: the test is over
            }
        }

        private void serve(BluetoothSocket socket) throws Exception {
            InputStream sink = shadowOf(socket).getOutputStreamSink();
            String connection = "";
            int answered = 0;
            boolean connected = false;
            while (!connected || socket.isConnected()) {
                connected |= socket.isConnected();
                int available = sink.available();
                if (available > 0) {
                    byte[] data = new byte[available];
                    int count = sink.read(data);
                    String chunk = new String(data, 0, count, StandardCharsets.ISO_8859_1);
                    connection += chunk;
                    received.append(chunk);
                    String[] queries = connection.split("~HS|\u001bv", -1);
                    for (; answered < queries.length - 1; answered++) {
                        int at = nth(connection, answered);
                        String reply = connection.startsWith("~HS", at) ? status : "0";
                        shadowOf(socket).getInputStreamFeeder().write(reply.getBytes(StandardCharsets.ISO_8859_1));
                    }
                }
                synchronized (sink) {
                    sink.notifyAll(); // wakes a writer waiting for room in the pipe
                }
                Thread.sleep(available > 0 ? 1 : 10);
            }
        }

        /** Where the nth query (from 0) starts. */
        private static int nth(String text, int n) {
            int at = -1;
            for (int i = 0; i <= n; i++) {
                int hs = text.indexOf("~HS", at + 1), esc = text.indexOf("\u001bv", at + 1);
                at = hs < 0 ? esc : esc < 0 ? hs : Math.min(hs, esc);
            }
            return at;
        }
    }
}
