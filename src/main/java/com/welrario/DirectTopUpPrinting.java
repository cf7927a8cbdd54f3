/*
 * Prints one receipt image per top-up held in C.TOPUP on a Zebra Bluetooth printer. onCreate waits
 * for the layout to be measured, then fills the receipt views for each top-up and snapshots them
 * into a bitmap stored on that top-up. A worker thread then sends the bitmaps in order, checking
 * printer status before each one. The printer and connection live in the shared statics C.printer
 * and C.connection, so they can be reused across activities. Whether printing succeeds or fails,
 * the activity closes the connection, dismisses the progress dialog and finishes with RESULT_OK.
 */
package com.welrario;

import android.app.Activity;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.os.Looper;
import android.text.format.DateFormat;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.zebra.sdk.comm.BluetoothConnection;
import com.zebra.sdk.comm.ConnectionException;
import com.zebra.sdk.graphics.internal.ZebraImageAndroid;
import com.zebra.sdk.printer.PrinterStatus;
import com.zebra.sdk.printer.PrinterStatusMessages;
import com.zebra.sdk.printer.ZebraPrinter;
import com.zebra.sdk.printer.ZebraPrinterFactory;
import com.zebra.sdk.printer.ZebraPrinterLanguageUnknownException;
import com.zebra.sdk.printer.ZebraPrinterLinkOs;

import entity.TopUp;

import java.util.ArrayList;
import java.util.Date;

import utility.C;
import utility.ContentUpdater;
import utility.DatabaseHelper;
import utility.Utility;

