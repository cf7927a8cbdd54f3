/*
 * Lets the user set a new password for the dealer account typed into the first field, checking the
 * input both while it is typed and again on submit. Two text watchers switch paired warning and
 * correct icons as each password field changes. The submit button runs the checks in order and
 * then calls changePasswordOperation, which subscribes to ChangePasswordObservable. The observable
 * runs ChangePasswordOperation on an io thread, where the web call fills response_Entity. onNext
 * then reads that shared field on the main thread and shows a failure alert, a success dialog or a
 * plain notice.
 */
package fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.welrario.R;

import entity.RequestResponse;
import entity.User;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

import utility.MyProgressDialog;
import utility.Utility;
import utility.WebService;

public class Dealers_Password extends Fragment{
    Button btn_Submit;
    EditText edt_TerminalID,edt_NewPassword,edt_ConfirmPassword;
    ImageView new_warning,new_correct,confirm_warning,confirm_correct;
    /**
     * Caches the inflated layout, so the views are looked up and the listeners are attached only
     * on the first onCreateView; later calls return the same view.
     */
    View myFragmentView;
    MyProgressDialog progress;
    Subscription subscription;
    /**
     * A new instance is created for each request inside ChangePasswordOperation and filled by
     * WebService.ChangeDealerPassword; onNext reads its error description and message only after
     * the returned code arrives.
     */
    RequestResponse response_Entity;
    /**
     * Comes from the fragment arguments; only its ID is sent with the password change.
     */
    User user_Entity;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (myFragmentView == null) {
            myFragmentView = inflater.inflate(R.layout.dealerpassword, container, false);
            // The fragment must be created with arguments holding a parcelable under
            // "user_entity"; getArguments returns null when no arguments were set, so this line
            // would then throw.
            user_Entity = getArguments().getParcelable("user_entity");
            edt_TerminalID = myFragmentView.findViewById(R.id.edt_TerminalID);
            new_warning = myFragmentView.findViewById(R.id.new_warning);
            new_correct = myFragmentView.findViewById(R.id.new_correct);
            confirm_warning = myFragmentView.findViewById(R.id.confirm_warning);
            confirm_correct = myFragmentView.findViewById(R.id.confirm_correct);
            edt_NewPassword = myFragmentView.findViewById(R.id.edt_NewPassword);
            edt_NewPassword.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                }

