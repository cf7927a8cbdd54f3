/*
 * Shows a two-item menu grid that lets a permitted user either load five kinds of content (service
 * providers, services, their two instruction sets and voucher languages) from the web service into
 * the local SQLite database, or send the locally recorded pins to the server. Loading starts five
 * RxJava fetches that run on the IO scheduler and hands each result to a subscriber on the main
 * thread. Static fields hold the database, the updater, the fetched entities, a shared progress
 * dialog and two counters. Each finished fetch lowers the pending count, and the last one closes
 * the dialog and shows either a success note or an error dialog. init must run first, because
 * every operation reads the static updater, context and user.
 */
package fragment;

import adapter.MenuGridAdapter;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.welrario.R;

import entity.AllSynchedSerials;
import entity.Permission;
import entity.RequestResponse;
import entity.ServiceInstructions;
import entity.ServiceProviderInstructions;
import entity.ServiceProviders;
import entity.Services;
import entity.User;
import entity.VoucherLanguages;

import java.util.ArrayList;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

import utility.ContentUpdater;
import utility.DatabaseHelper;
import utility.Utility;
import utility.WebService;

public class SynchronizationMenu extends Fragment {

    /**
     * Context captured by init; the static fetch operations use it to read the device id because
     * they cannot call getActivity.
     */
    static Context mcontext;
    GridView gridView;
    MenuGridAdapter adapter;

    private static SQLiteDatabase db;
    private static DatabaseHelper dbHelper;
    private static ContentUpdater updater;
    View myFragmentView;
    /**
     * Number of parameter fetches still pending; loadParameters resets it to 5 and each subscriber
     * lowers it by one in onCompleted or onError, so the fetch that brings it to 0 closes the
     * dialog.
     */
    private static int noOfFunctions = 5;
    /**
     * Count of failed fetches and failed saves in the current parameter load; zero when the
     * pending count reaches 0 means success.
     */
    static int iLoadParamError;
    /**
     * Loading dialog shared by the parameter load and the sync; null means no dialog is showing,
     * which is also how loadParameters tells a fresh load from one already running.
     */
    static SweetAlertDialog progress;
    RequestResponse requestresponse_Entity;

    /**
     * Each entity is replaced by its operation on the IO thread and read afterwards by the
     * matching onNext on the main thread for the error text, the contents and the new changed
     * date.
     */
    static ServiceProviders serviceProvider_Entity;
    static ServiceProviderInstructions serviceProviderInstruction_Entity;
    static Services service_Entity;
    static ServiceInstructions serviceInstruction_Entity;
    static VoucherLanguages voucherLanguage_Entity;
    /**
     * Logged-in user taken from the fragment arguments; its ID keys every fetch, save and
     * changed-date lookup, and its permissions gate the menu.
     */
    static User user_Entity;