public class DirectTopUpPrinting extends Activity {
    /**
     * Preferences file and key that hold the printer's Bluetooth MAC address, read once in
     * onCreate.
     */
    private static final String PREFS_NAME = "OurSavedAddress";
    private static final String bluetoothAddressKey = "ZEBRA_DEMO_BLUETOOTH_ADDRESS";
    private SQLiteDatabase db;
    private DatabaseHelper dbHelper;
    Boolean is_reprint;
    SweetAlertDialog progress;
    public String strMacAddress;
    private ContentUpdater updater;
    LinearLayout view;
    ArrayList<TopUp> topUps = new ArrayList<>();
    public Bitmap logo = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.direct_topup_reciept);
        this.dbHelper = new DatabaseHelper(this);
        this.db = this.dbHelper.getWritableDatabase();
        this.updater = new ContentUpdater(this, this.db);
        SharedPreferences settings = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
        this.strMacAddress = settings.getString(bluetoothAddressKey, "");
        this.view = findViewById(R.id.view);
        this.is_reprint = getIntent().getBooleanExtra("IS_REPRINT", false);
        // Holds the same list object as C.TOPUP, so receipts set in LoadReceipts are written onto
        // the shared entries.
        this.topUps = C.TOPUP;
        this.logo = C.LOGO_IMAGE;
        this.progress = Utility.showLoadingWithText(this, "Sending to printer");
        this.progress.show();
        // Render the receipts once the layout is measured, then print them off the UI thread
        this.view.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Removes the listener so rendering and printing start only once, using the newer
                // method name above API level 16.
                if (Build.VERSION.SDK_INT > 16) {
                    DirectTopUpPrinting.this.view.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                } else {
                    DirectTopUpPrinting.this.view.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                }
                DemoSleeper.sleep(1000);
                DirectTopUpPrinting.this.LoadReceipts();
                // Printing runs off the UI thread because connecting and sending images block.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // Gives the worker thread a Looper; the finally block quits it.
                            Looper.prepare();
                            DirectTopUpPrinting.this.PrintReceipts();
                        } catch (Exception e) {
                            e.getMessage();
                            // Even on this early return the finally block runs, so the activity
                            // always disconnects and finishes.
                            return;
                        } finally {
                            Looper.myLooper().quit();
                            DirectTopUpPrinting.this.disconnect();
                            DirectTopUpPrinting.this.progress.dismiss();
                            DirectTopUpPrinting.this.setResult(RESULT_OK);
                            DirectTopUpPrinting.this.finish();
                        }
                    }
                }).start();
            }
        });
    }

    /**
     * Every top-up is drawn into the same views, so each bitmap must be captured inside its own
     * iteration before the next one overwrites the text.
     */
    private void LoadReceipts() {
        for (int i = 0; i < this.topUps.size(); i++) {
            TopUp topUp = this.topUps.get(i);
            android.text.format.DateFormat dateFormat = new android.text.format.DateFormat();
            if (this.is_reprint) {
                ((TextView) findViewById(R.id.tv_Reprint)).setVisibility(View.VISIBLE);
            }
            ((TextView) findViewById(R.id.tv_datetime)).setText(dateFormat.format("MM/dd/yyyy   HH:mm:ss", new Date()).toString());
            ((TextView) findViewById(R.id.tv_mobile)).setText(getString(R.string.mobile_number) + "  " + topUp.getMobileNo());
            ((TextView) findViewById(R.id.tv_amount)).setText(getString(R.string.amount_to_be_paid) + "  BD " + topUp.getAmount());
            ((TextView) findViewById(R.id.tv_reference)).setText(getString(R.string.reference_no) + "  " + topUp.getReferenceNo());
            if (this.logo != null) {
                ((ImageView) findViewById(R.id.iv_Logo)).setImageBitmap(this.logo);
            }
            // Snapshots the whole container, with logo and reprint label, as that top-up's
            // printable receipt.
            topUp.setReceipt(Utility.getScreenViewBitmap(this.view));
        }
    }

    /**
     * Stops at the first receipt whose status check or print fails, leaving the remaining top-ups
     * unprinted.
     */
    private void PrintReceipts() {
        for (int i = 0; i < this.topUps.size(); i++) {
            TopUp topUp = this.topUps.get(i);
            // An empty string means the printer is ready; any other value is a message to show the
            // user.
            String status = checkPrinterStatus();
            if (!status.equals("")) {
                Utility.showToast(this, status);
                DemoSleeper.sleep(1000);
                disconnect();
                finish();
                return;
            }
            try {
                ZebraImageAndroid printableImage = new ZebraImageAndroid(topUp.getReceipt());
                // Prints the bitmap at the origin, scaled to 440 by 650 dots.
                C.printer.printImage(printableImage, 0, 0, 440, 650, false);
            } catch (Exception ex) {
                Utility.showToast(this, ex.getMessage());
                DemoSleeper.sleep(1000);
                disconnect();
                finish();
                return;
            }
        }
    }

    /**
     * Reconnects when there is no printer or its connection is closed, then reports readiness.
     * Returns "" when ready; otherwise it returns the joined status messages, "No printer
     * connection", or the message of any exception thrown along the way.
     */
    private String checkPrinterStatus() {
        PrinterStatus printerStatus;
        String results = "";
        try {
            if (C.printer == null) {
                C.printer = connect();
            } else if (!C.printer.getConnection().isConnected()) {
                C.printer = connect();
            }
            if (C.printer.getConnection().isConnected()) {
                if (C.printer.getConnection().isConnected()) {
                    // Uses Link-OS status when the printer supports it and falls back to the basic
                    // status query otherwise.
                    ZebraPrinterLinkOs linkOsPrinter = ZebraPrinterFactory.createLinkOsPrinter(C.printer);
                    if (linkOsPrinter != null) {
                        printerStatus = linkOsPrinter.getCurrentStatus();
                    } else {
                        printerStatus = C.printer.getCurrentStatus();
                    }
                    boolean isReadyToPrint = false;
                    // A null status is treated as not ready.
                    if (printerStatus != null) {
                        isReadyToPrint = printerStatus.isReadyToPrint;
                    }
                    if (!isReadyToPrint) {
                        // Messages are joined with no separator, so two messages appear run
                        // together in one string.
                        String[] msgArray = new PrinterStatusMessages(printerStatus).getStatusMessage();
                        for (int i = 0; i < msgArray.length; i++) {
                            results = results + msgArray[i];
                        }
                    }
                } else {
                    results = "No printer connection";
                    DemoSleeper.sleep(1000);
                    disconnect();
                }
            } else {
                results = "No printer connection";
                DemoSleeper.sleep(1000);
                disconnect();
            }
        } catch (Exception ex) {
            results = ex.getMessage();
            DemoSleeper.sleep(1000);
            disconnect();
        }
        return results;
    }

    /**
     * Replaces the shared C.connection with a fresh Bluetooth link to the saved address. Returns
     * null when the connection cannot be opened or the printer language cannot be detected,
     * closing the link in those cases.
     */
    public ZebraPrinter connect() {
        ZebraPrinter printer = null;
        C.connection = null;
        C.connection = new BluetoothConnection(this.strMacAddress);
        // Stores the address through SettingsHelper before the connection is tried, so it is saved
        // even if opening fails.
        SettingsHelper.saveBluetoothAddress(this, this.strMacAddress);
        try {
            C.connection.open();
        } catch (ConnectionException e) {
            DemoSleeper.sleep(1000);
            disconnect();
        }
        // Only asks the factory for a printer when the open call succeeded.
        if (C.connection.isConnected()) {
            try {
                printer = ZebraPrinterFactory.getInstance(C.connection);
            } catch (ConnectionException e) {
                DemoSleeper.sleep(1000);
                disconnect();
            } catch (ZebraPrinterLanguageUnknownException e) {
                DemoSleeper.sleep(1000);
                disconnect();
            }
        }
        return printer;
    }

    /**
     * Closes the shared connection only when it exists and is open; errors raised while closing
     * are ignored.
     */
    public void disconnect() {
        try {
            if (C.connection != null && C.connection.isConnected()) {
                C.connection.close();
            }
        } catch (ConnectionException ex) {
        }
    }
}
