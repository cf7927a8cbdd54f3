/*
 * Collects the details of a new user linked to the parent user passed in the arguments, checks
 * them on submit, and sends an "add" request through WebService off the main thread. onCreateView
 * builds the form once, reading the parent user, its terminals and a permission list from the
 * arguments. The parent's type decides which radio button starts checked, and its transfer flags
 * decide which transfer checkboxes stay visible. On submit, handleLinkedUsersRequestOperation
 * subscribes to a field Observable that runs HandleLinkedUserRequestOperation on an IO thread and
 * reports the result on the main thread. The shared response field is written for each request and
 * read by the subscriber, and onDestroy drops any pending subscription.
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

import entity.Permission;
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

public class ManageSalesMen_Add1 extends Fragment {
    EditText edt_FullName, edt_UserName, edt_Password, edt_Mobile, edt_Email,
            edt_DailyLimit, edt_DailyLimitPerTransaction;
    RadioGroup rg_Distributor, rg_Merchant;
    RadioButton rb_SalesMan, rb_Distributor, rb_Merchant, rb_Cashier;
    CheckBox cb_UserLocked, cb_UseStock, cb_UseLimits, cb_TTD, cb_TTT, cb_TTDR, cb_TFD, cb_TFT;
    Button btn_Submit;
    ImageButton btn_Visibility;
    MyProgressDialog progress;
    /**
     * Spinner rows in order: index 0 is the placeholder added by LoadTerminals, then the parent's
     * terminals. terminals_names holds the same rows' names, so one spinner position indexes both
     * lists.
     */
    ArrayList<Terminal> user_terminals = new ArrayList<>();
    ArrayList<String> terminals_names = new ArrayList<>();
    Spinner sp_Terminal;
    RelativeLayout rl_Terminal;
    User user_Entity;
    ArrayList<Terminal> terminals;
    RequestResponse response;
    Subscription addSubscription;
    /**
     * Whether the password is currently shown as plain text; each tap on btn_Visibility flips it.
     */
    boolean isVisible = false;
    ArrayList<Permission> permissions;
    ImageView correct, warning;
    View myFragmentView;

    /**
     * User type sent with the request. It is first parsed from the parent's type, then overwritten
     * by whichever radio button becomes checked (3 distributor, 4 merchant, 5 salesman, 6
     * cashier).
     */
    int iSelectedType = 0;

    /**
     * The view is inflated and wired only on the first call; later calls return the same view with
     * its listeners and field state, and LoadTerminals does not run again.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {if (myFragmentView == null)
    {
        myFragmentView = inflater.inflate(R.layout.manage_salesmen_add1, container, false);
        // Arguments must carry "user_entity", "terminals_bundles" and "Permission_bundles"; the
        // terminal list must not be null because LoadTerminals adds all of it.
        user_Entity = getArguments().getParcelable("user_entity");
        terminals = getArguments().getParcelableArrayList("terminals_bundles");
        // Integer.parseInt throws NumberFormatException if the parent's type is not a plain
        // integer string.
        iSelectedType = Integer.parseInt(user_Entity.getType());
        permissions = getArguments().getParcelableArrayList("Permission_bundles");
        edt_FullName = myFragmentView.findViewById(R.id.edt_FullName);
        edt_UserName = myFragmentView.findViewById(R.id.edt_UserName);
        edt_Password = myFragmentView.findViewById(R.id.edt_Password);
        warning = myFragmentView.findViewById(R.id.warning);
        correct = myFragmentView.findViewById(R.id.correct);
        edt_Password.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Re-checks the password on every edit and shows either the warning icon or the
                // correct icon, never both at once.
                if (Utility.checkPasswordRules(editable.toString())) {
                    warning.setVisibility(View.GONE);
                    correct.setVisibility(View.VISIBLE);
                } else {
                    warning.setVisibility(View.VISIBLE);
                    correct.setVisibility(View.GONE);
                }
            }
        });
        warning.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {


                // Tapping the warning icon shows, as an alert, the same message the submit check
                // uses when the password fails the rules.
                Utility.showAlert(getActivity(), getString(R.string.passwordisshort));


            }
        });
        edt_Mobile = myFragmentView.findViewById(R.id.edt_Mobile);
        edt_Email = myFragmentView.findViewById(R.id.edt_Email);
        edt_DailyLimit = myFragmentView.findViewById(R.id.edt_dailylimit);
        edt_DailyLimitPerTransaction = myFragmentView.findViewById(R.id.edt_dailylimitpertransaction);
        btn_Visibility = myFragmentView.findViewById(R.id.btn_Visibility);
        btn_Visibility.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Switching the input type moves the field between masked and visible text, and
                // the button background is swapped to match the new state.
                if (!isVisible) {
                    edt_Password.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                    btn_Visibility.setBackgroundResource(R.drawable.iv_invisible);
                    isVisible = true;
                } else {
                    edt_Password.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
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
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                // Each radio listener acts only when its button becomes checked, so the most
                // recently checked button decides iSelectedType.
                if (b == true)
                    iSelectedType = 3;
            }
        });
        rb_SalesMan = myFragmentView.findViewById(R.id.rb_Salesman);
        rb_SalesMan.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (b == true)
                    iSelectedType = 5;
            }
        });
        rb_Merchant = myFragmentView.findViewById(R.id.rb_Merchant);
        rb_Merchant.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (b == true)
                    iSelectedType = 4;
            }
        });
        rb_Cashier = myFragmentView.findViewById(R.id.rb_Cashier);
        rb_Cashier.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                // Choosing cashier reveals the terminal row and preselects the parent's own
                // terminal; the row stays visible if another type is picked later.
                if (b == true) {
                    iSelectedType = 6;
                    rl_Terminal.setVisibility(View.VISIBLE);
                    ChooseTerminal();
                }

            }
        });
        // These are bound before the setChecked calls below, which fire listeners synchronously;
        // the cashier listener relies on rl_Terminal.
        rl_Terminal = myFragmentView.findViewById(R.id.rl_Terminal);
        sp_Terminal = myFragmentView.findViewById(R.id.sp_Terminal);
        // Checking a button here fires its listener, so a type "3" parent starts with salesman (5)
        // and a type "4" parent with merchant (4), with the merchant group shown. Any other type
        // keeps the parsed value until the user picks one.
        if (user_Entity.getType().equals("3")) {
            rb_SalesMan.setChecked(true);
        } else if (user_Entity.getType().equals("4")) {
            rg_Merchant.setVisibility(View.VISIBLE);
            rb_Merchant.setChecked(true);
        }
        cb_UseLimits = myFragmentView.findViewById(R.id.cb_UseLimits);
        cb_UseLimits.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                // The limit fields are shown only while the box is checked; their text is kept
                // while hidden.
                if (b) {
                    edt_DailyLimit.setVisibility(View.VISIBLE);
                    edt_DailyLimitPerTransaction.setVisibility(View.VISIBLE);
                } else {
                    edt_DailyLimit.setVisibility(View.GONE);
                    edt_DailyLimitPerTransaction.setVisibility(View.GONE);
                }
            }
        });
        cb_UserLocked = myFragmentView.findViewById(R.id.cb_UserLocked);
        cb_UseStock = myFragmentView.findViewById(R.id.cb_UseStock);
        cb_TTD = myFragmentView.findViewById(R.id.cb_TTD);
        // Each transfer option the parent lacks ("0") is hidden, but hidden boxes are still read
        // with isChecked when the request is built.
        if (user_Entity.getTransfer_To_Distributor().equals("0")) {
            cb_TTD.setVisibility(View.GONE);
        }
        cb_TTT = myFragmentView.findViewById(R.id.cb_TTT);
        if (user_Entity.getTransfer_To_Terminal().equals("0")) {
            cb_TTT.setVisibility(View.GONE);
        }
        cb_TFD = myFragmentView.findViewById(R.id.cb_TFD);
        if (user_Entity.getTransfer_From_Distributor().equals("0")) {
            cb_TFD.setVisibility(View.GONE);
        }
        cb_TFT = myFragmentView.findViewById(R.id.cb_TFT);
        if (user_Entity.getTransfer_From_Terminal().equals("0")) {
            cb_TFT.setVisibility(View.GONE);
        }
        cb_TTDR = myFragmentView.findViewById(R.id.cb_TTDR);
        if (user_Entity.getTransfer_To_DifferentRoot().equals("0")) {
            cb_TTDR.setVisibility(View.GONE);
        }
        btn_Submit = myFragmentView.findViewById(R.id.btn_Submit);
        btn_Submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Utility.dismissKeyBoard(getActivity());
                // Checks run in this order and stop at the first failure, showing one toast.
                // Names, mobile and limits are trimmed, but the password is not, so spaces count
                // toward it.
                if (edt_FullName.getText().toString().trim().equals("")) {
                    Utility.showToast(getActivity(), getResources().getString(R.string.enter_fullname));
                } else if (edt_UserName.getText().toString().trim().equals("")) {
                    Utility.showToast(getActivity(), getResources().getString(R.string.enter_username));
                } else if (edt_Password.getText().toString().equals("")) {
                    Utility.showToast(getActivity(), getResources().getString(R.string.enter_password));
                } else if (!Utility.checkPasswordRules(edt_Password.getText().toString())) {
                    Utility.showToast(getActivity(), getResources().getString(R.string.passwordisshort));
                } else if (edt_Mobile.getText().toString().trim().equals("")) {
                    Utility.showToast(getActivity(), getResources().getString(R.string.enter_mobile));
                } else if (!edt_Email.getText().toString().trim().equals("") && !Utility.isEmailValid(edt_Email.getText().toString().trim())) {
                    Utility.showToast(getActivity(), getResources().getString(R.string.enter_validemail));
                } else if (iSelectedType == 6 && (terminals.size() == 0 || sp_Terminal.getSelectedItemPosition() == 0)) {
                    Utility.showToast(getActivity(), getResources().getString(R.string.select_terminal));
                } else if (cb_UseLimits.isChecked() && edt_DailyLimit.getText().toString().trim().equals("")) {
                    Utility.showToast(getActivity(), getResources().getString(R.string.enter_dailylimit));
                } else if (cb_UseLimits.isChecked() && edt_DailyLimitPerTransaction.getText().toString().trim().equals("")) {
                    Utility.showToast(getActivity(), getResources().getString(R.string.enter_dailylimitpertransaction));
                } else if (Utility.isConnected(getActivity())) {
                    handleLinkedUsersRequestOperation();
                }
            }
        });
        // Runs after sp_Terminal is bound, and only inside the first-call block, so the
        // placeholder row is added once.
        LoadTerminals();
    }
        return myFragmentView;
    }

    private void LoadTerminals() {
        // The placeholder row has ID "-1" and the service label and sits at index 0, ahead of the
        // parent's terminals. For example, two terminals give three rows, with positions 1 and 2
        // being real terminals.
        Terminal terminal = new Terminal();
        terminal.setID("-1");
        terminal.setName(getString(R.string.service));
        user_terminals.add(0, terminal);
        user_terminals.addAll(terminals);
        for (int i = 0; i < user_terminals.size(); i++) {
            terminal = user_terminals.get(i);
            terminals_names.add(terminal.getName());
        }
        // The same dropdown layout is used for both the closed spinner and its open list.
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(), R.layout.support_simple_spinner_dropdown_item, terminals_names);
        adapter.setDropDownViewResource(R.layout.support_simple_spinner_dropdown_item);
        sp_Terminal.setAdapter(adapter);
    }

    /**
     * Selects the spinner row that LoadTerminals made for the parent's TID, compared
     * case-insensitively.
     */
    private void ChooseTerminal() {
        Terminal terminal;
        // Every match calls setSelection, so if IDs repeat the last match wins; with no match the
        // selection stays where it was.
        for (int i = 0; i < user_terminals.size(); i++) {
            terminal = user_terminals.get(i);
            if (user_Entity.getTID().equalsIgnoreCase(terminal.getID()))
                sp_Terminal.setSelection(i);
        }
    }

    /**
     * Runs on an IO thread through the Observable below. It returns WebService's result code, or
     * -1 when anything throws, which onNext reports as a connection error.
     */
    private Integer HandleLinkedUserRequestOperation() {
        try {
            String dailyLimit = edt_DailyLimit.getText().toString().trim();
            String dailyLimitPerTransaction = edt_DailyLimitPerTransaction.getText().toString().trim();
            // When limits are off and a field is blank, "0" is sent. Otherwise the trimmed text is
            // sent as typed, even with limits off: unchecked with "500" still sends "500".
            dailyLimit = !cb_UseLimits.isChecked() && edt_DailyLimit.getText().toString().trim().equals("") ? "0" : dailyLimit;
            dailyLimitPerTransaction = !cb_UseLimits.isChecked() && edt_DailyLimitPerTransaction.getText().toString().trim().equals("") ? "0" : dailyLimitPerTransaction;
            // A fresh response is created for each request, and onNext reads its ErrorDesc and
            // Message after this returns.
            response = new RequestResponse();
            String version = Utility.getAppVersion(getActivity());
            String lang = Utility.getCurrentLanguage(getActivity());

            // Merchant transfer flags are copied from the parent rather than taken from the form,
            // and so is the TID unless a cashier's terminal was chosen. Checkbox flags are sent as
            // "1" or "0".
            return WebService.HandleMyLinkedUsers(user_Entity.getID(), user_Entity.getReferenceID(), "", "add",
                    "0", edt_UserName.getText().toString(), edt_Password.getText().toString(),
                    edt_FullName.getText().toString(), cb_UserLocked.isChecked() == true ? "1" : "0", edt_Email.getText().toString(),
                    edt_Mobile.getText().toString(), iSelectedType + "",
                    iSelectedType == 6 ? user_terminals.get(sp_Terminal.getSelectedItemPosition()).getID() : user_Entity.getTID(),
                    cb_TTD.isChecked() ? "1" : "0",
                    user_Entity.getTransfer_To_Merchant(), cb_TTT.isChecked() ? "1" : "0", cb_TTDR.isChecked() ? "1" : "0",
                    cb_TFD.isChecked() ? "1" : "0", user_Entity.getTransfer_From_Merchant(), cb_TFT.isChecked() ? "1" : "0",
                    dailyLimit, dailyLimitPerTransaction, cb_UseLimits.isChecked() ? "1" : "0", cb_UseStock.isChecked() ? "1" : "0",
                    permissions, version, lang, response);
        } catch (Exception e) {
            progress.dismiss();
            return -1;
        }
    }

    /**
     * Built once with the fragment. Each subscribe runs call again, so every submit sends a new
     * request, with the work on Schedulers.io() and delivery on the main thread.
     */
    final Observable HandleLinkedUsersRequestObservable = Observable.create(new Observable.OnSubscribe<Object>() {
        @Override
        public void call(Subscriber<? super Object> subscriber) {
            // Exceptions thrown inside the operation are caught there and emitted as -1 rather
            // than as an error.
            subscriber.onNext(HandleLinkedUserRequestOperation());
            subscriber.onCompleted();
        }
    }).subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread());

    /**
     * Keeps the subscription so onDestroy can cancel it. The connection is checked again here, and
     * the progress dialog is closed in both onCompleted and onError.
     */
    private void handleLinkedUsersRequestOperation() {
        if (Utility.isConnected(getActivity())) {
            progress = MyProgressDialog.show(getActivity(), null, null, true, false, null);
            addSubscription = HandleLinkedUsersRequestObservable.subscribe(new Subscriber() {
                @Override
                public void onCompleted() {
                    progress.dismiss();
                }

                @Override
                public void onError(Throwable e) {
                    progress.dismiss();
                }

                @Override
                public void onNext(Object object) {
                    // A result of -1 means the call threw. Otherwise a non-empty ErrorDesc from
                    // the server is shown as it is, and only an empty ErrorDesc counts as success.
                    int iResult = (int) object;
                    if (iResult == -1)
                        Utility.showToast(getActivity(), getString(R.string.connectionerror));
                    else if (!response.getErrorDesc().equals(""))
                        Utility.showToast(getActivity(), response.getErrorDesc());
                    else {
                        SweetAlertDialog sweetAlertDialog = new SweetAlertDialog(getActivity(), SweetAlertDialog.SUCCESS_TYPE)
                                .setTitleText(response.getMessage())
                                .setConfirmText(getString(R.string.ok))
                                .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                    @Override
                                    public void onClick(SweetAlertDialog sweetAlertDialog) {
                                        sweetAlertDialog.dismissWithAnimation();
                                        // Refreshes the list screen through ManageSalesMen_List's
                                        // static instance before going back, so the new user
                                        // appears on return.
                                        ManageSalesMen_List.manageSalesMen_list.Refresh();
                                        getActivity().onBackPressed();
                                    }
                                });
                        // With the dialog not cancelable, the user must press confirm, so the
                        // refresh and the back navigation always run before the dialog goes away.
                        sweetAlertDialog.setCancelable(false);
                        sweetAlertDialog.show();
                    }
                }
            });
        }
    }

    @Override
    public void onDestroy() {
        // A reply that comes after the screen has gone is dropped, and its dialog closed.
        if (addSubscription != null)
            addSubscription.unsubscribe();
        if (progress != null)
            progress.dismiss();
        super.onDestroy();
    }
}
