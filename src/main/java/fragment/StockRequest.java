/*
 * Builds a stock order from service providers and services stored in the local SQLite database,
 * then sends it to the server and lets the user either download or cancel the resulting order.
 * Each network step is an RxJava Observable that runs a blocking WebService call on an IO thread
 * and hands an Integer status to a subscriber on the main thread. The subscriber then reads the
 * result object that the step filled in. The steps share fields: submit fills response, whose
 * ReferenceNo is reused by cancel, download and finish-download, and finish-download also needs
 * the key and pin in downloadorder. The order is therefore submit, then download followed by
 * finish-download, or submit followed by cancel. ContentUpdater writes each outcome to the local
 * database, and an optional balance refresh updates the balance shown in Main.
 */
package fragment;

import adapter.StockRequestAdapter;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.welrario.Main;
import com.welrario.R;

import entity.Balance;
import entity.DownloadOrder;
import entity.OrderDetails;
import entity.Permission;
import entity.Service;
import entity.ServiceProvider;
import entity.StockRequestResponse;
import entity.User;

import java.util.ArrayList;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

import utility.ContentUpdater;
import utility.DatabaseHelper;
import utility.MyProgressDialog;
import utility.Utility;
import utility.WebService;

public class StockRequest extends Fragment {
    /**
     * Holds the inflated layout so onCreateView inflates and wires listeners only once; later
     * calls return the same view with its spinners, order lines and handlers intact.
     */
    View myFragmentView;
    User user_Entity;
    /**
     * Set by StockRequestOperation; its ReferenceNo is read by the cancel, download and
     * finish-download steps and by the local store updates, so those steps assume a successful
     * submit has already run.
     */
    StockRequestResponse response;
    /**
     * Fresh object created by each cancel run; the cancel subscriber reads ErrorDesc and Message
     * from it.
     */
    StockRequestResponse cancelresponse;
    /**
     * Created by each download run; FinishDownloadRequestOperation later reads its key and pin, so
     * download must succeed before finish-download runs.
     */
    DownloadOrder downloadorder;
    /**
     * Result holder for the finish-download call, read in its onNext for ErrorDesc and Message.
     */
    StockRequestResponse downloadedresponse;
    /**
     * Result holder for the balance call; only its Amount is shown, and only when ErrorDesc is
     * empty.
     */
    Balance balance_Entity;

    /**
     * Order lines added by the Add button and sent as a whole on submit; CheckTotalQuantity sums
     * them, AlreadyAdded searches them, and they are cleared after a cancel or a finished
     * download.
     */
    ArrayList<OrderDetails> orderdetails = new ArrayList<OrderDetails>();
    RecyclerView mRecyclerView;

    Spinner sp_ServiceP;
    /**
     * Parallel to serviceproviders_names: label i belongs to provider i, so a spinner position
     * indexes this list directly.
     */
    ArrayList<ServiceProvider> serviceproviders = new ArrayList<ServiceProvider>();
    ArrayList<String> serviceproviders_names = new ArrayList<String>();

    Spinner sp_Service;
    /**
     * Parallel to services_names, with a placeholder at index 0 whose ID is "-1", so spinner
     * position 0 means no real service was chosen.
     */
    ArrayList<Service> services = new ArrayList<Service>();
    ArrayList<String> services_names = new ArrayList<String>();

    EditText edt_Quantity;
    Button btn_Add;
    Button btn_Submit;

    ///For Progress
    MyProgressDialog progress;
    ///For DB Update
    private ContentUpdater updater;
    /**
     * Opened in onCreateView; the provider and service queries read through db, and updater writes
     * through it.
     */
    private DatabaseHelper dbHelper;
    SQLiteDatabase db;

    //Rx Part