    /**
     * Cold observable: each subscribe runs ServiceProviderOperation again on an IO thread and
     * delivers the single Integer result and then completion on the main thread, so subscribers
     * may touch views and the updater.
     */
    static final Observable ServiceProviderObservable = Observable
            .create(new Observable.OnSubscribe() {
                @Override
                public void call(Object subscriber) {
                    ((Subscriber) subscriber).onNext(ServiceProviderOperation());
                    ((Subscriber) subscriber).onCompleted();
                }
            })
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread());

    /**
     * Same pattern as ServiceProviderObservable, running ServiceOperation.
     */
    static final Observable ServiceObservable = Observable
            .create(new Observable.OnSubscribe() {
                @Override
                public void call(Object subscriber) {
                    ((Subscriber) subscriber).onNext(ServiceOperation());
                    ((Subscriber) subscriber).onCompleted();
                }
            })
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread());

    /**
     * Same pattern, running ServiceProviderInstructionOperation.
     */
    static final Observable ServiceProviderInstructionObservable = Observable
            .create(new Observable.OnSubscribe() {
                @Override
                public void call(Object subscriber) {
                    ((Subscriber) subscriber).onNext(ServiceProviderInstructionOperation());
                    ((Subscriber) subscriber).onCompleted();
                }
            })
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread());

    /**
     * Same pattern, running ServiceInstructionOperation.
     */
    static final Observable ServiceInstructionObservable = Observable
            .create(new Observable.OnSubscribe() {
                @Override
                public void call(Object subscriber) {
                    ((Subscriber) subscriber).onNext(ServiceInstructionOperation());
                    ((Subscriber) subscriber).onCompleted();
                }
            })
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread());

    /**
     * Same pattern, running VoucherLanguageOperation.
     */
    static final Observable VoucherLanguageObservable = Observable
            .create(new Observable.OnSubscribe() {
                @Override
                public void call(Object subscriber) {
                    ((Subscriber) subscriber).onNext(VoucherLanguageOperation());
                    ((Subscriber) subscriber).onCompleted();
                }
            })
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread());


    /**
     * Fetches service providers changed since the stored date and returns the web service result,
     * or -1 if any step throws, so onNext sees failures only as -1.
     */
    private static Integer ServiceProviderOperation() {
        int result = -1;

        try {
            serviceProvider_Entity = new ServiceProviders();
            // Key "1" identifies this content kind in the changed-date store; the same key is used
            // when the new date is saved in getServiceProviderOperation.
            String changeddate = updater.getChangedDate(user_Entity.getID(), "1");
            result = WebService.GetServiceProviders(user_Entity.getID(), Utility.getDeviceId(mcontext), changeddate, serviceProvider_Entity);
        } catch (Exception ex) {

        }
        return result;
    }

    /**
     * Same as ServiceProviderOperation for services, under changed-date key "2".
     */
    private static Integer ServiceOperation() {
        int result = -1;

        try {
            service_Entity = new Services();
            String changeddate = updater.getChangedDate(user_Entity.getID(), "2");
            result = WebService.GetServices(user_Entity.getID(), Utility.getDeviceId(mcontext), changeddate, service_Entity);
        } catch (Exception ex) {

        }

        return result;
    }

    /**
     * Same pattern for service provider instructions, under changed-date key "3".
     */
    private static Integer ServiceProviderInstructionOperation() {
        int result = -1;

        try {
            serviceProviderInstruction_Entity = new ServiceProviderInstructions();
            String changeddate = updater.getChangedDate(user_Entity.getID(), "3");
            result = WebService.GetServiceProviderInstructions(user_Entity.getID(), Utility.getDeviceId(mcontext), changeddate, serviceProviderInstruction_Entity);
        } catch (Exception ex) {

        }
        return result;
    }

    /**
     * Same pattern for service instructions, under changed-date key "4".
     */
    private static Integer ServiceInstructionOperation() {
        int result = -1;

        try {
            serviceInstruction_Entity = new ServiceInstructions();
            String changeddate = updater.getChangedDate(user_Entity.getID(), "4");
            result = WebService.GetServiceInstructions(user_Entity.getID(), Utility.getDeviceId(mcontext), changeddate, serviceInstruction_Entity);
        } catch (Exception ex) {

        }

        return result;
    }

    /**
     * Same pattern for voucher languages, under changed-date key "5".
     */
    private static Integer VoucherLanguageOperation() {
        int result = -1;

        try {
            voucherLanguage_Entity = new VoucherLanguages();
            String changeddate = updater.getChangedDate(user_Entity.getID(), "5");
            result = WebService.GetVoucherLanguages(user_Entity.getID(), Utility.getDeviceId(mcontext), changeddate, voucherLanguage_Entity);
        } catch (Exception ex) {

        }

        return result;

    }

    /**
     * Instance field rather than static because its operation calls getActivity; it runs on IO and
     * delivers on the main thread like the static observables.
     */
    final Observable SynchStockAndSalesObservable = Observable
            .create(new Observable.OnSubscribe() {
                @Override
                public void call(Object subscriber) {
                    ((Subscriber) subscriber).onNext(SynchStockAndSalesOperation());
                    ((Subscriber) subscriber).onCompleted();
                }
            })
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread());

    /**
     * Collects the pins to sync through the updater and posts them with the app version and
     * current language. It returns -3 when there is nothing to send, -1 on any exception, and
     * otherwise the web service result, with the reply written to requestresponse_Entity.
     */
    private Integer SynchStockAndSalesOperation() {
        int result = -1;
        try {
            requestresponse_Entity = new RequestResponse();
            String app_version = Utility.getAppVersion(getActivity());
            String current_lang = Utility.getCurrentLanguage(getActivity());
            ArrayList<AllSynchedSerials> lstRequest = new ArrayList<>();
            updater.getSyncPins(user_Entity, lstRequest);
            // An empty list skips the network call entirely; onNext turns -3 into the no-pin
            // alert.
            if (lstRequest.size() == 0) {
                result = -3;
            } else {
                result = WebService.SynchStockAndSales(user_Entity.getID(),
                        user_Entity.getReferenceID(), Utility.getDeviceId(getActivity()),
                        lstRequest, app_version, current_lang, requestresponse_Entity);
            }
        } catch (Exception ex) {

        }

        return result;
    }

    /**
     * Builds the menu only on the first call and keeps the inflated view, so the arguments are
     * read and init runs once per fragment instance even if the view is requested again.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Colors and titles are paired by index for the adapter, and the index is also the grid
        // position handled below: 0 loads parameters, 1 exchanges data.
        String[] colors = {"#5eb6e4", "#ce0072"};

        String title[] = {
                getString(R.string.load_param),
                getString(R.string.data_exchange)
        };

        if (myFragmentView == null) {
            myFragmentView = inflater.inflate(R.layout.menu, container, false);
            // Must be set before init and before any click, since every operation and
            // CheckPermission dereference user_Entity.
            user_Entity = getArguments().getParcelable("user_entity");
            init(getActivity());

            adapter = new MenuGridAdapter(getActivity(), title, colors);
            gridView = myFragmentView.findViewById(R.id.gv_Menu);
            gridView.setAdapter(adapter);

            gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                    switch (position) {
                        case 0:
                            // Function ID "20" must be granted to load parameters; "21" below
                            // guards the data exchange.
                            if (CheckPermission("20")) {
                                loadParameters(getActivity());
                            } else {
                                Utility.normal(getActivity(), getString(R.string.no_access)).show();
                            }
                            break;
                        case 1:
                            if (CheckPermission("21")) {
                                // Connectivity is checked here and again inside
                                // synchStockAndSalesOperation; only this check shows the
                                // no-internet toast.
                                if (Utility.isConnected(getActivity())) {
                                    synchStockAndSalesOperation();
                                } else {
                                    Utility.showToast(getActivity(), getResources().getString(R.string.alert_need_internet_connection));
                                }
                            } else {
                                Utility.normal(getActivity(), getString(R.string.no_access)).show();
                            }
                            break;
                    }
                }
            });
        }
        return myFragmentView;
    }

    /**
     * Resets the shared dialog and opens a writable database and the ContentUpdater over it; all
     * static fetch and save code reads these fields, so they are null until this has run.
     */
    public static void init(Context context) {
        progress = null;
        mcontext = context;
        dbHelper = new DatabaseHelper(context);
        db = dbHelper.getWritableDatabase();
        updater = new ContentUpdater(context, db);
    }

    /**
     * Starts all five fetches at once; their subscribers share noOfFunctions and iLoadParamError.
     * The counters are reset only when no dialog is showing, so a second call during a running
     * load keeps the current counts and subscribes five more fetches.
     */
    public static void loadParameters(final Context context) {
        if (Utility.isConnected(context)) {
            if (progress == null) {
                progress = Utility.showLoadingWithText(context, "Loading Data");
                progress.show();
                noOfFunctions = 5;
                iLoadParamError = 0;
            }

            // The five fetches run in parallel on the IO scheduler, so their results arrive on the
            // main thread in no fixed order; only the pending count decides which one finishes the
            // load.
            getServiceProviderOperation(context);
            getServiceOperation(context);
            getServiceProviderInstructionOperation(context);
            getServiceInstructionOperation(context);
            getVoucherLanguagesOperation(context);
        } else {
            Utility.showToast(context, context.getResources().getString(R.string.alert_need_internet_connection));
        }

    }

    /**
     * Subscribes to the provider fetch only when connected. Its subscriber counts a -1 result as
     * an error, saves the contents and the changed date when the entity carries no error text, and
     * takes part in the shared countdown that ends the load.
     */
    private static void getServiceProviderOperation(final Context context) {
        if (Utility.isConnected(context)) {
            ServiceProviderObservable.subscribe(new Subscriber() {
                @Override
                public void onCompleted() {
                    // Example: with a count of 5, four completions bring it to 1 and do nothing
                    // more; the fifth reaches 0 and closes the dialog and reports.
                    noOfFunctions = noOfFunctions - 1;
                    if (noOfFunctions == 0 && progress != null) {
                        progress.dismiss();
                        progress = null;
                        // iLoadParamError counts results of -1 and contents that failed to save;
                        // any positive count shows the error dialog instead of the success message.
                        if (iLoadParamError > 0) {
                            ShowErrorMsg(context);
                        } else {
                            Utility.showSuccess((Activity) context,
                                    context.getString(R.string.loaded_success));
                        }
                    }
                }

                // Completion and error both lower the count, because a stream ends with exactly
                // one of the two; on the error path the final report shows only the error dialog
                // and never the success note.
                @Override
                public void onError(Throwable e) {
                    noOfFunctions = noOfFunctions - 1;
                    if (noOfFunctions == 0 && progress != null) {
                        progress.dismiss();
                        progress = null;
                        if (iLoadParamError > 0) {
                            ShowErrorMsg(context);
                        }
                    }
                }

                // Runs on the main thread before onCompleted, so any error it counts is already
                // included when the count reaches 0.
                @Override
                public void onNext(Object result) {
                    int res = (Integer) result;
                    if (res == -1) {
                        iLoadParamError++;
                    } else {
                        // A result other than -1 with a non-empty error description saves nothing
                        // and keeps the old changed date, and it is not counted as an error.
                        if (serviceProvider_Entity.getErrorDesc().equals("")) {
                            try {
                                // The changed date is saved after the contents, under the same
                                // key "1" used to fetch it, so contents that fail to save are
                                // fetched again and the failure is counted as an error.
                                updater.saveContentsForServiceProvider(user_Entity.getID(),
                                        serviceProvider_Entity);
                                updater.saveContentsForChangedDate(user_Entity.getID(),
                                        serviceProvider_Entity.getChangeDate(), "1");
                            } catch (Exception ex) {
                                iLoadParamError++;
                            }
                        }
                    }
                }
            });
        }
    }

    /**
     * Same flow as getServiceProviderOperation for services, saving under changed-date key "2".
     */
    private static void getServiceOperation(final Context context) {
        if (Utility.isConnected(context)) {
            ServiceObservable.subscribe(new Subscriber() {
                @Override
                public void onCompleted() {
                    noOfFunctions = noOfFunctions - 1;
                    if (noOfFunctions == 0 && progress != null) {
                        progress.dismiss();
                        progress = null;

                        if (iLoadParamError > 0) {
                            ShowErrorMsg(context);
                        } else {
                            Utility.showSuccess((Activity) context,
                                    context.getString(R.string.loaded_success));
                        }
                    }
                }

                @Override
                public void onError(Throwable e) {
                    noOfFunctions = noOfFunctions - 1;
                    if (noOfFunctions == 0 && progress != null) {
                        progress.dismiss();
                        progress = null;
                        if (iLoadParamError > 0) {
                            ShowErrorMsg(context);
                        }
                    }
                }

                @Override
                public void onNext(Object result) {
                    int res = (Integer) result;
                    if (res == -1) {
                        iLoadParamError++;
                    } else {
                        // Contents are saved before the date, as in the provider subscriber, so a
                        // failed save leaves the old date in place.
                        if (service_Entity.getErrorDesc().equals("")) {
                            try {
                                updater.saveContentsForService(user_Entity.getID(), service_Entity);
                                updater.saveContentsForChangedDate(user_Entity.getID(),
                                        service_Entity.getChangeDate(), "2");
                            } catch (Exception ex) {
                                iLoadParamError++;
                            }
                        }
                    }
                }
            });
        }
    }

    /**
     * Same flow for service provider instructions, saving under changed-date key "3".
     */
    private static void getServiceProviderInstructionOperation(final Context context) {
        if (Utility.isConnected(context)) {
            ServiceProviderInstructionObservable.subscribe(new Subscriber() {
                @Override
                public void onCompleted() {
                    noOfFunctions = noOfFunctions - 1;
                    if (noOfFunctions == 0 && progress != null) {
                        progress.dismiss();
                        progress = null;
                        if (iLoadParamError > 0) {
                            ShowErrorMsg(context);
                        } else {
                            Utility.showSuccess((Activity) context,
                                    context.getString(R.string.loaded_success));
                        }
                    }
                }

                @Override
                public void onError(Throwable e) {
                    noOfFunctions = noOfFunctions - 1;
                    if (noOfFunctions == 0 && progress != null) {
                        progress.dismiss();
                        progress = null;
                        if (iLoadParamError > 0) {
                            ShowErrorMsg(context);
                        }
                    }
                }

                @Override
                public void onNext(Object result) {
                    int res = (Integer) result;
                    if (res == -1) {
                        iLoadParamError++;
                    } else {
                        if (serviceProviderInstruction_Entity.getErrorDesc().equals("")) {
                            try {
                                updater.saveContentsForServiceProviderInstructions(user_Entity.getID(),
                                        serviceProviderInstruction_Entity);
                                updater.saveContentsForChangedDate(user_Entity.getID(),
                                        serviceProviderInstruction_Entity.getChangeDate(), "3");
                            } catch (Exception ex) {
                                iLoadParamError++;
                            }
                        }
                    }
                }
            });
        }
    }

    /**
     * Same flow for service instructions, saving under changed-date key "4".
     */
    private static void getServiceInstructionOperation(final Context context) {
        if (Utility.isConnected(context)) {
            ServiceInstructionObservable.subscribe(new Subscriber() {
                @Override
                public void onCompleted() {
                    noOfFunctions = noOfFunctions - 1;
                    if (noOfFunctions == 0 && progress != null) {
                        progress.dismiss();
                        progress = null;
                        if (iLoadParamError > 0) {
                            ShowErrorMsg(context);
                        } else {
                            Utility.showSuccess((Activity) context,
                                    context.getString(R.string.loaded_success));
                        }
                    }
                }

                @Override
                public void onError(Throwable e) {
                    noOfFunctions = noOfFunctions - 1;
                    if (noOfFunctions == 0 && progress != null) {
                        progress.dismiss();
                        progress = null;
                        if (iLoadParamError > 0) {
                            ShowErrorMsg(context);
                        }
                    }
                }

                @Override
                public void onNext(Object result) {
                    int res = (Integer) result;
                    if (res == -1) {
                        iLoadParamError++;
                    } else {
                        if (serviceInstruction_Entity.getErrorDesc().equals("")) {
                            try {
                                updater.saveContentsForServiceInstructions(user_Entity.getID(),
                                        serviceInstruction_Entity);
                                updater.saveContentsForChangedDate(user_Entity.getID(),
                                        serviceInstruction_Entity.getChangeDate(), "4");
                            } catch (Exception ex) {
                                iLoadParamError++;
                            }
                        }
                    }
                }
            });
        }
    }

    /**
     * Same flow for voucher languages, saving under changed-date key "5".
     */
    private static void getVoucherLanguagesOperation(final Context context) {
        if (Utility.isConnected(context)) {
            VoucherLanguageObservable.subscribe(new Subscriber() {
                @Override
                public void onCompleted() {
                    noOfFunctions = noOfFunctions - 1;
                    if (noOfFunctions == 0 && progress != null) {
                        progress.dismiss();
                        progress = null;
                        if (iLoadParamError > 0) {
                            ShowErrorMsg(context);
                        } else {
                            Utility.showSuccess((Activity) context,
                                    context.getString(R.string.loaded_success));
                        }
                    }
                }

                @Override
                public void onError(Throwable e) {
                    noOfFunctions = noOfFunctions - 1;
                    if (noOfFunctions == 0 && progress != null) {
                        progress.dismiss();
                        progress = null;
                        if (iLoadParamError > 0) {
                            ShowErrorMsg(context);
                        }
                    }
                }

                @Override
                public void onNext(Object result) {
                    int res = (Integer) result;
                    if (res == -1) {
                        iLoadParamError++;
                    } else {
                        // As in the other subscribers, an entity error text skips the save
                        // silently.
                        if (voucherLanguage_Entity.getErrorDesc().equals("")) {
                            try {
                                updater.saveContentsForVoucherLanguages(user_Entity.getID(),
                                        voucherLanguage_Entity);
                                updater.saveContentsForChangedDate(user_Entity.getID(),
                                        voucherLanguage_Entity.getChangeDate(), "5");
                            } catch (Exception ex) {
                                iLoadParamError++;
                            }
                        }
                    }

                }
            });
        }
    }

    /**
     * Runs the single sync request; no countdown is needed, so completion or error simply closes
     * the shared dialog if one is showing.
     */
    private void synchStockAndSalesOperation() {
        if (Utility.isConnected(getActivity())) {
            // If a dialog is already showing, it is reused rather than stacked, and whichever flow
            // ends first closes it.
            if (progress == null) {
                progress = Utility.showLoadingWithText(getActivity(), "Syncing Data");
                progress.show();
            }
            SynchStockAndSalesObservable.subscribe(new Subscriber() {
                @Override
                public void onCompleted() {
                    if (progress != null) {
                        progress.dismiss();
                        progress = null;
                    }
                }

                @Override
                public void onError(Throwable e) {
                    if (progress != null) {
                        progress.dismiss();
                        progress = null;
                    }
                }

                // Results are checked in order: -1 means the request failed, -3 means there were
                // no pins to send, then any server error text is shown; only a reply with empty
                // error text reaches the success branch.
                @Override
                public void onNext(Object result) {
                    int res = (Integer) result;
                    if (res == -1) {
                        Utility.showAlert(getActivity(), getString(R.string.connectionerror));
                        return;
                    }
                    if (res == -3) {
                        Utility.showAlert(getActivity(), getString(R.string.no_pin));
                        return;
                    }
                    if (!requestresponse_Entity.getErrorDesc().equals("")) {
                        Utility.showAlert(getActivity(), requestresponse_Entity.getErrorDesc());
                        return;
                    } else {
                        Utility.normal(getActivity(), requestresponse_Entity.getMessage()).show();
                        // Local pins are deleted only after the server has answered without error,
                        // so failed syncs leave them in place to be sent again.
                        updater.deleteAllSyncedPins(user_Entity);
                    }
                }
            });
        }
    }

    /**
     * Appends to lst one entry for each pin row of the given user that is flagged isDownloaded
     * '1', copying serial, service, provider, sale date and time, amounts, sold flag and printer
     * name.
     */
    private void getAllPins(String userID, ArrayList<AllSynchedSerials> lst) {
        Cursor cursor = null;
        AllSynchedSerials requestItem;
        String strSql;
        strSql = "select * from Table_DownloadedPins Where UserID = ? " +
                "AND isDownloaded= '1'";

        cursor = db.rawQuery(strSql, new String[]{userID});
        // On an empty result moveToFirst is false, lst stays unchanged and the cursor is still
        // closed below.
        if (cursor.moveToFirst()) {
            while (cursor.isAfterLast() == false) {
                requestItem = new AllSynchedSerials();
                requestItem.setSerialNo(cursor.getString(cursor.getColumnIndex("SerialNo")));
                requestItem.setServiceID(cursor.getString(cursor.getColumnIndex("ServiceID")));
                requestItem.setServiceProvider(cursor.getString(cursor.getColumnIndex("ServiceProvider")));
                requestItem.setSaleDate(cursor.getString(cursor.getColumnIndex("SoldDate")));
                // The stored sold time is passed through Utility.formateDateFromstring with the
                // two patterns "HH:mm:ss" and "HHmmss" before it is set.
                requestItem.setSaleTime(Utility.formateDateFromstring("HH:mm:ss", "HHmmss", cursor.getString(cursor.getColumnIndex("SoldTime"))));
                requestItem.setAmount(Double.parseDouble(cursor.getString(cursor.getColumnIndex("Amount"))));
                requestItem.setPurchasePrice(Double.parseDouble(cursor.getString(cursor.getColumnIndex("Amount"))));
                requestItem.setIsSold(cursor.getInt(cursor.getColumnIndex("IsSold")));
                requestItem.setCashierName(cursor.getString(cursor.getColumnIndex("PrintedBy")));
                lst.add(requestItem);
                cursor.moveToNext();
            }
        }
        // Reached only if no column lookup or number parse throws; the rawQuery cursor is closed
        // here after the loop.
        cursor.close();
    }

    /**
     * Grants access only when the first permission whose function ID matches, ignoring case, has
     * access "1"; a missing function ID or any other access value gives false.
     */
    private boolean CheckPermission(String functionID) {
        boolean result = false;
        for (Permission permission : user_Entity.getPermissions().getPermission()) {
            if (permission.getFunctionID().equalsIgnoreCase(functionID)) {
                if (permission.getAccess().equals("1")) {
                    result = true;
                }
                // Stops at the first match, so a later entry with the same function ID is never
                // considered.
                break;
            }
        }
        return result;
    }

    /**
     * Shows the load-parameters error as a modal dialog that closes only through its OK button.
     */
    private static void ShowErrorMsg(final Context context) {
        SweetAlertDialog alert = new SweetAlertDialog(context, SweetAlertDialog.ERROR_TYPE)
                .setTitleText(context.getString(R.string.error_loadparam))
                .setConfirmText(context.getString(R.string.ok))
                .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                    @Override
                    public void onClick(SweetAlertDialog sDialog) {
                        sDialog.dismissWithAnimation();
                    }
                });
        // Not cancelable, so back or an outside touch cannot dismiss it; the confirm listener
        // above is the only way out.
        alert.setCancelable(false);
        alert.show();
    }

}
