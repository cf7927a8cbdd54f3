/*
 * Lets a user choose an optional date range and a transfer type, plus a distributor or terminal ID
 * for some types, and then asks a web service for the matching transfer history, which is shown in
 * a RecyclerView. onCreateView inflates the layout once and wires every listener. The transfer
 * spinner sets iTransfereType and shows the matching input. The submit button validates the form,
 * checks storage write permission, then calls startDownloadReport. That subscribes to
 * TransferHistoryLinkObservable, which runs getTransferHistoryLink on an io thread to fill
 * link_response, which the main thread then reads. Distributors load lazily through
 * DistributorObservable into distributor_Entity and distributor_names; both requests share the
 * progress and subscription fields.
 */
package fragment;

import android.Manifest;
import android.animation.Animator;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.Toast;

import com.welrario.R;

import entity.Distributor;
import entity.Distributors;
import entity.Link_Entity;
import entity.User;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

import utility.DatePickerFragment;
import utility.MyProgressDialog;
import utility.Utility;
import utility.WebService;

public class Transfer_history extends Fragment {

    /**
     * The date fields are read as d/M/yyyy strings by getTransferHistoryLink; an empty field is
     * sent as an empty string, meaning no bound.
     */
    EditText from_edt, to_edt, edt_TerminalID;
    RecyclerView history_list;
    /**
     * Toggled only inside the hide animation's onAnimationEnd, never directly by the click
     * handler.
     */
    Boolean search_hidden;
    MyProgressDialog progress;
    String filename;
    WebView loader;
    Spinner sp_TransferOptions, sp_Distributors;
    RelativeLayout rl_Distributors;
    /**
     * Starts at 0, becomes -1 when the header or a disallowed option is chosen, and 1 to 6 for the
     * concrete options; the value is sent to the service as a decimal string.
     */
    int iTransfereType = 0;
    Button btn_Submit;
    User user_Entity;
    /**
     * Written on the io thread by getTransferHistoryLink as the web service's out-parameter and
     * read afterwards on the main thread in the subscriber.
     */
    Link_Entity link_response;
    View myFragmentView;
    /**
     * Replaced as a whole by DistributorOperation; after a successful load, index 0 holds a
     * placeholder with ID "-1", so a spinner position is also an index into this list.
     */
    Distributors distributor_Entity = new Distributors();
    /**
     * Parallel to distributor_Entity's list: names are appended in list order, so spinner position
     * i names distributor i.
     */
    ArrayList<String> distributor_names = new ArrayList<>();
    /**
     * Holds whichever request, report or distributor list, was started last; onDestroy
     * unsubscribes only this one.
     */
    Subscription subscription;

