/*
 * Lets a user move balance to or from a distributor, a merchant or a terminal. onCreateView lists
 * only the transfer options the user's permission flags allow, and choosing one sets
 * iTransfereType and shows the matching target field. Each of the four Observables runs one
 * WebService call on an io thread and hands its Integer status to a main-thread subscriber, which
 * then reads the entity field that call filled. A status of -1 means the call threw, and a
 * non-empty ErrorDesc means the server refused. After a successful transfer the balance label may
 * be refreshed, and then Utility.normalAndFinish runs.
 */
package fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.Spinner;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.welrario.Main;
import com.welrario.R;

import entity.Balance;
import entity.BigDealerName_Entity;
import entity.Distributor;
import entity.Distributors;
import entity.Permission;
import entity.RequestResponse;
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

public class Transfer extends Fragment {
    Spinner sp_TransferOptions, sp_Distributors;
    RelativeLayout rl_Distributors;
    EditText edt_dealer, edt_MerchantID, edt_TerminalID, edt_Amount;
    Button btn_Submit;

    /**
     * Starts empty, so the first choice of a distributor type triggers a fetch.
     * DistributorOperation replaces it on each fetch, and after a successful load its list begins
     * with a placeholder, so a spinner position is also an index into this list.
     */
    Distributors distributor_Entity = new Distributors();
    /**
     * Filled in the same order as distributor_Entity's list, so one spinner position indexes both
     * lists.
     */
    ArrayList<String> distributor_names = new ArrayList<>();
    /**
     * Transfer type code: 0 none, 1 to distributor, 2 to merchant, 3 from distributor, 4 from
     * merchant, 5 to terminal, 6 from terminal. It is sent to WebService.Transfer as a decimal
     * string.
     */
    int iTransfereType = 0;
    /**
     * Shared by the dealer lookup, the distributor fetch and the transfer. Each call replaces it,
     * so onDestroy can only dismiss the most recent dialog.
     */
    MyProgressDialog progress;
    User user_Entity;
    View myFragmentView;
    private Fragment thisfragment;
    BigDealerName_Entity dealer_entity;

    RequestResponse response_Entity;
    /**
     * Holds whichever of the dealer, distributor or transfer subscriptions started last. The
     * balance check is never stored here.
     */
    Subscription subscription;

    /**
     * Built once per fragment instance. Observable.create gives a cold source, so each subscribe
     * runs DistributorOperation again on an io thread and delivers its status on the main thread.
     * The operation catches every exception, so the emitted value is always an Integer.
     */
    final Observable DistributorObservable = Observable.create(new Observable.OnSubscribe() {
        @Override
        public void call(Object subscriber) {
            ((Subscriber) subscriber).onNext(Transfer.this.DistributorOperation());
            ((Subscriber) subscriber).onCompleted();
        }
    }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());

    /**
     * Same pattern as above. Each subscribe repeats the dealer-name lookup for whatever terminal
     * ID the field holds at that moment.
     */
    final Observable DealerNameObservable = Observable.create(new Observable.OnSubscribe() {
        @Override
        public void call(Object subscriber) {
            ((Subscriber) subscriber).onNext(Transfer.this.DealerNameOperation());
            ((Subscriber) subscriber).onCompleted();
        }
    }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());

    /**
     * Same pattern as above, wrapping TransferOperation. Its subscriber in transferOperation
     * decides between the error alert and finishing.
     */
    final Observable TransferObservable = Observable.create(new Observable.OnSubscribe() {
        @Override
        public void call(Object subscriber) {
            ((Subscriber) subscriber).onNext(Transfer.this.TransferOperation());
            ((Subscriber) subscriber).onCompleted();
        }
    }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());

    Balance balance_Entity;
    /**
     * Same pattern as above, wrapping BalanceOperation. It is used only after a successful
     * transfer.
     */
    final Observable BalanceObservable = Observable.create(new Observable.OnSubscribe() {
        @Override
        public void call(Object subscriber) {
            ((Subscriber) subscriber).onNext(Transfer.this.BalanceOperation());
            ((Subscriber) subscriber).onCompleted();
        }
    }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());