    final Observable StockRequestObservable = Observable.create(new Observable.OnSubscribe() {
        @Override
        public void call(Object subscriber) {
            ((Subscriber) subscriber).onNext(StockRequestOperation());
            ((Subscriber) subscriber).onCompleted();

        }
    }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    /**
     * Sends the user's ID and ReferenceID together with every current order line, language and app
     * version; the subscriber then reads ErrorDesc, Message and ReferenceNo from the fresh
     * response object.
     */
    private Integer StockRequestOperation() {
        // -1 stays as the result when anything throws, and the subscriber shows it as a connection
        // error.
        int status = -1;
        try {
            response = new StockRequestResponse();
            String AppVersion = Utility.getAppVersion(this.getActivity()) ;
            String lang =  Utility.getCurrentLanguage(this.getActivity());
            status = WebService.StockRequest(user_Entity.getID(),
                    user_Entity.getReferenceID(),
                    orderdetails,
                    lang,
                    AppVersion,
                    response);

        }catch (Exception e){
            // On any exception the progress dialog is closed and -1 is returned instead of the
            // server status.
            progress.dismiss();
        }
        return status;
    }

    final Observable CancelRequestObservable = Observable.create(new Observable.OnSubscribe() {
        @Override
        public void call(Object subscriber) {
            ((Subscriber) subscriber).onNext(CancelRequestOperation());
            ((Subscriber) subscriber).onCompleted();

        }
    }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    /**
     * Cancels the order identified by response.getReferenceNo(), so response must hold a
     * successful submit result; the outcome is read from cancelresponse.
     */
    private Integer CancelRequestOperation() {
        int status = -1;
        try {
            cancelresponse = new StockRequestResponse();
            String AppVersion = Utility.getAppVersion(this.getActivity()) ;
            String lang =  Utility.getCurrentLanguage(this.getActivity());
            status = WebService.CancelOrder(user_Entity.getID(),
                    user_Entity.getReferenceID(),
                    response.getReferenceNo(),
                    lang,
                    AppVersion,
                    cancelresponse);

        }catch (Exception e){
            // Failure leaves status at -1, which the cancel subscriber reports as a connection
            // error.
            progress.dismiss();
        }
        return status;
    }

    final Observable DownloadRequestObservable = Observable.create(new Observable.OnSubscribe() {
        @Override
        public void call(Object subscriber) {
            ((Subscriber) subscriber).onNext(DownloadRequestOperation());
            ((Subscriber) subscriber).onCompleted();

        }
    }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    /**
     * Asks the server for the order's download data by ReferenceNo into a new DownloadOrder, whose
     * key and pin the finish step uses next.
     */
    private Integer DownloadRequestOperation() {
        int status = -1;
        try {
            downloadorder = new DownloadOrder();
            String AppVersion = Utility.getAppVersion(this.getActivity()) ;
            String lang =  Utility.getCurrentLanguage(this.getActivity());
            status = WebService.DownloadOrder(user_Entity.getID(),
                    user_Entity.getReferenceID(),
                    response.getReferenceNo(),
                    AppVersion,
                    lang,
                    downloadorder);

        }catch (Exception e){
            // A thrown exception yields -1; the download subscriber then shows no alert, and only
            // the progress dialog is closed.
            progress.dismiss();
        }
        return status;
    }

    final Observable FinishDownloadRequestObservable = Observable.create(new Observable.OnSubscribe() {
        @Override
        public void call(Object subscriber) {
            ((Subscriber) subscriber).onNext(FinishDownloadRequestOperation());
            ((Subscriber) subscriber).onCompleted();

        }
    }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    /**
     * First stores the downloaded key and pin locally through updater, then reports the download
     * to the server; if the local save throws, the web call is skipped and -1 comes back.
     */
    private Integer FinishDownloadRequestOperation() {
        int status = -1;
        try {
            downloadedresponse = new StockRequestResponse();
            updater.saveContentsForDownloadedPin(user_Entity, response.getReferenceNo(), downloadorder.getKey(), downloadorder.getPin());
            String AppVersion = Utility.getAppVersion(this.getActivity()) ;
            String lang =  Utility.getCurrentLanguage(this.getActivity());
            status = WebService.ChangeDownloadFlag(user_Entity.getID(),
                    user_Entity.getReferenceID(),
                    response.getReferenceNo(),
                    "1",
                    AppVersion,
                    lang,
                    downloadedresponse);

        }catch (Exception e){
            // Exception path returns -1, reported as a connection error by the finish-download
            // subscriber.
            progress.dismiss();
        }
        return status;
    }

    final Observable BalanceObservable = Observable.create(new Observable.OnSubscribe() {
        @Override
        public void call(Object subscriber) {
            ((Subscriber) subscriber).onNext(BalanceOperation());
            ((Subscriber) subscriber).onCompleted();

        }
    }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    /**
     * Fetches the user's balance into a new Balance; any exception leaves -1, which the balance
     * subscriber ignores without an alert.
     */
    private Integer BalanceOperation() {
        int status = -1;
        try {
            balance_Entity = new Balance();
            String AppVersion = Utility.getAppVersion(this.getActivity()) ;
            String lang =  Utility.getCurrentLanguage(this.getActivity());
            status = WebService.CheckBalance(user_Entity.getID(),
                    AppVersion,
                    lang,
                    balance_Entity);

        }catch (Exception e){}
        return status;
    }
    //RX Part ends here

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        // Guard against re-inflation: when the fragment's view is recreated, the cached view and
        // all state built below are kept.
        if (myFragmentView == null) {
            myFragmentView = inflater.inflate(R.layout.stock_request, container, false);
            // The fragment needs a "user_entity" Parcelable in its arguments; every query, web
            // call and permission check reads this user.
            user_Entity = getArguments().getParcelable("user_entity");

            //Database
            new DatabaseHelper(this.getActivity());
            dbHelper = new DatabaseHelper(this.getActivity());
            // The writable database is shared by the spinner queries and by ContentUpdater for
            // saving, cancelling and marking orders.
            db = dbHelper.getWritableDatabase();
            updater = new ContentUpdater(this.getActivity(),db);

            mRecyclerView = myFragmentView.findViewById(R.id.rv_List);

            sp_ServiceP = myFragmentView.findViewById(R.id.sp_ServiceP);
            // Fills the provider lists before the adapter is built, so the spinner shows them at
            // once; an empty result leaves the spinner empty and Add refuses.
            getAllServiceProviders(user_Entity.getID() , serviceproviders , serviceproviders_names);
            ArrayAdapter adapter = new ArrayAdapter<String>(getActivity(),
                    R.layout.support_simple_spinner_dropdown_item, serviceproviders_names);
            adapter.setDropDownViewResource(R.layout.support_simple_spinner_dropdown_item);
            sp_ServiceP.setAdapter(adapter);
            // Repopulates the service spinner whenever a provider is selected, including the
            // initial selection the spinner reports after layout.
            sp_ServiceP.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {
                    // New lists are made on each selection rather than cleared, and the services
                    // field is swapped, so Add always reads the services of the provider now
                    // shown.
                    services = new ArrayList<Service>();
                    services_names = new ArrayList<String>();
                    // Uses the selected position to pick the provider ID; when the provider has no
                    // services for this user, the lists stay empty with no placeholder.
                    getAllServices(user_Entity.getID() ,
                            serviceproviders.get(position).getID(),
                            services, services_names);
                    ArrayAdapter adapter = new ArrayAdapter<String>(getActivity(),
                            R.layout.support_simple_spinner_dropdown_item, services_names);
                    adapter.setDropDownViewResource(R.layout.support_simple_spinner_dropdown_item);
                    // sp_Service is assigned further down in onCreateView, but this listener only
                    // runs afterwards, so it is set by then.
                    sp_Service.setAdapter(adapter);
                }

                @Override
                public void onNothingSelected(AdapterView<?> parentView) {
                    // Do nothing
                }

            });
            sp_Service = myFragmentView.findViewById(R.id.sp_Service);
            // Until a provider selection replaces them, the service lists hold only the "-1"
            // placeholder.
            services = new ArrayList<Service>();
            services_names = new ArrayList<String>();
            Service service = new Service();
            service.setID("-1");
            service.setNameEn(getString(R.string.service));
            service.setNameAr(getString(R.string.service));
            services.add(service);
            // "en" is matched case-insensitively; any other language shows the Arabic name.
            if(Utility.getCurrentLanguage(getActivity()).equalsIgnoreCase("en")){
                services_names.add(service.getNameEn());
            }else {services_names.add(service.getNameAr());}


            edt_Quantity = myFragmentView.findViewById(R.id.edt_Quantity);

            btn_Add = myFragmentView.findViewById(R.id.btn_Add);
            btn_Add.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Utility.dismissKeyBoard(getActivity());
                    // Checks run in order and the first failure shows its toast and stops, so an
                    // order line is added only after every check passes.
                    if(serviceproviders.size() == 0){
                        Utility.showToast(getActivity(), getResources().getString(R.string.select_serviceprovider));
                    }else if(services.size() == 0){
                        Utility.showToast(getActivity(), getResources().getString(R.string.select_service));
                    }else if(sp_Service.getSelectedItemPosition() == 0){
                        Utility.showToast(getActivity(), getResources().getString(R.string.select_service));
                    }else if(edt_Quantity.getText().toString().trim().equals("")){
                        Utility.showToast(getActivity(), getResources().getString(R.string.enter_quantity));
                    }else if(Integer.parseInt(edt_Quantity.getText().toString().trim()) == 0){
                        Utility.showToast(getActivity(), getResources().getString(R.string.enter_validquantity));
                    }else if(Integer.parseInt(edt_Quantity.getText().toString().trim()) > 700){
                        Utility.showToast(getActivity(), getResources().getString(R.string.quantity_more));
                    }else if(CheckTotalQuantity(Integer.parseInt(edt_Quantity.getText().toString().trim())) > 700){
                        Utility.showToast(getActivity(), getResources().getString(R.string.quantity_more));
                    }else if(AlreadyAdded(services.get(sp_Service.getSelectedItemPosition()).getID(),
                            serviceproviders.get(sp_ServiceP.getSelectedItemPosition()).getID())){
                        Utility.showToast(getActivity(), getResources().getString(R.string.order_alreadyadded));
                    }else {
                        OrderDetails orderDetails = new OrderDetails();
                        orderDetails.setServiceID( services.get(sp_Service.getSelectedItemPosition()).getID());
                        orderDetails.setServiceProviderID( serviceproviders.get(sp_ServiceP.getSelectedItemPosition()).getID());
                        orderDetails.setQty(Integer.parseInt(edt_Quantity.getText().toString()));
                        // Line amount is quantity times the service's unit Amount string, e.g.
                        // quantity 3 with Amount "2.5" gives 7.5.
                        orderDetails.setAmount( Double.parseDouble(edt_Quantity.getText().toString()) *
                                Double.parseDouble(services.get(sp_Service.getSelectedItemPosition()).getAmount()) );
                        // The English name is stored whatever the UI language, so the list shows
                        // English names.
                        orderDetails.setServiceName( services.get(sp_Service.getSelectedItemPosition()).getNameEn());
                        orderdetails.add(orderDetails);
                        // A new adapter is set on every add so the list redraws with all current
                        // lines.
                        mRecyclerView.setAdapter(new StockRequestAdapter(orderdetails, getActivity()));
                        mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
                        mRecyclerView.setItemAnimator(new DefaultItemAnimator());
                    }
                }
            });

            btn_Submit = myFragmentView.findViewById(R.id.btn_Submit);
            btn_Submit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Utility.dismissKeyBoard(getActivity());
                    // An empty order never reaches the server.
                    if(orderdetails.size()==0){
                        Utility.showToast(getActivity(), getResources().getString(R.string.add_items));
                    }else {
                        // Asks for confirmation first; only the confirm button starts the submit
                        // flow.
                        final SweetAlertDialog dialog = new SweetAlertDialog(getActivity(), SweetAlertDialog.WARNING_TYPE);
                        dialog.setTitleText(getActivity().getString(R.string.proceed_order))
                                .setConfirmText(getActivity().getString(R.string.ok))
                                .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                    @Override
                                    public void onClick(SweetAlertDialog sDialog) {
                                        sDialog.dismissWithAnimation();
                                        stockRequestOperation();
                                    }
                                })
                                .setCancelButton(getActivity().getString(R.string.cancel), new SweetAlertDialog.OnSweetClickListener() {
                                    @Override
                                    public void onClick(SweetAlertDialog sDialog) {
                                        sDialog.dismissWithAnimation();
                                    }
                                });
                        // Not cancelable by back or outside touch, so the user must pick confirm
                        // or cancel.
                        dialog.setCancelable(false);
                        dialog.show();
                    }
                }
            });
        }
        return myFragmentView;
    }

    /**
     * Loads providers whose ID appears as ServiceID in Table_UserServiceProviders for this user
     * and appends each to both lists in the same order; unlike services, no placeholder is added,
     * so provider positions map straight to real providers.
     */
    private void getAllServiceProviders(String userid,
                                        ArrayList<ServiceProvider> serviceproviderslist,
                                        ArrayList<String> serviceproviders_nameslist) {

        String query = "select * from Table_ServiceProvider Where ID in ( Select ServiceID From Table_UserServiceProviders Where UserID = ?)";
        // The user ID is passed as a bound argument, not concatenated into the SQL.
        Cursor cursor = db.rawQuery(query, new String[]{String.valueOf(userid)});
        // moveToFirst returns false on an empty result, so nothing is appended.
        if(cursor.moveToFirst()){
            while(!cursor.isAfterLast()) {
                ServiceProvider item = new ServiceProvider();
                item.setID(cursor.getString(cursor.getColumnIndex("ID")));
                item.setNameEn(cursor.getString(cursor.getColumnIndex("NameEn")));
                item.setNameAr(cursor.getString(cursor.getColumnIndex("NameAr")));

                serviceproviderslist.add(item);
                if(Utility.getCurrentLanguage(getActivity()).equalsIgnoreCase("en")){
                    serviceproviders_nameslist.add(item.getNameEn());
                }else {serviceproviders_nameslist.add(item.getNameAr());}
                cursor.moveToNext();
            }
        }
        // The cursor is closed whether or not any rows matched.
        cursor.close();
    }

    /**
     * Loads the user's services for one provider. A "-1" placeholder goes first, but only when at
     * least one row exists, so an empty result leaves both lists empty and Add reports
     * select_service.
     */
    private void getAllServices(String userid,
                                String serviceproviderid,
                                ArrayList<Service> serviceslist,
                                ArrayList<String> services_nameslist) {

        String query = "select * from Table_Service Where ID in ( Select ServiceID From Table_UserServices Where UserID = ?)" +
                " AND ServiceProvider = ?";
        // Both IDs are bound in the order of the two placeholders: user first, then provider.
        Cursor cursor = db.rawQuery(query, new String[]{String.valueOf(userid), String.valueOf(serviceproviderid)});
        if(cursor.moveToFirst()){
            Service first = new Service();
            first.setID("-1");
            first.setNameEn(getString(R.string.service));
            first.setNameAr(getString(R.string.service));
            serviceslist.add(first);
            if(Utility.getCurrentLanguage(getActivity()).equalsIgnoreCase("en")){
                services_nameslist.add(first.getNameEn());
            }else {services_nameslist.add(first.getNameAr());}
            while(!cursor.isAfterLast()) {
                Service item = new Service();
                item.setID(cursor.getString(cursor.getColumnIndex("ID")));
                item.setNameEn(cursor.getString(cursor.getColumnIndex("NameEn")));
                item.setNameAr(cursor.getString(cursor.getColumnIndex("NameAr")));
                // Amount is kept as a string and parsed to double only when an order line is
                // built.
                item.setAmount(cursor.getString(cursor.getColumnIndex("Amount")));
                serviceslist.add(item);
                if(Utility.getCurrentLanguage(getActivity()).equalsIgnoreCase("en")){
                    services_nameslist.add(item.getNameEn());
                }else {services_nameslist.add(item.getNameAr());}
                cursor.moveToNext();
            }
        }
        cursor.close();
    }

    /**
     * Submits the order when a connection exists; when offline nothing happens and no message is
     * shown.
     */
    private void stockRequestOperation() {
        if(Utility.isConnected(getActivity())){
            // Shown before subscribing and dismissed in onCompleted or onError.
            progress = MyProgressDialog.show(getActivity(), null, null, true, false, null);

            StockRequestObservable.subscribe(new Subscriber() {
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
                    // Status -1 means the call threw; a non-empty ErrorDesc is the server's
                    // refusal, shown as is; any other case counts as success.
                    if ((Integer) o == -1) {
                        Utility.showAlert(getActivity(), getString(R.string.connectionerror));
                    } else if (!response.getErrorDesc().equals("")) {
                        Utility.showAlert(getActivity(), response.getErrorDesc());
                    } else {
                        // Refreshes the balance only for users whose permission list grants
                        // function "14".
                        if (CheckPermission("14")) {
                            checkBalanceOperation();
                        }
                        // The requested stock is saved locally before the user chooses download or
                        // cancel, so the later steps update this same record by ReferenceNo.
                        updater.saveContentsForRequestedStock(user_Entity.getID(), user_Entity.getReferenceID(), response);
                        // The server message is split on commas: "Title,Body" gives title "Title"
                        // and content "Body", and any later parts are dropped.
                        String[] parts = response.getMessage().split(",");
                        final SweetAlertDialog dialog = new SweetAlertDialog(getActivity(), SweetAlertDialog.WARNING_TYPE);
                        dialog.setTitleText(parts[0])
                                .setContentText(parts[1])
                                .setConfirmText(getString(R.string.confirm))
                                .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                    @Override
                                    public void onClick(SweetAlertDialog sDialog) {
                                        // Download needs function "21"; without it the dialog
                                        // stays open and a no-access message appears.
                                        if (CheckPermission("21")) {
                                            sDialog.dismissWithAnimation();
                                            downloadRequestOperation();
                                        } else {
                                            Utility.normal(getActivity(), getActivity().getString(R.string.no_access)).show();
                                        }
                                    }
                                })
                                .setCancelButton(getString(R.string.cancel), new SweetAlertDialog.OnSweetClickListener() {
                                    @Override
                                    public void onClick(SweetAlertDialog sDialog) {
                                        // The cancel button cancels the order on the server, which
                                        // needs function "16"; otherwise the dialog stays open.
                                        if (CheckPermission("16")) {
                                            sDialog.dismissWithAnimation();
                                            cancelRequestOperation();
                                        } else {
                                            Utility.normal(getActivity(), getActivity().getString(R.string.no_access)).show();
                                        }

                                    }
                                });

                        // An extra dismiss button closes the dialog with neither download nor
                        // cancel, leaving the order saved locally as requested and the order lines
                        // in place.
                        Button btn = new Button(getActivity());
                        LinearLayout.LayoutParams lparams = new LinearLayout.LayoutParams(
                                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                        lparams.gravity = Gravity.CENTER;
                        btn.setLayoutParams(lparams);
                        btn.setText(getString(R.string.dismiss));
                        // setBackground exists only from Jelly Bean, so older devices use the
                        // deprecated setBackgroundDrawable.
                        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                            btn.setBackgroundDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.button));
                        } else {
                            btn.setBackground(ContextCompat.getDrawable(getActivity(), R.drawable.button));
                        }
                        btn.setTextColor(getResources().getColor(R.color.white));
                        btn.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dialog.dismiss();
                            }
                        });
                        LinearLayout ll = new LinearLayout(getActivity());
                        ll.setOrientation(LinearLayout.VERTICAL);
                        ll.addView(btn);

                        // The custom view is set before show so the dismiss button appears below
                        // the dialog's own buttons.
                        dialog.setCustomView(ll);
                        dialog.show();
                    }
                }
            });

        }
    }


    /**
     * Cancels the submitted order when a connection exists; failures show alerts, and success
     * shows a dialog that the user must acknowledge.
     */
    private void cancelRequestOperation() {
        if(Utility.isConnected(getActivity())){
            progress = MyProgressDialog.show(getActivity(), null, null, true, false, null);

            CancelRequestObservable.subscribe(new Subscriber() {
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
                    // Same three-way check as submit, but reading cancelresponse.
                    if ((Integer) o == -1) {
                        Utility.showAlert(getActivity(), getString(R.string.connectionerror));
                    } else if (!cancelresponse.getErrorDesc().equals("")) {
                        Utility.showAlert(getActivity(), cancelresponse.getErrorDesc());
                    } else {
                        final SweetAlertDialog dialog = new SweetAlertDialog(getActivity(), SweetAlertDialog.SUCCESS_TYPE);
                        dialog.setTitleText(cancelresponse.getMessage())
                                .setConfirmText(getString(R.string.ok))
                                .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                    @Override
                                    public void onClick(SweetAlertDialog sDialog) {
                                        sDialog.dismissWithAnimation();
                                        // The local cancel, the clearing of order lines and the
                                        // list reset happen only after the user acknowledges the
                                        // success dialog.
                                        updater.cancelRequestedStock(user_Entity.getID(), user_Entity.getReferenceID(), response.getReferenceNo());
                                        orderdetails.clear();
                                        mRecyclerView.setAdapter(new StockRequestAdapter(orderdetails, getActivity()));
                                        mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
                                        mRecyclerView.setItemAnimator(new DefaultItemAnimator());
                                        // As after submit, the balance refresh depends on function
                                        // "14".
                                        if (CheckPermission("14")) {
                                            checkBalanceOperation();
                                        }
                                    }
                                });
                        dialog.setCancelable(false);
                        dialog.show();

                    }
                }
            });

        }
    }

    /**
     * Requests the download data; on success it marks the local record uploaded and chains
     * straight into the finish step.
     */
    private void downloadRequestOperation() {
        if(Utility.isConnected(getActivity())){
            progress = MyProgressDialog.show(getActivity(), null, null, true, false, null);

            DownloadRequestObservable.subscribe(new Subscriber() {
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
                    // A -1 status shows no alert here; only the progress dialog closes.
                    if ((Integer) o == -1) {
                    } else if (!downloadorder.getErrorDesc().equals("")) {
                        Utility.showAlert(getActivity(), downloadorder.getErrorDesc());
                    } else {
                        // The record is marked uploaded before the finish step runs, so a later
                        // finish failure leaves it in that state.
                        updater.updateRequestedStockToUploaded(user_Entity.getID(), user_Entity.getReferenceID(), response.getReferenceNo());
                        finishDownloadRequestOperation();
                    }
                }
            });

        }
    }

    /**
     * Uses a local progress dialog instead of the shared field, closed by this subscriber's
     * callbacks.
     */
    private void finishDownloadRequestOperation() {
        if(Utility.isConnected(getActivity())){
            final MyProgressDialog progress = MyProgressDialog.show(getActivity(), null, null, true, false, null);

            FinishDownloadRequestObservable.subscribe(new Subscriber() {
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
                    // A -1 status covers a failure in either the local pin save or the server
                    // call.
                    if ((Integer) o == -1) {
                        Utility.showAlert(getActivity(), getString(R.string.connectionerror));
                    } else if (!downloadedresponse.getErrorDesc().equals("")) {
                        Utility.showAlert(getActivity(), downloadedresponse.getErrorDesc());
                    } else {
                        final SweetAlertDialog dialog = new SweetAlertDialog(getActivity(), SweetAlertDialog.SUCCESS_TYPE);
                        dialog.setTitleText(downloadedresponse.getMessage())
                                .setConfirmText(getString(R.string.ok))
                                .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                    @Override
                                    public void onClick(SweetAlertDialog sDialog) {
                                        sDialog.dismissWithAnimation();
                                        // After acknowledgement the record is marked as finished
                                        // downloading and the order list is emptied for a new
                                        // order.
                                        updater.updateRequestedStockToFinishDownload(user_Entity.getID(), user_Entity.getReferenceID(), response.getReferenceNo());
                                        orderdetails.clear();
                                        mRecyclerView.setAdapter(new StockRequestAdapter(orderdetails, getActivity()));
                                        mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
                                        mRecyclerView.setItemAnimator(new DefaultItemAnimator());
                                    }
                                });
                        dialog.setCancelable(false);
                        dialog.show();

                    }
                }
            });
        }
    }

    /**
     * Refreshes the balance shown in Main; errors and -1 are ignored without any message.
     */
    private void checkBalanceOperation() {
        if(Utility.isConnected(getActivity())){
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
                public void onNext(Object o) {
                    if ((Integer) o == -1) {
                    } else if (!balance_Entity.getErrorDesc().equals("")) {
                    } else {
                        // Writes to a static TextView in Main, appending " BD" to the amount, e.g.
                        // "12.500 BD".
                        Main.tv_Balance.setText(balance_Entity.getAmount() + " BD");
                    }
                }
            });

        }
    }

    /**
     * Sums the quantities of the existing lines plus the new one: lines of 100 and 250 plus a new
     * 300 give 650.
     */
    private int CheckTotalQuantity(int quantity) {
        int total = 0;
        for(int j = 0; j < orderdetails.size(); j++){
            total += orderdetails.get(j).getQty();
        }
        total += quantity;
        return total;
    }

    /**
     * True when any listed line has both the same service ID and the same provider ID; a match on
     * only one ID does not count.
     */
    private boolean AlreadyAdded(String serviceid, String serviceproviderid) {
        boolean added = false;
        for(int j = 0; j < orderdetails.size(); j++){
            OrderDetails detail =  orderdetails.get(j);
            if(detail.getServiceID().equals(serviceid)){
                if(detail.getServiceProviderID().equals(serviceproviderid)){
                    added = true;
                }
            }
        }
        return added;
    }

    /**
     * The first permission whose FunctionID matches ID case-insensitively decides the result;
     * access is granted only when its Access is "1", and an ID missing from the list yields false.
     */
    private boolean CheckPermission(String ID) {
        boolean access = false;
        for(int j = 0; j < user_Entity.getPermissions().getPermission().size(); j++){
            Permission item = user_Entity.getPermissions().getPermission().get(j);
            if(item.getFunctionID().equalsIgnoreCase(ID)){
                if(item.getAccess().equals("1")){
                    access = true;
                }
                // Stops at the first match, so later entries with the same FunctionID are ignored.
                break;
            }
        }
        return access;
    }
}
