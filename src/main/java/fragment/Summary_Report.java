/*
 * Requests an account summary for a from/to date range from a web service and shows the returned
 * figures. The user picks both dates through DatePickerFragment dialogs or clears them with the
 * clear icons. The submit button checks the range and subscribes to GetSummaryObservable, which
 * runs getSummary on an IO thread and delivers its result code on the main thread. getSummary
 * fills the shared summary_result_entity field, which the subscriber then reads to fill the result
 * panel or show an error.
 */
package fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.welrario.R;

import entity.Summary_Result_Entity;
import entity.User;

import java.util.Calendar;
import java.util.Date;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

import utility.DatePickerFragment;
import utility.MyProgressDialog;
import utility.Utility;
import utility.WebService;

public class Summary_Report extends Fragment{

    /**
     * Inflated once and kept, so each later onCreateView call returns this same view with its
     * entered dates and last shown results.
     */
    View myFragmentView;
    User user_Entity;
    Button btn_Submit;
    EditText from_edt, to_edt;
    Date from_date, to_date;
    MyProgressDialog progress;
    /**
     * Written on the IO thread by getSummary and read by onNext on the main thread; a new instance
     * for each request keeps one request's figures from mixing with the previous one.
     */
    Summary_Result_Entity summary_result_entity;
    Subscription subscription;

//*********************************************************Async Call For Get Summary**************************************************
    final Observable GetSummaryObservable = Observable.create((Observable.OnSubscribe<Integer>) subscriber -> {
        // Nothing runs until subscribe, and each subscribe runs getSummary again, emitting its
        // single result code and then completing.
        subscriber.onNext(getSummary());
        subscriber.onCompleted();
    }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
//**************GetSummary returns -1 when any exception occurs
    private Integer getSummary() {
        // Overwritten either by WebService.Summary's return value or by -1 on any exception; the
        // subscriber treats only -1 as a failure.
        int result = 0;
        try {
            String appVersion = Utility.getAppVersion(getActivity());
            String from = from_edt.getText().toString().trim();
            // A blank field is sent as an empty string; otherwise the picker's d/M/yyyy text is
            // reformatted into the yyyyMMdd form the service call receives.
            if (!from.equals("")) {
                from = Utility.formateDateFromstring("d/M/yyyy", "yyyyMMdd", from);
            }
            String to = to_edt.getText().toString().trim();
            if (!to.equals("")) {
                to = Utility.formateDateFromstring("d/M/yyyy", "yyyyMMdd", to);
            }
            summary_result_entity = new Summary_Result_Entity();
            String languageCode = Utility.getCurrentLanguage(getActivity());
            //***********************************************Get summary for the selected date range*******************************************************
            result = WebService.Summary(user_Entity.getID(), user_Entity.getReferenceID(), user_Entity.getTID(),
                    from, to, languageCode, appVersion, summary_result_entity);
        } catch (Exception ex) {
            // A failure reaches the subscriber only as -1 through onNext, so it shows the
            // connection error rather than onError firing.
            progress.dismiss();
            result = -1;
        }
        return result;
    }
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        if (myFragmentView == null) {
            myFragmentView = inflater.inflate(R.layout.summary_report, container, false);
            user_Entity = getArguments().getParcelable("user_entity");

            from_edt = myFragmentView.findViewById(R.id.from_edt);
            to_edt = myFragmentView.findViewById(R.id.to_edt);
            ImageView clear_from = myFragmentView.findViewById(R.id.clear_from);
            ImageView clear_to = myFragmentView.findViewById(R.id.clear_to);

            // Both start at the current time and only set the date the pickers open on; each
            // picker moves its own to the date picked.
            from_date = new Date();
            to_date = new Date();

            clear_from.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    from_edt.setText("");
                    // The clear icon hides itself after emptying its field; the matching picker
                    // below is handed this same icon.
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

            ImageButton to_img = myFragmentView.findViewById(R.id.to_img);
            ImageButton from_img = myFragmentView.findViewById(R.id.from_img);

            from_img.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    //**************Display Date picker Dialog Fragment to the screen
                    try {
                        // The picker opens on the date held in from_date; Calendar.MONTH is
                        // zero-based and is passed on unchanged.
                        Calendar c = Calendar.getInstance();
                        c.setTimeInMillis(from_date.getTime());
                        int year = c.get(Calendar.YEAR);
                        int month = c.get(Calendar.MONTH);
                        int day = c.get(Calendar.DAY_OF_MONTH);
                        DatePickerFragment newFragment = new DatePickerFragment(from_edt, clear_from, year, month, day, from_date);
                        newFragment.show(getFragmentManager(), "datePicker");

                    } catch (Exception ex) {
                        // A failure opening the picker is only logged, and the tap then does
                        // nothing visible.
                        ex.printStackTrace();
                    }
                }
            });

            to_img.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        Calendar c = Calendar.getInstance();
                        c.setTimeInMillis(to_date.getTime());
                        int year = c.get(Calendar.YEAR);
                        int month = c.get(Calendar.MONTH);
                        int day = c.get(Calendar.DAY_OF_MONTH);
                        // Mirrors the from picker, using to_date, the to field and its clear icon.
                        DatePickerFragment newFragment = new DatePickerFragment(to_edt, clear_to, year, month, day, to_date);
                        newFragment.show(getFragmentManager(), "datePicker");

                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            });

            btn_Submit = myFragmentView.findViewById(R.id.btn_Submit);
            btn_Submit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    //***************Both dates are required and the from date must not be after the to date
                    if (from_edt.getText().toString().equals("")) {
                        Toast.makeText(getActivity(), getString(R.string.pleaseenterfromdate), Toast.LENGTH_LONG).show();
                    } else if (to_edt.getText().toString().equals("")) {
                        Toast.makeText(getActivity(), getString(R.string.pleaseentertodate), Toast.LENGTH_LONG).show();
                    } else if (Integer.parseInt(Utility.formatWorkingDate(from_edt.getText().toString())) >
                                Integer.parseInt(Utility.formatWorkingDate(to_edt.getText().toString()))) {
                        // The dates are compared as integers built by Utility.formatWorkingDate
                        // from the field texts; equal dates pass, so a single-day range is
                        // allowed.
                        Toast.makeText(getActivity(), getString(R.string.fromgreaterthanto), Toast.LENGTH_LONG).show();
                    } else {
                        //*****************************************Progress will be shown till the end of the async call
                        //*******************************************Sending Async task
                        myFragmentView.findViewById(R.id.result).setVisibility(View.GONE);
                        // progress is assigned before subscribe, so whenever onDestroy finds a
                        // subscription, progress is already set.
                        progress = MyProgressDialog.show(getActivity(), null, null, true, false, null);
                        progress.show();
                        // Each submit subscribes anew and replaces the stored subscription, so
                        // onDestroy can only cancel the latest request.
                        subscription = GetSummaryObservable.subscribe(new rx.Subscriber() {
                            @Override
                            public void onCompleted() {
                                progress.dismiss();
                            }

                            @Override
                            public void onError(Throwable e) {
                                Utility.showToast(getActivity(), e.getMessage());
                                progress.dismiss();
                            }

                            @Override
                            public void onNext(Object o) {
                                // The observable emits an Integer, so this cast unboxes it; -1
                                // means getSummary caught an exception.
                                int result = (int) o;
                                if (result == -1) {
                                    Utility.showAlert(getActivity(), getString(R.string.connectionerror));
                                } else {
                                    // A non-empty ErrorDesc from the service is shown as an alert
                                    // instead of the figures, and the result panel stays hidden.
                                    if (!summary_result_entity.getErrorDesc().equals("")) {
                                        Utility.showAlert(getActivity(), summary_result_entity.getErrorDesc());
                                    }
                                    else {
                                        ((TextView) myFragmentView.findViewById(R.id.old_balance)).setText(summary_result_entity.getOldBalance() + " BD");
                                        ((TextView) myFragmentView.findViewById(R.id.online_sales)).setText(summary_result_entity.getOnline() + " BD");
                                        ((TextView) myFragmentView.findViewById(R.id.offline_sales)).setText(summary_result_entity.getOffline() + " BD");
                                        ((TextView) myFragmentView.findViewById(R.id.direct_topup)).setText(summary_result_entity.getTopup() + " BD");
                                        ((TextView) myFragmentView.findViewById(R.id.transfer_in)).setText(summary_result_entity.getTransfer_In() + " BD");
                                        ((TextView) myFragmentView.findViewById(R.id.transfer_out)).setText(summary_result_entity.getTransfer_Out() + " BD");
                                        ((TextView) myFragmentView.findViewById(R.id.block)).setText(summary_result_entity.getBlock() + " BD");
                                        ((TextView) myFragmentView.findViewById(R.id.new_balance)).setText(summary_result_entity.getNewBalance() + " BD");
                                        // The panel becomes visible only after all eight amounts
                                        // are written, each with the BD suffix.
                                        myFragmentView.findViewById(R.id.result).setVisibility(View.VISIBLE);
                                    }
                                }
                            }
                        });
                    }
                }
            });
        }
        return myFragmentView;
    }

    @Override
    public void onDestroy() {
        // A summary still on its way is dropped with its dialog; its answer would reach a
        // detached fragment.
        if (subscription != null) {
            subscription.unsubscribe();
            progress.dismiss();
        }
        super.onDestroy();
    }
}
