/*
 * Reprints the user's most recent sold pins or top-up on a Bluetooth receipt printer. The print
 * button reads the spinner choice and loads the records through ContentUpdater. It then goes
 * through Bluetooth enabling, the location permission and choosing a printer. PrintVoucherClass
 * decodes the logos off the main thread and then connects or starts printing. From there MyHandler
 * messages drive everything: each status reply of '0' prints one voucher, and the final line of a
 * pin voucher advances current_index and queries the status again. The fields reprinted, topup,
 * current_index, current_pin, progress and the logo bitmaps are shared by the button handler, the
 * background threads and the handler callbacks.
 */
package fragment;

import android.Manifest;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.welrario.DeviceListActivity;
import com.welrario.R;
import com.welrario.SettingsHelper;
import com.zenrato.printer.ZenratoCmd;
import com.zenrato.printer.ZenratoImage;
import com.zenrato.printer.ZenratoService;

import entity.Logos_Entity;
import entity.Pin;
import entity.TopUp;
import entity.TopUps;
import entity.User;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;

import utility.C;
import utility.ContentUpdater;
import utility.DatabaseHelper;
import utility.MyProgressDialog;
import utility.Utility;

/**
 * Reprints the last sold pins or the last top-up on a Zenrato Bluetooth printer. The steps are:
 * Bluetooth on, then permission, then printer address, then connect, then a status query, then one
 * voucher per ready reply.
 */
