/*
 * Turns each pin into a printed receipt by filling one receipt layout, capturing it as a bitmap,
 * then sending the bitmaps to a Bluetooth printer. onCreate reads the saved printer address, the
 * pins and the images from C, shows a progress dialog and waits for the layout's first pass.
 * LoadReceipts then fills and captures the layout once per pin on the UI thread, and a worker
 * thread runs PrintReceipts, which calls checkPrinterStatus (and through it connect) before each
 * image. The connection and printer live in static fields of C, so they outlast this activity. The
 * worker always ends by disconnecting, dismissing the dialog and finishing with RESULT_OK.
 */
package com.welrario;

import android.app.Activity;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.os.Looper;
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

import entity.Pin;
import entity.RequestResponse;
import entity.User;

import java.util.ArrayList;

import utility.C;
import utility.ContentUpdater;
import utility.DatabaseHelper;
import utility.Utility;

public class VoucherPrinting extends Activity {
    /**
     * Opened writable in onCreate and handed to updater, which marks offline sales as sold.
     */
    private SQLiteDatabase db;
    private DatabaseHelper dbHelper;
    private ContentUpdater updater;

    private static final String PREFS_NAME = "OurSavedAddress";
    private static final String bluetoothAddressKey = "ZEBRA_DEMO_BLUETOOTH_ADDRESS";
    public String strMacAddress;

