/*
 * Renders balance top-up requests in one of two layouts, chosen by type. With 0 it is a read-only
 * list showing the account name and the rejection reason. With 1 it is a management list where
 * pending requests can be approved or rejected. A choice is confirmed in a dialog, and a rejection
 * also needs a reason. RequestAction then sends the choice to WebService off the main thread. On
 * success the matching row is removed and the list is either closed or reloaded. An approval by a
 * user holding "Check Balance" then refreshes the balance through BalanceObservable.
 */
package adapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.welrario.Main;
import com.welrario.R;

import entity.Balance;
import entity.BalanceRequestInfo;
import entity.Permission;
import entity.RequestResponse;
import entity.User;

import java.util.List;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

import utility.MyProgressDialog;
import utility.Utility;
import utility.WebService;

public class BalanceRequestAdapter extends RecyclerView.Adapter<BalanceRequestAdapter.MyViewHolder> {

    private List<BalanceRequestInfo> requestslist;
    /**
     * 0 inflates request_item; 1 uses manage_request_item and enables the approve and reject
     * controls.
     */
    private int type;
    private Context mcontext;
    private User user_entity;
    private Fragment ownerFragment;
    /**
     * BalanceOperation creates and fills this on the io thread, and the subscriber's onNext reads
     * it on the main thread.
     */
    Balance balance_Entity;
    /**
     * requestInfo and action are set just before each RequestAction starts and are read in its
     * success callback. Starting a second action before the first finishes overwrites them.
     */
    BalanceRequestInfo requestInfo;
    String action;
    /**
     * Used only by checkBalanceOperation; RequestAction keeps its own dialog.
     */
    MyProgressDialog progress;
    public class MyViewHolder extends RecyclerView.ViewHolder {
        public TextView datetime,account_name,amount,refnum,old_balance,status,new_balance,rejectreason,merchant_data,requested_by;
        Button approve,reject;
        LinearLayout rejectedreason_container,account_name_container;
        public MyViewHolder(View view) {
            super(view);
            datetime = view.findViewById(R.id.datetime);
            amount = view.findViewById(R.id.amount);
            refnum = view.findViewById(R.id.refnum);
            status = view.findViewById(R.id.status);
            old_balance = view.findViewById(R.id.old_balance);
            new_balance = view.findViewById(R.id.new_balance);
            // The two layouts carry different view IDs, so only the views in the inflated layout
            // are looked up and the rest stay null.
            if (type==1) {
                rejectreason = view.findViewById(R.id.rejectreason);
                merchant_data = view.findViewById(R.id.merchant_data);
                requested_by = view.findViewById(R.id.requested_by);
                approve = view.findViewById(R.id.approve);
                reject = view.findViewById(R.id.reject);
            } else {
                account_name_container = view.findViewById(R.id.account_name_container);
                rejectedreason_container = view.findViewById(R.id.rejectedreason_container);
                account_name = view.findViewById(R.id.account_name);
                rejectreason = view.findViewById(R.id.rejectreason);

            }
        }
    }


