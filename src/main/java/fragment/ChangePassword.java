/*
 * Runs a password-change form for the user passed in the fragment arguments. It marks the new and
 * confirm fields with warning or check icons as they are typed, and checks every field in a fixed
 * order on submit. Only when all checks pass does it call the web service, on an IO thread,
 * through the RxJava Observable field. That background call writes the shared response_Entity
 * before it emits its int result. The subscriber then reads response_Entity on the main thread and
 * shows an error, a message, or a success dialog that clears saved login data and reopens Login.
 */
package fragment;

import android.content.Intent;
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

import com.welrario.Login;
import com.welrario.R;

import entity.RequestResponse;
import entity.User;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

import utility.C;
import utility.MyProgressDialog;
import utility.Utility;
import utility.WebService;

public class ChangePassword extends Fragment {

    /**
     * Cached root view; once it is set, later onCreateView calls return it without inflating again
     * or adding listeners a second time.
     */
    View myFragmentView;

    EditText edt_OldPassword,edt_NewPassword,edt_ConfirmPassword;
    ImageView new_warning,new_correct,confirm_warning,confirm_correct;
    Button btn_Submit;

    /**
     * Recreated for each request on the IO thread and filled through WebService.ChangePassword;
     * onNext reads it only after the result is emitted.
     */
    RequestResponse response_Entity;
    User user_Entity;

    MyProgressDialog progress;
    /**
     * Kept so onDestroy can unsubscribe; it is assigned together with progress, so progress is
     * non-null whenever this is.
     */
    Subscription subscription;

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment

