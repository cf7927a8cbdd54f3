/*
 * Sells prepaid vouchers from a local SQLite stock without going online and prints them on a
 * Bluetooth receipt printer. onCreateView fills the language, provider and service spinners from
 * the database. A Print tap validates the form, then ZenratoPrinterStart, setupPrint and
 * PrintVoucherClass turn Bluetooth on, pick a printer address, mark the requested pins sold in one
 * transaction and open the connection. Printing is a message-driven loop: each voucher starts with
 * a status query, a '0' reply triggers printVoucher, and the last line's write calls getNext to
 * move on, ending in checkSoldAndUpload. The static pins list, current_index, progress and the C
 * globals are shared across these steps, and a Zebra path hands the vouchers to VoucherPrinting
 * instead.
 */
package fragment;

import android.Manifest;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.text.format.DateFormat;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.welrario.BluetoothDiscovery;
import com.welrario.DemoSleeper;
import com.welrario.DeviceListActivity;
import com.welrario.R;
import com.welrario.SettingsHelper;
import com.welrario.VoucherPrinting;
import com.zenrato.printer.ZenratoCmd;
import com.zenrato.printer.ZenratoImage;
import com.zenrato.printer.ZenratoService;
import com.zebra.sdk.comm.BluetoothConnection;
import com.zebra.sdk.comm.ConnectionException;
import com.zebra.sdk.printer.PrinterStatus;
import com.zebra.sdk.printer.PrinterStatusMessages;
import com.zebra.sdk.printer.ZebraPrinter;
import com.zebra.sdk.printer.ZebraPrinterFactory;
import com.zebra.sdk.printer.ZebraPrinterLanguageUnknownException;
import com.zebra.sdk.printer.ZebraPrinterLinkOs;

import entity.AllSynchedSerials;
import entity.Pin;
import entity.RequestResponse;
import entity.Service;
import entity.ServiceProvider;
import entity.User;
import entity.VoucherLanguage;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Date;
import java.util.Random;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

import utility.C;
import utility.ContentUpdater;
import utility.DatabaseHelper;
import utility.MyProgressDialog;
import utility.Utility;
import utility.WebService;

public class OfflineSales extends Fragment
{
	
	/**
	 * Inflated once and then reused: onCreateView builds the view, database and listeners only
	 * while this is null, so returning to the fragment keeps the earlier state.
	 */
	View myFragmentView;
	User user_Entity;
	
	private DatabaseHelper dbHelper;
	/**
	 * One writable database opened in onCreateView and shared by every query here and by updater.
	 */
	SQLiteDatabase db;
	private ContentUpdater updater;
	
    Spinner sp_Languages, sp_ServiceP, sp_Service;
    /**
     * Each entity list runs parallel to its names list. The spinner shows the names, and the
     * selected position indexes the entity list, so both must be filled together and in the same
     * order.
     */
    ArrayList<VoucherLanguage> languages = new ArrayList<VoucherLanguage>();
	ArrayList<String> languages_names = new ArrayList<String>();
	
	
	ArrayList<ServiceProvider> serviceproviders = new ArrayList<ServiceProvider>();
	ArrayList<String> serviceproviders_names = new ArrayList<String>();
	
	/**
	 * Whenever this list is non-empty, index 0 is a placeholder with ID -1, which the Print tap
	 * rejects as no selection.
	 */
	ArrayList<Service> services = new ArrayList<Service>();
	ArrayList<String> services_names = new ArrayList<String>();
	EditText edt_Quantity;
	/**
	 * progress covers printing and syncprogress covers the upload; each is set to null after
	 * dismissal and checked for null before use.
	 */
	MyProgressDialog progress, syncprogress;
	Button btn_Print;
	
    /**
     * Preferences file and key from which the printer MAC address is read at startup; a missing
     * entry reads as an empty string.
     */
    private static final String PREFS_NAME = "OurSavedAddress";
    private static final String bluetoothAddressKey = "ZEBRA_DEMO_BLUETOOTH_ADDRESS";
    
    /**
     * Only the values 0 and 1 are branched on. Any other value makes setupPrint always open the
     * device list, and a device chosen there leads nowhere further.
     */
    public int printer_model_number = 0;
    /**
     * An empty string sends setupPrint to the device list; the choose-printer button in the
     * MESSAGE_TOAST dialog clears it to force that.
     */
    public String strMacAddress;
    
    /**
     * Static, so the current batch outlives this fragment instance. It is emptied by a Print tap
     * and after checkSoldAndUpload, and it is handed to VoucherPrinting through C.PINS.
     */
    public static ArrayList<Pin> pins = new ArrayList<Pin>();
    /**
     * Voucher that printVoucher is rendering; printVouchers and getNext set it from pins at
     * current_index.
     */
    Pin current_pin;
    /**
     * Filled by WebService.SynchStockAndSales on the io thread and read afterwards in the upload
     * subscriber's onNext.
     */
    RequestResponse requestresponse_Entity;
    

    /**
     * A cold observable: every subscribe runs PrinterStatusOperation again on an io thread and
     * delivers its one string on the main thread. The Bluetooth and database work therefore stays
     * off the UI thread, while the subscriber can still touch views.
     */
    final Observable PrinterStatusObservable = Observable.create(new Observable.OnSubscribe() {
	    @Override
	    public void call(Object subscriber) {
	        ((Subscriber<? super String>) subscriber).onNext(PrinterStatusOperation());
	        ((Subscriber<? super String>) subscriber).onCompleted();

	    }
	}).subscribeOn(Schedulers.io())
				.observeOn(AndroidSchedulers.mainThread());
    
    /**
     * Emits the sold-voucher count from updater.getCountSold, which checkSoldAndUpload uses to
     * decide whether to upload.
     */
    final Observable CheckSoldObservable = Observable.create(new Observable.OnSubscribe() {
	    @Override
	    public void call(Object subscriber) {
	        ((Subscriber<? super Integer>) subscriber).onNext(checkSoldOperation());
	        ((Subscriber<? super Integer>) subscriber).onCompleted();

	    }
	}).subscribeOn(Schedulers.io())
				.observeOn(AndroidSchedulers.mainThread());
    
    /**
     * Emits SynchStockAndSalesOperation's code: -1 on failure, -3 when nothing was waiting, and
     * otherwise the web service result.
     */
    final Observable SynchStockAndSalesObservable = Observable.create(new Observable.OnSubscribe() {
	    @Override
	    public void call(Object subscriber) {
	        ((Subscriber<? super Integer>) subscriber).onNext(SynchStockAndSalesOperation());
	        ((Subscriber<? super Integer>) subscriber).onCompleted();

	    }
	}).subscribeOn(Schedulers.io())
				.observeOn(AndroidSchedulers.mainThread());
    
    /**
     * Last sold count from CheckSoldObservable. onNext writes it before onCompleted reads it, in
     * the order Rx delivers them.
     */
    int current_to_sync = 0;
  
    /**
     * Connects to the Zebra printer, reusing C.printer while its link is open. It returns an empty
     * string when the printer is ready, after fillVouchersParameters has sold the pins and built
     * the bitmaps. Otherwise it returns the printer's status messages joined with no separator, or
     * "No printer connection". If connect returns null, the call on C.printer throws, and the
     * catch yields that same message.
     */
    private String PrinterStatusOperation(){
    	
    	String msg = "";
    	try{
    		
    		if(C.printer==null){
    			C.printer = connect();
    		}else{
    			if(!C.printer.getConnection().isConnected()){
    				C.printer = connect();
    			}
    		}
			
			
			if (C.printer.getConnection().isConnected()) {
			    //Can you print?
			    ZebraPrinterLinkOs zebraPrinterLinkOs = ZebraPrinterFactory.createLinkOsPrinter(C.printer);

			    // createLinkOsPrinter gives null for printers without Link-OS, and those fall back
			    // to the basic status query.
			    PrinterStatus printerStatus = (zebraPrinterLinkOs != null) ? zebraPrinterLinkOs.getCurrentStatus() : C.printer.getCurrentStatus();

			    boolean isReadyToPrint = (printerStatus != null) ? printerStatus.isReadyToPrint : false;

			    // Selling happens here, on the io thread, and only once the printer is known to be
			    // ready.
			    if (isReadyToPrint) {
			    	fillVouchersParameters();
			    } else {
			        
			        PrinterStatusMessages printerStatusMessages = new PrinterStatusMessages(printerStatus);
			         
			        String[] ret = printerStatusMessages.getStatusMessage();
			    	
			        for (int i=0;i<ret.length;i++)
			        	msg = msg + ret[i];
			        

			    }
			    
			}else{
				msg = "No printer connection";
		    	// The one-second pause before disconnecting runs on the io thread, so it delays
		    	// the result but not the UI.
		    	DemoSleeper.sleep(1000);
		    	disconnect();

			}
			
    		
    	} catch (Exception e) {
        	msg = "No printer connection";
        	DemoSleeper.sleep(1000);
        	disconnect();
        }
    	
    	return msg;

    }
    
