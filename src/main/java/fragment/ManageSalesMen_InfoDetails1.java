/*
 * Shows an edit form for one linked user, filled from the "user_entity2" argument, while the
 * acting user from "user_entity" decides which role buttons and transfer options appear. The role
 * radio buttons, the terminal spinner, the limit checkbox and the password field update shared
 * fields such as iSelectedType and the two status icons. The Update button checks the form in a
 * fixed order, then subscribes to an observable that sends an "update" request on an io thread.
 * The result comes back on the main thread, where the response filled in by the request is read.
 * On success, a dialog refreshes the salesmen list and leaves the screen.
 */
package fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.Spinner;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.welrario.R;

import entity.RequestResponse;
import entity.Terminal;
import entity.User;

import java.util.ArrayList;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

import utility.MyProgressDialog;
import utility.Utility;
import utility.WebService;

public class ManageSalesMen_InfoDetails1 extends Fragment{

	/**
	 * Cached root view: onCreateView builds and wires everything only once, and later calls return
	 * this same view with its current field values.
	 */
	View myFragmentView;
	EditText edt_FullName, edt_UserName, edt_Password, edt_Mobile,edt_Email,edt_DailyLimit,edt_DailyLimitPerTransaction;
	ImageButton btn_Visibility;
	CheckBox cb_UseLimits, cb_UseStock, cb_UserLocked, cb_TTD, cb_TTT, cb_TFD, cb_TFT, cb_TTDR;
	
	RadioGroup rg_Distributor, rg_Merchant;
	RadioButton rb_Distributor, rb_SalesMan, rb_Merchant, rb_Cashier;
	Spinner sp_Terminal;
	RelativeLayout rl_Terminal;
	
	MyProgressDialog progress;
    RequestResponse response;
    Subscription updateSubscription;
    
    User user_Entity, linkedUser_Entity;
    
    /**
     * Only user_terminals starts as an empty list; terminals is the argument list assigned in
     * onCreateView, and user_terminals becomes a placeholder row followed by it.
     */
    ArrayList<Terminal> terminals, user_terminals = new ArrayList<Terminal>();
    /**
     * Kept parallel to user_terminals, so spinner position i names user_terminals.get(i).
     */
    ArrayList<String> terminals_names = new ArrayList<String>();
	
	/**
	 * Whether the password is currently shown in plain text; false means it is masked.
	 */
	boolean isVisible = false;
	/**
	 * Role code sent as the user type. The radio listeners set it to 3 for distributor, 5 for
	 * salesman, 4 for merchant and 6 for cashier.
	 */
	int iSelectedType = 0;
	