    /**
     * A new Distributors object is assigned before the call, and WebService.GetDistributors fills
     * it. When onNext runs, distributor_Entity therefore holds this call's data. Any exception,
     * including a missing user_Entity, becomes -1.
     */
    private Integer DistributorOperation() {
        try {
            distributor_Entity = new Distributors();

            String sAppVersion = Utility.getAppVersion(getActivity());
            String sCurrentLanguage = Utility.getCurrentLanguage(getActivity());

            return WebService.GetDistributors(user_Entity.getID(), user_Entity.getReferenceID(), sCurrentLanguage, sAppVersion, distributor_Entity);
        } catch (Exception ex) {
            return -1;
        }
    }

    /**
     * Reads the terminal ID text from the EditText while running on the io thread, and the result
     * lands in a fresh dealer_entity.
     */
    private Integer DealerNameOperation() {
        try {
            dealer_entity = new BigDealerName_Entity();

            return WebService.GetDealerName(user_Entity.getID(), edt_TerminalID.getText().toString(), dealer_entity);
        } catch (Exception ex) {
            return -1;
        }
    }

    /**
     * Reads the spinner position and text fields at the moment it runs, not at the moment Submit
     * was tapped. Example: with type 3 and distributor spinner position 2, sID is the ID at list
     * index 2, which is the second distributor the server returned because index 0 is the
     * placeholder.
     */
    private Integer TransferOperation() {
        try {
            String sID = "";
            String sAppVersion = Utility.getAppVersion(getActivity());

            response_Entity = new RequestResponse();

            String sCurrentLanguage = Utility.getCurrentLanguage(getActivity());

            // Types 1 and 3 target a distributor, 2 and 4 a merchant ID, and 5 and 6 the terminal
            // ID. Submit sends no transfer while the type is 0.
            if (iTransfereType == 1 || iTransfereType == 3)
                sID = distributor_Entity.getDistributor().get(sp_Distributors.getSelectedItemPosition()).getID();
            else if (iTransfereType == 2 || iTransfereType == 4)
                sID = edt_MerchantID.getText().toString();
            else
                sID = edt_TerminalID.getText().toString();

            return WebService.Transfer(user_Entity.getID(), user_Entity.getReferenceID(), sID, edt_Amount.getText().toString(),
                    Integer.toString(iTransfereType), sAppVersion, sCurrentLanguage, response_Entity
            );
        } catch (Exception ex) {
            // This dismiss runs on the io thread. The subscriber's onCompleted then dismisses the
            // same dialog again once -1 has been emitted.
            progress.dismiss();
            return -1;
        }
    }
    /**
     * Fills a fresh balance_Entity. The subscriber in checkBalanceOperation reads it only when the
     * status is not -1.
     */
    private Integer BalanceOperation() {
        try {
            balance_Entity = new Balance();

            String sAppVersion = Utility.getAppVersion(getActivity());
            String sCurrentLanguage = Utility.getCurrentLanguage(getActivity());

            return WebService.CheckBalance(user_Entity.getID(), sAppVersion, sCurrentLanguage, balance_Entity);
        } catch (Exception ex) {
            return -1;
        }
    }