    /**
     * Sells the requested quantity through getAllPins, then decodes the provider logo and the two
     * instruction images from Base64 into the Bitmap fields read by printVoucher and
     * VoucherPrinting. It reads the spinner positions directly, so it depends on the selection
     * made at the Print tap, and in both print paths it runs on a background thread.
     */
    private void fillVouchersParameters()
    {
   	 
    	// A new list rather than a clear, so a list already handed to C.PINS is left as it was.
    	pins = new ArrayList<Pin>();
    	// Pins are marked sold in the database here, before anything reaches the printer. A later
    	// print failure leaves them sold; the reprint path, or a retried connection, still puts
    	// them on paper.
    	getAllPins(user_Entity, serviceproviders.get(sp_ServiceP.getSelectedItemPosition()).getID(),
			 services.get(sp_Service.getSelectedItemPosition()).getID(), edt_Quantity.getText().toString(), pins);
		
		byte[] image;
		
		image = Base64.decode(serviceproviders.get(sp_ServiceP.getSelectedItemPosition()).getLogo(), Base64.DEFAULT);
		logo = Utility.GetBitmap(image);
		
		// An empty string comes back when no instruction matches this user, provider and language,
		// and it decodes to no bytes.
		String ServiceProviderInstructions = getServiceProviderInstructions(user_Entity.getID(), 
				serviceproviders.get(sp_ServiceP.getSelectedItemPosition()).getID(), 
				languages.get(sp_Languages.getSelectedItemPosition()).getID());
		
		image = Base64.decode(ServiceProviderInstructions, Base64.DEFAULT);
		
		serviceProviderInstruction = Utility.GetBitmap(image);
		
		String ServiceInstructions = getServiceInstructions(user_Entity.getID(), 
				serviceproviders.get(sp_ServiceP.getSelectedItemPosition()).getID(),
				services.get(sp_Service.getSelectedItemPosition()).getID(), 
				languages.get(sp_Languages.getSelectedItemPosition()).getID());
	
		image = Base64.decode(ServiceInstructions, Base64.DEFAULT);
		serviceInstruction = Utility.GetBitmap(image);
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) 
    {
    	if (myFragmentView == null)
    	{
    		 // Requires the "user_entity" parcelable in the fragment arguments; every query below
    		 // is scoped by this user.
    		 user_Entity= getArguments().getParcelable("user_entity");
    		 
    		// Both services post to mHandler, whose handleMessage drives the connection and print
    		// events.
    		mPrintService = new BluetoothPrintService(mHandler);
    		mZenrato = new ZenratoService(mHandler);
    		SharedPreferences settings = getActivity().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    		// Empty when no printer address was saved, which sends setupPrint to the device list.
    		strMacAddress = settings.getString(bluetoothAddressKey, "");
    		
    		// 0 selects the Zenrato print path in setupPrint, onResume and the device selection
    		// dialog.
    		printer_model_number = 0;
    		
    		myFragmentView = inflater.inflate(R.layout.offline_sales, container, false);
    		
    		dbHelper = new DatabaseHelper(getActivity());
 			db = dbHelper.getWritableDatabase();
 			updater = new ContentUpdater(getActivity(), db);
 			
			sp_Languages = myFragmentView.findViewById(R.id.sp_Language);
			sp_ServiceP = myFragmentView.findViewById(R.id.sp_ServiceP);
			sp_Service = myFragmentView.findViewById(R.id.sp_Service);
			
			// loadViews needs the three spinners and db, so it must follow their setup.
			loadViews();
			
			edt_Quantity = myFragmentView.findViewById(R.id.edt_Quantity);
			
			btn_Print = myFragmentView.findViewById(R.id.btn_Print);
			btn_Print.setOnClickListener(new View.OnClickListener()
			{				
				@Override
				public void onClick(View v) 
				{
					// Emptying pins marks this as a new sale, so PrintVoucherClass sells fresh
					// vouchers instead of reusing the previous batch.
					pins.clear();
					is_reprint = false;
					Utility.dismissKeyBoard(getActivity());
					if (serviceproviders.size() == 0)
		            {
		            	Utility.showToast(getActivity(), getResources().getString(R.string.select_serviceprovider));	            	
		            }
					else if (services.size() == 0 || sp_Service.getSelectedItemPosition() == 0)
		            {
		            	Utility.showToast(getActivity(), getResources().getString(R.string.select_service));	            	
		            }
		            else if (languages.size() == 0)
		            {
		            	Utility.showToast(getActivity(), getResources().getString(R.string.select_language));	            	
		            }
		            else if(edt_Quantity.getText().toString().trim().equals(""))
		            {
		            	Utility.showToast(getActivity(), getResources().getString(R.string.enter_quantity));        	
		            }
		            else if(Integer.parseInt(edt_Quantity.getText().toString().trim()) == 0)
		            {
		            	Utility.showToast(getActivity(), getResources().getString(R.string.enter_validquantity));        	
		            }
		            else
		            {
		            	// COUNT(*) yields a single row holding the total of unsold downloaded pins
		            	// for this provider and service; the LIMIT clause caps rows, not that
		            	// total.
		            	if(getCountOfSelectedPins(user_Entity, serviceproviders.get(sp_ServiceP.getSelectedItemPosition()).getID(),
		       			services.get(sp_Service.getSelectedItemPosition()).getID(), edt_Quantity.getText().toString()) == 0)
		            	{
		            		Utility.showAlert(getActivity(), getResources().getString(R.string.no_vouchers));
		            	}
		            	else
		            	{
			            	int quantity = Integer.parseInt(edt_Quantity.getText().toString());
			            	int inStock = getCountOfSelectedPins(user_Entity, serviceproviders.get(sp_ServiceP.getSelectedItemPosition()).getID(),
			       				 services.get(sp_Service.getSelectedItemPosition()).getID(), edt_Quantity.getText().toString());
		            		
			            	// Asking for more than the stock only warns. Confirming still sells,
			            	// and the LIMIT in getAllPins then returns what exists: with 5
			            	// requested and 3 in stock, 3 are sold and printed.
			            	if(quantity > inStock)
				            {
					            SweetAlertDialog Confirm = new SweetAlertDialog(getActivity(), SweetAlertDialog.WARNING_TYPE);
					            Confirm.setTitleText(getActivity().getString(R.string.no_vouchers_count));
					            Confirm.setConfirmText(getActivity().getString(R.string.ok));
					            Confirm.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() 
					            {
					                @Override
					                public void onClick(SweetAlertDialog sDialog) {
					                	
					                	sDialog.dismissWithAnimation();	
					                	ZenratoPrinterStart();
					                	
					                }
					            });
					            Confirm.setCancelButton(getActivity().getString(R.string.cancel), new SweetAlertDialog.OnSweetClickListener() {
			                        @Override
			                        public void onClick(SweetAlertDialog SweetAlertDialogTmp) {
			                            SweetAlertDialogTmp.dismissWithAnimation();

			                        }
			                    });
					                                           
					            Confirm.setCancelable(false);
					            Confirm.show();
					            
				            }
				            else
				            {
				            	ZenratoPrinterStart();	
				            }
		            	}
		            }					
				}
			});
			
			
    	}
    	
