/*
 * Prints a batch of voucher pins one at a time on a printer reached over Bluetooth. onCreate takes
 * the pin list and images from shared C fields and starts DoPrinting for the first pin. DoPrinting
 * fills the on-screen voucher layout, captures it as a bitmap and hands it to PrintVoucher on a
 * worker thread. In offline mode a sent voucher passes the pin to ContentUpdater.UpdateToSold
 * through UpdatePrintedObservable, and that update's completion advances counter and starts
 * DoPrinting for the next pin until the list ends. The static pin field and counter form the
 * shared cursor into pins that every step reads.
 */
package com.welrario;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Looper;
import android.text.format.DateFormat;
import android.util.Log;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.zebra.sdk.comm.BluetoothConnection;
import com.zebra.sdk.comm.Connection;
import com.zebra.sdk.comm.ConnectionException;
import com.zebra.sdk.graphics.internal.ZebraImageAndroid;
import com.zebra.sdk.printer.PrinterStatus;
import com.zebra.sdk.printer.ZebraPrinter;
import com.zebra.sdk.printer.ZebraPrinterFactory;
import com.zebra.sdk.printer.ZebraPrinterLanguageUnknownException;
import com.zebra.sdk.printer.ZebraPrinterLinkOs;

import entity.Pin;
import entity.PrintVoucher;
import entity.User;

import java.util.ArrayList;
import java.util.Date;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

import utility.C;
import utility.ContentUpdater;
import utility.DatabaseHelper;
import utility.Utility;

public class PrintingActivity extends Activity {

    /**
     * Pin currently being printed. It is static, so every instance shares it, and updateCurrentPin
     * replaces it as counter advances.
     */
    public static Pin pin;
    public ArrayList<Pin> pins;
    LinearLayout view;
    /**
     * Index of the current pin in pins. Only updateCurrentPin advances it, and only after an
     * offline sale update returns a positive status.
     */
    int counter = 0;
    //prnting vars
    Boolean isWorking;
    //data
    private DatabaseHelper dbHelper;
    private SQLiteDatabase db;
    private ContentUpdater updater;
    /**
     * Images copied from C in onCreate. Each one is set on its ImageView only when it is non-null,
     * so a missing image leaves that view as the layout defines it.
     */
    public Bitmap logo = null ;
    public Bitmap serviceProviderInstruction = null ;
    public Bitmap serviceInstruction = null;

    //user entity
    User user_entity;
    //is offlone bolean
    Boolean is_offline;

    /**
     * connect sets these, and CheckPrinterStatus and PrintVoucher reuse them. disconnect closes
     * connection without clearing printer.
     */
    private ZebraPrinter printer;
    private Connection connection;

    /**
     * Runs UpdateSoldSerial on the io scheduler and delivers completion on the main thread.
     * Because it is built with create, each subscribe in updateCurrentPin runs the update again.
     */
    final Observable UpdatePrintedObservable = Observable.create(new Observable.OnSubscribe<Object>() {
        @Override
        public void call(Subscriber<? super Object> subscriber) {

            subscriber.onNext(UpdateSoldSerial());
            subscriber.onCompleted();
        }

    }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_printing);

        Utility.setBluetooth(true);

        view = findViewById(R.id.view);
        pins = new ArrayList<>();

        // In PrintVoucher this flag decides whether a sent voucher is recorded as sold and the
        // batch continues.
        is_offline =  this.getIntent().getBooleanExtra("IS_OFFLINE",false);
        // The list created just above is replaced by C.PINS, so pins refers to that shared list.
        pins = C.PINS;

        logo = C.LOGO_IMAGE;
        serviceProviderInstruction = C.SERVICEPROVIDERINSTRUCTION;
        serviceInstruction = C.SERVICEINSTRUCTION;

        Bundle bundle = this.getIntent().getExtras();
        user_entity = bundle.getParcelable("UserEntity");

        int size = pins.size();