	Button btn_Update;
	ImageView warning, correct;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
	
	
		if (myFragmentView == null) {

			myFragmentView =  inflater.inflate(
					R.layout.manage_salesmen_infodetails1, container, false);

			user_Entity = getArguments().getParcelable("user_entity");
			linkedUser_Entity = getArguments().getParcelable("user_entity2");
			terminals = getArguments().getParcelableArrayList("terminals_bundles");

			// Starts as the linked user's own type, so it is still sent if no radio button gets
			// checked below. A non-numeric type throws NumberFormatException here.
			iSelectedType = Integer.parseInt(linkedUser_Entity.getType());

			//get references
			edt_FullName = myFragmentView.findViewById(R.id.edt_FullName);
			edt_FullName.setText(linkedUser_Entity.getFullName());

			edt_UserName = myFragmentView.findViewById(R.id.edt_UserName);
			edt_UserName.setText(linkedUser_Entity.getUserName());

			edt_Password = myFragmentView.findViewById(R.id.edt_Password);





			warning = myFragmentView.findViewById(R.id.warning);
			correct = myFragmentView.findViewById(R.id.correct);






			// Attached before the stored password is set, so that setText also runs
			// afterTextChanged and the icons show the state of the existing password.
			edt_Password.addTextChangedListener(new TextWatcher() {

				@Override
				public void onTextChanged(CharSequence s, int start, int before,
										  int count) {

				}

				@Override
				public void beforeTextChanged(CharSequence s, int start,
											  int count, int after) {

				}

				@Override
				public void afterTextChanged(Editable s) {

					// The green icon is shown only when the text passes
					// Utility.checkPasswordRules; otherwise the warning icon is shown, and tapping
					// it explains the rule.
					if (Utility.checkPasswordRules(s.toString()))
					{
						warning.setVisibility(View.GONE);
						correct.setVisibility(View.VISIBLE);
					}
					else{

						warning.setVisibility(View.VISIBLE);
						correct.setVisibility(View.GONE);

					}



				}
			});




			warning.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					Utility.showAlert(getActivity(), getString(R.string.passwordisshort));

				}
			});









			// Filling the field here fires the watcher above, so warning and correct start out
			// matching the saved password.
			edt_Password.setText(linkedUser_Entity.getPassword());

			edt_Mobile = myFragmentView.findViewById(R.id.edt_Mobile);
			edt_Mobile.setText(linkedUser_Entity.getPhoneNumber());

			edt_Email = myFragmentView.findViewById(R.id.edt_Email);
			edt_Email.setText(linkedUser_Entity.getEmail());

			edt_DailyLimit = myFragmentView.findViewById(R.id.edt_dailylimit);
			edt_DailyLimit.setText(linkedUser_Entity.getUpperDailyLimit());

			edt_DailyLimitPerTransaction = myFragmentView.findViewById(R.id.edt_dailylimitpertransaction);
			edt_DailyLimitPerTransaction.setText(linkedUser_Entity.getUpperDailyPerTransaction());

			btn_Visibility = myFragmentView.findViewById(R.id.btn_Visibility);
			btn_Visibility.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					// Each tap flips between the visible-password and masked input types, and
					// swaps the icon to show the action the next tap will take.
					if (!isVisible)
					{
						//show
						edt_Password.setInputType(InputType.TYPE_CLASS_TEXT|InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);

						btn_Visibility.setBackgroundResource(R.drawable.iv_invisible);
						isVisible = true;
					}
					else
					{
						//hide
						edt_Password.setInputType(InputType.TYPE_CLASS_TEXT|InputType.TYPE_TEXT_VARIATION_PASSWORD);

						btn_Visibility.setBackgroundResource(R.drawable.iv_visible);
						isVisible = false;
					}
				}
			});

			rg_Distributor = myFragmentView.findViewById(R.id.rg_Distributor);

			rg_Merchant = myFragmentView.findViewById(R.id.rg_Merchant);

			rb_Distributor = myFragmentView.findViewById(R.id.rb_Distributor);
			rb_Distributor.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

				@Override
				public void onCheckedChanged(CompoundButton buttonView,
						boolean isChecked) {

					// Only the newly checked button changes iSelectedType. Unchecking a button
					// leaves the value for the next checked one to overwrite.
					if (isChecked)
					{
						iSelectedType = 3;
					}
				}
			});

			rb_SalesMan = myFragmentView.findViewById(R.id.rb_Salesman);
			rb_SalesMan.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

				@Override
				public void onCheckedChanged(CompoundButton buttonView,
						boolean isChecked) {

					if (isChecked)
					{
						iSelectedType = 5;
					}
				}
			});

			rb_Merchant = myFragmentView.findViewById(R.id.rb_Merchant);
			rb_Merchant.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

				@Override
				public void onCheckedChanged(CompoundButton buttonView,
						boolean isChecked) {

					if (isChecked)
					{
						iSelectedType = 4;
					}
				}
			});

			rb_Cashier = myFragmentView.findViewById(R.id.rb_Cashier);
			rb_Cashier.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

				@Override
				public void onCheckedChanged(CompoundButton buttonView,
						boolean isChecked) {

					if (isChecked)
					{
						iSelectedType = 6;
						// Choosing cashier brings up the terminal row and preselects the linked
						// user's current terminal, if it is in the list.
						rl_Terminal.setVisibility(View.VISIBLE);

						ChooseTerminal();
					}
				}
			});

			// These views are looked up, and the terminals loaded, before any setChecked call
			// below, because the cashier listener uses rl_Terminal and ChooseTerminal as soon as
			// rb_Cashier becomes checked.
			rl_Terminal = myFragmentView.findViewById(R.id.rl_Terminal);
			sp_Terminal = myFragmentView.findViewById(R.id.sp_Terminal);
			LoadTerminals();


			// A distributor (type 3) sees the distributor/salesman pair. Any linked type other
			// than 3 is shown as salesman. For example, a linked type 6 becomes rb_SalesMan, so
			// iSelectedType 5 is sent. For acting types other than 3 or 4, no button is checked
			// and the parsed type is kept.
			if (user_Entity.getType().equals("3"))
			{
				// user he distributor , so it can add salesmen , and distributors


				//get user type

				if (linkedUser_Entity.getType().equals("3"))
				{
					//distributor
					rb_Distributor.setChecked(true);
				}
				else
				{
					rb_SalesMan.setChecked(true);
				}
			}
			else if (user_Entity.getType().equals("4"))
			{
				// user is merchant, so must contain merchants, cashiers

				rg_Merchant.setVisibility(View.VISIBLE);

				// A merchant (type 4) sees the merchant/cashier pair. Any linked type other than 4
				// is treated as cashier, which needs a terminal.
				if (linkedUser_Entity.getType().equals("4"))
				{
					rb_Merchant.setChecked(true);
				}
				else
				{

					rb_Cashier.setChecked(true);

					rl_Terminal.setVisibility(View.VISIBLE);

					ChooseTerminal();
				}
			}

			cb_UseLimits = myFragmentView.findViewById(R.id.cb_UseLimits);
			// When the box is checked, both limit fields are shown; when it is unchecked, both are
			// hidden.
			cb_UseLimits.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

				@Override
				public void onCheckedChanged(CompoundButton buttonView,
						boolean isChecked) {

					if (isChecked) {
						edt_DailyLimit.setVisibility(View.VISIBLE);
						edt_DailyLimitPerTransaction.setVisibility(View.VISIBLE);
					}
					else
					{
						edt_DailyLimit.setVisibility(View.GONE);
						edt_DailyLimitPerTransaction.setVisibility(View.GONE);
					}
				}
			});

			// The else branch hides the fields directly, because leaving an unchecked box
			// unchecked fires no change event to do it.
			if (linkedUser_Entity.getIsCheckingDailyLimit().equals("1"))
			{
				cb_UseLimits.setChecked(true);
			}
			else
			{
				edt_DailyLimit.setVisibility(View.GONE);
				edt_DailyLimitPerTransaction.setVisibility(View.GONE);
			}

			cb_UserLocked = myFragmentView.findViewById(R.id.cb_UserLocked);
			// The locked flag is read as the text "true", but on update it is sent as "1" or "0".
			if (linkedUser_Entity.getLocked().equals("true"))
			{
				cb_UserLocked.setChecked(true);
			}

			cb_UseStock = myFragmentView.findViewById(R.id.cb_UseStock);
			if (linkedUser_Entity.getUseStockForOtherUsersRelatedtoSameWallet().equals("1"))
			{
				cb_UseStock.setChecked(true);
			}

			//get transfers permission


			cb_TTD = myFragmentView.findViewById(R.id.cb_TTD);
			// user_Entity's flags decide which transfer options are shown, and linkedUser_Entity's
			// flags decide which are checked. Hiding a box does not clear it, and its checked
			// state is still sent.
			if (user_Entity.getTransfer_To_Distributor().equals("0"))
			{
				//user have not allow to transfer to distributor , then he can not give this allow to the sub users.
				cb_TTD.setVisibility(View.GONE);
			}
			if (linkedUser_Entity.getTransfer_To_Distributor().equals("1"))
			{
				cb_TTD.setChecked(true);
			}

			cb_TTT = myFragmentView.findViewById(R.id.cb_TTT);

			if (user_Entity.getTransfer_To_Terminal().equals("0"))
			{
				cb_TTT.setVisibility(View.GONE);
			}

			if (linkedUser_Entity.getTransfer_To_Terminal().equals("1"))
			{
				cb_TTT.setChecked(true);
			}

			cb_TFD = myFragmentView.findViewById(R.id.cb_TFD);

			if (user_Entity.getTransfer_From_Distributor().equals("0"))
			{
				cb_TFD.setVisibility(View.GONE);
			}

			if (linkedUser_Entity.getTransfer_From_Distributor().equals("1"))
			{
				cb_TFD.setChecked(true);
			}

			cb_TFT = myFragmentView.findViewById(R.id.cb_TFT);

			if (user_Entity.getTransfer_From_Terminal().equals("0"))
			{
				cb_TFT.setVisibility(View.GONE);
			}

			if (linkedUser_Entity.getTransfer_From_Terminal().equals("1"))
			{
				cb_TFT.setChecked(true);
			}

			cb_TTDR = myFragmentView.findViewById(R.id.cb_TTDR);

			if (user_Entity.getTransfer_To_DifferentRoot().equals("0"))
			{
				cb_TTDR.setVisibility(View.GONE);
			}

			if (linkedUser_Entity.getTransfer_To_DifferentRoot().equals("1"))
			{
				cb_TTDR.setChecked(true);
			}

			btn_Update = myFragmentView.findViewById(R.id.btn_Update);
			// The checks run in order, and only the first one that fails shows its toast. The
			// request starts only when all of them pass and the device is connected; if it is
			// offline, nothing happens.
			btn_Update.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					Utility.dismissKeyBoard(getActivity());
					
					//validation on full name
					if (edt_FullName.getText().toString().trim().equals(""))
					{
						Utility.showToast(getActivity(), getResources().getString(R.string.enter_fullname));
					}
					else if (edt_UserName.getText().toString().trim().equals(""))
					{
						Utility.showToast(getActivity(), getResources().getString(R.string.enter_username));
					}
					else if (edt_Password.getText().toString().equals(""))
					{
						Utility.showToast(getActivity(), getResources().getString(R.string.enter_password));
					}
					else if (!Utility.checkPasswordRules(edt_Password.getText().toString()))
					{
						Utility.showToast(getActivity(), getResources().getString(R.string.passwordisshort));
					}
					else if (edt_Mobile.getText().toString().trim().equals(""))
					{
						Utility.showToast(getActivity(), getResources().getString(R.string.enter_mobile));
					}
					else if (!edt_Email.getText().toString().trim().equals("") && !Utility.isEmailValid(edt_Email.getText().toString().trim()))
					{
						Utility.showToast(getActivity(), getResources().getString(R.string.enter_validemail));
					}
					else if (iSelectedType == 6 && (terminals.size() == 0 || sp_Terminal.getSelectedItemPosition()==0))
					{
						Utility.showToast(getActivity(), getResources().getString(R.string.select_terminal));
					}
					else if (cb_UseLimits.isChecked() && edt_DailyLimit.getText().toString().trim().equals(""))
					{
						Utility.showToast(getActivity(), getResources().getString(R.string.enter_dailylimit));
					}
					else if (cb_UseLimits.isChecked() && edt_DailyLimitPerTransaction.getText().toString().trim().equals(""))
					{
						Utility.showToast(getActivity(), getResources().getString(R.string.enter_dailylimitpertransaction));
					}
					else if (Utility.isConnected(getActivity()))
					{
						handleLinkedUsersRequestOperation();
					}
				}
			});
		} 

		return myFragmentView;
	}

	private void LoadTerminals()
	{
		// Placeholder with ID "-1" at index 0, so spinner positions line up with user_terminals.
		// For example, with two terminals, positions 1 and 2 are terminals.get(0) and
		// terminals.get(1).
		Terminal t = new Terminal();
		t.setID("-1");
		t.setName(getString(R.string.service));
		user_terminals.add(0,t);
		// Throws if the terminals argument was missing, since terminals would be null.
		user_terminals.addAll(terminals);

		for(int i = 0; i<user_terminals.size() ;i++){

			Terminal item = user_terminals.get(i);
			terminals_names.add(item.getName());
		}

		ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(getActivity(),
				R.layout.support_simple_spinner_dropdown_item, terminals_names);


		dataAdapter
		.setDropDownViewResource(R.layout.support_simple_spinner_dropdown_item);

		// attaching data adapter to spinner
		sp_Terminal.setAdapter(dataAdapter);
	}

	/**
	 * Selects the spinner row whose terminal ID matches linkedUser_Entity's TID, ignoring case. If
	 * nothing matches, the selection is left as it was.
	 */
	private void ChooseTerminal()
	{
		// The loop does not stop at a match, so if two IDs match, the later row is the one left
		// selected.
		for(int i = 0; i<user_terminals.size() ;i++){

			Terminal item = user_terminals.get(i);

			if (linkedUser_Entity.getTID().equalsIgnoreCase(item.getID()))
			{
				sp_Terminal.setSelection(i);
			}
		}
	}




	/**
	 * Built once when the fragment is created. Each subscribe runs
	 * HandleLinkedUserRequestOperation on an io thread, emits its Integer once and completes, with
	 * delivery on the main thread.
	 */
	final Observable HandleLinkedUsersRequestObservable = Observable.create(new Observable.OnSubscribe() {

		@Override
		public void call(Object subscriber) {


			((Subscriber) subscriber).onNext(HandleLinkedUserRequestOperation());
			((Subscriber) subscriber).onCompleted();

		}
	}).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());

	private void handleLinkedUsersRequestOperation() {


		// Checks connectivity again, so the method does nothing when offline, even if it is called
		// from somewhere other than the Update button.
		if (Utility.isConnected(getActivity())) {

			// Shown before subscribing. It is dismissed in onCompleted or onError, or in onDestroy
			// if the screen goes first.
			progress = MyProgressDialog.show(getActivity(), null, null, true, false, null);



			updateSubscription = HandleLinkedUsersRequestObservable.subscribe(new Subscriber() {
				@Override
				public void onCompleted() {
					progress.dismiss();
				}

				@Override
				public void onError(Throwable e) {
					progress.dismiss();

				}

				@Override
				public void onNext(Object o) {

					// -1 comes from the catch in HandleLinkedUserRequestOperation. Any other value
					// means the request ran, and response holds the server's reply.
					if ((Integer) o == -1) {

						Utility.showToast(getActivity(),
								getString(R.string.connectionerror));
					} else {
						// A non-empty ErrorDesc is shown as a toast, and the user stays on the
						// form. Only an empty ErrorDesc counts as success.
						if (!response.getErrorDesc().equals("")) {

							Utility.showToast(getActivity(), response.getErrorDesc());
						} else {

							SweetAlertDialog d=new SweetAlertDialog(getActivity(), SweetAlertDialog.SUCCESS_TYPE)
							.setTitleText(response.getMessage())
							.setConfirmText(getString(R.string.ok))
							.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
								@Override
								public void onClick(SweetAlertDialog sSweetAlertDialog) {

									sSweetAlertDialog.dismissWithAnimation();

									// Refreshes the list screen through its static instance before
									// popping back to it, so the edited user shows up to date.
									ManageSalesMen_List.manageSalesMen_list.Refresh();
									getActivity().onBackPressed();
									
								}
							});
							
							// The dialog cannot be cancelled, so the user must press confirm,
							// which is the path that refreshes the list and goes back.
							d.setCancelable(false);
							d.show();
						}
					}

				}
			});

		}
	}


	/**
	 * Returns the code from WebService.HandleMyLinkedUsers, or -1 if anything in the block throws,
	 * which onNext reports as a connection error.
	 */
	private Integer HandleLinkedUserRequestOperation() {
		int res = 0;

		try {
			
			
			String daily_limit = edt_DailyLimit.getText().toString().trim();
			String daily_limit_per_transaction = edt_DailyLimitPerTransaction.getText().toString().trim();
			
			// When limits are off, blank limit fields are sent as "0", but any typed value is
			// still sent as it is. For example, unchecked with "500" sends "500" with the limit
			// flag "0".
			if (!cb_UseLimits.isChecked())
			{
				if (edt_DailyLimit.getText().toString().trim().equals(""))
				{
					daily_limit = "0";
				}
				
				if (edt_DailyLimitPerTransaction.getText().toString().trim().equals(""))
				{
					daily_limit_per_transaction = "0";
				}
			}

			// A fresh RequestResponse is used for every request. The web call fills it before the
			// Integer is emitted, so onNext reads this request's reply.
			response = new RequestResponse();

			String app_version = Utility.getAppVersion(getActivity());
			
			String lang = Utility.getCurrentLanguage(getActivity());

			// This sends an "update" for linkedUser_Entity's ID. A cashier's TID is the terminal chosen;
			// otherwise the TID, like the merchant transfer flags and the permission list, is
			// passed through from linkedUser_Entity unchanged. Every checkbox is sent as "1" or "0".
			res = WebService.HandleMyLinkedUsers(user_Entity.getID(), 
					user_Entity.getReferenceID(), 
					"", 
					"update", 
					linkedUser_Entity.getID(),
					edt_UserName.getText().toString(),
					edt_Password.getText().toString(),
					edt_FullName.getText().toString(),
					cb_UserLocked.isChecked() == true ? "1" : "0",
					edt_Email.getText().toString(),
					edt_Mobile.getText().toString(),
					Integer.toString(iSelectedType),
					iSelectedType == 6 ? user_terminals.get(sp_Terminal.getSelectedItemPosition()).getID() : linkedUser_Entity.getTID(),
					cb_TTD.isChecked()==true ? "1":"0",
					linkedUser_Entity.getTransfer_To_Merchant(),
					cb_TTT.isChecked() == true ? "1":"0",
					cb_TTDR.isChecked()==true ? "1":"0",
					cb_TFD.isChecked()==true ? "1":"0",
							linkedUser_Entity.getTransfer_From_Merchant(),
							cb_TFT.isChecked()==true ? "1":"0",
							daily_limit,
							daily_limit_per_transaction,
							cb_UseLimits.isChecked()==true ? "1":"0",
							cb_UseStock.isChecked()==true? "1":"0",
							linkedUser_Entity.getPermissions().getPermission(),
							app_version,
							lang,
							response);


		} catch (Exception ex) {

			progress.dismiss();

			// Marks the failure for onNext, which then shows the connection error toast.
			res = -1;

		}

		return res;
	}

	@Override
	public void onDestroy() {
		// A reply that comes after the screen has gone is dropped, and its dialog closed.
		if (updateSubscription != null)
			updateSubscription.unsubscribe();
		if (progress != null)
			progress.dismiss();
		super.onDestroy();
	}

}