    /**
     * The view is inflated only once and cached in myFragmentView, so coming back to this fragment
     * reuses the same widgets, listeners and fetched distributor list. The "user_entity"
     * Parcelable argument must be present, because every operation reads it.
     */
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (myFragmentView == null) {
            myFragmentView = inflater.inflate(R.layout.transfere, container, false);

            user_Entity = getArguments().getParcelable("user_entity");

            thisfragment = this;

            String[] arraySpinner_TransferOptions = getResources().getStringArray(R.array.transfer_options);

            final ArrayList<String> transfer = new ArrayList<>();

            // The first array entry is always added as the prompt at position 0. The loop then
            // adds a permitted option only when its text exactly equals one of the English
            // literals below. Example: with only the To Merchant and From Terminal flags set to
            // "1", the list is [prompt, To Merchant, From Terminal], in array order.
            transfer.add(arraySpinner_TransferOptions[0]);

            for (int i = 0; i < arraySpinner_TransferOptions.length; i++) {
                if (arraySpinner_TransferOptions[i].equals("Transfer To Distributor") && user_Entity.getTransfer_To_Distributor().equals("1")) {
                    transfer.add(arraySpinner_TransferOptions[i]);
                }
                if (arraySpinner_TransferOptions[i].equals("Transfer To Merchant") && user_Entity.getTransfer_To_Merchant().equals("1")) {
                    transfer.add(arraySpinner_TransferOptions[i]);
                }
                if (arraySpinner_TransferOptions[i].equals("Transfer To Terminal") && user_Entity.getTransfer_To_Terminal().equals("1")) {
                    transfer.add(arraySpinner_TransferOptions[i]);
                }

                if (arraySpinner_TransferOptions[i].equals("Transfer From Distributor") && user_Entity.getTransfer_From_Distributor().equals("1")) {
                    transfer.add(arraySpinner_TransferOptions[i]);
                }
                if (arraySpinner_TransferOptions[i].equals("Transfer From Merchant") && user_Entity.getTransfer_From_Merchant().equals("1")) {
                    transfer.add(arraySpinner_TransferOptions[i]);
                }
                if (arraySpinner_TransferOptions[i].equals("Transfer From Terminal") && user_Entity.getTransfer_From_Terminal().equals("1")) {
                    transfer.add(arraySpinner_TransferOptions[i]);
                }
            }

            // A size of 1 means only the prompt is left and no option is permitted. The dialog
            // cannot be cancelled, and its confirm button leaves via onBackPressed.
            if(transfer.size() == 1){
                SweetAlertDialog pDialog = new SweetAlertDialog(getActivity(), SweetAlertDialog.ERROR_TYPE)
                        .setTitleText(getActivity().getString(R.string.no_permission))
                        .setConfirmText(getActivity().getString(R.string.ok))
                        .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                            @Override
                            public void onClick(SweetAlertDialog sDialog) {
                                sDialog.dismissWithAnimation();
                                getActivity().onBackPressed();
                            }
                        });
                pDialog.setCancelable(false);
                pDialog.show();
            }

            sp_TransferOptions = myFragmentView.findViewById(R.id.sp_TransferOptions);

            sp_Distributors = myFragmentView.findViewById(R.id.sp_Distributors);
            rl_Distributors = myFragmentView.findViewById(R.id.rl_Distributors);

            // The adapter wraps the filtered list, so a spinner position maps to an entry of
            // transfer and not of the resource array.
            ArrayAdapter<String> adapter_TransferOptions= new ArrayAdapter<String>(getActivity(),
                    R.layout.support_simple_spinner_dropdown_item, transfer);
            adapter_TransferOptions.setDropDownViewResource(R.layout.support_simple_spinner_dropdown_item);
            sp_TransferOptions.setAdapter(adapter_TransferOptions);

            // The listener uses edt_MerchantID, edt_TerminalID and edt_dealer, which are looked up
            // further down in this method. Spinner reports selections during layout, which happens
            // after onCreateView returns, so those fields are set by then.
            sp_TransferOptions.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                public void onItemSelected(AdapterView<?> adapter, View v, int position, long id) {
                    // The prompt hides every target field and clears the type, so no hidden
                    // field's value is sent.
                    if (position == 0) {
                        iTransfereType = 0;
                        edt_MerchantID.setVisibility (View.GONE);
                        rl_Distributors.setVisibility(View.GONE);
                        edt_TerminalID.setVisibility(View.GONE);
                        edt_dealer.setVisibility(View.GONE);
                    }
                    else {
                        // Branches match on the label text of the chosen entry and check the
                        // permission flag again. An unmatched label, or a flag not set to "1",
                        // leaves iTransfereType and the visible fields as they were.
                        if (transfer.get(position).equals("Transfer To Distributor")) {
                            if (user_Entity.getTransfer_To_Distributor().equals("1")) {
                                iTransfereType = 1;
                                edt_MerchantID.setVisibility (View.GONE);
                                edt_TerminalID.setVisibility(View.GONE);
                                edt_dealer.setVisibility(View.GONE);
                                rl_Distributors.setVisibility(View.VISIBLE);

                                // The fetch happens only while the list is empty. After a
                                // successful load the placeholder keeps the size above zero, so
                                // switching between types 1 and 3 reuses the loaded list.
                                if (distributor_Entity.getDistributor().size() == 0)
                                    getDistributorsOperation();
                            }
                        }
                        else if (transfer.get(position).equals("Transfer To Merchant")) {
                            if (user_Entity.getTransfer_To_Merchant().equals("1")) {
                                iTransfereType = 2;
                                edt_MerchantID.setVisibility(View.VISIBLE);
                                rl_Distributors.setVisibility(View.GONE);
                                edt_TerminalID.setVisibility(View.GONE);
                                edt_dealer.setVisibility(View.GONE);
                            }
                        }
                        else if (transfer.get(position).equals("Transfer To Terminal")) {
                            if (user_Entity.getTransfer_To_Terminal().equals("1")) {
                                // The terminal types leave edt_dealer's visibility alone, because
                                // the dealer lookup on focus loss controls that field.
                                iTransfereType = 5;
                                edt_TerminalID.setVisibility(View.VISIBLE);
                                rl_Distributors.setVisibility(View.GONE);
                                edt_MerchantID.setVisibility (View.GONE);
                            }
                        }
                        else if (transfer.get(position).equals("Transfer From Distributor")) {
                            if (user_Entity.getTransfer_From_Distributor().equals("1")) {
                                iTransfereType = 3;
                                edt_MerchantID.setVisibility(View.GONE);
                                edt_TerminalID.setVisibility(View.GONE);
                                edt_dealer.setVisibility(View.GONE);
                                rl_Distributors.setVisibility(View.VISIBLE);

                                if (distributor_Entity.getDistributor().size() == 0)
                                    getDistributorsOperation();
                            }
                        }
                        else if (transfer.get(position).equals("Transfer From Merchant")) {
                            if (user_Entity.getTransfer_From_Merchant().equals("1")) {
                                iTransfereType = 4;
                                edt_MerchantID.setVisibility(View.VISIBLE);
                                edt_TerminalID.setVisibility(View.GONE);
                                edt_dealer.setVisibility(View.GONE);
                                rl_Distributors.setVisibility(View.GONE);
                            }
                        }
                        else if (transfer.get(position).equals("Transfer From Terminal")) {
                            if (user_Entity.getTransfer_From_Terminal().equals("1")) {
                                iTransfereType = 6;
                                edt_TerminalID.setVisibility(View.VISIBLE);
                                rl_Distributors.setVisibility(View.GONE);
                                edt_MerchantID.setVisibility (View.GONE);
                            }
                        }
                    }
                }

                public void onNothingSelected(AdapterView<?> arg0) { }
            });

            edt_MerchantID = myFragmentView.findViewById(R.id.edt_MerchantID);

            edt_TerminalID = myFragmentView.findViewById(R.id.edt_TerminalID);

            edt_dealer = myFragmentView.findViewById(R.id.edt_dealer);

            // When the terminal field loses focus, a trimmed length of exactly 8 starts the
            // dealer-name lookup, and any other length hides the dealer field. Example: "1234567"
            // hides it, while " 12345678 " triggers the lookup.
            edt_TerminalID.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    if (!hasFocus) {
                        if(edt_TerminalID.getText().toString().trim().length() == 8) {
                            progress = MyProgressDialog.show(getActivity(), null, null, true, false, null);
                            subscription = DealerNameObservable.subscribe(new Subscriber() {
                                @Override
                                public void onCompleted() {
                                    progress.dismiss();
                                }

                                @Override
                                public void onError(Throwable e) {
                                    progress.dismiss();
                                }

                                @Override
                                public void onNext(Object obj) {
                                    // The dealer field is shown first, and each error branch hides
                                    // it again. On success it shows the English name of the first
                                    // dealer returned.
                                    edt_dealer.setVisibility(View.VISIBLE);
                                    if ((int) (obj) == -1) {
                                        Utility.showAlert(getActivity(), getString(R.string.connectionerror));
                                        edt_dealer.setVisibility(View.GONE);
                                    }
                                    else if (!dealer_entity.getErrorDesc().equals("")) {
                                        Utility.showAlert(getActivity(), dealer_entity.getErrorDesc().trim());
                                        edt_dealer.setVisibility(View.GONE);
                                    }
                                    else {
                                        edt_dealer.setVisibility(View.VISIBLE);
                                        edt_dealer.setText(dealer_entity.getDealers().get(0).getNameEng().trim());
                                    }
                                }
                            });
                        }
                        else
                            edt_dealer.setVisibility(View.GONE);
                    }
                }
            });

            edt_Amount = myFragmentView.findViewById(R.id.edt_Amount);

            btn_Submit = myFragmentView.findViewById(R.id.btn_Submit);
            // Validation only reads local state. The network call starts only through
            // transferOperation.
            btn_Submit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Checks run in order and stop at the first failure: a type chosen, target for
                    // the chosen type, then amount present, then amount not exactly "0". The zero
                    // check compares text, so "00" or "0.0" pass.
                    if (iTransfereType == 0)
                        Utility.showToast(getActivity(), getResources().getString(R.string.select_transactiontype));
                    else if ((iTransfereType == 1 || iTransfereType == 3)
                            && (distributor_Entity.getDistributor().size() == 0 || sp_Distributors.getSelectedItemPosition() == 0))
                        Utility.showToast(getActivity(), getResources().getString(R.string.select_distributor));
                    else if ((iTransfereType == 2 || iTransfereType == 4)
                            && edt_MerchantID.getText().toString().trim().equals(""))
                        Utility.showToast(getActivity(), getResources().getString(R.string.enter_merchantid));
                    else if ((iTransfereType == 5 || iTransfereType == 6)
                            && edt_TerminalID.getText().toString().trim().equals(""))
                        Utility.showToast(getActivity(), getResources().getString(R.string.enter_terminalId));
                    else if (edt_Amount.getText().toString().trim().equals(""))
                        Utility.showToast(getActivity(), getResources().getString(R.string.enter_amount));
                    else if (edt_Amount.getText().toString().trim().equals("0"))
                        Utility.showToast(getActivity(), getResources().getString(R.string.enter_validamount));
                    else
                        transferOperation();
                }
            });

        }
        return myFragmentView;
    }

    /**
     * Does nothing when there is no connection, so no dialog or message appears and the list stays
     * unloaded.
     */
    private void getDistributorsOperation() {
        if (Utility.isConnected(getActivity())) {
            progress = MyProgressDialog.show(getActivity(), null, null, true, false, null);
            subscription = DistributorObservable.subscribe(new Subscriber() {
                @Override
                public void onCompleted() {
                    progress.dismiss();
                }

                @Override
                public void onError(Throwable e) {
                    progress.dismiss();
                }

                @Override
                public void onNext(Object obj) {
                    if ((int) (obj) == -1)
                        Utility.showAlert(getActivity(), getString(R.string.connectionerror));
                    else if (!distributor_Entity.getErrorDesc().equals(""))
                        Utility.showAlert(getActivity(), distributor_Entity.getErrorDesc());
                    else {
                        // Placeholder entry at index 0 serves as the spinner's prompt
                        Distributor distributor = new Distributor();
                        // The ID "-1" is never sent, because Submit rejects spinner position 0.
                        distributor.setID("-1");
                        distributor.setNameEn(getString(R.string.distributors));
                        distributor.setNameAr(getString(R.string.distributors));

                        // The placeholder is inserted into the fetched list itself, which shifts
                        // every server entry up by one. This keeps spinner positions and list
                        // indexes aligned.
                        distributor_Entity.getDistributor().add(0, distributor);

                        for (int i = 0; i < distributor_Entity.getDistributor().size(); i++) {
                            Distributor curDistributor = distributor_Entity.getDistributor().get(i);
                            // The language is read for each entry. "en" (any case) picks English
                            // names, and any other language picks Arabic names.
                            if (Utility.getCurrentLanguage(getActivity()).equalsIgnoreCase("en"))
                                distributor_names.add(curDistributor.getNameEn());
                            else
                                distributor_names.add(curDistributor.getNameAr());
                        }

                        ArrayAdapter<String> adapter_Distributors = new ArrayAdapter<String>(getActivity(),
                                R.layout.support_simple_spinner_dropdown_item, distributor_names);
                        adapter_Distributors.setDropDownViewResource(R.layout.support_simple_spinner_dropdown_item);

                        sp_Distributors.setAdapter(adapter_Distributors);
                    }
                }
            });
        }
    }

    /**
     * Skipped silently when there is no connection. Otherwise it shows the shared progress dialog
     * and stores the subscription so onDestroy can cancel it.
     */
    private void transferOperation() {
        if (Utility.isConnected(getActivity())) {
            progress = MyProgressDialog.show(getActivity(), null, null, true, false, null);
            subscription = TransferObservable.subscribe(new Subscriber() {
                @Override
                public void onCompleted() {
                    progress.dismiss();
                }

                @Override
                public void onError(Throwable e) {
                    progress.dismiss();
                }

                @Override
                public void onNext(Object obj) {
                    if ((int) (obj) == -1)
                        Utility.showAlert(getActivity(), getString(R.string.connectionerror));
                    else if (!response_Entity.getErrorDesc().equals(""))
                        Utility.showAlert(getActivity(), response_Entity.getErrorDesc());
                    else {
                        // Function ID "14" decides whether to refresh the balance. normalAndFinish
                        // runs right after the balance call starts, without waiting for that call
                        // to finish.
                        if(CheckPermission("14"))
                            checkBalanceOperation();
                        Utility.normalAndFinish(getActivity(), response_Entity.getMessage(), user_Entity, thisfragment);
                    }
                }
            });
        }
    }
    @Override
    public void onDestroy() {
        // A lookup or transfer still on its way is dropped with its dialog; its answer would
        // reach a detached fragment. The balance check only sets Main's label and runs on.
        if (subscription != null) {
            subscription.unsubscribe();
            progress.dismiss();
        }
        super.onDestroy();
    }

    /**
     * Scans the user's permissions in order, and the first entry whose FunctionID matches,
     * ignoring case, decides the result. Later duplicates are ignored. Example: [("14","0"),
     * ("14","1")] gives false because the scan stops at the first match. No match also gives
     * false.
     */
    private boolean CheckPermission(String sFuntionID) {
        boolean bReturn = false;
        for (int iIndex = 0; iIndex < user_Entity.getPermissions().getPermission().size(); iIndex++) {
            Permission curPermission = user_Entity.getPermissions().getPermission().get(iIndex);
            if(curPermission.getFunctionID().equalsIgnoreCase(sFuntionID)){
                if(curPermission.getAccess().equals("1"))
                    bReturn = true;
                break;
            }
        }
        return  bReturn;
    }
    /**
     * Uses its own local dialog and does not store its subscription, so this request keeps running
     * after the fragment is destroyed.
     */
    private void checkBalanceOperation() {
        if (Utility.isConnected(getActivity())) {
            final MyProgressDialog progress = MyProgressDialog.show(getActivity(), null, null, true, false, null);
            BalanceObservable.subscribe(new Subscriber() {
                @Override
                public void onCompleted() {
                    progress.dismiss();
                }

                @Override
                public void onError(Throwable e) {
                    progress.dismiss();
                }

                @Override
                public void onNext(Object obj) {
                    // A -1 status or a server error leaves the balance label unchanged and shows
                    // no alert. Only a successful response updates it.
                    if ((int) (obj) == -1);
                    else if (!balance_Entity.getErrorDesc().equals(""));
                    else {
                        // Main.tv_Balance is a static label on the main screen. The amount is
                        // shown with a " BD" suffix.
                        Main.tv_Balance.setText(balance_Entity.getAmount() + " BD");
                    }
                }
            });
        }
    }
}