    /**
     * Cold observable: each subscribe runs getTransferHistoryLink again on the io scheduler, emits
     * its result code once, then completes, and delivers both on the main thread.
     * getTransferHistoryLink catches its own exceptions and returns -1, so failures usually arrive
     * through onNext rather than onError.
     */
    final Observable TransferHistoryLinkObservable = Observable.create(new Observable.OnSubscribe() {
        @Override
        public void call(Object subscriber) {
            ((Subscriber) subscriber).onNext(getTransferHistoryLink());
            ((Subscriber) subscriber).onCompleted();
        }
    }).subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread());
    /**
     * Same pattern as the report observable, but each subscription runs DistributorOperation and
     * emits its code.
     */
    final Observable DistributorObservable = Observable.create(new Observable.OnSubscribe() {
        @Override
        public void call(Object subscriber) {
            ((Subscriber) subscriber).onNext(DistributorOperation());
            ((Subscriber) subscriber).onCompleted();
        }
    }).subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread());

    /**
     * Builds the history request from the form and returns the web service's result code, or -1 if
     * anything throws; results and error text land in a fresh link_response. Dates go from
     * d/M/yyyy to yyyyMMdd, so a one-digit day or month gains a leading zero.
     */
    Integer getTransferHistoryLink() {
        int resultcode = -1;
        try {
            String appversion = utility.Utility.getAppVersion(getActivity());
            String str_fromDate = from_edt.getText().toString().trim();
            String str_toDate = to_edt.getText().toString().trim();
            if (!str_fromDate.equals("")) {
                str_fromDate = Utility.formateDateFromstring("d/M/yyyy", "yyyyMMdd", str_fromDate);
            }
            if (!str_toDate.equals("")) {
                str_toDate = Utility.formateDateFromstring("d/M/yyyy", "yyyyMMdd", str_toDate);
            }
            link_response = new Link_Entity();
            String language = Utility.getCurrentLanguage(getActivity());
            String strReceiverTerminalID = "";
            // Distributor types 1 and 3 send the ID of the selected distributor, terminal types 5
            // and 6 send the typed terminal text untrimmed, and every other type sends an empty
            // receiver ID.
            if (iTransfereType == 1 || iTransfereType == 3) {
                strReceiverTerminalID = distributor_Entity.getDistributor().get(sp_Distributors.getSelectedItemPosition()).getID();
            } else if (iTransfereType == 5 || iTransfereType == 6) {
                strReceiverTerminalID = edt_TerminalID.getText().toString();
            }
            // The type goes as a string, and link_response is passed in for the service to fill.
            resultcode = WebService.TransferHistory(user_Entity.getID(), user_Entity.getReferenceID(), str_fromDate,
                    str_toDate, strReceiverTerminalID, Integer.toString(iTransfereType), appversion, language, link_response);

        } catch (Exception ex) {
            // resultcode is still -1 here, so the subscriber's onNext reports a connection error.
            progress.dismiss();
        }

        return resultcode;
    }

    /**
     * Looks the file up by name in the public Downloads directory and asks the system to open it
     * as application/pdf. A missing file gives a toast, and a failed launch, such as no PDF
     * viewer, is only printed.
     */
    public void showPdf(String filename) {
        File file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).
                getPath() + File.separator + filename);

        if (file.exists()) {
            Uri path = Uri.fromFile(file);
            Intent pdfIntent = new Intent(Intent.ACTION_VIEW);
            pdfIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            pdfIntent.setDataAndType(path, "application/pdf");
            try {
                getActivity().startActivity(pdfIntent);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            Utility.showToast(getActivity(), "file not found");
        }
    }

    /**
     * The view is inflated and wired only while myFragmentView is null, so when the fragment's
     * view is created again the same tree, listeners and field values are reused. The arguments
     * must carry a "user_entity" parcelable.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final RelativeLayout search_view;
        if (myFragmentView == null) {
            myFragmentView = inflater.inflate(R.layout.transfer_history,
                    container, false);
            // The user's permission flags decide which transfer options the spinner listener
            // accepts.
            user_Entity = getArguments().getParcelable("user_entity");
            ImageView controller;
            search_view = myFragmentView.findViewById(R.id.searchview);
            Resources res = getResources();
            search_hidden = false;
            // The spinner listener matches these entries by their English text, so the string
            // array's labels must keep those exact words; position 0 is treated as a header.
            final String[] transferoptions = res.getStringArray(R.array.transfer_options2);
            controller = myFragmentView.findViewById(R.id.controller);
            ImageButton from_img = myFragmentView.findViewById(R.id.from_img);
            final ImageView clear_from, clear_to;
            clear_from = myFragmentView.findViewById(R.id.clear_from);
            clear_to = myFragmentView.findViewById(R.id.clear_to);

            history_list = myFragmentView.findViewById(R.id.history_list);
            controller.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (!search_hidden) {
                        // Slides the search panel 1000 px up over 500 ms; the listener hides it
                        // and flips the flag when the slide ends.
                        search_view.animate().translationY(-1000.0f).setDuration(500)
                                .setListener(new Animator.AnimatorListener() {
                                    @Override
                                    public void onAnimationStart(Animator animator) {
                                    }

                                    @Override
                                    public void onAnimationEnd(Animator animator) {
                                        // search_hidden is checked before it is flipped. The view is
                                        // hidden only at the end of the hide animation, while the
                                        // flag is still false.
                                        if (!search_hidden) {
                                            search_view.setVisibility(View.GONE);
                                        }
                                        search_hidden = !search_hidden;
                                    }

                                    @Override
                                    public void onAnimationCancel(Animator animator) {

                                    }

                                    @Override
                                    public void onAnimationRepeat(Animator animator) {

                                    }
                                });
                        // The toggle button itself stays at its resting position; only its arrow
                        // icon changes.
                        view.animate().translationY(0).setDuration(500);
                        ((ImageView) view).setImageDrawable(getResources().getDrawable(R.drawable.down));
                    } else {
                        // search_hidden is not reset here. The listener set on the hide animation
                        // stays attached to search_view's animator, so when this show animation
                        // ends, onAnimationEnd flips search_hidden back to false.
                        search_view.setVisibility(View.VISIBLE);
                        // The panel is made visible before it slides back to 0, so the slide-in
                        // can be seen.
                        search_view.animate().translationY(0).setDuration(500);
                        view.animate().translationY(0).setDuration(500);
                        history_list.animate().translationY(0).setDuration(500);
                        ((ImageView) view).setImageDrawable(getResources().getDrawable(R.drawable.up));
                    }
                }
            });

            // Each clear icon empties its date field and hides itself, leaving that bound unset
            // for the request.
            clear_from.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    from_edt.setText("");
                    view.setVisibility(View.GONE);
                }
            });
            clear_to.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    to_edt.setText("");
                    view.setVisibility(View.GONE);
                }
            });
            from_edt = myFragmentView.findViewById(R.id.from_edt);
            from_img.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        // The from-date picker is given this start date and the clear icon, along
                        // with the field it writes to.
                        Calendar newCalendar = Calendar.getInstance();
                        // The picker opens one month back; in January it opens in December of
                        // the year before. If the day is past the end of the shorter month, it is
                        // pinned to that month's last day.
                        newCalendar.add(Calendar.MONTH, -1);
                        int year = newCalendar.get(Calendar.YEAR);
                        int month = newCalendar.get(Calendar.MONTH);
                        int day = newCalendar.get(Calendar.DAY_OF_MONTH);
                        DatePickerFragment newFragment = new DatePickerFragment(from_edt,
                                clear_from, year, month, day);
                        newFragment.show(getFragmentManager(), "datePicker");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
            ImageButton to_img = myFragmentView.findViewById(R.id.to_img);
            to_edt = myFragmentView.findViewById(R.id.to_edt);
            to_img.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        // The to-date picker is built without a start date, and any exception
                        // while showing it is dropped silently.
                        DatePickerFragment newFragment = new DatePickerFragment(to_edt, clear_to);
                        newFragment.show(getFragmentManager(), "datePicker");
                    } catch (Exception e) {
                    }
                }
            });

            // Add Transfer Options & Distributors spinners

            sp_TransferOptions = myFragmentView.findViewById(R.id.sp_TransferOptions);
            sp_Distributors = myFragmentView.findViewById(R.id.sp_Distributors);
            rl_Distributors = myFragmentView.findViewById(R.id.rl_Distributors);

            ArrayAdapter<String> transferOptions_adapter = new ArrayAdapter<String>(getActivity(),
                    R.layout.support_simple_spinner_dropdown_item,
                    transferoptions);
            transferOptions_adapter.setDropDownViewResource(
                    R.layout.support_simple_spinner_dropdown_item);
            sp_TransferOptions.setAdapter(transferOptions_adapter);
            sp_TransferOptions.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    // Reset first, so an option the user's flag doesn't allow leaves the type at
                    // -1 with both inputs hidden.
                    iTransfereType = -1;
                    rl_Distributors.setVisibility(View.GONE);
                    edt_TerminalID.setVisibility(View.GONE);

                    if (position == 0) {
                        iTransfereType = -1;
                        rl_Distributors.setVisibility(View.GONE);
                        edt_TerminalID.setVisibility(View.GONE);
                    } else if (transferoptions[position].equals("Transfer To Distributor")) {
                        iTransfereType = 1;
                        edt_TerminalID.setVisibility(View.GONE);
                        rl_Distributors.setVisibility(View.VISIBLE);
                        // Distributors are fetched only while the list is empty, so a failed load
                        // is retried the next time a distributor option is chosen.
                        if (distributor_Entity.getDistributor().size() == 0) {
                            getDistributorsOperation();
                        }
                    } else if (transferoptions[position].equals("Transfer To Merchant")) {
                        if (user_Entity.getTransfer_To_Merchant().equals("1")) {
                            iTransfereType = 2;
                            rl_Distributors.setVisibility(View.GONE);
                            edt_TerminalID.setVisibility(View.GONE);
                        }
                    } else if (transferoptions[position].equals("Transfer To Terminal")) {
                        if (user_Entity.getTransfer_To_Terminal().equals("1")) {
                            iTransfereType = 5;
                            edt_TerminalID.setVisibility(View.VISIBLE);
                            rl_Distributors.setVisibility(View.GONE);
                        }
                    } else if (transferoptions[position].equals("Transfer From Distributor")) {
                        if (user_Entity.getTransfer_From_Distributor().equals("1")) {
                            iTransfereType = 3;
                            edt_TerminalID.setVisibility(View.GONE);
                            rl_Distributors.setVisibility(View.VISIBLE);
                            if (distributor_Entity.getDistributor().size() == 0) {
                                getDistributorsOperation();
                            }
                        }
                    } else if (transferoptions[position].equals("Transfer From Merchant")) {
                        if (user_Entity.getTransfer_From_Merchant().equals("1")) {
                            iTransfereType = 4;
                            edt_TerminalID.setVisibility(View.GONE);
                            rl_Distributors.setVisibility(View.GONE);
                        }
                    } else if (transferoptions[position].equals("Transfer From Terminal")) {
                        if (user_Entity.getTransfer_From_Terminal().equals("1")) {
                            iTransfereType = 6;
                            edt_TerminalID.setVisibility(View.VISIBLE);
                            rl_Distributors.setVisibility(View.GONE);
                        }
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> adapterView) {

                }
            });
            // Edit text for Receiver ID
            edt_TerminalID = myFragmentView.findViewById(R.id.edt_TerminalID);
            btn_Submit = myFragmentView.findViewById(R.id.btn_Submit);
            btn_Submit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Validation order: exactly one date filled is an error, two filled dates must
                    // not be in reverse order, and two empty dates are allowed. After that come
                    // the checks on the distributor or terminal input for the chosen type.
                    if (from_edt.getText().toString().equals("") && !to_edt.getText().toString().equals("")) {
                        Toast.makeText(getActivity(), getString(R.string.pleaseenterfromdate), Toast.LENGTH_LONG).show();
                    } else if (to_edt.getText().toString().equals("") && !from_edt.getText().toString().equals("")) {
                        Toast.makeText(getActivity(), getString(R.string.pleaseentertodate), Toast.LENGTH_LONG).show();
                    } else if (!from_edt.getText().toString().equals("") && !to_edt.getText().toString().equals("") &&
                            Integer.parseInt(Utility.formatWorkingDate(from_edt.getText().toString())) >
                                    Integer.parseInt(Utility.formatWorkingDate(to_edt.getText().toString()))) {
                        Toast.makeText(getActivity(), getString(R.string.fromgreaterthanto), Toast.LENGTH_LONG).show();
                    } else if ((iTransfereType == 1 || iTransfereType == 3) && (distributor_Entity.getDistributor().size() == 0 || (sp_Distributors.getSelectedItemPosition() == 0))) {
                        Utility.showToast(getActivity(), getResources().getString(R.string.select_distributor));
                    } else if ((iTransfereType == 5 || iTransfereType == 6) && (edt_TerminalID.getText().toString().trim().equals(""))) {
                        Utility.showToast(getActivity(), getResources().getString(R.string.enter_terminalId));
                    } else {
                        // Storage write permission is required before the report starts. Without
                        // it, a request is made with code 232, and onRequestPermissionsResult
                        // starts the report once it is granted.
                        if (ContextCompat.checkSelfPermission(getActivity(),
                                Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                            startDownloadReport();
                        } else {
                            ActivityCompat.requestPermissions(getActivity(),
                                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                    PERMISSION_DEVICE_WRITE_STORAGE);
                        }
                    }
                }
            });
        }
        return myFragmentView;
    }

    private void startDownloadReport() {
        // A new dialog replaces the field each time, so onDestroy dismisses only the latest one.
        progress = MyProgressDialog.show(getActivity(), null, null, true, false, null);
        progress.show();
        subscription = TransferHistoryLinkObservable.subscribe(new Subscriber() {
            @Override
            public void onCompleted() {
                // onCompleted runs after onNext, so the list is rebuilt from whatever
                // link_response holds, even after an error alert.
                History_Adapter adapter = new History_Adapter(getActivity(),
                        link_response.getHistory_list());
                history_list.setAdapter(adapter);
                history_list.setLayoutManager(new LinearLayoutManager(getActivity()));
                progress.dismiss();
            }

            @Override
            public void onError(Throwable e) {
                Utility.showToast(getActivity(), e.getMessage());
                progress.dismiss();
            }

            @Override
            public void onNext(Object integer) {
                // -1 means the call threw or the service failed to connect; any other code still
                // shows the service's error text when it is non-empty.
                int result = (Integer) integer;
                if (result == -1) {
                    Utility.showAlert(getActivity(), getString(R.string.connectionerror));
                } else if (!link_response.getErrorDesc().equals("")) {
                    Utility.showAlert(getActivity(), link_response.getErrorDesc());
                }
            }
        });
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Index 0 is the single permission that was requested, so checking it alone is enough.
        if (requestCode == PERMISSION_DEVICE_WRITE_STORAGE && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            startDownloadReport();
        }
    }

    /**
     * Whatever broadcast arrives, it opens the file named in filename through showPdf without
     * looking at the intent.
     */
    BroadcastReceiver onComplete = new BroadcastReceiver() {
        public void onReceive(Context ctxt, Intent intent) {
            showPdf(filename);
        }
    };

    /**
     * Ties the permission request from the submit button to the check in
     * onRequestPermissionsResult.
     */
    private static final int PERMISSION_DEVICE_WRITE_STORAGE = 232;

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroy() {
        // A report or list still on its way is dropped with its dialog; its answer would reach
        // a detached fragment.
        if (subscription != null) {
            subscription.unsubscribe();
            // progress is non-null here, because each path that sets subscription has already set
            // progress.
            progress.dismiss();
        }
        super.onDestroy();
    }

    /**
     * Runs on the io thread through DistributorObservable. It replaces distributor_Entity with a
     * fresh object for the service to fill, and returns the service's code, or -1 if anything
     * throws.
     */
    private Integer DistributorOperation() {
        int result = -1;
        try {
            distributor_Entity = new Distributors();
            String appversion = Utility.getAppVersion(getActivity());
            String language;
            language = Utility.getCurrentLanguage(getActivity());
            result = WebService.GetDistributors(user_Entity.getID(), user_Entity.getReferenceID(), language, appversion, distributor_Entity);

        } catch (Exception ex) {
        }

        return result;
    }

    /**
     * Does nothing, not even show a message, when there is no connection; otherwise it shows a
     * dialog and subscribes, replacing the report's subscription.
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
                public void onNext(Object integer) {
                    int result = (Integer) integer;
                    if (result == -1) {
                        Utility.showAlert(getActivity(), getString(R.string.connectionerror));
                    } else if (!distributor_Entity.getErrorDesc().equals("")) {
                        Utility.showAlert(getActivity(), distributor_Entity.getErrorDesc());
                    } else {
                        // A placeholder with ID "-1" goes in at index 0, so the spinner opens on a
                        // non-choice that the submit check rejects.
                        Distributor all = new Distributor();
                        all.setID("-1");
                        all.setNameEn(getString(R.string.distributors));
                        all.setNameAr(getString(R.string.distributors));
                        distributor_Entity.getDistributor().add(0, all);
                        for (int i = 0; i < distributor_Entity.getDistributor().size(); i++) {
                            Distributor e = distributor_Entity.getDistributor().get(i);
                            // English names are used when the current language is "en", and Arabic
                            // names otherwise.
                            if (Utility.getCurrentLanguage(getActivity()).equalsIgnoreCase("en")) {
                                distributor_names.add(e.getNameEn());
                            } else {
                                distributor_names.add(e.getNameAr());
                            }
                        }
                        ArrayAdapter<String> distributors_adapter = new ArrayAdapter<String>(getActivity(),
                                R.layout.support_simple_spinner_dropdown_item,
                                distributor_names);
                        distributors_adapter.setDropDownViewResource(
                                R.layout.support_simple_spinner_dropdown_item);
                        // The adapter wraps distributor_names, so the spinner lists the
                        // placeholder followed by the service's distributors.
                        sp_Distributors.setAdapter(distributors_adapter);
                    }
                }
            });
        }
    }
}