public class Reprint extends Fragment {
    /**
     * Request code for the system enable-Bluetooth prompt. It differs from 19 and 11 so that
     * onActivityResult and onRequestPermissionsResult can tell which prompt returned.
     */
    private static final int REQUEST_ENABLE_BT = 399;
    // Message types sent from the BluetoothPrintService Handler
    public static final int MESSAGE_DEVICE_NAME = 1;
    /**
     * handleMessage treats this message as a failed connection and offers a retry or a new
     * printer.
     */
    public static final int MESSAGE_TOAST = 2;
    /**
     * The first byte of msg.obj is read as a printer status character, where '0' means ready to
     * print.
     */
    public static final int MESSAGE_READ = 3;
    // Key names received from the BluetoothPrintService Handler
    public static final String DEVICE_NAME = "device_name";
    public static final String TOAST = "toast";
    private static final int REQUEST_CONNECT_DEVICE_SECURE = 19;
    private static final int PERMISSION_DEVICE_SCAN_SECURE = 11;
    /**
     * Preferences file read in onCreateView to restore the printer address chosen earlier.
     */
    private static final String PREFS_NAME = "OurSavedAddress";
    private static final String bluetoothAddressKey = "ZEBRA_DEMO_BLUETOOTH_ADDRESS";
    private ZenratoService mZenrato = null;
    /**
     * Printer address used by PrintVoucherClass; an empty value makes setupPrint open
     * DeviceListActivity instead of connecting.
     */
    String strMacAddress;
    View myFragmentView;
    MyProgressDialog progress;
    /**
     * Pins of the current reprint job; it is only replaced when a new query returns at least one
     * pin.
     */
    ArrayList<Pin> reprinted;
    private BluetoothAdapter mBluetoothAdapter = null;
    private BluetoothPrintService mPrintService = null;
    SQLiteDatabase db;
    private DatabaseHelper dbHelper;
    User user_entity;
    private ContentUpdater updater;
    Spinner sp_transactiontype;
    public Bitmap logo = null;
    public Bitmap serviceProviderInstruction = null;
    public Bitmap serviceInstruction = null;
    /**
     * Created together with the fragment and handed to both services, so their messages reach
     * handleMessage below.
     */
    private final MyHandler mHandler = new MyHandler(this);
    /**
     * Last top-up loaded by the print button; only entry 0 of its list is printed.
     */
    TopUps topup;
    /**
     * Position in reprinted of the voucher being printed; printVouchers resets it to 0 and getNext
     * advances it.
     */
    int current_index;
    Pin current_pin;
    /**
     * Set once a connection attempt starts, so that the device-name message after connecting
     * begins printing.
     */
    boolean isPrinterBusy = false;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The view and its services are built only once; later calls return the cached view
        // without reloading the printer address.
        if (myFragmentView == null) {
            user_entity = getArguments().getParcelable("user_entity");
            // The print service reports connection, failure and status replies through mHandler.
            mPrintService = new BluetoothPrintService(mHandler);
            mZenrato = new ZenratoService( mHandler );
            // These variables are used to get the saved MACAddress
            SharedPreferences settings = getActivity().getSharedPreferences(PREFS_NAME,
                    0);
            strMacAddress = settings.getString(bluetoothAddressKey, "");
            myFragmentView = inflater.inflate(R.layout.reprint,container,false);
            sp_transactiontype = myFragmentView.findViewById(R.id.sp_transactiontype);
            // Spinner positions: 0 is the prompt, 1 prints pins and 2 prints the top-up, matching
            // the branches in onClick and printVoucher.
            String [] transaction_option = getResources().getStringArray(R.array.transactions_options);
            ArrayAdapter<String> spinnerTrn = new ArrayAdapter<String>(getActivity(), R.layout.support_simple_spinner_dropdown_item, transaction_option);
            spinnerTrn.setDropDownViewResource(R.layout.support_simple_spinner_dropdown_item);
            sp_transactiontype.setAdapter(spinnerTrn);
            dbHelper = new DatabaseHelper(getActivity());
            // A single writable database is shared by ContentUpdater for every query this fragment
            // makes.
            db = dbHelper.getWritableDatabase();
            updater = new ContentUpdater(getActivity(), db);
            Button btn_Print = myFragmentView.findViewById(R.id.btn_Print);
            btn_Print.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Position 0 means nothing was chosen, so only a toast is shown and no printer
                    // work starts.
                    if(sp_transactiontype.getSelectedItemPosition() == 0){
                        Utility.
                                showToast(getActivity(), getString(R.string.select_transactiontype));
                    }
                    else if(sp_transactiontype.getSelectedItemPosition() == 1){
                        ArrayList<Pin> reprinted_temp = new ArrayList<>();
                        // The pins are collected in a temporary list so that an empty result
                        // leaves the previous job in reprinted untouched.
                        updater.getLastPins(user_entity,reprinted_temp, 1);
                        if (reprinted_temp.size() > 0){
                            reprinted=reprinted_temp;
                            ZenratoPrinterStart();
                        } else {
                            Utility.showToast(getActivity(), getString(R.string.nodata));
                        }
                    }
                    else if(sp_transactiontype.getSelectedItemPosition() == 2){
                        // Same pattern for top-ups: topup is replaced only when the query returned
                        // at least one entry.
                        TopUps topUps = new TopUps();
                        updater.getLastTopUps(user_entity, topUps);
                        if(topUps.getTopup().size() > 0){
                            topup = topUps;
                            ZenratoPrinterStart();
                        }
                        else {
                            Utility.showToast(getActivity(), getString(R.string.nodata));
                        }
                    }
                }
            });
        }
        return myFragmentView;
    }

    /**
     * Lays out a top-up receipt from entry 0 of topup: logo, merchant name and TID, a reprint
     * heading, date and time, success or failure, number, amount and reference.
     */
    private void printTopUpVoucher() {

        try {
            // The logo is scaled to 150 by 200 and placed at x 112, the same placement used on pin
            // vouchers.
            if(logo != null)
                printImage( logo, 150, 200, 112, 0 );
            printText(user_entity.getCommercialName(), true, false, false, 1, 1, 1, false);
            printText(user_entity.getTID(), true, false, false, 1, 1, 1, false);
            printText(getResources().getString(R.string.reprint), true, false, false, 2, 2, 1, false);
            printText(getString(R.string.zain_topup), true, false, false, 2, 2, 1, false);
            printText(topup.getTopup().get(0).getSolddate()+" "+topup.getTopup().get(0).getSoldtime(), false, false, false, 1, 1, 1, false);

            printText("              ", false, false, false, 1, 1, 1, false);
            // An empty error description marks the top-up as successful; otherwise a failure
            // heading and the trimmed description are printed.
            if(topup.getErrorDesc().trim().equals(""))
                printText(getString(R.string.transaction), true, false, false, 1, 1, 1, false);
            else {
                printText(getString(R.string.untransaction), true, false, false, 1, 1, 1, false);
                printText(topup.getErrorDesc().trim(), false, false, false, 1, 1, 1, false);
            }
            printText("              ", false, false, false, 1, 1, 1, false);
            // The prefix only chooses the label, and both branches print the text between the
            // first and second colon. For example, "MOPREFIX:12345678" prints the mobile label
            // followed by 12345678.
            if(topup.getTopup().get(0).getMobileNo().trim().startsWith("MOPREFIX:"))
                printText("  " + getString(R.string.mobile_number)+ " " + topup.getTopup().get(0).getMobileNo().trim().split(":")[1], false, false, false, 1, 1, 0, false);
            else
                printText("  " + getString(R.string.nickname)+ ": " + topup.getTopup().get(0).getMobileNo().trim().split(":")[1], false, false, false, 1, 1, 0, false);
            printText("  " + getString(R.string.amount_to_be_paid) + " " + topup.getTopup().get(0).getAmount() + " BD", false, false, false, 1, 1, 0, false);
            // The reference number is printed only for successful top-ups.
            if(topup.getErrorDesc().trim().equals(""))
                printText("  " + getString(R.string.referenceno)+ " " + topup.getTopup().get(0).getReferenceNo(), false, false, false, 1, 1, 0, false);
            printText("           ", true, false, false, 2, 2, 1, false);
            printText("Powered by E-Pay", true, false, false, 1, 1, 1, false);
            printText("           ", true, false, false, 2, 2, 1, false);
            // This last line is sent with lastprint set, so sendData waits another 300 ms and then
            // calls getNext.
            printText("           ", true, false, false, 2, 2, 1, true);

            // The progress dialog from PrintVoucherClass is closed once the top-up receipt has
            // been sent.
            if (progress != null){
                progress.dismiss();
                progress = null;
            }
            // The printed entries are cleared, so the same top-up can only be printed again after
            // another button press reloads it.
            if(topup!=null)
                topup.clearTopUp();

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Every print attempt, including retries from the failure dialog, starts here and goes again
     * through the Bluetooth and permission checks.
     */
    private void ZenratoPrinterStart(){
        Utility.setBluetooth(true);
        mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();

        // A null default adapter means the device has no Bluetooth, so the flow stops with an
        // alert.
        if (mBluetoothAdapter == null) {
            Utility.showAlert(getActivity(), getString(R.string.notvisible));
            return;
        }

        // The system prompt answers in onActivityResult under REQUEST_ENABLE_BT, which calls
        // setupPrint on success.
        if (!mBluetoothAdapter.isEnabled()) {
            Intent enableIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
            startActivityForResult(enableIntent, REQUEST_ENABLE_BT);
            // Otherwise, setup the session
        } else {
            setupPrint();
        }

    }

    /**
     * Fine location is checked before any printer is used. With it granted, a saved address is
     * used directly; without an address, the user picks a device from DeviceListActivity.
     */
    private void setupPrint(){
        int permissionCheck = ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION);
        if (PackageManager.PERMISSION_GRANTED == permissionCheck) {
            if (!strMacAddress.equals("")) {
                continueInPrinterOperation();
            } else {
                // Launch the DeviceListActivity to see devices and do scan
                Intent serverIntent = new Intent(getActivity(),
                        DeviceListActivity.class);
                startActivityForResult(serverIntent,
                        REQUEST_CONNECT_DEVICE_SECURE);

            }
        } else {
            /** Need to ask runtime permission **/
            requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, PERMISSION_DEVICE_SCAN_SECURE);
        }

    }

    /**
     * A new task is created on every call because an AsyncTask instance can run only once.
     */
    private void continueInPrinterOperation(){
        new PrintVoucherClass().execute();
    }

    /**
     * Runs in doInBackground. The spinner position minus one gives 0 for pins and 1 for top-ups as
     * the logo set to load.
     */
    private void fillVouchersParameters() {
        Logos_Entity logos_entity = new Logos_Entity();
        updater.getLastLogos(logos_entity, user_entity, sp_transactiontype.getSelectedItemPosition() - 1);
        // Each image is decoded from Base64 into a bitmap only when its text is non-null and
        // non-empty; otherwise the field keeps the bitmap from an earlier run.
        if(logos_entity.getMain_logo()!=null && !logos_entity.getMain_logo().equals(""))
            logo=Utility.GetBitmap(Base64.decode(logos_entity.getMain_logo(), Base64.DEFAULT));
        if(logos_entity.getService_provider_logo()!=null && !logos_entity.getService_provider_logo().equals(""))
            serviceProviderInstruction=Utility.GetBitmap(Base64.decode(logos_entity.getService_provider_logo(), Base64.DEFAULT));
        if(logos_entity.getService_logo()!=null && !logos_entity.getService_logo().equals(""))
            serviceInstruction=Utility.GetBitmap(Base64.decode(logos_entity.getService_logo(), Base64.DEFAULT));
    }

    void printVouchers() {
        // Spinner position 2 takes the top-up path. Any other position prints the stored pins,
        // always starting again from the first one.
        if(reprinted!=null && reprinted.size()>0 && sp_transactiontype.getSelectedItemPosition() != 2){
            // Printing does not start here: the status query's reply arrives as MESSAGE_READ, and
            // only a '0' reply prints current_pin.
            current_index = 0;
            current_pin = reprinted.get(current_index);
            sendData(ZenratoCmd.queryStatus(), false);
        }
        else if(topup.getTopup().size() > 0 && sp_transactiontype.getSelectedItemPosition() == 2){
            sendData(ZenratoCmd.queryStatus(), false);
        }
    }

    /**
     * Every printer write in this class goes through here, so the connection check and pauses
     * apply to each line and image.
     */
    private void sendData(byte[] data, boolean getnext) {
        try {
            // Check that we're actually connected (state 3) before trying printing
            if (mPrintService.getState() != BluetoothPrintService.STATE_CONNECTED) {
                Utility.showAlert(getActivity(), getString(R.string.not_connected));

                return;
            }

            // Check that there's actually something to send
            if (data.length > 0) {
                // Get the message bytes and tell the BluetoothPrintService to write
                mPrintService.write(data);
                // Every write is followed by a 100 ms pause on the calling thread, and the last
                // line of a voucher by another 300 ms. A voucher of n writes therefore holds the
                // thread for about n × 100 + 300 ms; vouchers are sent from a background thread
                // (see MESSAGE_READ), so the screen stays responsive.
                Thread.sleep(100);
                // getnext is true only for the final line of a voucher, which is how the end of
                // one voucher triggers the next.
                if(getnext) {
                    Thread.sleep(300);
                    // The next pin is not printed directly; getNext sends another status query and
                    // waits for the printer's reply.
                    getNext();
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Moves the pin job forward one voucher at a time. With 3 pins, after voucher 0 the index
     * becomes 1 and the status is queried; after voucher 2 it becomes 3, which is not below 3, so
     * the progress dialog closes.
     */
    void getNext(){
        current_index++;
        if(current_index<reprinted.size()){
            current_pin = reprinted.get(current_index);
            sendData( ZenratoCmd.queryStatus(), false);
        }
        else {
            try {
                if (progress != null)
                    progress.dismiss();
                // The reference is cleared even when dismiss throws, so later code never dismisses
                // the same dialog twice.
                progress = null;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * The layout is chosen from the spinner's position when the status reply arrives, not when the
     * print button was pressed.
     */
    void printVoucher() {
        if(sp_transactiontype.getSelectedItemPosition() != 2)
            printSoldVoucher();
        else
            printTopUpVoucher();
    }

    /**
     * Lays out one pin voucher for current_pin: logo, merchant name and TID, a reprint heading,
     * sold date and time, service name, card number and expiry, the PIN code and then the
     * instruction images.
     */
    private void printSoldVoucher(){
        try {
            if(logo != null)
                printImage( logo, 150, 200, 112, 0 );
            printText(user_entity.getCommercialName(), true, false, false, 1, 1, 1, false);
            printText(user_entity.getTID(), true, false, false, 1, 1, 1, false);
            printText(getResources().getString(R.string.reprint), true, false, false, 2, 2, 1, false);
            // The sold date is converted from the stored yyyyMMdd form to dd/MM/yyyy before
            // printing.
            printText(Utility.formateDateFromstring("yyyyMMdd", "dd/MM/yyyy", current_pin.getSoldDate()) + " " + current_pin.getSoldTime(), false, false, false, 1, 1, 1, false);

            printText("           ", true, false, false, 1, 1, 1, false);
            printText(current_pin.getServiceName(), true, false, false, 2, 2, 1, false);

            printText("           ", true, false, false, 1, 1, 1, false);

            printText("  Card # " + current_pin.getSerialNo(), true, false, false, 1, 1, 0, false);
            printText("  Card Exp.Date " + Utility.formateDateFromstring("yyyyMMdd", "dd/MM/yyyy", current_pin.getExpiryDate()), true, false, false, 1, 1, 0, false);
            // Width 2 and height 1 print the PIN heading and code double-wide at normal height.
            printText("PIN Code", true, false, false, 2, 1, 1, false);
            printText("           ", false, false, false, 1, 1, 1, false);
            // The code is printed only after being passed through Utility.doAESDecryption with the
            // pin's own key and the shared C.IV_KEY.
            printText(Utility.doAESDecryption(current_pin.getCode(), current_pin.getKey(), C.IV_KEY), true, false, false, 2, 1, 1, false);
            printText("           ", true, false, false, 2, 1, 1, false);

            // Instruction images are printed at their own size from the left edge, each only if
            // decoded in fillVouchersParameters.
            if (serviceProviderInstruction!=null)
                printImage( serviceProviderInstruction, serviceProviderInstruction.getWidth(), serviceProviderInstruction.getHeight(), 0, 0 );
            if (serviceInstruction!=null)
                printImage( serviceInstruction, serviceInstruction.getWidth(), serviceInstruction.getHeight(), 0, 0 );

            printText("           ", true, false, false, 2, 2, 1, false);
            printText("Powered by E-Pay", true, false, false, 1, 1, 1, false);
            printText("           ", true, false, false, 2, 2, 1, false);
            // lastprint is true only here, so this blank line ends the voucher and leads sendData
            // to getNext.
            printText("           ", true, false, false, 2, 2, 1, true);

        }
        catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Sends a message.
     * @param text  A string of text to send.
     * @param align The alignment.
     */
    public void printText( String text, boolean bold, boolean underline, boolean reverse, int width, int height, int align, boolean lastprint  ) throws IOException{
        // A null text produces no printer output, not even a blank line.
        if ( text == null )
            return;

        // If encoding fails, msg stays null and only the style, alignment and print commands are
        // sent.
        byte[] msg = null;
        try {
            msg = text.getBytes( "US-ASCII" );
        } catch ( UnsupportedEncodingException e ) {
            e.printStackTrace();
        }

        // The command order is fixed: text style, alignment, text bytes and then the print command
        // that outputs the line.
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        buffer.write( ZenratoCmd.setTextStyle( bold, underline, reverse, width, height ) );
        buffer.write( ZenratoCmd.setTextAlign( align ) );
        if ( msg != null )
            buffer.write( msg );
        buffer.write( ZenratoCmd.printData() );
        // Each line goes out as two writes, the init command and then the buffer, so a line costs
        // about 200 ms of pauses in sendData.
        sendData( ZenratoCmd.initPrinter(), false );

        sendData( buffer.toByteArray(), lastprint );
    }

    /**
     * Sends the data to be printed to the printer.
     * It uses the fastPrintBitmap type image printing. This type of image printing has the fastest speed.
     * @param image  The image or logo to print.
     * @param width  The image's width.
     * @param height The image's height.
     * @param xPos   Start x position.
     * @param yPos   Start y position.
     */
    public void printImage( Bitmap image, int width, int height, int xPos, int yPos ) {
        try {
            // The bitmap is scaled to the requested size without filtering before conversion; the
            // logo is always requested at 150 by 200.
            Bitmap bmp = Bitmap.createScaledBitmap(image, width, height, false);
            byte[] imgByte = ZenratoImage.fastPrintBitmap( xPos, yPos, width, height, bmp );

            // The image is wrapped between page mode and standard mode commands as three separate
            // writes, so text printed after it is back in standard mode.
            sendData( ZenratoCmd.setPageMode(), false );
            sendData( imgByte, false );
            sendData( ZenratoCmd.PM_setStdMode(), false );
        } catch ( Exception e ) {
            e.printStackTrace();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Each case matches one request code started by this fragment; other codes are ignored.
        switch (requestCode) {
            case REQUEST_ENABLE_BT:
                // When the request to enable Bluetooth returns
                if (resultCode == Activity.RESULT_OK) {
                    setupPrint();
                } else {
                    // User did not enable Bluetooth or an error occurred
                    Utility.
                            showAlert(getActivity(), getString(R.string.bt_not_enabled_leaving));
                }
                break;
            case REQUEST_CONNECT_DEVICE_SECURE:
                // When DeviceListActivity returns with a device to connect
                if (resultCode == Activity.RESULT_OK) {

                    // The chosen address is kept for this session whether or not the user makes it
                    // the default.
                    strMacAddress = data.getExtras().getString(
                            DeviceListActivity.EXTRA_DEVICE_ADDRESS);
                    // Yes saves the address through SettingsHelper and continues; No continues
                    // without saving, so the next fragment instance will ask again.
                    SweetAlertDialog swtAlert = new SweetAlertDialog(getActivity(), SweetAlertDialog.WARNING_TYPE)
                            .setTitleText(getActivity().getString(R.string.makedefault))
                            .setConfirmText(getActivity().getString(R.string.yes))
                            .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                @Override
                                public void onClick(SweetAlertDialog sweetAlert) {
                                    SettingsHelper.saveBluetoothAddress(getActivity(), strMacAddress);
                                    continueInPrinterOperation();
                                    sweetAlert.dismissWithAnimation();
                                }
                            })
                            .setCancelButton(getActivity().getString(R.string.no), new SweetAlertDialog.OnSweetClickListener() {
                                @Override
                                public void onClick(SweetAlertDialog sweetAlert) {
                                    continueInPrinterOperation();
                                    sweetAlert.dismissWithAnimation();
                                }
                            });
                    // Not cancelable, so the user must pick one of the two buttons, and both
                    // continue printing.
                    swtAlert.setCancelable(false);
                    swtAlert.show();
                } else {
                    // A cancelled device list ends the flow with an alert.
                    Utility.showAlert(getActivity(), getString(R.string.connect_fail));
                }
                break;
        }

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {

        switch (requestCode) {
            case PERMISSION_DEVICE_SCAN_SECURE: {
                // An empty grantResults array means the request was interrupted; it is treated
                // like a refusal, which shows nothing.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    /** Run scan **/
                    Intent serverIntent = new Intent(getActivity(), DeviceListActivity.class);
                    startActivityForResult(serverIntent,
                            REQUEST_CONNECT_DEVICE_SECURE);

                }
            }
            return;
        }

    }

    private void handleMessage(Message msg) {
        switch( msg.what ) {
            // The device-name message comes after a successful connection; printing starts only if
            // PrintVoucherClass started that connection.
            case MESSAGE_DEVICE_NAME:
                if(isPrinterBusy) {
                    printVouchers();
                }
                break;
            // Any failure message closes the progress dialog. Retry keeps the address, while
            // choosing a printer clears it so setupPrint opens the device list.
            case MESSAGE_TOAST:
                if (progress != null){
                    progress.dismiss();
                    progress = null;
                }
                SweetAlertDialog swtAlert = new SweetAlertDialog(getActivity(), SweetAlertDialog.WARNING_TYPE)
                        .setTitleText(getActivity().getResources().getString(R.string.cannotconnect))
                        .setConfirmText(getActivity().getString(R.string.retry))
                        .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                            @Override
                            public void onClick(SweetAlertDialog sweetAlert) {
                                sweetAlert.dismissWithAnimation();
                                ZenratoPrinterStart();
                            }
                        })
                        .setCancelButton(getActivity().getString(R.string.chooseprinter), new SweetAlertDialog.OnSweetClickListener() {
                            @Override
                            public void onClick(SweetAlertDialog sweetAlert) {
                                sweetAlert.dismissWithAnimation();
                                // Clearing the address makes setupPrint fall through to
                                // DeviceListActivity instead of reconnecting to the same printer.
                                strMacAddress = "";
                                ZenratoPrinterStart();
                            }
                        });
                // Unlike the other dialogs this one can be dismissed, which simply ends the flow.
                swtAlert.setCancelable(true);
                swtAlert.show();
                break;
            case MESSAGE_READ:
                // Only the first byte of the reply is examined.
                byte[] readBuf = (byte[]) msg.obj;
                // '0' is the ready reply; any other value stops the job and closes the progress
                // dialog.
                if ((char) readBuf[0] == '0') {
                    // Sent off the main thread, as each write waits on the printer.
                    AsyncTask.execute(new Runnable() {
                        @Override
                        public void run() {
                            printVoucher();
                        }
                    });
                } else if ((char) readBuf[0] == '1') {
                    if (progress != null)
                        progress.dismiss();
                    progress = null;

                    // With pins loaded, the alert offers a reprint that restarts from the first
                    // pin through printVouchers; otherwise a plain alert is shown.
                    if(reprinted!=null && reprinted.size()>0)
                        alertErrorAndReprint(getActivity(), "Paper is not present");
                    else
                        Utility.showAlert(getActivity(), "Paper is not present");
                } else if ((char) readBuf[0] == '2') {
                    if (progress != null)
                        progress.dismiss();
                    progress = null;
                    if(reprinted!=null && reprinted.size()>0)
                        alertErrorAndReprint(getActivity(), "Cover is opened");
                    else
                        Utility.showAlert(getActivity(), "Cover is opened");
                } else if ((char) readBuf[0] == '3') {

                    if (progress != null)
                        progress.dismiss();
                    progress = null;
                    if(reprinted!=null && reprinted.size()>0)
                        alertErrorAndReprint(getActivity(), "Paper is not present & cover is opened");
                    else
                        Utility.showAlert(getActivity(), "Paper is not present & cover is opened");
                } else {

                    if (progress != null)
                        progress.dismiss();
                    progress = null;
                    if(reprinted!=null && reprinted.size()>0)
                        alertErrorAndReprint(getActivity(), "Unexpected Error");
                    else
                        Utility.showAlert(getActivity(), "Unexpected Error");
                }
                break;
        }
    }

    @Override
    public void onDestroy() {
        // Stops the print service and with it the printer connection when the fragment is
        // destroyed.
        if(mPrintService!=null)
            mPrintService.stop();
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Restarts the print service only when it is idle, so an open connection survives pause
        // and resume.
        if(mPrintService!=null)
            // State 0: the service is idle
            if (mPrintService.getState() == BluetoothPrintService.STATE_NONE) {
                mPrintService.start();
            }

    }

    /**
     * Shown for printer status errors; it cannot be cancelled, so the user must choose Reprint or
     * Cancel.
     */
    private void alertErrorAndReprint(Activity context, String msg){
        SweetAlertDialog swtAlert = new SweetAlertDialog(context, SweetAlertDialog.WARNING_TYPE)
                .setTitleText(msg)
                .setConfirmText(context.getString(R.string.reprint))
                .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                    @Override
                    public void onClick(SweetAlertDialog sweetAlert) {
                        sweetAlert.dismissWithAnimation();
                        // Reprint calls printVouchers, which resets current_index to 0 and queries
                        // the status again.
                        printVouchers();
                    }
                })
                .setCancelButton(getActivity().getString(R.string.cancel), new SweetAlertDialog.OnSweetClickListener() {
                    @Override
                    public void onClick(SweetAlertDialog sweetAlert) {
                        sweetAlert.dismissWithAnimation();
                    }
                });
        swtAlert.setCancelable(false);
        swtAlert.show();
    }

    /**
     * Static handler holding only a weak reference, so queued messages do not keep a destroyed
     * fragment alive; exceptions thrown while handling are caught and printed.
     */
    private static class MyHandler extends Handler {
        private final WeakReference<Reprint> mFragment;

        MyHandler( Reprint fragment ) {
            mFragment = new WeakReference<Reprint>( fragment );
        }

        @Override
        public void handleMessage( Message msg ) {
            try {
                Reprint fragment = mFragment.get();
                // A null reference means the fragment was already collected, so the message is
                // dropped.
                if ( fragment != null ) {
                    fragment.handleMessage( msg );
                }
            } catch ( Exception e ) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Shows progress on the main thread, decodes the logos in the background, then connects or
     * prints on the main thread.
     */
    class PrintVoucherClass extends AsyncTask<String, Void, Void> {
        @Override
        protected void onPreExecute() {
            // This dialog is closed by getNext, by the end of a top-up receipt or by any failure
            // reply.
            progress = MyProgressDialog.show(getActivity(), null, null, true, false, null);
        }

        @Override
        protected Void doInBackground(String... params) {
            fillVouchersParameters();
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            // Get the BluetoothDevice object
            BluetoothDevice device = mBluetoothAdapter
                    .getRemoteDevice(strMacAddress);
            // Attempt to connect to the device unless already connected (state 3)
            if (mPrintService.getState() != BluetoothPrintService.STATE_CONNECTED) {
                // Connecting is asynchronous; isPrinterBusy tells handleMessage to start printing
                // when the device-name message arrives.
                mPrintService.connect(device, true);
                isPrinterBusy = true;
            } else {
                // When already connected, no device-name message will come, so printing starts
                // right away.
                printVouchers();
            }
        }
    }
}
