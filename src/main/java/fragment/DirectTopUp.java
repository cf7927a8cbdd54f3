package fragment;

import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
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

import com.welrario.DirectTopUpPrinting;
import com.welrario.Main;
import com.welrario.R;

import entity.Service;
import entity.ServiceProvider;
import entity.TopUp;
import entity.TopUp_Entity;
import entity.TopUps;
import entity.User;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;

import utility.C;
import utility.ContentUpdater;
import utility.DatabaseHelper;
import utility.MyProgressDialog;
import utility.Utility;
import utility.WebService;

/**
 * Tops up a mobile number from the user's balance, then prints the receipt on the Zebra printer
 * through DirectTopUpPrinting.
 */
public class DirectTopUp extends Fragment
{
	/**
	 * Main and the push service read these by class name. isPrinting is true from the start of a
	 * top-up until its printing ends, and a parameters reload asked for meanwhile only sets
	 * LPnotificationRecev, which printingEnded then acts on.
	 */
	public static boolean isPrinting = false;
	public static boolean LPnotificationRecev = false;
	
	View myFragmentView;
	
	/**
	 * Static, so LoadServiceProvidersServices can refill the spinners from Main after a
	 * parameters reload. They point at the most recently created view of this screen.
	 */
	static Context context;
	static User user_Entity;
	static SQLiteDatabase db;
	
	private DatabaseHelper dbHelper;
	static ContentUpdater updater;
	
	static Spinner sp_ServiceP, sp_Service;
	static ArrayList<ServiceProvider> serviceproviders = new ArrayList<ServiceProvider>();
	static ArrayList<String> serviceproviders_names = new ArrayList<String>();
	
	static ArrayList<Service> services = new ArrayList<Service>();
	static ArrayList<String> services_names = new ArrayList<String>();
	
	EditText edt_Mobile, edt_Amount;
	MyProgressDialog progress;
	Button btn_TopUp;
	
	TopUps response;
	
	// The choice is taken when the top-up starts, so the background work never reads the views.
	ServiceProvider selected_serviceprovider;
	Service selected_service;
	String mobile, amount;
	
	public Bitmap logo = null;
	