        if (myFragmentView == null) {

            myFragmentView = inflater.inflate(R.layout.changepassword, container, false);

            // The arguments must hold a parcelable under "user_entity"; its ID and user name are
            // sent with the change request.
            user_Entity=getArguments().getParcelable("user_entity");

            edt_OldPassword=myFragmentView.findViewById(R.id.edt_OldPassword);

            edt_NewPassword=myFragmentView.findViewById(R.id.edt_NewPassword);

            new_warning=myFragmentView.findViewById(R.id.new_warning);
            new_warning.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    Utility.showAlert(getActivity(),getString(R.string.passwordisshort));
                }
            });

            new_correct=myFragmentView.findViewById(R.id.new_correct);

            confirm_warning=myFragmentView.findViewById(R.id.confirm_warning);
            confirm_warning.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    Utility.showAlert(getActivity(),getString(R.string.notmatching));
                }
            });

            confirm_correct=myFragmentView.findViewById(R.id.confirm_correct);

            final TextWatcher newPasswordWatcher=new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {

                }

                @Override
                public void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {

                }

                @Override
                public void afterTextChanged(Editable editable) {

                    // Icons for the new password follow Utility.checkPasswordRules on the full
                    // text after each edit; exactly one of the two is visible afterwards.
                    if (Utility.checkPasswordRules(editable.toString())){

                        new_warning.setVisibility(View.GONE);
                        new_correct.setVisibility(View.VISIBLE);
                    }else{

                        new_warning.setVisibility(View.VISIBLE);
                        new_correct.setVisibility(View.GONE);
                    }

                    // The confirm icons are refreshed here only once one of them is already
                    // visible, which happens after the confirm field has been edited. For example,
                    // with both fields "abc12345" the check shows; removing the last character of
                    // the new password here switches the confirm icon to the warning.
                    if (confirm_warning.getVisibility()==View.VISIBLE || confirm_correct.getVisibility()==View.VISIBLE){

                        // edt_ConfirmPassword is assigned below, after this watcher is attached,
                        // but this branch runs only after a confirm icon has been shown by the
                        // confirm field's own watcher.
                        if (Utility.checkPasswordRules(edt_ConfirmPassword.getText().toString()) && edt_ConfirmPassword.getText().toString().equals(edt_NewPassword.getText().toString())){

                            confirm_warning.setVisibility(View.GONE);
                            confirm_correct.setVisibility(View.VISIBLE);
                        }else{

                            confirm_warning.setVisibility(View.VISIBLE);
                            confirm_correct.setVisibility(View.GONE);
                        }
                    }
                }
            };

            edt_NewPassword.addTextChangedListener(newPasswordWatcher);

            edt_ConfirmPassword=myFragmentView.findViewById(R.id.edt_ConfirmPassword);

            final TextWatcher confirmPasswordWatcher=new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {

                }

                @Override
                public void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {

                }

                @Override
                public void afterTextChanged(Editable editable) {

                    // The confirm field passes only if it meets the password rules itself and
                    // matches the new password exactly, case included.
                    if (Utility.checkPasswordRules(editable.toString()) && editable.toString().equals(edt_NewPassword.getText().toString())){

                        confirm_warning.setVisibility(View.GONE);
                        confirm_correct.setVisibility(View.VISIBLE);
                    }else{

                        confirm_warning.setVisibility(View.VISIBLE);
                        confirm_correct.setVisibility(View.GONE);
                    }
                }
            };

            edt_ConfirmPassword.addTextChangedListener(confirmPasswordWatcher);

            btn_Submit=myFragmentView.findViewById(R.id.btn_Submit);
            btn_Submit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Utility.dismissKeyBoard(getActivity());

                    // The checks run in this order and only the first failure is reported as a
                    // toast; text is not trimmed, so a field of spaces counts as filled.
                    if (edt_OldPassword.getText().toString().equalsIgnoreCase("")){

                        Utility.showToast(getActivity(),getString(R.string.oldpassword_missing));
                    }else if (edt_NewPassword.getText().toString().equalsIgnoreCase("")){

                        Utility.showToast(getActivity(),getString(R.string.newpassword_missing));
                    }else if (!Utility.checkPasswordRules(edt_NewPassword.getText().toString())){

                        Utility.showToast(getActivity(),getString(R.string.passwordisshort));
                    }else if (edt_ConfirmPassword.getText().toString().equalsIgnoreCase("")){

                        Utility.showToast(getActivity(),getString(R.string.confirmpassword_missing));
                    }else if (!edt_NewPassword.getText().toString().equals(edt_ConfirmPassword.getText().toString())){

                        Utility.showToast(getActivity(),getString(R.string.notmatching));
                    }else{

                        changePasswordOperation();
                    }
                }
            });
        }
        return myFragmentView;
    }

    private void changePasswordOperation(){

        // The request starts only when Utility.isConnected reports a connection; otherwise the
        // click has no further effect.
        if (Utility.isConnected(getActivity())){

            // Shown before subscribing and dismissed from onCompleted or onError, which run on the
            // main thread because of observeOn.
            progress= MyProgressDialog.show(getActivity(),null,null,true,false,null);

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
                public void onNext(Object result) {

                    // The emitted value is the boxed int from ChangePasswordOperation; -1 means
                    // the call threw.
                    int value=(int)result;
                    if (value==-1){

                        Utility.showAlert(getActivity(),getString(R.string.connectionerror));
                    }else{

                        // A non-empty error description takes priority over the message, which is
                        // not examined then.
                        if (!response_Entity.getErrorDesc().equals("")){

                            Utility.showAlert(getActivity(),response_Entity.getErrorDesc());
                        }else{

                            // Success is recognised only by the message text containing
                            // "successfully"; any other message is shown through Utility.normal.
                            if (response_Entity.getMessage().contains("successfully")) {

                                SweetAlertDialog sweetAlertDialog = new SweetAlertDialog(getActivity(), SweetAlertDialog.SUCCESS_TYPE)
                                        .setTitleText(response_Entity.getMessage())
                                        .setConfirmText(getActivity().getString(R.string.ok))
                                        .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                            @Override
                                            public void onClick(SweetAlertDialog sweetAlertDialog) {

                                                sweetAlertDialog.dismissWithAnimation();
                                                // Stored user name, password and remember flag are
                                                // reset to the default value, so Login does not
                                                // reuse the old credentials.
                                                Utility.saveData(getActivity(), C.C_USERNAME, C.C_DEFAULT_VALUE);
                                                Utility.saveData(getActivity(), C.C_PASSWORD, C.C_DEFAULT_VALUE);
                                                Utility.saveData(getActivity(), C.C_ISREMEMBERED, C.C_DEFAULT_VALUE);

                                                Intent intent = new Intent(getActivity(), Login.class);
                                                startActivity(intent);
                                                // Finishing the host activity removes this screen,
                                                // so the back button does not return to it from
                                                // Login.
                                                getActivity().finish();
                                            }
                                        });
                                // Not cancelable, so the confirm button is the only way out, which
                                // guarantees the saved data is cleared and Login is opened.
                                sweetAlertDialog.setCancelable(false);
                                sweetAlertDialog.show();
                            } else {

                                Utility.normal(getActivity(), response_Entity.getMessage()).show();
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

    /**
     * Built when the fragment instance is created; every subscribe runs call again on an IO
     * thread, and results are delivered on the main thread.
     */
    final Observable ChangePasswordObservable=Observable.create(new Observable.OnSubscribe() {
        @Override
        public void call(Object observer) {

            Subscriber subscriber=(Subscriber)observer;

            // The web request runs synchronously here, so exactly one value is emitted before
            // completion.
            subscriber.onNext(ChangePasswordOperation());

            subscriber.onCompleted();
        }
    }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());

    /**
     * Performs the blocking request on the subscribing IO thread and returns its int result, or -1
     * if anything in the try block throws.
     */
    private int ChangePasswordOperation(){

        // Starts at 0 and is replaced by the web service result when the call returns normally.
        int result=0;
        try{

            String appVersion= Utility.getAppVersion(getActivity());
            // A fresh entity per request keeps a previous response's error description or message
            // from being shown for this one.
            response_Entity =new RequestResponse();

            String selectedLanguage= Utility.getCurrentLanguage(getActivity());

            result= WebService.ChangePassword(user_Entity.getID(),
                    user_Entity.getUserName(),
                    edt_OldPassword.getText().toString(),
                    edt_NewPassword.getText().toString(),
                    appVersion,
                    selectedLanguage,
                    response_Entity);
        }catch (Exception ex){

            progress.dismiss();
            // -1 makes onNext show the connection error alert instead of reading response_Entity.
            result=-1;
        }

        return result;
    }
}