        // With an empty pin list, get(0) throws and the catch only closes any connection, so no
        // printing starts.
        try {
            counter = 0;
            isWorking = false;
            pin = pins.get(counter);
            new DoPrinting().execute();
        } catch (Exception ex) {
            disconnect();
        }

    }


    /**
     * Returns an empty string when the printer reports none of head open, paused or media out.
     * Otherwise it returns the message for the first of those in that order, and if the query
     * throws it keeps "unexpected error". Any non-empty result closes the connection. Example: a
     * printer that is paused and also out of paper yields "Printer is Paused".
     */
    String CheckPrinterStatus() {
        if (printer == null)
            printer = connect();
        int returnValue = 4;
        String statusMessage = "unexpected error";
        try {
            DemoSleeper.sleep(100);
            // Uses the Link-OS wrapper when the factory offers one and otherwise reads the base
            // printer's status.
            ZebraPrinterLinkOs linkOsPrinter = ZebraPrinterFactory.createLinkOsPrinter(printer);
            PrinterStatus printerStatus = (linkOsPrinter != null) ? linkOsPrinter.getCurrentStatus() : printer.getCurrentStatus();
            if (printerStatus.isHeadOpen) {
                statusMessage = "Printer Head Open";
                returnValue = 1;
            } else if (printerStatus.isPaused) {
                statusMessage = "Printer is Paused";
                returnValue = 2;
            } else if (printerStatus.isPaperOut) {
                statusMessage = "Printer Media Out";
                returnValue = 3;
            } else {
                statusMessage = "";
                returnValue = 0;
            }

        } catch (Exception e) {
            returnValue = 4;
        }

        if (returnValue != 0)
            disconnect();
        return statusMessage;
    }

    /**
     * Opens a new Bluetooth connection to the address stored under bluetoothAddressKey in the
     * PREFS_NAME preferences, and also saves that address through SettingsHelper. Returns null
     * when opening fails, when the connection is not up, or when the printer language is unknown.
     * Each failure waits one second and closes the connection. The local printer shadows the
     * field, so callers must assign the result.
     */
    public ZebraPrinter connect() {
        ZebraPrinter printer = null;
        connection = null;
        SharedPreferences prefs = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
        connection = new BluetoothConnection(prefs.getString(bluetoothAddressKey, ""));
        String address = prefs.getString(bluetoothAddressKey, "");
        SettingsHelper.saveBluetoothAddress(this, address);

        try {
            connection.open();
        } catch (ConnectionException e) {
            DemoSleeper.sleep(1000);
            disconnect();
        }

        // After a failed open the connection has been closed, so printer creation is skipped and
        // null is returned.
        if (connection.isConnected()) {
            try {
                printer = ZebraPrinterFactory.getInstance(connection);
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
     * Close failures are swallowed, so callers can use this on any path without handling
     * exceptions.
     */
    public void disconnect() {
        try {
            if (connection != null)
                connection.close();

        } catch (ConnectionException e) {

        }

    }

    /**
     * Preference file and key holding the printer address that connect reads.
     */
    private static final String bluetoothAddressKey = "ZEBRA_DEMO_BLUETOOTH_ADDRESS";
    private static final String PREFS_NAME = "OurSavedAddress";

    /**
     * Prints each voucher in list order on one new thread using the connection opened here, and
     * shows a loading dialog meanwhile. When the loop ends or throws, it dismisses the dialog and
     * disconnects. If the printer cannot be obtained, it only disconnects.
     */
    private void printVouchers(final ArrayList<PrintVoucher> vouchers) {

        final SweetAlertDialog progress = Utility.showLoadingWithText(PrintingActivity.this, getString(R.string.print_image));

        printer = connect();
        if (printer != null) {
            // print all vouchers on a background thread
            final Thread t = new Thread(new Runnable() {

                public void run() {
                    try {
                        // Gives the worker thread its own Looper. The finally block quits it.
                        Looper.prepare(); //For Preparing Message Pool for the child Thread
                        for (int i = 0; i < vouchers.size(); i++) {
                            PrintVoucher(vouchers.get(i).getVoucher());
                        }

                    } catch (Exception e) {
                        progress.dismiss();
                        disconnect();
                    } finally {
                        progress.dismiss();
                        Looper.myLooper().quit();
                        disconnect();
                    }
                }
            });
            t.start();

        } else {
            disconnect();
        }
    }

    /**
     * Result codes: 0 sent, 1 head open, 2 paused, 3 media out, 4 no printer, status query failed
     * or not ready for another reason, 5 sending the image threw. Only a sent voucher gives 0.
     */
    private int PrintVoucher(Bitmap image) {
        // Stays 4 when printer is null, when the status query throws, or when the printer is not
        // ready but none of head open, paused or media out is set.
        int returnValue = 4;

        if(printer != null) {
            // check whether the image is null
            if (image == null)
                Log.i("trial", "image is null");

            Log.i("trial", "trial num " + counter);

            try {
                DemoSleeper.sleep(100);
                ZebraPrinterLinkOs linkOsPrinter = ZebraPrinterFactory.createLinkOsPrinter(printer);

                PrinterStatus printerStatus = (linkOsPrinter != null) ? linkOsPrinter.getCurrentStatus() : printer.getCurrentStatus();

                if (printerStatus.isReadyToPrint) {
                    try {
                        // send the command to print the imag
                        ZebraImageAndroid printimage = new ZebraImageAndroid(image);
                        // Prints the bitmap at origin 0,0 scaled to 450 by 550 dots. The final
                        // false means the image is not placed inside an already open label format.
                        printer.printImage(printimage, 0, 0, 450, 550, false);
                        returnValue = 0;

                    } catch (Exception ex) {
                        returnValue = 5;
                    }

                } else if (printerStatus.isHeadOpen) {
                    returnValue = 1;

                } else if (printerStatus.isPaused) {
                    returnValue = 2;

                } else if (printerStatus.isPaperOut) {
                    returnValue = 3;

                }

                // Waits 100 ms after the query or send, plus another 100 ms on a Bluetooth
                // connection, before the result is acted on.
                DemoSleeper.sleep(100);
                if (connection instanceof BluetoothConnection) {
                    DemoSleeper.sleep(100);
                }
            } catch (Exception ex) {
                returnValue = 4;

            }
        }


        // Only a sent voucher in offline mode continues the batch: updateCurrentPin records the
        // sale and starts the next pin while the connection stays open. Online success and every
        // failure close the connection, and nothing further is started from here.
        if (returnValue == 0) {
            if(is_offline){
                updateCurrentPin();
            }
            else {
                disconnect();
            }

        } else {
             disconnect();
        }

        return returnValue;

    }

    /**
     * Each run handles the current pin. Fields and the status check run on the main thread, the
     * layout is captured to a bitmap in the background, and the bitmap is printed on a worker thread.
     */
    @SuppressLint("StaticFieldLeak")
    class DoPrinting extends AsyncTask<Void, Void, Void> {

        /**
         * Set in doInBackground and read in onPostExecute. When it is null, onPostExecute retries
         * instead of printing.
         */
        Bitmap voucherImage;
        PrintVoucher voucher;

        /**
         * Runs on the main thread, so the status query and its sleeps run there too. When the
         * printer is not ready, only a toast is shown and the layout keeps its previous contents,
         * and doInBackground still captures it.
         */
        @Override
        protected void onPreExecute() {
            isWorking = true;

            //check printer status before
            String printer_status = CheckPrinterStatus();
            if (printer_status.equals("")) {

                //pupulate a print serial entity and value voucher so we can hold all information before print

                voucher = new PrintVoucher();
                voucher.setSerial(pin.getSerialNo());
                voucher.setReferenceNo(pin.getReferenceNo());

                DateFormat df = new DateFormat();
                // The sale date and time are stamped on both the voucher and the shared pin, so
                // the pin later passed to UpdateToSold carries them.
                String soldDate = DateFormat.format("yyyyMMdd", new Date()).toString();

                String soldTime = DateFormat.format("HH:mm:ss", new Date()).toString();

                voucher.setSoldDate(soldDate);
                pin.setSoldDate(soldDate);
                voucher.setSoldTime(soldTime);
                pin.setSoldTime(soldTime);

                ((TextView) findViewById(R.id.tv_DateTime)).setText(DateFormat.format("MM/dd/yyyy   HH:mm:ss", new Date()).toString());
                ((TextView) findViewById(R.id.tv_Price)).setText(pin.getServiceID());
                ((TextView) findViewById(R.id.tv_CardNo)).setText(pin.getSerialNo());
                ((TextView) findViewById(R.id.tv_CardExpiry)).setText(pin.getExpiryDate());
                ((TextView) findViewById(R.id.tv_Pin)).setText(Utility.doAESDecryption(pin.getCode(), pin.getKey(), C.IV_KEY));

                // Each optional image is applied only when present.
                if(logo != null)
                    ((ImageView)findViewById(R.id.iv_Logo)).setImageBitmap(logo);

                if(serviceProviderInstruction != null)
                    ((ImageView)findViewById(R.id.iv_SPInstruction)).setImageBitmap(serviceProviderInstruction);

                if(serviceInstruction != null)
                    ((ImageView)findViewById(R.id.iv_SInstruction)).setImageBitmap(serviceInstruction);

            } else {
                Toast.makeText(PrintingActivity.this, printer_status, Toast.LENGTH_LONG).show();

            }

        }

        /**
         * Captures the populated layout off the main thread. The view is only read here.
         */
        @Override
        protected Void doInBackground(Void... voids) {
            //get printing view as an image
            voucherImage = Utility.getBitmapFromView(view);

            return null;
        }

        /**
         * A captured image is printed on a new thread. A null image starts a fresh DoPrinting for
         * the same pin, because counter is unchanged, and this repeats until a capture succeeds.
         */
        @Override
        protected void onPostExecute(Void aVoid) {
            //check if image is not null then print
            if (voucherImage != null) {

                // The status query, the send and their pauses block, so they run on a worker thread.
                new Thread(new Runnable() {
                    public void run() {
                        PrintVoucher(voucherImage);
                    }
                }).start();

            } else {
                if (voucherImage == null)
                    Log.i("trial", "invalid image");

                new DoPrinting().execute();
            }
        }

    }

    //update sold function
    private Object UpdateSoldSerial() {

        // Opens a writable database on every call and closes it after the update. The update result
        // is kept for updateCurrentPin to read.
        dbHelper = new DatabaseHelper(this);
        db = dbHelper.getWritableDatabase();

        updater = new ContentUpdater(PrintingActivity.this, db);
        // The update result is stored in last_card_status. updateCurrentPin treats only values
        // above zero as success.
        last_card_status = updater.UpdateToSold(pin,user_entity);
        dbHelper.close();

        return null;
    }

    /**
     * Starts at -1 and holds the result of the most recent sale update. It is read only after
     * UpdatePrintedObservable completes.
     */
    int last_card_status = -1;
    /**
     * Called from the print worker thread. The update runs on io, and onCompleted runs on the main
     * thread, where DoPrinting can be started. A status of zero or below stops the batch. After
     * the last pin the open connection is closed. Example: with three pins and every update
     * returning 1, counter goes 0 to 1 to 2 to 3, DoPrinting runs for indexes 1 and 2, and then
     * disconnect runs.
     */
    private void updateCurrentPin() {
        UpdatePrintedObservable.subscribe(new Subscriber() {
            @Override
            public void onCompleted() {
                if (last_card_status > 0) {
                    counter++;
                    if (counter < pins.size()) {
                        pin = pins.get(counter);
                        new DoPrinting().execute();
                    } else {
                        if (printer != null && printer.getConnection().isConnected()) {
                            disconnect();
                        }
                    }
                }
            }

            // Errors from the update are ignored, so the batch stops without advancing counter.
            @Override
            public void onError(Throwable e) {

            }

            @Override
            public void onNext(Object o) {

            }
        });
    }

}