    ArrayList<Pin> pins = new ArrayList<Pin>();
    RequestResponse requestresponse_Entity;
    User user_Entity;
    LinearLayout view;
    /**
     * Both come from intent extras and default to false when absent.
     */
    Boolean is_offline, is_reprint;
    /**
     * A null logo leaves the layout's own image in place, while a null instruction image hides its
     * view.
     */
    public Bitmap logo = null, serviceProviderInstruction = null, serviceInstruction = null;
    SweetAlertDialog progress;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.voucher_reciept);

        dbHelper = new DatabaseHelper(this);
        db = dbHelper.getWritableDatabase();
        updater = new ContentUpdater(this, db);
        SharedPreferences settings = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
        // Yields an empty address when none has been saved; connect uses it as given.
        strMacAddress = settings.getString(bluetoothAddressKey, "");

        view = findViewById(R.id.view);

        is_offline = getIntent().getBooleanExtra("IS_OFFLINE",false);
        is_reprint = getIntent().getBooleanExtra("IS_REPRINT",false);
        // getExtras() must be non-null and hold a "UserEntity" parcelable, since its name and TID
        // go on every receipt.
        user_Entity = getIntent().getExtras().getParcelable("UserEntity");

        // The same list object as C.PINS, so the sold date, time and receipt bitmap set below land
        // on the shared pins.
        pins = C.PINS;
        logo = C.LOGO_IMAGE; serviceProviderInstruction = C.SERVICEPROVIDERINSTRUCTION; serviceInstruction = C.SERVICEINSTRUCTION;

        progress = Utility.showLoadingWithText(VoucherPrinting.this, "Sending to printer");
        progress.show();

        // Filling and capturing wait for a layout pass, so the view has a size when it is drawn to
        // a bitmap.
        view.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        // The listener removes itself so the work runs once; the older method name
                        // is used on API 16 and below.
                        if(Build.VERSION.SDK_INT>16) {
                            view.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                        } else {
                            view.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                        }

                        DemoSleeper.sleep(1000);
                        LoadReceipts();

                        // Bluetooth connection and printing run off the main thread.
                        new Thread(new Runnable() {
                            public void run() {
                                try{

                                    // Gives this worker thread a Looper, which the finally block
                                    // quits.
                                    Looper.prepare();
                                    PrintReceipts();

                                }
                                catch(Exception ex)
                                {
                                    ex.getMessage();
                                }
                                finally{
                                    // Runs whether printing succeeded or failed, so the caller
                                    // gets RESULT_OK in both cases.
                                    Looper.myLooper().quit();

                                    disconnect();
                                    progress.dismiss();

                                    setResult(RESULT_OK);
                                    finish();
                                }
                            }
                        }).start();

                    }
                });

    }

    /**
     * Every pin reuses the same views, so each bitmap is taken right after that pin's values are
     * set and shows only that pin.
     */
    private void LoadReceipts()
    {
        for(int i=0; i<pins.size(); i++)
        {
            Pin pin = pins.get(i);
            // The pin stores the date as yyyyMMdd, while the receipt shows MM/dd/yyyy with the
            // time.
            String date = android.text.format.DateFormat.format("yyyyMMdd",new java.util.Date()).toString();
            String time = android.text.format.DateFormat.format("HH:mm:ss",new java.util.Date()).toString();

            pin.setSoldDate(date);
            pin.setSoldTime(time);

            // The reprint label is only ever made visible here, never hidden again.
            if(is_reprint)
                ((TextView)findViewById(R.id.tv_Reprint)).setVisibility(View.VISIBLE);

            ((TextView)findViewById(R.id.tv_DateTime)).setText(android.text.format.DateFormat.format("MM/dd/yyyy   HH:mm:ss",new java.util.Date()).toString());
            ((TextView)findViewById(R.id.tv_CommercialName)).setText(user_Entity.getCommercialName());
            ((TextView)findViewById(R.id.tv_terminalId)).setText(user_Entity.getTID());
            ((TextView)findViewById(R.id.tv_Price)).setText(pin.getServiceName());
            ((TextView)findViewById(R.id.tv_CardNo)).setText(pin.getSerialNo());
            ((TextView)findViewById(R.id.tv_CardExpiry)).setText(Utility.formateDateFromstring("yyyyMMdd", "dd/MM/yyyy", pin.getExpiryDate()));
            ((TextView)findViewById(R.id.tv_Pin)).setText(Utility.doAESDecryption(pin.getCode(), pin.getKey(), C.IV_KEY));

            if(logo != null)
                ((ImageView)findViewById(R.id.iv_Logo)).setImageBitmap(logo);

            if(serviceProviderInstruction != null)
                ((ImageView)findViewById(R.id.iv_SPInstruction)).setImageBitmap(serviceProviderInstruction);
            else
                ((ImageView)findViewById(R.id.iv_SPInstruction)).setVisibility(View.GONE);

            if(serviceInstruction != null)
                ((ImageView)findViewById(R.id.iv_SInstruction)).setImageBitmap(serviceInstruction);
            else
                ((ImageView)findViewById(R.id.iv_SInstruction)).setVisibility(View.GONE);

            // PrintReceipts later prints this stored snapshot.
            pin.setReceipt(Utility.getScreenViewBitmap(view));
        }
    }

    /**
     * Checks the printer before each pin; on the first error it alerts, disconnects, finishes and
     * stops, leaving earlier pins printed.
     */
    private void PrintReceipts(){

        String errorMessage;
        for(int i=0; i<pins.size(); i++)
        {
            Pin pin = pins.get(i);

            errorMessage = checkPrinterStatus();

            if (!errorMessage.equals("")){
                Utility.showAlert(VoucherPrinting.this, errorMessage);

                DemoSleeper.sleep(1000);
                disconnect();
                finish();

                break;
            }
            else {
                try{
                    ZebraImageAndroid printableImage = new ZebraImageAndroid(pin.getReceipt());

                    // Prints at origin 0,0 scaled to 430 by 650 dots; false means not inside a
                    // stored format.
                    C.printer.printImage(printableImage, 0, 0, 430, 650, false);

                    // Only first-time offline prints are counted and marked sold; reprints change
                    // nothing.
                    if(is_offline && !is_reprint) {
                        C.SyncCount++;

                        // The count is not reset here, so going from 9 to 10 constructs SyncData,
                        // and so does every later counted sale while it stays at 10 or more.
                        if(C.SyncCount >= 10) {
                            new SyncData(VoucherPrinting.this, user_Entity);
                        }

                        updater.UpdateToSold(pin, user_Entity);
                    }
                }
                catch (Exception ex){
                    Utility.showAlert(VoucherPrinting.this, ex.getMessage());

                    DemoSleeper.sleep(1000);
                    disconnect();
                    finish();
                    break;
                }
            }
        }
    }

    /**
     * Returns "" when the printer is ready; otherwise the joined status messages, "No printer
     * connection", or the exception's message, disconnecting first in the last two cases.
     */
    private String checkPrinterStatus(){

        String errorMessage="";
        try {
            // A missing printer or a closed connection both lead to a fresh connect.
            if (C.printer == null) { C.printer = connect(); }
            else if (!C.printer.getConnection().isConnected()) { C.printer = connect(); }

            if (C.printer.getConnection().isConnected())
            {
                if (C.printer.getConnection().isConnected())
                {

                    // The factory returns null for printers without Link-OS, so the base printer's
                    // status is used instead.
                    ZebraPrinterLinkOs printerLinkOs = ZebraPrinterFactory.createLinkOsPrinter(C.printer);

                    PrinterStatus printerStatus = (printerLinkOs != null) ? printerLinkOs.getCurrentStatus() : C.printer.getCurrentStatus();

                    if (printerStatus != null && printerStatus.isReadyToPrint)
                    {
                        return "";
                    }
                    else {
                        PrinterStatusMessages pStatus = new PrinterStatusMessages(printerStatus);
                        String[] statusMessages = pStatus.getStatusMessage();
                        // Messages are joined without a separator, so "A" and "B" become "AB".
                        for (int i = 0; i < statusMessages.length; i++) {
                            errorMessage += statusMessages[i];
                        }
                    }

                }
                else { errorMessage = "No printer connection"; DemoSleeper.sleep(1000); disconnect(); }
            }
            else { errorMessage = "No printer connection"; DemoSleeper.sleep(1000); disconnect(); }
        }
        catch (Exception e) { errorMessage= e.getMessage(); DemoSleeper.sleep(1000); disconnect(); }

        return errorMessage;
    }

    /**
     * Replaces C.connection with a new Bluetooth connection to the saved address and opens it;
     * returns null when opening or language detection fails, after closing.
     */
    public ZebraPrinter connect() {

        ZebraPrinter zPrinter=null;

        C.connection = null;
        C.connection = new BluetoothConnection(strMacAddress);
        SettingsHelper.saveBluetoothAddress(this, strMacAddress);

        try
        {
            C.connection.open();
        }
        catch (ConnectionException e)
        {
            DemoSleeper.sleep(1000);
            disconnect();
        }

        // After a failed open, the connection reports not connected, so null is returned.
        if (C.connection.isConnected())
        {
            try
            {
                zPrinter = ZebraPrinterFactory.getInstance(C.connection);
            }
            catch (ConnectionException e)
            {
                DemoSleeper.sleep(1000);
                disconnect();
            }
            catch (ZebraPrinterLanguageUnknownException e)
            {
                DemoSleeper.sleep(1000);
                disconnect();
            }
        }

        return zPrinter;
    }

    /**
     * Only closes an open connection and ignores close errors; C.printer keeps its reference, and
     * checkPrinterStatus reconnects once that connection reports closed.
     */
    public void disconnect() {

        try
        {
            if (C.connection != null) {
                if (C.connection.isConnected()) { C.connection.close();}
            }
        }
        catch (ConnectionException e) {}
    }
}
