/*
 * A Print click that passes its checks starts OnlineSaleClass. Its main-thread setup snapshots the
 * spinner choices. Its background step calls WebService.OnlineStockRequest, then
 * fillVouchersParameters to store the pins and decode the images. Its result step either ends the
 * sale with an alert or opens VoucherPrinting. onPreExecute takes entries from the static lists at
 * the spinners' selected positions, so each list must stay in step with the names its spinner
 * shows. The static isPrinting and LPnotificationRecev flags are shared with Main, and each
 * outcome of a sale ends in printingEnded: at once on failure, or from onActivityResult after
 * printing.
 */
package fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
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

import com.welrario.Main;
import com.welrario.R;
import com.welrario.VoucherPrinting;

import entity.DownloadOrder;
import entity.Pin;
import entity.Service;
import entity.ServiceProvider;
import entity.User;
import entity.VoucherLanguage;

import java.util.ArrayList;
import java.util.Date;

import utility.C;
import utility.ContentUpdater;
import utility.DatabaseHelper;
import utility.MyProgressDialog;
import utility.Utility;
import utility.WebService;

/**
 * Sells vouchers straight from the service's stock and balance, then prints them on the Zebra
 * printer through VoucherPrinting.
 */
public class OnlineSales extends Fragment
{
	/**
	 * Main and the push service read these by class name. isPrinting is true from the start of a
	 * sale until its printing ends, and a parameters reload asked for meanwhile only sets
	 * LPnotificationRecev, which printingEnded then acts on.
	 */
	public static boolean isPrinting = false;
	public static boolean LPnotificationRecev = false;
	
	/**
	 * Kept across onCreateView calls. Once set, it is returned as it is and none of the setup runs
	 * again, so the spinners, the selections and the typed quantity survive a return to this
	 * fragment.
	 */
	View myFragmentView;
	
	/**
	 * Static, so LoadServiceProvidersServicesLanguages can refill the spinners from Main after a
	 * parameters reload. They point at the most recently created view of this screen.
	 */
	static Context context;
	/**
	 * Its ID keys every catalogue and instruction query below and is sent with the sale request.
	 */
	static User user_Entity;
	/**
	 * Opened writable once in onCreateView and shared by the static loaders, the instruction
	 * queries and the ContentUpdater.
	 */
	static SQLiteDatabase db;
	
	private DatabaseHelper dbHelper;
	static ContentUpdater updater;
	
	static Spinner sp_Languages, sp_ServiceP, sp_Service;
	static ArrayList<VoucherLanguage> languages = new ArrayList<VoucherLanguage>();
	static ArrayList<String> languages_names = new ArrayList<String>();
	
	static ArrayList<ServiceProvider> serviceproviders = new ArrayList<ServiceProvider>();
	static ArrayList<String> serviceproviders_names = new ArrayList<String>();
	
	static ArrayList<Service> services = new ArrayList<Service>();
	static ArrayList<String> services_names = new ArrayList<String>();
	
	EditText edt_Quantity;
	MyProgressDialog progress;
	Button btn_Print;
	
	/**
	 * Filled by OnlineStockRequest during doInBackground; an empty error description marks a
	 * successful reply.
	 */
	DownloadOrder response;
	/**
	 * Handed to VoucherPrinting through C.PINS, and kept as the set a reprint prints again.
	 */
	ArrayList<Pin> pins = new ArrayList<Pin>();
	
	// The choice is taken when the sale starts, so the background work never reads the spinners.
	ServiceProvider selected_serviceprovider;
	Service selected_service;
	VoucherLanguage selected_language;
	String quantity;
	
	/**
	 * Built on the background thread in fillVouchersParameters and read on the main thread by
	 * startPrinting, which passes them on through C.
	 */
	public Bitmap logo = null;
	public Bitmap serviceProviderInstruction = null;
	public Bitmap serviceInstruction = null;
	