                @Override
                public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                }

                @Override
                public void afterTextChanged(Editable editable) {
                    // The warning and correct icons are kept mutually exclusive: exactly one of
                    // them is visible after each edit.
                    if(Utility.checkPasswordRules(editable.toString())){
                        new_warning.setVisibility(View.GONE);
                        new_correct.setVisibility(View.VISIBLE);
                    }
                    else{
                        new_warning.setVisibility(View.VISIBLE);
                        new_correct.setVisibility(View.GONE);
                    }

                    // The confirm field is re-judged here only when one of its icons is already
                    // showing, so editing the new password updates an existing match verdict
                    // without raising confirm icons that are hidden.
                    if(confirm_warning.getVisibility()==View.VISIBLE||confirm_correct.getVisibility()==View.VISIBLE)
                    {
                        // A match needs both the password rules and exact, case-sensitive
                        // equality; for example, new "Abc12345" and confirm "abc12345" show the
                        // warning.
                        if(Utility.checkPasswordRules(edt_ConfirmPassword.getText().toString())&&
                                edt_ConfirmPassword.getText().toString().equals(edt_NewPassword.getText().toString()))
                        {
                            confirm_warning.setVisibility(View.GONE);
                            confirm_correct.setVisibility(View.VISIBLE);
                        }
                        else{
                            confirm_warning.setVisibility(View.VISIBLE);
                            confirm_correct.setVisibility(View.GONE);
                        }
                    }
                }
            });
            // Assigned after the first watcher is attached, which works because that watcher reads
            // this field only when it fires, after onCreateView has finished.
            edt_ConfirmPassword = myFragmentView.findViewById(R.id.edt_ConfirmPassword);
            edt_ConfirmPassword.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                }

                @Override
                public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                }

                @Override
                public void afterTextChanged(Editable editable) {

                    // Compares the edited confirm text against the current new password, using the
                    // same two conditions as the watcher above.
                    if(Utility.checkPasswordRules(editable.toString())&&
                            editable.toString().equals(edt_NewPassword.getText().toString()))
                    {
                        confirm_warning.setVisibility(View.GONE);
                        confirm_correct.setVisibility(View.VISIBLE);
                    }
                    else{
                        confirm_warning.setVisibility(View.VISIBLE);
                        confirm_correct.setVisibility(View.GONE);
                    }
                }
            });

            // The warning icons double as buttons that explain the problem in an alert.
            confirm_warning.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Utility.showAlert(getActivity(),getString(R.string.notmatching));
                }
            });

            new_warning.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Utility.showAlert(getActivity(),getString(R.string.passwordisshort));
                }
            });



            btn_Submit = myFragmentView.findViewById(R.id.btn_Submit);
            btn_Submit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Utility.dismissKeyBoard(getActivity());
                    // Checks run in a fixed order and the first failure shows its toast and stops:
                    // account empty, new password empty, rules broken, confirm empty, passwords
                    // differ. An account made only of spaces passes here and is trimmed when sent.
                    if(edt_TerminalID.getText().toString().equalsIgnoreCase(""))
                    {
                        Utility.showToast(getActivity(),getString(R.string.enterdealerusername));
                    }
                    else if(edt_NewPassword.getText().toString().equalsIgnoreCase(""))
                    {
                        Utility.showToast(getActivity(),getString(R.string.newpassword_missing));
                    }
                    else if(!Utility.checkPasswordRules(edt_NewPassword.getText().toString()))
                    {
                        Utility.showToast(getActivity(),getString(R.string.passwordisshort));
                    }
                    else if(edt_ConfirmPassword.getText().toString().equalsIgnoreCase(""))
                    {
                        Utility.showToast(getActivity(),getString(R.string.confirmpassword_missing));
                    }
                    else if(!edt_NewPassword.getText().toString().equals(edt_ConfirmPassword.getText().toString()))
                    {
                        Utility.showToast(getActivity(),getString(R.string.notmatching));
                    }
                    else {
                        changePasswordOperation();
                    }
                }
            });
        }
        return myFragmentView;
    }

    /**
     * When there is no connection, nothing is shown and no request is made.
     */
    private void changePasswordOperation(){
        if(Utility.isConnected(getActivity()))
        {
            //enable progress bar
            progress= MyProgressDialog.show(getActivity(),null,null, true, false, null);
            // Subscribing starts the request; the subscription is kept so onDestroy can drop it. A
            // second submit replaces the stored reference with the new subscription.
            subscription = ChangePasswordObservable.subscribe(new Subscriber() {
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
                    // The value is the Integer from ChangePasswordOperation, where -1 stands for
                    // an exception during the call.
                    int response = (int) o;

                    if(response==-1)
                    {
                        Utility.showAlert(getActivity(),getString(R.string.connectionerror));
                    }
                    else{
                        // A non-empty error description takes priority over the message.
                        if(!response_Entity.getErrorDesc().equals(""))
                        {
                            Utility.showAlert(getActivity(),response_Entity.getErrorDesc());
                        }
                        else {
                            // Success is recognised only by the server message containing
                            // "successfully"; any other message is shown as a plain notice.
                            if(response_Entity.getMessage().contains("successfully"))
                            {
                                SweetAlertDialog pDialog = new SweetAlertDialog(getActivity(), SweetAlertDialog.SUCCESS_TYPE)
                                        .setTitleText(response_Entity.getMessage())
                                        .setConfirmText(getActivity().getString(R.string.ok))

                                        .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                            @Override
                                            public void onClick(SweetAlertDialog sweetAlertDialog) {
                                                sweetAlertDialog.dismissWithAnimation();
                                                // Confirming closes this screen through a back
                                                // press; the dialog is not cancelable, so the OK
                                                // button is the only way out of it.
                                                getActivity().onBackPressed();
                                            }
                                        });
                                pDialog.setCancelable(false);
                                pDialog.show();
                            }
                            else {
                                Utility.normal(getActivity(),response_Entity.getMessage()).show();
                            }
                        }
                    }
                }
            });
        }
    }

    @Override
    public void onDestroy() {
        // A change still on its way is dropped with its dialog; its answer would reach a
        // detached fragment.
        if (subscription != null) {
            subscription.unsubscribe();
            progress.dismiss();
        }
        super.onDestroy();
    }

    //runs the password change on an io thread and delivers the result on the main thread
    final Observable ChangePasswordObservable =
            Observable.create(new Observable.OnSubscribe() {
                @Override
                public void call(Object o) {
                    Subscriber subscriber = (Subscriber) o;
                    // Emits exactly one value and then completes. Failures inside
                    // ChangePasswordOperation come back as -1 through onNext rather than through
                    // onError.
                    subscriber.onNext(ChangePasswordOperation());
                    subscriber.onCompleted();
                }
            })
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread());

    /**
     * Runs on the io thread and reads the text fields from there. It returns the code from
     * WebService, or -1 if anything throws.
     */
    private Integer ChangePasswordOperation()
    {
        try {
            String appversion = Utility.getAppVersion(getActivity());
            response_Entity = new RequestResponse();

            String lang=Utility.getCurrentLanguage(getActivity());

            // Only the account field is trimmed; both passwords are sent exactly as typed.
            return WebService.ChangeDealerPassword(user_Entity.getID(),edt_TerminalID.getText().toString().trim(),
                    edt_NewPassword.getText().toString(), appversion, lang, response_Entity);
        } catch (Exception ex) {
            progress.dismiss();
            // onNext turns this value into the connection error alert.
            return -1;
        }
    }

}