	/**
	 * Request code for DirectTopUpPrinting. Its finish is the end of printing.
	 */
	private static final int REQUEST_PRINT = 2;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) 
	{
		if (myFragmentView == null)
		{
			user_Entity = getArguments().getParcelable("user_entity");
			context = getActivity();
			
			myFragmentView = inflater.inflate(R.layout.direct_topup, container, false);
			
			dbHelper = new DatabaseHelper(getActivity());
			db = dbHelper.getWritableDatabase();
			updater = new ContentUpdater(getActivity(), db);
			
			sp_ServiceP = myFragmentView.findViewById(R.id.sp_ServiceP);
			sp_Service = myFragmentView.findViewById(R.id.sp_Service);
			
			LoadServiceProvidersServices();
			
			edt_Mobile = myFragmentView.findViewById(R.id.edt_Mobile);
			edt_Amount = myFragmentView.findViewById(R.id.edt_Amount);
			
			btn_TopUp = myFragmentView.findViewById(R.id.btn_TopUp);
			btn_TopUp.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v) 
				{
					Utility.dismissKeyBoard(getActivity());
					if (serviceproviders.size() == 0)
					{
						Utility.showToast(getActivity(), getResources().getString(R.string.select_serviceprovider));
					}
					else if (services.size() == 0 || sp_Service.getSelectedItemPosition() == 0)
					{
						Utility.showToast(getActivity(), getResources().getString(R.string.select_service));
					}
					else if (edt_Mobile.getText().toString().trim().equals(""))
					{
						Utility.showToast(getActivity(), getResources().getString(R.string.enter_mobile));
					}
					else if (edt_Amount.getText().toString().trim().equals(""))
					{
						Utility.showToast(getActivity(), getResources().getString(R.string.enter_amount));
					}
					else if (!isAllowedAmount(edt_Amount.getText().toString().trim()))
					{
						Utility.showToast(getActivity(), getResources().getString(R.string.enter_validamount));
					}
					else if (!Utility.isConnected(getActivity()))
					{
						Utility.showToast(getActivity(), getResources().getString(R.string.alert_need_internet_connection));
					}
					else
					{
						new DirectTopUpClass().execute();
					}
				}
			});
		}
		
		return myFragmentView;
	}
	
	/**
	 * Checks the amount against the user's top-up bounds: from Min to Max, a whole multiple of
	 * Multiply, and one of the allowed amounts when that list is not empty. A bound the login did
	 * not send (null) is not checked. Amounts are compared as decimals, so "5" matches "5.000".
	 */
	private boolean isAllowedAmount(String amount_text)
	{
		BigDecimal value;
		try {
			value = new BigDecimal(amount_text);
		} catch (NumberFormatException e) {
			return false;
		}
		
		if (value.signum() <= 0)
			return false;
		
		TopUp_Entity bounds = user_Entity.getTopup();
		if (bounds != null)
		{
			if (bounds.getMin() != null && value.compareTo(BigDecimal.valueOf(bounds.getMin())) < 0)
				return false;
			if (bounds.getMax() != null && value.compareTo(BigDecimal.valueOf(bounds.getMax())) > 0)
				return false;
			if (bounds.getMultiply() != null && bounds.getMultiply() > 0
					&& value.remainder(BigDecimal.valueOf(bounds.getMultiply())).signum() != 0)
				return false;
		}
		
		ArrayList<String> allowed = user_Entity.getTopupAMT();
		if (allowed != null && allowed.size() > 0)
		{
			for (int i = 0; i < allowed.size(); i++)
			{
				try {
					if (new BigDecimal(allowed.get(i).trim()).compareTo(value) == 0)
						return true;
				} catch (NumberFormatException e) {
				}
			}
			return false;
		}
		
		return true;
	}
	
	/**
	 * Fills the service provider and service spinners from the saved catalogue. Main calls it on
	 * the main thread once a parameters reload has ended.
	 */
	public static void LoadServiceProvidersServices()
	{
		serviceproviders.clear();
		serviceproviders_names.clear();
		
		updater.getAllServiceProviders(user_Entity.getID(), serviceproviders, serviceproviders_names);
		ArrayAdapter<String> providersAdapter = new ArrayAdapter<String>(context, R.layout.support_simple_spinner_dropdown_item, serviceproviders_names);
		providersAdapter.setDropDownViewResource(R.layout.support_simple_spinner_dropdown_item);
		sp_ServiceP.setAdapter(providersAdapter);
		
		sp_ServiceP.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
		{
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) 
			{
				services = new ArrayList<Service>();
				services_names = new ArrayList<String>();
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
		Service service = new Service();
		service.setID("-1");
		service.setNameEn(context.getString(R.string.service));
		service.setNameAr(context.getString(R.string.service));
		services.add(service);
		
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
	
	
	/**
	 * Records the answered top-up as the last transaction, type 2, with the service's error text,
	 * and the provider logo under type 1, as Reprint reads top-ups. A refused top-up has no
	 * details, so the asked amount is recorded with the refusal.
	 */
	private void fillTopUpParameters()
	{
		Date date = new Date();
		String SoldDate = DateFormat.format("yyyyMMdd", date).toString();
		String SoldTime = DateFormat.format("HH:mm:ss", date).toString();
		
		if (response.getTopup().size() == 0)
		{
			TopUp topUp = new TopUp();
			topUp.setAmount(amount);
			response.getTopup().add(topUp);
		}
		
		for (int i = 0; i < response.getTopup().size(); i++)
		{
			TopUp topUp = response.getTopup().get(i);
			topUp.setMobileNo(C.MOPRE + mobile);
			topUp.setSolddate(SoldDate);
			topUp.setSoldtime(SoldTime);
		}
		
		updater.InsertLastTopUp(response, user_Entity);
		
		// The record keeps the prefix, as Reprint reads it; the receipt shows the number as typed.
		for (int i = 0; i < response.getTopup().size(); i++)
			response.getTopup().get(i).setMobileNo(mobile);
		
		String logo_data = selected_serviceprovider.getLogo();
		updater.InsertLastTranactionLogos(logo_data, "", "", user_Entity, 1);
		
		if (logo_data != null && !logo_data.equals(""))
			logo = Utility.GetBitmap(Base64.decode(logo_data, Base64.DEFAULT));
		else
			logo = null;
	}
	
	/**
	 * Ends a top-up's printing: clears isPrinting and runs a parameters reload that waited for it.
	 */
	private static void printingEnded()
	{
		isPrinting = false;
		if (LPnotificationRecev)
		{
			LPnotificationRecev = false;
			Main.LoadParameters();
		}
	}
	
	/**
	 * Tops up in the background. On success the balance refreshes and the receipt goes to the
	 * printer.
	 */
	class DirectTopUpClass extends AsyncTask<String, Void, Integer> {
		
		@Override
		protected void onPreExecute() {
			isPrinting = true;
			selected_serviceprovider = serviceproviders.get(sp_ServiceP.getSelectedItemPosition());
			selected_service = services.get(sp_Service.getSelectedItemPosition());
			mobile = edt_Mobile.getText().toString().trim();
			amount = edt_Amount.getText().toString().trim();
			progress = MyProgressDialog.show(getActivity(), null, null, true, false, null);
		}
		
		/**
		 * Returns -1 when the call fails or throws. Any other value comes from the web service.
		 */
		@Override
		protected Integer doInBackground(String... params) {
			int result = -1;
			try {
				response = new TopUps();
				// A plain mobile number, printed: withoutprinting and isNickname are "0".
				result = WebService.DirectTopup(user_Entity.getID(), user_Entity.getReferenceID(),
						Utility.getDeviceId(context), selected_service.getID(), selected_serviceprovider.getID(),
						amount, mobile, Utility.getCurrentLanguage(context), Utility.getAppVersion(context),
						response, "0", "0");
			} catch (Exception e) {
				result = -1;
			}
			
			if (result != -1)
			{
				try {
					fillTopUpParameters();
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
			else
			{
				Main.checkBalanceOperation();
				C.TOPUP = response.getTopup();
				C.LOGO_IMAGE = logo;
				Intent topup = new Intent(getActivity(), DirectTopUpPrinting.class);
				startActivityForResult(topup, REQUEST_PRINT);
			}
		}
	}
	
	/**
	 * DirectTopUpPrinting finishing ends printing.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == REQUEST_PRINT) {
			printingEnded();
		}
	}
}