	/**
	 * Request codes for VoucherPrinting. Its finish is the end of printing.
	 */
	private static final int REQUEST_PRINT = 2;
	private static final int REQUEST_REPRINT = 3;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) 
	{
		if (myFragmentView == null)
		{
			// Precondition: the fragment must be created with arguments holding the user under
			// "user_entity".
			user_Entity = getArguments().getParcelable("user_entity");
			context = getActivity();
			
			// Offline sales shows the same choices, so its layout serves here too.
			myFragmentView = inflater.inflate(R.layout.offline_sales, container, false);
			
			dbHelper = new DatabaseHelper(getActivity());
			db = dbHelper.getWritableDatabase();
			// Takes the database opened just above, so it must be created after it.
			updater = new ContentUpdater(getActivity(), db);
			
			sp_Languages = myFragmentView.findViewById(R.id.sp_Language);
			sp_ServiceP = myFragmentView.findViewById(R.id.sp_ServiceP);
			sp_Service = myFragmentView.findViewById(R.id.sp_Service);
			
			// Reads context, user_Entity, db, updater and the three spinners, so it must run after
			// all of them are assigned above.
			LoadServiceProvidersServicesLanguages();
			
			edt_Quantity = myFragmentView.findViewById(R.id.edt_Quantity);
			
			btn_Print = myFragmentView.findViewById(R.id.btn_Print);
			btn_Print.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v) 
				{
					Utility.dismissKeyBoard(getActivity());
					// The checks run in order, and the first one that fails shows its toast and
					// ends the click.
					if (serviceproviders.size() == 0)
					{
						Utility.showToast(getActivity(), getResources().getString(R.string.select_serviceprovider));
					}
					else if (services.size() == 0 || sp_Service.getSelectedItemPosition() == 0)
					{
						// Position 0 is refused too, which covers the placeholder the service
						// spinner holds before a provider is chosen.
						Utility.showToast(getActivity(), getResources().getString(R.string.select_service));
					}
					else if (languages.size() == 0)
					{
						Utility.showToast(getActivity(), getResources().getString(R.string.select_language));
					}
					else if (edt_Quantity.getText().toString().trim().equals(""))
					{
						Utility.showToast(getActivity(), getResources().getString(R.string.enter_quantity));
					}
					else if (edt_Quantity.getText().toString().trim().matches("0+"))
					{
						// Only text made entirely of zeros lands here: "0" and "000" are refused,
						// while "007" passes and is sent as typed.
						Utility.showToast(getActivity(), getResources().getString(R.string.enter_validquantity));
					}
					else if (!Utility.isConnected(getActivity()))
					{
						Utility.showToast(getActivity(), getResources().getString(R.string.alert_need_internet_connection));
					}
					else
					{
						// An AsyncTask instance can run only once, so each sale builds a new one.
						new OnlineSaleClass().execute();
					}
				}
			});
		}
		
		return myFragmentView;
	}
	
	/**
	 * Fills the language, service provider and service spinners from the saved catalogue. Main
	 * calls it on the main thread once a parameters reload has ended.
	 */
	public static void LoadServiceProvidersServicesLanguages()
	{
		// Clearing keeps the same list objects; they are refilled below and wrapped by new
		// adapters.
		languages.clear();
		languages_names.clear();
		
		serviceproviders.clear();
		serviceproviders_names.clear();
		
		// Each language and its display name are appended together, so spinner position i is
		// languages.get(i).
		getAllLanguages(user_Entity.getID(), languages, languages_names);
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(context, R.layout.support_simple_spinner_dropdown_item, languages_names);
		adapter.setDropDownViewResource(R.layout.support_simple_spinner_dropdown_item);
		sp_Languages.setAdapter(adapter);
		
		updater.getAllServiceProviders(user_Entity.getID(), serviceproviders, serviceproviders_names);
		ArrayAdapter<String> providersAdapter = new ArrayAdapter<String>(context, R.layout.support_simple_spinner_dropdown_item, serviceproviders_names);
		providersAdapter.setDropDownViewResource(R.layout.support_simple_spinner_dropdown_item);
		sp_ServiceP.setAdapter(providersAdapter);
		
		sp_ServiceP.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
		{
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) 
			{
				// Each chosen provider gets new lists wrapped by a new adapter, so the services
				// list that onPreExecute reads is the one behind the current service spinner.
				services = new ArrayList<Service>();
				services_names = new ArrayList<String>();
				// The position is looked up in serviceproviders, which was filled by the same call
				// as the names this spinner shows.
				updater.getAllServices(user_Entity.getID(), serviceproviders.get(position).getID(), services, services_names);
				ArrayAdapter<String> servicesAdapter = new ArrayAdapter<String>(context, R.layout.support_simple_spinner_dropdown_item, services_names);
				servicesAdapter.setDropDownViewResource(R.layout.support_simple_spinner_dropdown_item);
				sp_Service.setAdapter(servicesAdapter);
			}
			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
		
		// Until a provider is selected the service spinner holds only the placeholder at 0.
		services = new ArrayList<Service>();
		services_names = new ArrayList<String>();
		// The "-1" ID marks the placeholder; the Print check refuses position 0 rather than
		// reading this ID.
		Service service = new Service();
		service.setID("-1");
		service.setNameEn(context.getString(R.string.service));
		service.setNameAr(context.getString(R.string.service));
		services.add(service);
		
		// The shown name follows the UI language: "en" gives the English name, any other code the
		// Arabic one.
		if (Utility.getCurrentLanguage(context).equalsIgnoreCase("en"))
		{
			services_names.add(service.getNameEn());
		}
		else
		{
			services_names.add(service.getNameAr());
		}
		ArrayAdapter<String> placeholderAdapter = new ArrayAdapter<String>(context, R.layout.support_simple_spinner_dropdown_item, services_names);
		placeholderAdapter.setDropDownViewResource(R.layout.support_simple_spinner_dropdown_item);
		sp_Service.setAdapter(placeholderAdapter);
	}
	
	private static void getAllLanguages(String UserID, ArrayList<VoucherLanguage> language_Entities, ArrayList<String> names)
	{
		// This is a two-step lookup: first the user's language IDs, then each ID's row in
		// Table_VoucherLanguage. An ID with no row adds nothing, and the inner cursor is closed
		// before the next ID.
		Cursor c = db.rawQuery("Select EntityID From Table_UserVoucherLanguages Where UserID = ?", new String[]{ String.valueOf(UserID) });
		
		if (c.moveToFirst()) {
			
			do {
				
				String LangID = String.valueOf( c.getString(c.getColumnIndex("EntityID")) );
				
				Cursor s = db.rawQuery("select * from Table_VoucherLanguage Where ID = ?", new String[]{ LangID });
				
				if (s.moveToFirst()) {
					
					do {
						VoucherLanguage language_Entity = new VoucherLanguage();
						
						language_Entity.setID(s.getString(s.getColumnIndex("ID")));
						language_Entity.setNameEn(s.getString(s.getColumnIndex("NameEn")));
						language_Entity.setNameAr(s.getString(s.getColumnIndex("NameAr")));
						
						language_Entities.add(language_Entity);
						
						if (Utility.getCurrentLanguage(context).equalsIgnoreCase("en"))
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
				
			} while (c.moveToNext());
		}
		
		c.close();
	}
	
	private String getServiceProviderInstructions(String UserID, String SP, String langCode)
	{
		String Data = "";
		
		// Only instructions assigned to this user for the given provider and language code match.
		// With several rows, the loop leaves Data at the last one; with none it stays "", which
		// getImage turns into null.
		Cursor c = db.rawQuery("select * from Table_ServiceProviderInstruction Where ID in "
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
	
	private String getServiceInstructions(String UserID, String SP, String SID, String langCode)
	{
		String Data = "";
		
		// Matches as getServiceProviderInstructions does, further narrowed by service ID; the last
		// matching row wins, and no match gives "".
		Cursor c = db.rawQuery("select * from Table_ServiceInstruction Where ID in "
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
	 * A missing or empty image gives null, which VoucherPrinting leaves off the voucher.
	 */
	private Bitmap getImage(String data)
	{
		if (data == null || data.equals(""))
			return null;
		// BitmapFactory.decodeByteArray gives null for bytes it cannot decode, so an image that
		// does not decode is also left off.
		return Utility.GetBitmap(Base64.decode(data, Base64.DEFAULT));
	}
	
	/**
	 * Completes the sold pins (the response's key decrypts their codes), records them as the last
	 * transaction, type 1, with their logos under type 0, as Reprint reads vouchers, and decodes
	 * the images for printing.
	 */
	private void fillVouchersParameters()
	{
		// This runs on the background thread from doInBackground, so the database writes below
		// happen off the main thread. pins is replaced by the response's list and edited in place.
		pins = response.getPin();
		
		// One Date stamps every pin, so all vouchers of a sale share the same stamp; a sale at
		// 14:05:09 gives SoldTime "14:05:09" on each.
		Date date = new Date();
		String SoldDate = DateFormat.format("yyyyMMdd", date).toString();
		String SoldTime = DateFormat.format("HH:mm:ss", date).toString();
		
		for (int i = 0; i < pins.size(); i++)
		{
			Pin pin = pins.get(i);
			pin.setKey(response.getKey());
			// The English service name is stored, whatever the UI language is.
			pin.setServiceName(selected_service.getNameEn());
			pin.setSoldDate(SoldDate);
			pin.setSoldTime(SoldTime);
		}
		
		updater.InsertLastTranaction(pins, user_Entity, 1);
		
		String logo_data = selected_serviceprovider.getLogo();
		// selected_language.getID() is the language code that both instruction queries compare
		// with LangCode.
		String ServiceProviderInstructions = getServiceProviderInstructions(user_Entity.getID(),
				selected_serviceprovider.getID(), selected_language.getID());
		String ServiceInstructions = getServiceInstructions(user_Entity.getID(),
				selected_serviceprovider.getID(), selected_service.getID(), selected_language.getID());
		
		// The raw Base64 strings are stored; only the copies kept in the fields below are decoded.
		updater.InsertLastTranactionLogos(logo_data, ServiceProviderInstructions, ServiceInstructions, user_Entity, 0);
		
		logo = getImage(logo_data);
		serviceProviderInstruction = getImage(ServiceProviderInstructions);
		serviceInstruction = getImage(ServiceInstructions);
	}
	
	/**
	 * Ends a sale's printing: clears isPrinting and runs a parameters reload that waited for it.
	 */
	private static void printingEnded()
	{
		// Static, so both onPostExecute and onActivityResult reach it. The flag is reset before
		// Main.LoadParameters runs, so one deferred request triggers one reload.
		isPrinting = false;
		if (LPnotificationRecev)
		{
			LPnotificationRecev = false;
			Main.LoadParameters();
		}
	}
	
	private void startPrinting(boolean is_reprint, int requestCode)
	{
		// Set again here because onActivityResult clears it before a reprint starts, so the
		// reprint is covered too.
		isPrinting = true;
		Intent vouchers = new Intent(getActivity(), VoucherPrinting.class);
		vouchers.putExtra("IS_OFFLINE", false);
		vouchers.putExtra("IS_REPRINT", is_reprint);
		// Pins and images go through static fields of C rather than the Intent, so they are set
		// before the activity starts.
		vouchers.putExtra("UserEntity", (Parcelable) user_Entity);
		C.PINS = pins;
		C.LOGO_IMAGE = logo;
		C.SERVICEPROVIDERINSTRUCTION = serviceProviderInstruction;
		C.SERVICEINSTRUCTION = serviceInstruction;
		// The result returns to this fragment's onActivityResult with the given request code.
		startActivityForResult(vouchers, requestCode);
	}
	
	/**
	 * Sells the chosen vouchers in the background. On success the balance refreshes and the
	 * vouchers go to the printer.
	 */
	class OnlineSaleClass extends AsyncTask<String, Void, Integer> {
		
		@Override
		protected void onPreExecute() {
			// Runs on the main thread before the network call; setting the flag here makes a
			// parameters reload that arrives during the sale wait for printingEnded.
			isPrinting = true;
			// The click checks ensure non-empty provider and language lists and a service position
			// above 0 by the time this runs.
			selected_serviceprovider = serviceproviders.get(sp_ServiceP.getSelectedItemPosition());
			selected_service = services.get(sp_Service.getSelectedItemPosition());
			selected_language = languages.get(sp_Languages.getSelectedItemPosition());
			quantity = edt_Quantity.getText().toString().trim();
			progress = MyProgressDialog.show(getActivity(), null, null, true, false, null);
		}
		
		/**
		 * Returns -1 when the call fails or throws. Any other value comes from the web service.
		 */
		@Override
		protected Integer doInBackground(String... params) {
			int result = -1;
			try {
				// A fresh DownloadOrder for each sale, so error text or pins from an earlier sale
				// never carry over.
				response = new DownloadOrder();
				// No printing-free sale, nickname or target mobile here: "0", "0" and "".
				result = WebService.OnlineStockRequest(user_Entity.getID(), user_Entity.getReferenceID(),
						selected_service.getID(), selected_serviceprovider.getID(), quantity,
						Utility.getAppVersion(context), Utility.getCurrentLanguage(context), response,
						"0", "0", "");
			} catch (Exception e) {
				result = -1;
			}
			
			// fillVouchersParameters runs only on a reply without an error. A failure inside it is
			// printed, and the result is still returned unchanged.
			if (result != -1 && response.getErrorDesc().equals(""))
			{
				try {
					fillVouchersParameters();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			return result;
		}
		
		@Override
		protected void onPostExecute(Integer result) {
			if (progress != null) {
				progress.dismiss();
			}
			progress = null;
			
			// Checked first, since after a -1 the response may never have been filled; then the
			// error text, then an empty pin list. Each of these three ends printing at once.
			if (result.intValue() == -1)
			{
				printingEnded();
				Utility.showAlert(getActivity(), getString(R.string.connectionerror));
			}
			else if (!response.getErrorDesc().equals(""))
			{
				printingEnded();
				Utility.showAlert(getActivity(), response.getErrorDesc());
			}
			else if (pins.size() == 0)
			{
				printingEnded();
				Utility.showAlert(getActivity(), getString(R.string.no_vouchers));
			}
			else
			{
				// Only this branch leaves isPrinting set; onActivityResult clears it when
				// VoucherPrinting finishes.
				Main.checkBalanceOperation();
				startPrinting(false, REQUEST_PRINT);
			}
		}
	}
	
	/**
	 * VoucherPrinting finishing ends printing. After a completed print, a reprint of the same
	 * vouchers is offered.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Printing ends here for both requests whatever the result code, so a canceled or failed
		// print also releases a waiting reload.
		if (requestCode == REQUEST_PRINT || requestCode == REQUEST_REPRINT) {
			printingEnded();
			
			// Only a first print that returned RESULT_OK offers a reprint. A reprint's own result
			// never asks again, so each sale gets at most one reprint offer.
			if (requestCode == REQUEST_PRINT && resultCode == Activity.RESULT_OK) {
				
				SweetAlertDialog Confirm = new SweetAlertDialog(getActivity(), SweetAlertDialog.WARNING_TYPE);
				Confirm.setTitleText(getActivity().getString(R.string.reprint_vouchers));
				Confirm.setConfirmText(getActivity().getString(R.string.ok));
				Confirm.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
					@Override
					public void onClick(SweetAlertDialog sDialog) {
						sDialog.dismissWithAnimation();
						// Prints again the same pins and images, still held in the fields and in
						// C.
						startPrinting(true, REQUEST_REPRINT);
					}
				});
				Confirm.setCancelButton(getActivity().getString(R.string.cancel), new SweetAlertDialog.OnSweetClickListener() {
					@Override
					public void onClick(SweetAlertDialog SweetAlertDialogTmp) {
						SweetAlertDialogTmp.dismissWithAnimation();
					}
				});
				
				// Not cancelable, so the dialog closes only through one of its two buttons.
				Confirm.setCancelable(false);
				Confirm.show();
			}
		}
	}
}