		return myFragmentView;
	}
	
   
    
    public Bitmap logo = null;
    public Bitmap serviceProviderInstruction = null;
    public Bitmap serviceInstruction = null;
   
    
	
	/**
	 * Resets all three lists and rebinds the spinners from the database. It runs at creation and
	 * after each finished batch, so providers and services that have sold out drop from the lists.
	 */
	private void loadViews()
	{
		languages.clear();
		languages_names.clear();
		
		serviceproviders.clear();
		serviceproviders_names.clear();
		
		services.clear();
		services_names.clear();
		
		// The service spinner starts empty until the provider spinner reports a selection, whose
		// listener builds the services for that provider.
		ArrayAdapter<String> emptyServicesAdapter = new ArrayAdapter<String>(getActivity(), R.layout.support_simple_spinner_dropdown_item, services_names);
		emptyServicesAdapter.setDropDownViewResource(R.layout.support_simple_spinner_dropdown_item);
		sp_Service.setAdapter(emptyServicesAdapter);
				
		// Languages come only from the voucher languages assigned to this user.
		getAllLanguages(user_Entity.getID(), languages, languages_names);			
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(), R.layout.support_simple_spinner_dropdown_item, languages_names);
		adapter.setDropDownViewResource(R.layout.support_simple_spinner_dropdown_item);
		sp_Languages.setAdapter(adapter);
	
		// get inside serviceprovider
		getAllServiceProviders(user_Entity.getID(), user_Entity.getReferenceID(), serviceproviders, serviceproviders_names);			
		ArrayAdapter<String> providersAdapter = new ArrayAdapter<String>(getActivity(), R.layout.support_simple_spinner_dropdown_item, serviceproviders_names);
		providersAdapter.setDropDownViewResource(R.layout.support_simple_spinner_dropdown_item);
		sp_ServiceP.setAdapter(providersAdapter);
		
		// إختيار مزود الخدمة
		sp_ServiceP.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
		{
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) 
			{
				services = new ArrayList<Service>();  
				services_names = new ArrayList<String>();
				getAllServices(user_Entity.getID(), user_Entity.getReferenceID(),
							serviceproviders.get(position).getID(), services,services_names);			
				ArrayAdapter<String> servicesAdapter = new ArrayAdapter<String>(getActivity(), R.layout.support_simple_spinner_dropdown_item, services_names);
				servicesAdapter.setDropDownViewResource(R.layout.support_simple_spinner_dropdown_item);
				sp_Service.setAdapter(servicesAdapter);
			}
			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
	
		// This placeholder-only list stands until the provider listener runs. With no providers it
		// never runs, and the Print tap stops at the provider check first.
		services = new ArrayList<Service>();
		services_names = new ArrayList<String>();
		Service service = new Service();
		service.setID("-1");
		service.setNameEn(getString(R.string.service));
		service.setNameAr(getString(R.string.service));
		services.add(service);
		
		if (Utility.getCurrentLanguage(getActivity()).equalsIgnoreCase("en"))
		{
			services_names.add(service.getNameEn());
		}
		else
		{
			services_names.add(service.getNameAr());
		}
	}
	
	
	/**
	 * While true, printVoucher adds the reprint heading to every voucher.
	 */
	boolean is_reprint = false;
	boolean is_opened_or_paper = false;
	
	/**
	 * A null default adapter means the device has no Bluetooth. If Bluetooth is off, the system is
	 * asked to enable it, and the answer returns to onActivityResult under REQUEST_ENABLE_BT;
	 * otherwise setupPrint continues at once.
	 */
	private void ZenratoPrinterStart() {
        Utility.setBluetooth(true);	
		
        mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        if (mBluetoothAdapter == null) {
        	Utility.showAlert(getActivity(), getString(R.string.notvisible));
        	return;
        }

        if (!mBluetoothAdapter.isEnabled()) {
            Intent enableIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
            startActivityForResult(enableIntent, REQUEST_ENABLE_BT);
         // Otherwise, setup the session
        } else {
            setupPrint();
        }
	}
	
	@Override
	public void onDestroy() {

		// Stops the Zenrato print service so its connection does not outlive the fragment.
		if(mPrintService != null) mPrintService.stop();
		
		super.onDestroy();
	}
	
	
	
	
	/**
	 * With no saved address it opens BluetoothDiscovery under request code 1; otherwise it goes
	 * straight to the Zebra status check.
	 */
	private void ZebraPrinterOperation(SharedPreferences settings){					                	
		
		 String MacAddr = settings.getString(bluetoothAddressKey, "");	
		 if (MacAddr.equals("")) {	            		 
			
             
		     Intent enableBluetooth = new Intent(getActivity(), BluetoothDiscovery.class);
		     startActivityForResult(enableBluetooth, 1);
         }
		 else{		
	 		 	 			 	
				getPrinterStatusOperation();
         }  		 
	}
	
	/**
	 * Reuses an open progress dialog and closes it when the check completes or fails. Every
	 * subscribe reruns the status check and, when the printer is ready, sells another batch.
	 */
	private void getPrinterStatusOperation(){
		
    	if(progress==null)
			progress = MyProgressDialog.show(getActivity(), null,null, true, false, null);
		
		 
		 PrinterStatusObservable.subscribe(new Subscriber() {
		        @Override
		        public void onCompleted() {
		 
		      	  progress.dismiss();
		      	  progress = null;
		        }
		 
		        @Override
		        public void onError(Throwable e) {
		            
		              progress.dismiss();
		        	  progress = null;
		        	  
		        	  DemoSleeper.sleep(1000);
		        	  disconnect();
		      	 
		        }
		 
		        @Override
		        public void onNext(Object printermsg) {
		 
		      		String msg = (String)printermsg;        		
		    		// An empty message means the printer is ready and the pins and images are
		    		// filled. They travel to VoucherPrinting through static fields on C rather
		    		// than in the intent, and request code 2 brings the result back to
		    		// onActivityResult.
		    		if (msg.equals("")) {
		    			
		    			
		    			Intent vouchers = new Intent(getActivity(), VoucherPrinting.class);
		    	    	vouchers.putExtra("IS_OFFLINE", true);
		    			vouchers.putExtra("UserEntity", (Parcelable) user_Entity);
		    			C.PINS = pins;
		    			C.LOGO_IMAGE = logo;
		    			C.SERVICEPROVIDERINSTRUCTION = serviceProviderInstruction;
		    			C.SERVICEINSTRUCTION = serviceInstruction;
		    	    	startActivityForResult(vouchers, 2);
		    			
		    		}
		    		else{
		    			
		    			disconnect();
		    			Utility.showAlert(getActivity(), msg);
		    		}

		        }
		    });		  
		
	}
	
    
	/**
	 * Lists providers that still have unsold downloaded pins. When the user shares stock with
	 * others on the same wallet, pins match on ReferenceID and TID; otherwise only the user's own
	 * pins count. DISTINCT keeps one row per provider however many pins it has.
	 */
	private void getAllServiceProviders(String UserID, String ReferenceID, ArrayList<ServiceProvider> serviceProvider_Entities, ArrayList<String> names)
	{
		Cursor c;
		if(user_Entity.getUseStockForOtherUsersRelatedtoSameWallet().trim().equals("1"))
		{
			c= db.rawQuery("select Distinct (ID),NameEN,NameAr,Logo from Table_ServiceProvider Inner Join Table_DownloadedPins on ServiceProvider=ID Where ReferenceID = ? AND TID = ? AND IsSold= '0' AND isDownloaded= '1'",
					new String[]{ String.valueOf(ReferenceID), String.valueOf(user_Entity.getTID()) });
		}
		else
		{
			c= db.rawQuery("select Distinct (ID),NameEN,NameAr,Logo from Table_ServiceProvider Inner Join Table_DownloadedPins on ServiceProvider=ID Where UserID = ? AND IsSold= '0' AND isDownloaded= '1'",
					new String[]{ String.valueOf(UserID) });
		}
	    
	    if (c.moveToFirst()) {
    	 
	        do {
	    	
	        	ServiceProvider serviceProvider_Entity = new ServiceProvider();
	        	
	        	serviceProvider_Entity.setID(c.getString(c.getColumnIndex("ID")));
	        	serviceProvider_Entity.setNameEn(c.getString(c.getColumnIndex("NameEn")));
	        	serviceProvider_Entity.setNameAr(c.getString(c.getColumnIndex("NameAr")));
	        	serviceProvider_Entity.setLogo(c.getString(c.getColumnIndex("Logo")));
	        			        	
	        	serviceProvider_Entities.add(serviceProvider_Entity);	
	        	
	        	if (Utility.getCurrentLanguage(getActivity()).equalsIgnoreCase("en"))
	    		{
	        		names.add(serviceProvider_Entity.getNameEn());
	    		}
	    		else
	    		{
	    			names.add(serviceProvider_Entity.getNameAr());
	    		}
	            
	        }while (c.moveToNext());
	    }
	    
	    c.close();	
	}
	
	/**
	 * Uses the same two stock modes as getAllServiceProviders, limited to one provider and ordered
	 * by the service table's rowid. The ID -1 placeholder is added before the first real row, and
	 * only when at least one row exists, so an empty result leaves both lists empty.
	 */
	private void getAllServices(String UserID, String ReferenceID, String ServiceProviderID,ArrayList<Service> service_Entities, ArrayList<String> names)
	{
	
		Cursor c; 
		if(user_Entity.getUseStockForOtherUsersRelatedtoSameWallet().trim().equals("1"))
		{
			c= db.rawQuery("select Distinct (ID),NameEN,NameAr,Table_Service.Amount from Table_Service Inner Join Table_DownloadedPins on ServiceID=ID Where ReferenceID = ? AND TID = ? AND isDownloaded= '1' AND IsSold= '0' AND Table_Service.ServiceProvider= ? ORDER BY Table_Service.rowid",
					new String[]{ String.valueOf(ReferenceID), String.valueOf(user_Entity.getTID()), String.valueOf(ServiceProviderID) });
		}
		else
		{
			c= db.rawQuery("select Distinct (ID),NameEN,NameAr,Table_Service.Amount from Table_Service Inner Join Table_DownloadedPins on ServiceID=ID Where UserID = ? AND isDownloaded= '1' AND IsSold= '0' AND Table_Service.ServiceProvider= ? ORDER BY Table_Service.rowid",
					new String[]{ String.valueOf(UserID), String.valueOf(ServiceProviderID) });
		}
	    
	    if (c.moveToFirst()) 
	    {
	    	Service placeholder = new Service();
    		placeholder.setID("-1");
    		placeholder.setNameEn(getString(R.string.service));
    		placeholder.setNameAr(getString(R.string.service));
    		service_Entities.add(placeholder);
    		
	    	if (Utility.getCurrentLanguage(getActivity()).equalsIgnoreCase("en"))
    		{
    			names.add(placeholder.getNameEn());
    		}
    		else
    		{
    			names.add(placeholder.getNameAr());
    		}
	    	
	        do {
	    	
		    	Service service_Entity = new Service();
	        	
		    	service_Entity.setID(c.getString(c.getColumnIndex("ID")));
		    	service_Entity.setNameEn(c.getString(c.getColumnIndex("NameEn")));
		    	service_Entity.setNameAr(c.getString(c.getColumnIndex("NameAr")));
		    	service_Entity.setAmount(c.getString(c.getColumnIndex("Amount")));
	        	
	        	service_Entities.add(service_Entity);
	        	
	        	if (Utility.getCurrentLanguage(getActivity()).equalsIgnoreCase("en"))
	    		{
	    			names.add(service_Entity.getNameEn());
	    		}
	    		else
	    		{
	    			names.add(service_Entity.getNameAr());
	    		}
	                   	
	        }while (c.moveToNext());
	    }
	    
	    c.close();	
	}
    
	/**
	 * Runs one lookup per language ID assigned to the user. An ID with no row in
	 * Table_VoucherLanguage adds nothing, so the lists hold only the languages that resolve, in
	 * cursor order.
	 */
	private void getAllLanguages(String UserID, ArrayList<VoucherLanguage> language_Entities, ArrayList<String> names)
	{
	
		Cursor c= db.rawQuery("Select EntityID From Table_UserVoucherLanguages Where UserID = ?", new String[]{ String.valueOf(UserID) });
	    
	    if (c.moveToFirst()) {
    	 
	        do {
	    	
	        	String LangID = String.valueOf( c.getString(c.getColumnIndex("EntityID")) );
	        	
	        	Cursor s= db.rawQuery("select * from Table_VoucherLanguage Where ID = ?", new String[]{ LangID });
	    	    
	    	    if (s.moveToFirst()) {
	        	 
	    	        do {
	    	        	VoucherLanguage language_Entity = new VoucherLanguage();
			        	
	    	        	language_Entity.setID(s.getString(s.getColumnIndex("ID")));
			        	language_Entity.setNameEn(s.getString(s.getColumnIndex("NameEn")));
	    	        	language_Entity.setNameAr(s.getString(s.getColumnIndex("NameAr")));
	    	        	
	    	        	language_Entities.add(language_Entity);
	    	        	
	    	        	if (Utility.getCurrentLanguage(getActivity()).equalsIgnoreCase("en"))
	    	    		{
	    	        		names.add( language_Entity.getNameEn() );
	    	    		}
	    	    		else
	    	    		{
	    	    			names.add( language_Entity.getNameAr() );
	    	    		}
	    	        	
	    	        } while (s.moveToNext());
	    	    }
	    	    
	    	    s.close();
				            	
	        }while (c.moveToNext());
	    }
	    
	    c.close();	
	}
	
	/**
	 * Returns the Base64 image data of the provider instruction for this user, provider and
	 * language. If several rows match, the last one read wins; if none match, an empty string is
	 * returned.
	 */
	private String getServiceProviderInstructions(String UserID, String SP, String langCode)
	{
		String Data = "";
	
		Cursor c= db.rawQuery("select * from Table_ServiceProviderInstruction Where ID in "
				+ "( Select InstructionID From Table_UserServiceProviderInstructions Where UserID = ?) "
				+ "AND SPID= ? AND LangCode=?",
				new String[]{ String.valueOf(UserID), String.valueOf(SP), String.valueOf(langCode) });
	    
	    if (c.moveToFirst()) 
	    {
	    	do
	    	{
	    		Data = c.getString(c.getColumnIndex("Data"));            	
	        } while (c.moveToNext());
	    }
	    
	    c.close();
	    return Data;
	}
	
	/**
	 * Follows the same rules as getServiceProviderInstructions, narrowed further by service ID.
	 */
	private String getServiceInstructions(String UserID, String SP, String SID, String langCode)
	{
		String Data = "";
	
		Cursor c= db.rawQuery("select * from Table_ServiceInstruction Where ID in "
				+ "( Select InstructionID From Table_UserServiceInstructions Where UserID = ?) "
				+ "AND SPID= ? AND LangCode=? AND SID= ?",
				new String[]{ String.valueOf(UserID), String.valueOf(SP), String.valueOf(langCode), String.valueOf(SID) });
	    
	    if (c.moveToFirst()) 
	    {
	    	do
	    	{
	    		Data = c.getString(c.getColumnIndex("Data"));            	
	        } while (c.moveToNext());
	    }
	    
	    c.close();
	    return Data;
	}
	
	
	
	/**
	 * Selects up to Amount unsold pins, marks each one sold with a staggered timestamp, and
	 * records the sale and its logos, all inside one transaction. Any failure, including a
	 * negative result from updater, clears pin_Entities and leaves the transaction unmarked, so
	 * endTransaction rolls every change back and nothing prints.
	 */
	private void getAllPins(User user, String SP, String SID, String Amount, ArrayList<Pin> pin_Entities)
	{
		
		
		db.beginTransaction();
		
		try {
			
			Cursor c;
			
			if(user.getUseStockForOtherUsersRelatedtoSameWallet().trim().equals("1"))
			{				
				// Amount is the quantity text, bound as a string to LIMIT.
				c= db.rawQuery("select * from Table_DownloadedPins Where ReferenceID = ? AND TID = ? AND isDownloaded= '1' AND IsSold= '0' AND ServiceID = ? AND ServiceProvider = ? Limit ?",
						new String[]{ String.valueOf(user.getReferenceID()), String.valueOf(user.getTID()), String.valueOf(SID), String.valueOf(SP), String.valueOf(Amount) });
		    }
			else
			{
				c= db.rawQuery("select * from Table_DownloadedPins Where UserID = ? AND isDownloaded= '1' AND IsSold= '0' AND ServiceID = ? AND ServiceProvider = ? Limit ?",
						new String[]{ String.valueOf(user.getID()), String.valueOf(SID), String.valueOf(SP), String.valueOf(Amount) });
			}
	    
			if (c.moveToFirst()) 
			{
				do
				{
					Pin pin_Entity = new Pin();      
					pin_Entity.setServiceID(SID);
					// The service name comes from the spinner selection, in English, not from the
					// pin row.
					pin_Entity.setServiceName(services.get(sp_Service.getSelectedItemPosition()).getNameEn());
					pin_Entity.setServiceProvider(SP);
					pin_Entity.setSerialNo(c.getString(c.getColumnIndex("SerialNo")));
					pin_Entity.setExpiryDate(c.getString(c.getColumnIndex("ExpiryDate")));	                	
					pin_Entity.setCode(c.getString(c.getColumnIndex("Code")));
					pin_Entity.setAmount(c.getString(c.getColumnIndex("Amount")));
					pin_Entity.setReferenceNo(c.getString(c.getColumnIndex("ReferenceNo")));  
					pin_Entity.setKey(c.getString(c.getColumnIndex("Key")));
					pin_Entities.add(pin_Entity);
				}
				while (c.moveToNext());
			}
			
			c.close();
			
			// each voucher gets a sold time 1 to 3 seconds after the previous one
			long currentDate = new Date().getTime();
			Date date = null;
			String SoldDate = "", SoldTime = ""; 
			for (int i = 0; i < pin_Entities.size(); i++) {
				
				// nextInt(2000) gives 0 to 1999, so each step is 1000 to 2999 ms. Three pins sold
				// at time T get times near T+1 to T+3 s, T+2 to T+6 s and T+3 to T+9 s.
				currentDate = currentDate + (1000 + new Random().nextInt(2000));
				
				date = new Date(currentDate);
			
				
				// Date as yyyyMMdd and time as 24-hour HH:mm:ss, the forms printVoucher later
				// reformats.
				SoldDate = DateFormat.format("yyyyMMdd", date).toString();
				SoldTime = DateFormat.format("HH:mm:ss", date).toString();
				
		        pin_Entities.get(i).setSoldDate(SoldDate);
				pin_Entities.get(i).setSoldTime(SoldTime);
				
				// A negative result means the update failed; throwing routes it to the rollback in
				// the catch.
				if(updater.UpdateToSold(pin_Entities.get(i), user_Entity)<0){
					throw new SQLException();
				}
								
			}
			
			if(updater.InsertLastTranaction(pin_Entities, user_Entity, 1)<0){
				throw new SQLException();
			}		
						
			// This local holds the Base64 logo text and hides the Bitmap field of the same name.
			String logo = serviceproviders.get(sp_ServiceP.getSelectedItemPosition()).getLogo();    			
			String ServiceProviderInstructions = getServiceProviderInstructions(user_Entity.getID(), 
					serviceproviders.get(sp_ServiceP.getSelectedItemPosition()).getID(), 
					languages.get(sp_Languages.getSelectedItemPosition()).getID());
			
			String ServiceInstructions = getServiceInstructions(user_Entity.getID(), 
					serviceproviders.get(sp_ServiceP.getSelectedItemPosition()).getID(),
					services.get(sp_Service.getSelectedItemPosition()).getID(), 
					languages.get(sp_Languages.getSelectedItemPosition()).getID());
			
			if(updater.InsertLastTranactionLogos(logo, ServiceProviderInstructions, ServiceInstructions, user_Entity, 0)<0){
				throw new SQLException();
			}
	                	
			db.setTransactionSuccessful();	
			
		} catch (Exception e) {
			
			// An empty list tells the callers that nothing was sold, and printVouchers then only
			// closes the progress dialog.
			pin_Entities.clear();
			
		} finally {		       	
        	db.endTransaction();
        }
		
	}
	
	/**
	 * Uses the same stock modes as getAllPins and returns the total of matching unsold pins,
	 * independent of Amount.
	 */
	private int getCountOfSelectedPins(User user, String SP, String SID, String Amount)
	{
		Cursor c;
		
		if(user.getUseStockForOtherUsersRelatedtoSameWallet().trim().equals("1"))
		{				
			c = db.rawQuery("select Count(*) from Table_DownloadedPins Where ReferenceID = ? AND TID = ? AND isDownloaded= '1' AND IsSold= '0' AND ServiceID = ? AND ServiceProvider = ? Limit ?",
					new String[]{ String.valueOf(user.getReferenceID()), String.valueOf(user.getTID()), String.valueOf(SID), String.valueOf(SP), String.valueOf(Amount) });
	    }
		else
		{
			c = db.rawQuery("select Count(*) from Table_DownloadedPins Where UserID = ? AND isDownloaded= '1' AND IsSold= '0' AND ServiceID = ? AND ServiceProvider = ? Limit ?",
					new String[]{ String.valueOf(user.getID()), String.valueOf(SID), String.valueOf(SP), String.valueOf(Amount) });
		}		
	
		// COUNT(*) always returns exactly one row, so moveToFirst needs no check.
		c.moveToFirst();
		int count = c.getInt(0);
		c.close();	
		return count;
	}

	
		/**
		 * Opens a new Bluetooth connection to strMacAddress, saving it as the default address
		 * first. It returns a ZebraPrinter, or null when the link cannot be opened or the printer
		 * language is unknown. The link is kept in C.connection so that disconnect and later
		 * status checks share it.
		 */
		public ZebraPrinter connect() {
				
				ZebraPrinter printer = null;
				
		        
				C.connection = null;
				
				
					C.connection = new BluetoothConnection(strMacAddress);
					SettingsHelper.saveBluetoothAddress(getActivity(), strMacAddress);
					
					

		        try {
		        	
	                
		            C.connection.open();
		            
		            

		        } catch (ConnectionException e) {
		        	
		            DemoSleeper.sleep(1000);
		            disconnect();
		        }

		        // After a failed open, disconnect has left the link closed, so this check skips
		        // the factory and null is returned.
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
		 * Closes C.connection only when it is open. A null or already closed connection does
		 * nothing, and a failure on close is ignored.
		 */
		public void disconnect() {
			
		       
		        try {
		        	
		        	if (C.connection != null && C.connection.isConnected()) {
		        		
		        		C.connection.close();
			          
		            }

		        } catch (ConnectionException e) {
		        	
		        	
		        }
		}
	

		
		/**
		 * Loads and sells the vouchers in the background. Back on the main thread it either opens
		 * the Zenrato connection or prints right away if the service is already connected.
		 */
		class PrintVoucherClass extends AsyncTask<String, Void, Void> {

			 @Override
	         protected void onPreExecute() {
	             progress = MyProgressDialog.show(getActivity(), null,
							null, true, false, null);
	             
	         }
					    
			 @Override
			 protected Void doInBackground(String... params) {
				 	
				 // A retry after a failed connection prints the vouchers this sale already sold;
				 // only a new sale, whose Print tap empties pins, sells again.
				 if (pins.isEmpty())
					 fillVouchersParameters();
				 return null;
			 }
	         
	         @Override
	         protected void onPostExecute(Void result) {
	        	 // getRemoteDevice throws for an address that is not a valid Bluetooth MAC, so
	        	 // strMacAddress must be filled by setupPrint or the device list before this
	        	 // point.
	        	 BluetoothDevice device = mBluetoothAdapter.getRemoteDevice(strMacAddress);
	        	 
	        	 if (mPrintService.getState() != BluetoothPrintService.STATE_CONNECTED) {
	        		 // printing starts once the connection reports the device name
	        		 mPrintService.connect(device, true);
	        		 // This flag is what lets the later device-name message start printVouchers.
	        		 isPrinterBusy = true;
	        	 } else {
	        		 printVouchers();
	        	 }
	         }
		}
		
    
	
	/**
	 * Request codes matched in onActivityResult and onRequestPermissionsResult; the literal codes
	 * 1 and 2 are used for BluetoothDiscovery and VoucherPrinting.
	 */
	private static final int REQUEST_CONNECT_DEVICE_SECURE = 19;
    
    private static final int REQUEST_ENABLE_BT = 399;
	
	private BluetoothAdapter mBluetoothAdapter = null;
  	
  	private ZenratoService mZenrato = null;
  	
	private BluetoothPrintService mPrintService = null;
	
	/**
	 * Bundle keys and what codes of the messages posted to mHandler, which handleMessage switches
	 * on.
	 */
	public static final String DEVICE_NAME = "device_name";
    public static final String TOAST = "toast";
    public static final int MESSAGE_DEVICE_NAME = 1;
    public static final int MESSAGE_TOAST = 2;
    public static final int MESSAGE_READ = 3;
    
    	/**
    	 * Created together with the fragment, so it exists before onCreateView hands it to both
    	 * print services.
    	 */
    	private final MyHandler mHandler = new MyHandler(this);
    	


    	/**
    	 * Static with a weak reference, so queued messages do not keep a destroyed fragment alive.
    	 * Once the fragment is collected, messages are dropped, and any exception raised while
    	 * handling one is printed rather than thrown.
    	 */
    	private static class MyHandler extends Handler {
    		
    		private final WeakReference<OfflineSales> mFragment;
    		
    		MyHandler(OfflineSales fragment) {
    			mFragment = new WeakReference<OfflineSales>(fragment);
    		}
        
    		@Override
    		public void handleMessage(Message msg) {
    			
    			try {
        	
    				OfflineSales fragment = mFragment.get();
        	
    				if (fragment != null) {
    					fragment.handleMessage(msg);
    				}
        	
    			} catch (Exception e) {
    				e.printStackTrace();
    			}
    		}
    	
    	}

    	/**
    	 * Static, so the flag is shared by every instance of this fragment.
    	 */
    	static boolean isPrinterBusy = false;
    	
    	/**
    	 * Runs on the main thread and handles three events: the connection is established, the
    	 * connection failed, or a status byte was read from the printer.
    	 */
    	private void handleMessage(Message msg) {
        	
    		switch (msg.what) {
            
    			case MESSAGE_DEVICE_NAME:
            	
    				msg.getData().getString(DEVICE_NAME);
    				
    				
    				// Printing begins only if PrintVoucherClass requested this connection.
    				if(isPrinterBusy) {
    					printVouchers();	                            		
                	} 
            	
    			break;
            
    			// Every toast message is treated as a failed connection: the progress dialog
    			// closes and the user chooses how to continue.
    			case MESSAGE_TOAST:
            	
    				if (progress != null) {
    					progress.dismiss();
    					progress = null;
                    }
            
				    
				    SweetAlertDialog Confirm = new SweetAlertDialog(getActivity(), SweetAlertDialog.WARNING_TYPE);
	                Confirm.setTitleText(getActivity().getResources().getString(R.string.cannotconnect));
	                Confirm.setConfirmText(getActivity().getString(R.string.retry));
	                // Both buttons rerun the whole start sequence. Only the second forgets the
	                // address, so setupPrint then falls through to the device list.
	                Confirm.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
	                    @Override
	                    public void onClick(SweetAlertDialog sDialog) {
	
	                    	sDialog.dismissWithAnimation();
	                    	ZenratoPrinterStart();
	
	                    }
	                });
	                Confirm.setCancelButton(getActivity().getString(R.string.chooseprinter), new SweetAlertDialog.OnSweetClickListener() {
	                    @Override
	                    public void onClick(SweetAlertDialog SweetAlertDialogTmp) {
	                        SweetAlertDialogTmp.dismissWithAnimation();		                        
	                        strMacAddress = "";
	                        ZenratoPrinterStart();
	                    }
	                });
	   
	                Confirm.setCancelable(false);
	                Confirm.show();
				
            
    			break;
            
    			case MESSAGE_READ:
            	
    				// first byte is the printer status answer
    				switch (((byte[]) msg.obj)[0]) {
    				
	    				
	                    // '0' is the ready answer to the queryStatus sent before each voucher, so
	                    // each ready reply prints exactly one voucher.
	                    case '0':
	                    	// Sent off the main thread, as each write waits on the printer.
	                    	AsyncTask.execute(new Runnable() {
	                    		@Override
	                    		public void run() {
	                    			printVoucher();
	                    		}
	                    	});
	                        break;
	                        
	                    // Cases '1' to '3' and any other byte stop the chain without calling
	                    // getNext, close the dialog, and offer a reprint of the batch when pins
	                    // exist.
	                    case '1':
	                    	if (progress != null) {
	                            progress.dismiss();
	                            
	                        }
	                        progress = null;
	                    	is_opened_or_paper = true;
	                        if(pins!= null && pins.size()>0)
	                        	alertErrorAndReprint(getActivity(),"Paper is not present");
	                    	else
	                    		Utility.showAlert(getActivity(), "Paper is not present");
	                        break;
	                        
	                    case '2':
	                    	if (progress != null) {
	                            progress.dismiss();
	                        }
	                        progress = null;
	                    	is_opened_or_paper = true;
	                        if(pins!= null && pins.size()>0)
	                        	alertErrorAndReprint(getActivity(),"Cover is opened");
	                    	else
	                        Utility.showAlert(getActivity(), "Cover is opened");
	                        break;
	                        
	                    case '3':
	                    	if (progress != null) {
	                            progress.dismiss();
	                        }
	                        progress = null;
	                    	is_opened_or_paper = true;
	                        if(pins!= null && pins.size()>0)
	                        	alertErrorAndReprint(getActivity(),"Paper is not present & cover is opened");
	                    	else
	                        Utility.showAlert(getActivity(), "Paper is not present & cover is opened");
	                       break;
	                       
	                   default:
	                	   
	                	   if (progress != null) {
		                            progress.dismiss();
		                        }
		                        progress = null;
		                	    
		                        if(pins!= null && pins.size()>0)
		                        	alertErrorAndReprint(getActivity(),"Unexpected Error");
		                    	else
		                        Utility.showAlert(getActivity(), "Unexpected Error");
		                        is_opened_or_paper = true;
	                       break;
	                        
	                }
            
    			break;
    		}
    	}
                 
    	/**
    	 * Reprinting restarts at the first pin, because printVouchers resets current_index.
    	 * Vouchers already printed therefore come out again, marked as reprints; for example, an
    	 * error before the third of three pins reprints all three.
    	 */
    	private void alertErrorAndReprint(Activity activity, String text) {
    		SweetAlertDialog Confirm = new SweetAlertDialog(activity, SweetAlertDialog.WARNING_TYPE);
            Confirm.setTitleText(text);
            Confirm.setConfirmText(activity.getString(R.string.reprint));
            Confirm.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                @Override
                public void onClick(SweetAlertDialog sDialog) {

                	sDialog.dismissWithAnimation();
                	is_reprint = true;
                	printVouchers();                                               	

                }
            });
            Confirm.setCancelButton(getActivity().getString(R.string.cancel), new SweetAlertDialog.OnSweetClickListener() {
                @Override
                public void onClick(SweetAlertDialog SweetAlertDialogTmp) {
                    SweetAlertDialogTmp.dismissWithAnimation();

                }
            });
                                       
            Confirm.setCancelable(false);
            Confirm.show();
			
		}
        
        @Override
    	public void onResume() {
    		super.onResume();
    		
    		// Only the Zenrato path uses mPrintService. STATE_NONE means it is idle, so start
    		// restarts it when the fragment comes back.
    		if(printer_model_number == 0) {
    	          
    			if (mPrintService != null) {
    				
    				if (mPrintService.getState() == BluetoothPrintService.STATE_NONE) {
      	            	mPrintService.start();	
    	            }
    				
    			}
    		}
    		
        }
    	
    	
    	/**
    	 * On a grant it opens the device list directly instead of rerunning setupPrint, so a saved
    	 * address is bypassed; a denial does nothing.
    	 */
    	@Override
    	public void onRequestPermissionsResult(int requestCode,@NonNull String permissions[], @NonNull int[] grantResults) {
    		if (requestCode == PERMISSION_DEVICE_SCAN_SECURE) {
    			if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
    				
    				startActivityForResult(new Intent(getActivity(), DeviceListActivity.class), REQUEST_CONNECT_DEVICE_SECURE);
    				
    			}
    		}
    	}
    	
    	private static final int PERMISSION_DEVICE_SCAN_SECURE = 11;
    	
        /**
         * Continues the start sequence after the Bluetooth enable prompt and the device list, and
         * offers a reprint after VoucherPrinting (request code 2).
         */
        @Override
    	public void onActivityResult(int requestCode, int resultCode, final Intent data) {
    		if (requestCode == REQUEST_ENABLE_BT) {
    			if (resultCode == Activity.RESULT_OK) {
    				setupPrint();
    			} else {
    				// User did not enable Bluetooth or an error occured
    				Utility.showAlert(getActivity(), getString(R.string.bt_not_enabled_leaving));
    			}
    		} else if (requestCode == REQUEST_CONNECT_DEVICE_SECURE) {
                if (resultCode == Activity.RESULT_OK) {
                	// The chosen address is used for this print whether or not it is saved as the
                	// default.
                	strMacAddress = data.getExtras().getString(DeviceListActivity.EXTRA_DEVICE_ADDRESS);       	
                	                    	
                	
                	SweetAlertDialog Confirm = new SweetAlertDialog(getActivity(), SweetAlertDialog.WARNING_TYPE);
	   	               Confirm.setTitleText(getActivity().getString(R.string.makedefault));
	   	               Confirm.setConfirmText(getActivity().getString(R.string.yes));
	   	               Confirm.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
	   	                   @Override
	   	                   public void onClick(SweetAlertDialog sDialog) {
	   	                	// Yes saves the address before continuing. No continues with it only
	   	                	// as long as this fragment keeps it.
	   	                	SettingsHelper.saveBluetoothAddress(getActivity(), strMacAddress);
	                     	
	                     	if(printer_model_number == 0){
	                        	 continueInPrinterOperation();
	                    	}else if(printer_model_number == 1){
	                            	getPrinterStatusOperation();	      
	                    	}
	                     
	                     	sDialog.dismissWithAnimation();
	   	                	
	   	                   }
	   	               });
	   	               Confirm.setCancelButton(getActivity().getString(R.string.no), new SweetAlertDialog.OnSweetClickListener() {
	   	                   @Override
	   	                   public void onClick(SweetAlertDialog SweetAlertDialogTmp) {
	   	                    
	   	                       if(printer_model_number == 0){
	                        	 continueInPrinterOperation();
	                       }else if(printer_model_number == 1){
	                            	getPrinterStatusOperation();	      
	                       }
	   	                       SweetAlertDialogTmp.dismissWithAnimation();

	   	                   }
	   	               });
	   	                                          
	   	               Confirm.setCancelable(false);
	   	               Confirm.show();
                	
                	
                } else {
                	Utility.showAlert(getActivity(), getString(R.string.connect_fail));
                }	
            			
    		}
    		else if (requestCode == 2) {
	    	    if (resultCode == Activity.RESULT_OK) {
				    
				    SweetAlertDialog Confirm = new SweetAlertDialog(getActivity(), SweetAlertDialog.WARNING_TYPE);
	   	               Confirm.setTitleText(getActivity().getString(R.string.reprint_vouchers));
	   	               Confirm.setConfirmText(getActivity().getString(R.string.ok));
	   	               Confirm.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
	   	                   @Override
	   	                   public void onClick(SweetAlertDialog sDialog) {
	   	                	sDialog.dismissWithAnimation();
	   	                	
	   	             		
	   	 	            	Intent vouchers = new Intent(getActivity(), VoucherPrinting.class);
	   	 	    	    	vouchers.putExtra("IS_OFFLINE", true);
	   	 	    	    	vouchers.putExtra("IS_REPRINT", true);
	   	 	    			vouchers.putExtra("UserEntity", (Parcelable) user_Entity);
	   	 	    			C.PINS = pins;
	   	 	    			C.LOGO_IMAGE = logo;
	   	 	    			C.SERVICEPROVIDERINSTRUCTION = serviceProviderInstruction;
	   	 	    			C.SERVICEINSTRUCTION = serviceInstruction;
	   	 	    			startActivity(vouchers);

	   	                	
	   	                   }
	   	               });
	   	               Confirm.setCancelButton(getActivity().getString(R.string.cancel), new SweetAlertDialog.OnSweetClickListener() {
	   	                   @Override
	   	                   public void onClick(SweetAlertDialog SweetAlertDialogTmp) {
	   	                       SweetAlertDialogTmp.dismissWithAnimation();

	   	                   }
	   	               });
	   	                                          
	   	               Confirm.setCancelable(false);
	   	               Confirm.show();                   
				    
				}					    			
			}
		}
    	
    	/**
    	 * Fine location permission is requested before scanning, since Bluetooth device discovery
    	 * needs it on newer Android versions. Model 0 takes the Zenrato path and model 1 takes the
    	 * Zebra path. An empty saved address always leads to the device list.
    	 */
    	private void setupPrint() {
		 if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
				requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION},PERMISSION_DEVICE_SCAN_SECURE);
	            return;
	        }
			 if(printer_model_number == 0 && !strMacAddress.equals(""))
				 continueInPrinterOperation();
			 else if(printer_model_number == 1 && !strMacAddress.equals(""))
				 getPrinterStatusOperation();
			 else{
			     // The chosen address comes back under REQUEST_CONNECT_DEVICE_SECURE.
			     Intent connectIntent = new Intent(getActivity(), DeviceListActivity.class);
			     startActivityForResult(connectIntent, REQUEST_CONNECT_DEVICE_SECURE);
		     }
    		     
  	 
   	 }
	
   /**
    * Each call creates a new PrintVoucherClass, since an AsyncTask instance can execute only once.
    */
   private void continueInPrinterOperation(){
    	
    	new PrintVoucherClass().execute();
    	
    	
    }
    
    /**
     * Starts the print loop at the first pin by sending a status query; the reply arrives as
     * MESSAGE_READ and decides whether printVoucher runs. With no pins it only closes the progress
     * dialog.
     */
    void printVouchers(){
    	if(pins.size()>0){
    		current_index = 0;
   		 current_pin = pins.get(current_index);
   		 
   		// Sent without advance, so the query itself never calls getNext.
   		sendData(ZenratoCmd.queryStatus(), false);
   		
    	}else{
     		if (progress != null) {
                progress.dismiss();
                
            }
            progress = null;
    	}
   	 	 
    }
    
    /**
     * Index into pins of the voucher being printed. printVouchers resets it to 0 and getNext
     * advances it.
     */
    int current_index = 0;
    
    /**
     * With 3 pins, indices 0, 1 and 2 are printed. When the index reaches 3 the progress dialog is
     * dismissed and the chain ends with checkSoldAndUpload.
     */
    void getNext(){
    	
    	current_index +=1;
    	
    	if(current_index < pins.size()){
    		 current_pin = pins.get(current_index);
    		 
    		 // The next voucher waits for its own status reply, so a printer that runs out of
    		 // paper mid-batch stops before the following voucher.
    		 sendData(ZenratoCmd.queryStatus(), false);
    	}else{
    		try {
    			if (progress != null) {
    				progress.dismiss();                
    			}
    			progress = null;
    		} catch (Exception e) {
    			e.printStackTrace();
    		}
    		// The voucher was sent off the main thread; the check shows dialogs, so it runs there.
    		mHandler.post(new Runnable() {
    			@Override
    			public void run() {
    				checkSoldAndUpload();
    			}
    		});
    	}
    }
    
    /**
     * Runs on the io thread. It gathers the sold pins not yet synced through updater.getSyncPins
     * and sends them with the device ID, app version and language. Any exception leaves the result
     * at -1.
     */
    private Integer SynchStockAndSalesOperation()
    {
    	int result = -1;
    	try {
    		requestresponse_Entity = new RequestResponse();
    		String appVersion = Utility.getAppVersion(getActivity());
    		String currentLanguage = Utility.getCurrentLanguage(getActivity());
    		
    		ArrayList<AllSynchedSerials> serials = new ArrayList<AllSynchedSerials>();
    		updater.getSyncPins(user_Entity, serials);
    		
    		if (serials.size() != 0) {
    			result = WebService.SynchStockAndSales(user_Entity.getID(), user_Entity.getReferenceID(),
    					Utility.getDeviceId(getActivity()), serials, appVersion, currentLanguage, requestresponse_Entity);
    		} else {
    			// nothing waiting to be uploaded
    			result = -3;
    		}
    	} catch (Exception e) {
    	}
    	return result;
    }
    
    /**
     * Count of sold vouchers kept locally for this user, as reported by updater.
     */
    private Integer checkSoldOperation()
    {
    	return updater.getCountSold(user_Entity);
    }
    
    /**
     * Clears is_reprint, then counts the sold vouchers, but only while the device has a network
     * connection. With 7 sold it just reloads the spinners; with 12 it uploads first. Offline,
     * nothing else happens, so pins is kept and the spinners are not reloaded.
     */
    private void checkSoldAndUpload()
    {
    	is_reprint = false;
    	if (Utility.isConnected(getActivity()))
    	{
    		syncprogress = MyProgressDialog.show(getActivity(), null, getString(R.string.synchronization), true, false, null);
    		
    		CheckSoldObservable.subscribe(new Subscriber() {
    			@Override
    			public void onCompleted() {
    				// upload only once at least 10 sold vouchers are waiting
    				if (current_to_sync >= 10) {
    					SynchStockAndSalesObservable.subscribe(new Subscriber() {
    						@Override
    						public void onCompleted() {
    							// After a completed upload, pins is cleared and loadViews reruns
    							// whatever the server returned, so items that sold out leave the
    							// spinners.
    							if (pins != null) {
    								pins.clear();
    							}
    							loadViews();
    							if (syncprogress != null) {
    								syncprogress.dismiss();
    							}
    							syncprogress = null;
    						}
    						
    						@Override
    						public void onError(Throwable e) {
    							if (syncprogress != null) {
    								syncprogress.dismiss();
    							}
    							syncprogress = null;
    							Utility.showAlert(getActivity(), e.getMessage());
    						}
    						
    						@Override
    						public void onNext(Object syncresult) {
    							Integer result = (Integer) syncresult;
    							// Synced pins are deleted locally only when the call returned a
    							// real result with an empty error description. Codes -1 and -3
    							// keep them for the next attempt.
    							if (result.intValue() != -1 && result.intValue() != -3
    									&& requestresponse_Entity.getErrorDesc().equals("")) {
    								updater.deleteAllSyncedPins(user_Entity);
    							}
    						}
    					});
    				} else {
    					if (pins != null) {
    						pins.clear();
    					}
    					loadViews();
    					if (syncprogress != null) {
    						syncprogress.dismiss();
    					}
    					syncprogress = null;
    				}
    			}
    			
    			@Override
    			public void onError(Throwable e) {
    				if (syncprogress != null) {
    					syncprogress.dismiss();
    				}
    				syncprogress = null;
    				Utility.showAlert(getActivity(), e.getMessage());
    			}
    			
    			@Override
    			public void onNext(Object count) {
    				current_to_sync = (Integer) count;
    			}
    		});
    	}
    }
    
	/**
	 * Runs on a background thread from the MESSAGE_READ handler and sends one voucher as a series
	 * of writes: logo, merchant name and terminal, date and time, service name, serial, expiry,
	 * PIN, instruction images and footer. Only the last line passes advance, so getNext fires once
	 * per voucher. An exception stops this voucher before the advancing write, and with it the
	 * chain.
	 */
	void printVoucher() {
		try {
			if (logo != null)
				printImage(logo, 150, 200, 112, 0);

			printText(user_Entity.getCommercialName(), true, false, false, 1,1, 1, false);
			printText(user_Entity.getTID(), true, false, false, 1,1, 1, false);

			// is_reprint is set only from the reprint dialog; checkSoldAndUpload clears it once
			// the batch has printed, and a new sale's Print tap clears it too.
			if (is_reprint)
				printText(getResources().getString(R.string.reprint), true,false, false, 2, 2, 1, false);

			// The sold date is converted from yyyyMMdd to dd/MM/yyyy and joined with the stored
			// HH:mm:ss time.
			String Date_time =
					Utility.formateDateFromstring("yyyyMMdd", "dd/MM/yyyy", current_pin.getSoldDate()) + ' ' +
							current_pin.getSoldTime();
			printText(Date_time, false, false, false, 1, 1, 1, false);
			
			String heading;
			
			printText("           ", true, false, false, 1, 1, 1, false);
			
			// The heading comes from the current spinner selection at print time, so the selection
			// must still match the sold batch.
			heading = services.get(sp_Service.getSelectedItemPosition()).getNameEn();
			printText(heading, true, false, false, 2, 2, 1, false);
			printText("           ", true, false, false, 1, 1, 1, false);
			
			printText("  Card # " + current_pin.getSerialNo(), true, false, false, 1, 1, 0, false);
			printText("  Card Exp.Date " + Utility.formateDateFromstring("yyyyMMdd", "dd/MM/yyyy", current_pin.getExpiryDate()), true, false, false, 1, 1, 0, false);
			
		
			heading = "PIN Code";
			printText(heading, true, false, false, 2, 1, 1, false);
			
			printText("           ", false, false, false, 1, 1, 1, false);
			
			// The PIN is stored encrypted and is decrypted with AES, using the pin's own key and
			// the shared C.IV_KEY, only at print time.
			String pass = Utility.doAESDecryption(current_pin.getCode(), current_pin.getKey(), C.IV_KEY);
			printText(pass, true, false, false, 2, 1, 1, false);
			printText("           ", true, false, false, 2, 1, 1, false);
			// Instruction images print at their decoded size, while the logo is scaled.
			if (serviceProviderInstruction != null)
				printImage(serviceProviderInstruction,
						serviceProviderInstruction.getWidth(),
						serviceProviderInstruction.getHeight(), 0, 0);

			if (serviceInstruction != null)
				printImage(serviceInstruction, serviceInstruction.getWidth(),
						serviceInstruction.getHeight(), 0, 0);
			
			printText("           ", true, false, false, 2, 2, 1, false);
			
			printText("Powered by Bluefin Vouchers", true, false, false, 1, 1, 1, false);
			
			printText("           ", true, false, false, 2, 2, 1, false);
			
			// last line moves on to the next voucher
			printText("           ", true, false, false, 2, 2, 1, true);

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * A null text returns before anything is sent. When advance is true, that also means
	 * getNext is not called. Text goes out as US-ASCII, so characters outside that set are
	 * replaced by '?' bytes. Every line first sends initPrinter, so style and alignment never
	 * carry over from the previous line.
	 */
	public void printText(String text, boolean mBold, boolean mUnderline, boolean mInvert, int widthScale, int heightScale, int align, boolean advance) throws IOException {
		if(text == null) {
			return;
		}
		byte[] b = null;
		try {
			// Every Java platform supports US-ASCII, so b is filled for any non-null text.
			b = text.getBytes("US-ASCII");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		
		byte[] message;
		
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		
		baos.write(ZenratoCmd.setTextStyle(mBold, mUnderline, mInvert, widthScale, heightScale));
		baos.write(ZenratoCmd.setTextAlign(align));
		if(b != null) baos.write(b);
		baos.write(ZenratoCmd.printData());
						
		// initPrinter goes out as its own write and never advances, so only the text write can
		// trigger getNext.
		message = ZenratoCmd.initPrinter();
		sendData(message, false);
		
		message = baos.toByteArray();
		sendData(message, advance);
		
	}

    	
	/**
	 * Scales img to width by height and renders it at x, y in page mode, then returns to standard
	 * mode so the following text prints normally. Each image takes three writes, and none of them
	 * advances the chain.
	 */
	public void printImage(Bitmap img, int width, int height, int x, int y) {
		try {
			byte[] message = null;

			Bitmap resizedImage = Bitmap.createScaledBitmap(img, width,
					height, false);
			byte[] immessage = ZenratoImage.fastPrintBitmap(x,
					y, width, height, resizedImage);

			message = ZenratoCmd.setPageMode();
			sendData(message, false);

			sendData(immessage, false);

			message = ZenratoCmd.PM_setStdMode();
			sendData(message, false);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Nothing is sent when the service is not connected. That path and an empty message also skip
	 * getNext, so the print chain halts. Each write sleeps 100 ms on the calling thread, a
	 * background one (see MESSAGE_READ), and an advancing write sleeps another 300 ms. One
	 * voucher of 16 text lines, with 2 writes each, and three images, with 3 writes each, spends
	 * about 3.2 + 0.9 + 0.3 = 4.4 s sleeping.
	 */
	private void sendData(byte[] message, boolean shouldNext) {
    	 try{
    		if(mPrintService.getState() != BluetoothPrintService.STATE_CONNECTED) {
        		Utility.showAlert(getActivity(), getString(R.string.not_connected));
        		return;
        	}
        	
        	
    		if (message.length > 0) {
    			mPrintService.write(message);
    			Thread.sleep(100);
    			
    			if(shouldNext) {
    				// getNext runs on the thread that made the write, so the next status query is
    				// also sent from that background thread.
    				Thread.sleep(300);
        			getNext();
        		}
    			
    		}
    	}
    	catch(Exception e){
    		
    		e.printStackTrace();
    	}
    }
}
