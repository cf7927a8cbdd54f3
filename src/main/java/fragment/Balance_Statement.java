/*
 * Lets the user pick a from and to date, checks them, and fetches a balance statement for that
 * range whose rows fill a RecyclerView. The submit button leads to startDownloadReport, which
 * shows a progress dialog and subscribes to BalanceStatementLinkObservable. That observable runs
 * getBalanceStatementLink on an io thread and delivers its status code on the main thread. The web
 * call fills the shared link_response field, and the subscriber then reads its error text and
 * statement rows from it. showPdf opens a named file from the public Downloads folder in a PDF
 * viewer, and onComplete calls it with the filename field when its broadcast arrives.
 */
package fragment;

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
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.welrario.R;

import entity.Link_Entity;
import entity.User;

import java.io.File;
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

public class Balance_Statement extends Fragment {
    TextView opening;
    Boolean search_hidden;
    User user_Entity;
    View myFragmentView;
    Link_Entity link_response;
    String filename;
    WebView loader;
    MyProgressDialog progress;
    EditText from_edt,to_edt;
    EditText edt_TerminalID;
    RecyclerView statement_list;
    CheckBox without_zero, with_terminal;
    Button btn_Submit;
    Subscription subscription;
    /**
     * Request code matched in onRequestPermissionsResult to start the statement request again once
     * storage access is granted.
     */
    private final static int PERMISSION_DEVICE_WRITE_STORAGE = 232;