    /**
     * The shorter constructors leave user_entity and ownerFragment null. Approving, rejecting and the
     * refresh after success all use them, so type 1 lists need the five-argument form, given the
     * screen that owns the list.
     */
    public BalanceRequestAdapter(List<BalanceRequestInfo> data, int type, Context context) {
        this.requestslist = data;
        this.type = type;
        this.mcontext = context;

    }
    public BalanceRequestAdapter(List<BalanceRequestInfo> data, int type, Context context,User user_entity) {
        this.requestslist = data;
        this.type = type;
        this.mcontext = context;
        this.user_entity = user_entity;

    }
    public BalanceRequestAdapter(List<BalanceRequestInfo> data, int type, Context context, User user_entity, Fragment ownerFragment) {
        this.requestslist = data;
        this.type = type;
        this.mcontext = context;
        this.user_entity = user_entity;
        this.ownerFragment = ownerFragment;

    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View itemView ;

        if (type == 0)  {
            itemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.request_item, parent, false);
        } else {
            itemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.manage_request_item, parent, false);

        }
        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        final BalanceRequestInfo request = requestslist.get(position);

        // Date and time are formatted separately and joined with a space. Amounts below are shown
        // with a " BD" suffix.
        holder.datetime.setText(Utility.getFormatedDate(request.getReqdate()) + " " + Utility.getFormatedTime(request.getReqtime()));
        holder.amount.setText(request.getReqamount() + " BD");
        holder.refnum.setText(request.getReqrefno());
        holder.status.setText(Utility.getStatusText(request.getReqstatus()));
        holder.old_balance.setText(request.getOld_balance() + " BD");
        holder.new_balance.setText(request.getNew_balance() + " BD");

        if (type==1)
        {
            // When an updater is known, " By " and that name are appended to the status text.
            if (!request.getReqUpdatedBy().equals("")) {
                holder.status.append(" By " + request.getReqUpdatedBy());
            }

            // Status is trimmed and upper-cased, so " p" counts as pending. Both branches set
            // visibility because holders are recycled and may still hold the state of another row.
            if (!request.getReqstatus().trim().toUpperCase().equals("P")) {

                holder.reject.setVisibility(View.GONE);
                holder.approve.setVisibility(View.GONE);
            } else {
                holder.reject.setVisibility(View.VISIBLE);
                holder.approve.setVisibility(View.VISIBLE);
            }

            if (!request.getReqstatus().trim().toUpperCase().equals("R") || request.getReqrejectedreason().trim().equals(""))
                holder.rejectreason.setVisibility(View.GONE);

            holder.merchant_data.setText(request.getReqMName().trim() + "(" + request.getReqMID().trim() + ")");
            holder.requested_by.setText(request.getReqByUser().trim());

            // Listeners are set again on every bind so they capture this position's request.
            holder.reject.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ApproveOrReject(mcontext.getString(R.string.rejectconfirm),request,'R');
                }
            });

            holder.approve.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ApproveOrReject(mcontext.getString(R.string.approveconfirm),request,'A');
                }
            });

            // The reason is shown only for a rejected request with a non-blank reason. For
            // example, status "r " with reason "Wrong amount" shows it, while status "R" with
            // reason "  " hides it.
            if (!request.getReqstatus().trim().toUpperCase().equals("R") || request.getReqrejectedreason().trim().equals(""))
                holder.rejectreason.setVisibility(View.GONE);
            else
            {
                if (request.getReqstatus().trim().toUpperCase().equals("R") && !request.getReqrejectedreason().trim().equals(""))
                {
                    holder.rejectreason.setText(request.getReqrejectedreason());
                    holder.rejectreason.setVisibility(View.VISIBLE);
                }
            }

        }
        else
        {


            // A null or blank account name hides the whole account row.
            if (request.getAccountName() != null && !request.getAccountName().trim().equals("") )
            {
                holder.account_name.setText(request.getAccountName().trim());
                holder.account_name_container.setVisibility(View.VISIBLE);

            }
            else
                holder.account_name_container.setVisibility(View.GONE);

            // Same rule as the management layout, but here the whole container is hidden or shown.
            if (!request.getReqstatus().trim().toUpperCase().equals("R") || request.getReqrejectedreason().trim().equals(""))
                holder.rejectedreason_container.setVisibility(View.GONE);
            else
            {
                if (request.getReqstatus().trim().toUpperCase().equals("R") && !request.getReqrejectedreason().trim().equals(""))
                {
                    holder.rejectreason.setText(request.getReqrejectedreason());
                    holder.rejectedreason_container.setVisibility(View.VISIBLE);
                }
            }
        }


    }

    /**
     * The action parameter hides the String field of the same name, so the approve case writes the
     * field through BalanceRequestAdapter.this. Approval is sent right after confirming, with an
     * empty reason. Rejection opens a second dialog to collect the reason.
     */
    void ApproveOrReject(String message,BalanceRequestInfo request,char action)
    {
        new SweetAlertDialog(mcontext, SweetAlertDialog.WARNING_TYPE)
                .setTitleText(message)
                .setConfirmText(mcontext.getString(R.string.ok))
                .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                    @Override
                    public void onClick(SweetAlertDialog sweetAlertDialog)
                    {
                        sweetAlertDialog.dismissWithAnimation();
                        switch (action)
                        {
                            case 'A':
                                requestInfo = request;
                                BalanceRequestAdapter.this.action = "A";
                                // The argument order (user ID, reference ID, request ID, action
                                // code, reason, language, app version) matches strings[0] to
                                // strings[6] in RequestAction.doInBackground.
                                new RequestAction().execute(user_entity.getID(),user_entity.getReferenceID(),request.getReqid(),"A","",Utility.getCurrentLanguage(mcontext),Utility.getAppVersion(mcontext));
                                break;
                            case 'R':
                                askUserForRejectionReason(request);
                                break;

                        }
                    }
                })
                .setCancelButton(mcontext.getString(R.string.cancel),new SweetAlertDialog.OnSweetClickListener() {
                    @Override
                    public void onClick(SweetAlertDialog sDialog) {
                        sDialog.dismissWithAnimation();
                    }
                })

                .show();
    }


    @Override
    public int getItemCount() {
        return requestslist.size();
    }

    /**
     * Builds a multi-line text dialog and sends a rejection only when the trimmed reason is not
     * empty.
     */
    void askUserForRejectionReason(BalanceRequestInfo request)
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(mcontext);
        builder.setTitle(mcontext.getString(R.string.enterrejectionreason));

        // Set up the input
        final EditText input = new EditText(mcontext);

        // Strips leading spaces as the user types.
        input.addTextChangedListener(new MyTextWatcher(input));
        // Plain multi-line text input
        input.setInputType(InputType.TYPE_CLASS_TEXT);
        input.setLines(4);
        input.setSingleLine(false);
        builder.setView(input);

        // An empty listener is still needed so the dialog creates the positive button. Its real
        // handler replaces it after show().
        builder.setPositiveButton("Submit", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });
        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });

        final AlertDialog dialog = builder.create();
        dialog.show();

        // Overridden after show() so the dialog stays open while the reason is empty
        Button theButton = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
        // requestInfo and action are set before the task starts because the success callback reads
        // them. A blank or all-space reason does nothing and leaves the dialog open.
        theButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                boolean wantToCloseDialog = false;
                String reason = input.getText().toString().trim();


                if (!reason.equals("")) {
                    requestInfo = request;
                    action = "R";
                    wantToCloseDialog = true;
                    new RequestAction().execute(user_entity.getID(),user_entity.getReferenceID(),request.getReqid(),"R",reason,Utility.getCurrentLanguage(mcontext),Utility.getAppVersion(mcontext));
                }

                if(wantToCloseDialog)
                    dialog.dismiss();




            }
        });
    }


    /**
     * Scans the user's permissions for a case-insensitive name match, and the first match decides
     * the result. It returns true only when that entry's access is "1", and false when no entry
     * matches. Example: if the first "check balance" entry has "0", the result is false even when
     * a later entry has "1".
     */
    private boolean CheckPermission(String function)   {
        for (int i=0; i<user_entity.getPermissions().getPermission().size(); i++)   {
            Permission permission = user_entity.getPermissions().getPermission().get(i);
            if (permission.getFunctionName().equalsIgnoreCase(function))  {
                if (permission.getAccess().equals("1"))   {
                    return true;
                } else {
                    return false;
                }
            }
        }
        return false;
    }

    /**
     * Keeps the reason field from starting with whitespace.
     */
    public class MyTextWatcher implements TextWatcher {

        private EditText editText;
        public MyTextWatcher(EditText editText) {
            this.editText = editText;
        }



        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            String txt = editText.getText().toString();

            // trim() also removes trailing spaces, so " abc " becomes "abc" and an all-space entry
            // becomes empty. setText here fires this watcher again. On that pass the text no
            // longer starts with a space, so the recursion stops.
            if (txt.startsWith(" ")) {
                editText.setText(txt.trim());
            }

        }

        @Override
        public void afterTextChanged(Editable editable) {

        }
    }

    /**
     * Sends one approve or reject call. The result is a connection error when the call returns -1,
     * a server error when ErrorDesc is not empty, and success otherwise.
     */
    class RequestAction extends AsyncTask<String, Void, Integer> {

        RequestResponse response;
        MyProgressDialog progress;

        @Override
        protected void onPreExecute() {
            progress = MyProgressDialog.show(mcontext, null, null,true, false, null);
            progress.show();
            // A fresh response object is filled by WebService.requestAction during doInBackground.
            response = new RequestResponse();
        }

        @Override
        protected Integer doInBackground(String... strings) {
            return WebService.requestAction(strings[0],strings[1],strings[2],strings[3],strings[4],strings[5],strings[6],response);
        }

        @Override
        protected void onPostExecute(Integer integer) {
            if (integer == -1)
                Utility.showAlert((Activity) mcontext,mcontext.getString(R.string.connectionerror));
            else if (!response.getErrorDesc().equals(""))
                Utility.showAlert((Activity) mcontext,response.getErrorDesc());
            else
            {
               // The success dialog shows the server's message. The list changes happen only after
               // the user presses OK.
               new SweetAlertDialog(mcontext, SweetAlertDialog.SUCCESS_TYPE)
                        .setTitleText(response.getMessage())
                        .setConfirmText(mcontext.getString(R.string.ok))
                        .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                            @Override
                            public void onClick(SweetAlertDialog sweetAlertDialog)
                            {
                                sweetAlertDialog.dismissWithAnimation();
                                // The row is found by request ID instead of by position, so a
                                // moved row still matches. Only the first match is removed.
                                for (int i=0;i<requestslist.size();i++)
                                {
                                    if (requestslist.get(i).getReqid().equals(requestInfo.getReqid()))
                                    {
                                        requestslist.remove(i);
                                        // Removing the last row pops the back stack and leaves the
                                        // screen.
                                        if (requestslist.size()==0)
                                        {
                                            ((FragmentActivity)mcontext).getSupportFragmentManager().popBackStack();
                                        }

                                        break;
                                    }
                                }

                                // When rows remain, the owning screen's submit button is clicked to
                                // reload them. This needs ownerFragment to be non-null.
                                if (requestslist.size()!=0)
                                     ownerFragment.getView().findViewById(R.id.btn_Submit).callOnClick();

                                // The balance refresh runs only when connected, when the last
                                // action was an approval, and when the user holds "Check Balance"
                                // access.
                                if (Utility.isConnected(mcontext))
                                {
                                    if (action.equals("A") && CheckPermission("Check Balance"))
                                        checkBalanceOperation();
                                }
                            }
                        })
                        .show();



            }
            // Reached on every outcome, so the progress dialog shown in onPreExecute is always
            // dismissed.
            progress.dismiss();


        }
    }



    /**
     * Built once when the adapter is created. Each subscribe runs BalanceOperation again on the io
     * scheduler and delivers its Integer on the main thread. Because the types are raw, onNext
     * receives an Object and casts it to int.
     */
    final Observable BalanceObservable =  (Observable.create(new Observable.OnSubscribe() {

        @Override
        public void call(Object subscriber) {
            // Runs on the io scheduler
            Subscriber sub = (Subscriber) subscriber;
            sub.onNext(BalanceOperation());
            sub.onCompleted();
        }
    })).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());

    /**
     * Does nothing when offline. Otherwise it shows progress, which is dismissed in onCompleted or
     * onError.
     */
    private void checkBalanceOperation() {
        if (Utility.isConnected(mcontext)) {
            progress = MyProgressDialog.show(mcontext, null, null, true, false, null);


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
                public void onNext(Object integer) {
                    // BalanceOperation also returns -1 when it catches an exception, so those
                    // failures show the same connection alert.
                    if ((int) integer == -1)
                        Utility.showAlert((Activity) mcontext, mcontext.getString(R.string.connectionerror));
                    else if (!balance_Entity.getErrorDesc().equals(""))
                        Utility.showAlert((Activity) mcontext, balance_Entity.getErrorDesc());
                    else {
                        // Writes the new amount to the static balance view in Main. The toast uses
                        // the English message when the language is "en" and the Arabic message for
                        // any other language.
                        Main.tv_Balance.setText(balance_Entity.getAmount() + " BD");
                        if (Utility.getCurrentLanguage((Activity) mcontext).equalsIgnoreCase("en"))
                            Utility.normal((Activity) mcontext, balance_Entity.getMsgEn()).show();
                        else
                            Utility.normal((Activity) mcontext, balance_Entity.getMsgAr()).show();
                    }

                }
            });
        }


    }


    /**
     * Creates a new Balance before each request so onNext reads this call's data. It returns
     * CheckBalance's result, or -1 when any exception is thrown.
     */
    private Integer BalanceOperation() {
        int res = -1;
        try {
            balance_Entity = new Balance();
            String appversion = Utility.getAppVersion((Activity) mcontext);
            String language = Utility.getCurrentLanguage((Activity) mcontext);
            res = WebService.CheckBalance(user_entity.getID(), appversion, language, balance_Entity);
        } catch (Exception e) {
        }
        return res;

    }
}
