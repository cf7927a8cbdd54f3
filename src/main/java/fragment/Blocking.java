/*
 * Lets the user block by reference number or serial number: a spinner chooses the kind, an edit
 * text takes the number, and the submit button validates it and runs DoBlocking. DoBlocking calls
 * the web service off the main thread and shows the result or error in an alert, and onDestroy
 * cancels it and closes its dialog. Also holds a permission lookup over the user's permission
 * list, and a balance check that runs through BalanceObservable and writes the amount to the
 * shared balance label in Main.
 */
package fragment;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import com.welrario.Main;
import com.welrario.R;

import entity.Balance;
import entity.Block_Entity;
import entity.Permission;
import entity.User;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

import utility.MyProgressDialog;
import utility.Utility;
import utility.WebService;

public class Blocking extends Fragment {

    /**
     * Filled by BalanceOperation and read when the balance result arrives.
     */
    Balance balance_Entity;
    User user_Entity;
    View myFragmentView;
    /**
     * The latest blocking task, kept so onDestroy can cancel it.
     */
    DoBlocking blocking;


    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        if (myFragmentView == null) {
            myFragmentView = inflater.inflate(R.layout.blocking, container, false);
            // Needs a "user_entity" parcelable in the arguments; its IDs go into both web calls.
            user_Entity = getArguments().getParcelable("user_entity");
            final Spinner block_option = myFragmentView.findViewById(R.id.sp_blockoption);
            final EditText refnum_serial = myFragmentView.findViewById(R.id.edt_number);
            final Button block_btn = myFragmentView.findViewById(R.id.btn_Submit);
            block_btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Rules run in order: an empty number gets a message naming reference or
                    // serial by spinner position, then anything shorter than 12 characters after
                    // trimming is rejected. For example, at position 2 an empty field shows the
                    // serial message, while 11 digits show the invalid number message.
                    if (refnum_serial.getText().toString().trim().equals("") && block_option.getSelectedItemPosition() == 1) {
                        Toast.makeText(getActivity(), getString(R.string.emptyrefrenecenumber), Toast.LENGTH_LONG).show();
                    } else if (refnum_serial.getText().toString().trim().equals("") && block_option.getSelectedItemPosition() == 2) {
                        Toast.makeText(getActivity(), getString(R.string.emptyserialnumber), Toast.LENGTH_LONG).show();
                    } else if (refnum_serial.getText().toString().trim().length() < 12) {
                        Toast.makeText(getActivity(), getString(R.string.invalidnumber), Toast.LENGTH_LONG).show();
                    } else {
                        String appVersion = Utility.getAppVersion(getActivity());
                        String lang = Utility.getCurrentLanguage(getActivity());
                        // Position 1 sends "1" and position 2 sends "0" as the type; the argument
                        // order matches strings[0] to strings[3] in doInBackground.
                        blocking = (DoBlocking) new DoBlocking().execute(new String[]{block_option.getSelectedItemPosition() == 1 ? "1" : "0", refnum_serial.getText().toString().trim(), lang, appVersion});

                    }
                }

            });

            // Position 0 disables both the field and the button and clears the hint, so no request
            // can be made until a kind is chosen; positions 1 and 2 enable them and set the
            // matching hint.
            block_option.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    refnum_serial.setEnabled(true);
                    block_btn.setEnabled(true);
                    if (position == 1) {
                        refnum_serial.setHint(getString(R.string.enterrefrenece));

                    } else if (position == 2) {
                        refnum_serial.setHint(getString(R.string.enterserial));
                    } else if (position == 0) {
                        block_btn.setEnabled(false);
                        refnum_serial.setEnabled(false);
                        refnum_serial.setHint(getString(R.string.empty));

                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {
                    refnum_serial.setEnabled(false);
                    block_btn.setEnabled(false);
                }


            });
        }
        return myFragmentView;
    }

    @Override
    public void onDestroy() {
        // A block still on its way is cancelled with its dialog; its result would reach a
        // detached fragment.
        if (blocking != null) {
            blocking.cancel(true);
            // progress is assigned in onPreExecute, which runs on the main thread within execute,
            // so it is set whenever blocking is.
            blocking.progress.dismiss();
        }
        super.onDestroy();
    }

    /**
     * Runs one block request: a fresh Block_Entity and dialog are made before the call, the web
     * service fills the entity in the background, and the result is read on the main thread.
     */
    class DoBlocking extends AsyncTask<String, Void, Integer> {
        Block_Entity block_entity;
        MyProgressDialog progress;

        @Override
        protected void onPreExecute() {
            block_entity = new Block_Entity();
            progress = MyProgressDialog.show(getActivity(), null, null, true, false, null);
        }

        @Override
        protected Integer doInBackground(String... strings) {
            return WebService.doBlockingFunction(user_Entity.getID(), user_Entity.getReferenceID(), strings[0], strings[1], strings[2], strings[3], block_entity);
        }

        @Override
        protected void onPostExecute(Integer result) {
            progress.dismiss();
            // -1 means a failed connection. Otherwise a non-empty error description wins, and an
            // empty one shows the message with the total blocked amount and count.
            if (result == -1) {
                Utility.showAlert(getActivity(), getString(R.string.connectionerror));

            } else {
                if (!block_entity.getErrorDesc().equals(""))
                    Utility.showAlert(getActivity(), block_entity.getErrorDesc());
                else {
                    String msg = block_entity.getMessage() + "\n";
                    msg += "Total Blocked Amount : " + block_entity.getTotalBlockedAmount() + "\n";
                    msg += "Total Blocked count : " + block_entity.getTotalBlockedCount();
                    Utility.normal(getActivity(), msg).show();
                }
            }
        }
    }


    /**
     * Scans the user's permissions for the first entry whose function ID matches id, ignoring
     * case; access is granted only if that entry's access is "1". No match gives false, and later
     * entries with the same ID are never looked at.
     */
    private boolean CheckPermission(String id) {

        boolean access = false;
        for (int x = 0; x < user_Entity.getPermissions().getPermission().size(); x++) {
            Permission p = user_Entity.getPermissions().getPermission().get(x);
            if (p.getFunctionID().equalsIgnoreCase(id)) {
                if (p.getAccess().equals("1")) {
                    access = true;
                }

                break;
            }
        }
        return access;
    }
    /************************Balance********************************/

    private void checkBalanceOperation() {
        // Does nothing when offline; otherwise opens a dialog and subscribes to BalanceObservable,
        // closing the dialog on completion or error.
        if (Utility.isConnected(getActivity())) {
            final MyProgressDialog progress;
            progress = MyProgressDialog.show(getActivity(), null, null, true, false, null);

             BalanceObservable.subscribe(new Subscriber() {
                @Override
                public void onCompleted() {
                    if (progress != null) {
                        progress.dismiss();
                    }

                }

                @Override
                public void onError(Throwable e) {
                    progress.dismiss();
                }

                @Override
                public void onNext(Object o) {
                    // The label is updated only when the call did not return -1 and the server
                    // sent no error description; the amount is shown followed by " BD".
                    if (((Integer) o) != -1 && balance_Entity.getErrorDesc().equals("")) {
                        Main.tv_Balance.setText(balance_Entity.getAmount() + " BD");
                    }
                }
            });

        }

    }


    /**
     * Cold observable: each subscribe runs BalanceOperation on an io thread and delivers its
     * status code and completion on the main thread.
     */
    final Observable BalanceObservable = Observable
            .create(new Observable.OnSubscribe() {
                @Override
                public void call(Object o) {
                    Subscriber subscriber = (Subscriber) o;
                    subscriber.onNext(BalanceOperation());
                    subscriber.onCompleted();
                }
            }).subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread());

    /**
     * Returns the web call's status code, or -1 if anything throws before it; a fresh Balance is
     * created for the call to fill.
     */
    private Integer BalanceOperation() {
        int response = -1;
        try {

            balance_Entity = new Balance();
            String appVersion = Utility.getAppVersion(getActivity());
            String lang = Utility.getCurrentLanguage(getActivity());
            response = WebService.CheckBalance(user_Entity.getID(), appVersion, lang, balance_Entity);
            return response;
        } catch (Exception e) {
            return response;
        }

    }
}