    /**
     * Cold observable: every subscribe runs getBalanceStatementLink again on an io thread and
     * emits its single status code, then completion, on the main thread. Anything thrown inside it
     * reaches the subscriber's onError.
     */
    final Observable BalanceStatementLinkObservable = Observable
            .create(new Observable.OnSubscribe() {
                @Override
                public void call(Object o) {
                    Subscriber subscriber = (Subscriber) o;
                    subscriber.onNext(getBalanceStatementLink());
                    subscriber.onCompleted();
                }
            }).subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread());

    /**
     * Builds the request from the two date fields and the user entity and returns the web call's
     * status code. -1 stands for failure, whether it comes from the call or from an exception
     * caught here.
     */
    Integer getBalanceStatementLink(){
        try{
             String appVersion = Utility.getAppVersion(getActivity());
             String date_from =from_edt.getText().toString().trim();
             // An empty field is sent as it is. Only a filled one is converted from the d/M/yyyy
             // form to yyyyMMdd, so a single-digit day or month gains a leading zero in the
             // eight-digit result.
             if(!date_from.equals(""))
               date_from = Utility.formateDateFromstring("d/M/yyyy","yyyyMMdd",date_from);
             String date_to =to_edt.getText().toString().trim();
             if(!date_to.equals(""))
                date_to = Utility.formateDateFromstring("d/M/yyyy","yyyyMMdd",date_to);
            // A fresh entity for each request is passed to the web call, and the subscriber later
            // reads its error description and statement list, so no rows from an earlier request
            // remain in it.
            link_response = new Link_Entity();
            String lang = Utility.getCurrentLanguage(getActivity());
            // The four "-1" and two "0" arguments are the same on every request; only the user
            // IDs, dates, language and app version vary.
            return WebService.BalanceStatement(user_Entity.getID(),user_Entity.getReferenceID(),"-1","-1","-1","-1","0",
                    "0",date_from,date_to,lang,appVersion,link_response);
       }catch (Exception e){
            // Closes the dialog opened in startDownloadReport; the -1 returned is then reported as
            // a connection error by onNext.
            progress.dismiss();
            return -1;
        }
    }

    /**
     * Opens the file named by the filename field when its broadcast is received.
     */
    BroadcastReceiver onComplete = new BroadcastReceiver() {

        public void onReceive(Context ctxt, Intent intent) {
            showPdf(filename);
        }
    };






    /**
     * Resolves fileName inside the public Downloads directory and hands it to an app that views
     * PDFs; a missing file only shows a toast.
     */
    public void showPdf(String fileName)
    {
        File file = new File(Environment.getExternalStoragePublicDirectory(
                Environment.DIRECTORY_DOWNLOADS).getPath()
                + File.separator
                + fileName);

        if (file.exists()) {


            Uri path = Uri.fromFile(file);
            Intent pdfIntent = new Intent(Intent.ACTION_VIEW);
            pdfIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            pdfIntent.setDataAndType(path, "application/pdf");
            // If no activity can handle the view intent, the exception is printed and the user
            // sees nothing.
            try
            {
                getActivity().startActivity(pdfIntent);
            }
            catch(Exception e)
            {
                e.printStackTrace();

            }
        }
        else
        {

            Utility.showToast(getActivity(), "file not found");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The inflated view is kept in a field, so later calls return the same view with its
        // listeners and entered dates instead of building them again.
        if (myFragmentView == null) {
            myFragmentView = inflater.inflate(R.layout.balance_statement, container, false);
            // Needs a "user_entity" parcelable in the arguments; its ID and reference ID go into
            // every request.
            user_Entity = getArguments().getParcelable("user_entity");

            final RelativeLayout search_view = myFragmentView.findViewById(R.id.searchview);

            final Resources res = getResources();
            search_hidden = false;
            final String[] transfer_options2 = res.getStringArray(R.array.transfer_options2);
            final ImageView controller = myFragmentView.findViewById(R.id.controller);
            final ImageButton from_btn = myFragmentView.findViewById(R.id.from_img);
            final ImageView clear_from = myFragmentView.findViewById(R.id.clear_from);
            final ImageView clear_to = myFragmentView.findViewById(R.id.clear_to);
            statement_list = myFragmentView.findViewById(R.id.history_list);
            opening = myFragmentView.findViewById(R.id.opening);
            // Toggles the search panel. When shown, it slides up 1000 pixels over 500 ms and is
            // set GONE at animation end; otherwise it is made visible and slid back, and the arrow
            // icon is swapped to match.
            controller.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    if (!search_hidden) {
                        search_view.animate().translationY(-1000).setDuration(500).setListener(new Animator.AnimatorListener() {
                            @Override
                            public void onAnimationStart(Animator animator) {

                            }

                            @Override
                            public void onAnimationEnd(Animator animator) {

                                // search_hidden is still false here because it is flipped only
                                // after this check, at the end of the animation.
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
                        v.animate().translationY(0).setDuration(500);
                        ((ImageView) v).setImageDrawable(getResources().getDrawable(R.drawable.down));
                    } else {

                        search_view.setVisibility(View.VISIBLE);
                        search_view.animate().translationY(0).setDuration(500);
                        v.animate().translationY(0).setDuration(500);
                        statement_list.animate().translationY(0).setDuration(500);

                        ((ImageView) v).setImageDrawable(getResources().getDrawable(R.drawable.up));
                    }

                }
            });

            // Clearing a date empties its field and hides the clear icon itself; the icon is also
            // handed to the date picker along with the field.
            clear_from.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    from_edt.setText("");
                    v.setVisibility(View.GONE);
                }
            });

            clear_to.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    to_edt.setText("");
                    v.setVisibility(View.GONE);
                }
            });



            from_edt = myFragmentView.findViewById(R.id.from_edt);
            from_btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {


                    try {


                        final Calendar c = Calendar.getInstance();
                        // One month back, so January becomes December of the year before. The
                        // day is clamped, so the 31st of March opens on the last day of February.
                        c.add(Calendar.MONTH, -1);
                        int year = c.get(Calendar.YEAR);
                        int month = c.get(Calendar.MONTH);
                        int day = c.get(Calendar.DAY_OF_MONTH);

                        DatePickerFragment date = new DatePickerFragment(from_edt,clear_from, year, month, day);
                        date.show(getFragmentManager(), "datePicker");

                    }
                    catch(Exception e){
                        e.printStackTrace();
                    }

                }
            });
            ImageButton to_btn = myFragmentView.findViewById(R.id.to_img);
            to_edt = myFragmentView.findViewById(R.id.to_edt);
            to_btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {


                    try {

                        // Unlike the from picker, no starting date is passed for the to date.
                        DatePickerFragment date = new DatePickerFragment(to_edt,clear_to);
                        date.show(getFragmentManager(), "datePicker");

                    } catch (Exception e) {
                    }

                }
            });



            btn_Submit = myFragmentView.findViewById(R.id.btn_Submit);

            // Checks, in order, that both dates are filled and that the from date is not later
            // than the to date, showing a toast for the first rule broken; only then is the
            // request started.
            btn_Submit.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (from_edt.getText().toString().equals("")) {
                        Toast.makeText(getActivity(), getString(R.string.pleaseenterfromdate), Toast.LENGTH_LONG).show();
                    }
                    else if (to_edt.getText().toString().equals("")) {
                        Toast.makeText(getActivity(), getString(R.string.pleaseentertodate), Toast.LENGTH_LONG).show();

                    }  else if (Integer.parseInt(Utility.formatWorkingDate(from_edt.getText().toString())) > (Integer.parseInt(Utility.formatWorkingDate(to_edt.getText().toString())))) {
                        Toast.makeText(getActivity(), getString(R.string.fromgreaterthanto), Toast.LENGTH_LONG).show();
                    } else {
                        startDownloadReport();

                    }
                }
            });


        }
        return myFragmentView;
    }

    /**
     * Shows a dialog that cannot be cancelled and subscribes to the statement observable, keeping
     * the subscription so onDestroy can drop it. onNext reports errors first, then onCompleted
     * fills or clears the list and closes the dialog.
     */
    private void startDownloadReport(){
        progress= MyProgressDialog.show(getActivity(), null, null, true, false,null);
        progress.show();

            subscription = BalanceStatementLinkObservable.subscribe(new Subscriber() {
                @Override
                public void onCompleted() {
                    // The adapter is replaced when rows came back. An empty or null list clears
                    // the previous rows, so they are never shown for this range.
                    if(link_response.getStatement_list() !=null && link_response.getStatement_list().size()>0){
                        Statement_Adapter statement_adapter = new Statement_Adapter( getActivity(),link_response.getStatement_list());
                        statement_list.setAdapter(statement_adapter);
                        statement_list.setLayoutManager(new LinearLayoutManager(getActivity()));

                    } else {
                        statement_list.setAdapter(null);
                    }
                    progress.dismiss();

                }

                @Override
                public void onError(Throwable e) {

                    // On an error only the dialog is closed; the list keeps its previous contents.
                    progress.dismiss();
                }

                @Override
                public void onNext(Object o) {
                    // -1 means the request failed. Otherwise a non-empty error description from
                    // the server is shown, and an empty one shows nothing here.
                    if (((Integer) o) == -1) {
                        Utility.showAlert(getActivity(), getString(R.string.connectionerror));

                    } else {
                        if (!link_response.getErrorDesc().equals(""))
                            Utility.showAlert(getActivity(), link_response.getErrorDesc());
                    }
                }
            });


       
    }



    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Only code 232 is handled; an empty result array, as when the request is interrupted,
        // starts nothing.
        switch (requestCode) {
            case PERMISSION_DEVICE_WRITE_STORAGE: {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    startDownloadReport();
                }
            }
            break;

        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroy() {
        // A statement still on its way is dropped with its dialog; its answer would reach a
        // detached fragment.
        if (subscription != null) {
            subscription.unsubscribe();
            // progress is assigned before subscription, so it is present whenever subscription is.
            progress.dismiss();
        }
        super.onDestroy();
    }




}
