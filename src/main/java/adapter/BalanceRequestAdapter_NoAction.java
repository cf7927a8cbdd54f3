/*
 * Shows balance top-up requests in a RecyclerView and lets the user approve or reject one, then
 * refreshes the shown balance. The `type` given at construction picks the row layout and whether
 * merchant and requester fields are bound. An approval goes straight to RequestAction after a
 * confirm dialog, while a rejection first asks for a reason in askUserForRejectionReason.
 * RequestAction calls WebService.requestAction off the main thread and, on success, updates
 * matching rows using the requestInfo and action fields set just before it started. After an
 * approval, if the user holds the "Check Balance" permission, BalanceObservable fetches the
 * balance and writes it to Main.tv_Balance.
 */
package adapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.support.v7.widget.RecyclerView;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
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

public class BalanceRequestAdapter_NoAction extends RecyclerView.Adapter<BalanceRequestAdapter_NoAction.MyViewHolder> {
    /**
     * Rows backing the list; read by position when binding and searched by request id after an
     * action succeeds.
     */
    private List<BalanceRequestInfo> requestslist;
    /**
     * Layout selector: 0 inflates request_item, any other value inflates the no-action layout, and
     * only 1 looks up and fills the merchant and requester views.
     */
    private int type;
    private Context mcontext;
    /**
     * Either "A" or "R", set together with requestInfo just before RequestAction starts and read
     * in its success dialog; starting a second action before that dialog is confirmed overwrites
     * both.
     */
    String action;
    BalanceRequestInfo requestInfo;
    /**
     * Only the four-argument constructor sets this, and the approve, reject, permission and
     * balance paths all dereference it.
     */
    private User user_entity;

    /**
     * Replaced with a new Balance on each BalanceOperation run, filled by WebService.CheckBalance
     * on an io thread and read in onNext on the main thread.
     */
    Balance balance_Entity;
    MyProgressDialog progress;

    /**
     * Each subscribe runs BalanceOperation on an io thread and delivers its Integer, then
     * completion, on the main thread. BalanceOperation catches its own exceptions, so failure
     * arrives as -1 in onNext rather than through onError.
     */
    final Observable BalanceObservable = Observable.create(new Observable.OnSubscribe<Subscriber>() {
        @Override
        public void call(Subscriber aSubscriber) {

            aSubscriber.onNext(BalanceOperation());
            aSubscriber.onCompleted();


        }
    }).subscribeOn(Schedulers.io()).
            observeOn(
                    AndroidSchedulers.mainThread());

    public class MyViewHolder extends RecyclerView.ViewHolder {
        public TextView datetime, amount, refnum, status, old_balance, new_balance, rejectreason, merchant_data, requested_by;

        public MyViewHolder(View view) {
            super(view);
            datetime = view.findViewById(R.id.datetime);
            amount = view.findViewById(R.id.amount);
            refnum = view.findViewById(R.id.refnum);
            status = view.findViewById(R.id.status);
            old_balance = view.findViewById(R.id.old_balance);
            new_balance = view.findViewById(R.id.new_balance);
            rejectreason = view.findViewById(R.id.rejectreason);


            // Reads the adapter's type, already set by the constructor; for any other type these
            // two views stay null and are never touched.
            if (type == 1) {
                merchant_data = (TextView) view
                        .findViewById(R.id.merchant_data);
                requested_by = view.findViewById(R.id.requested_by);
            }

        }
    }


    /**
     * Leaves user_entity null, so an adapter built this way supports display only.
     */
    public BalanceRequestAdapter_NoAction(List<BalanceRequestInfo> mlist, int type, Context mcontext) {
        this.requestslist = mlist;
        this.type = type;
        this.mcontext = mcontext;
    }

    public BalanceRequestAdapter_NoAction(List<BalanceRequestInfo> mlist, int type, Context mcontext, User user_entity) {
        this.requestslist = mlist;
        this.type = type;
        this.mcontext = mcontext;
        this.user_entity = user_entity;

    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView;

        // creates a new view
        if (type == 0)
            itemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.request_item, parent, false);

        else
            itemView = LayoutInflater
                    .from(parent.getContext())
                    .inflate(R.layout.manage_request_item_no_action,
                            parent, false);

        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int position) {
        BalanceRequestInfo request = requestslist.get(position);

        // set the values into the views
        holder.datetime.setText(Utility.getFormatedDate(request.getReqdate())
                + " " + Utility.getFormatedTime(request.getReqtime()));
        holder.amount.setText(request.getReqamount() + " BD");
        holder.refnum.setText(request.getReqrefno());
        holder.status.setText(Utility.getStatusText(request.getReqstatus()));
        holder.old_balance.setText(request.getOld_balance() + " BD");
        holder.new_balance.setText(request.getNew_balance() + " BD");


        if (type == 1) {
            // A non-empty updater name is appended after the status text.
            if (!request.getReqUpdatedBy().equals(""))
                holder.status.append(" By " + request.getReqUpdatedBy());
            // Hides the reason for type 1 unless the request is rejected with a reason; the check
            // below decides visibility again for every type.
            if (!(request.getReqstatus().trim().toUpperCase()
                    .equals("R") && !request.getReqrejectedreason().trim()
                    .equals("")))
                holder.rejectreason.setVisibility(View.GONE);
            holder.merchant_data.setText(request.getReqMName().trim() + "("
                    + request.getReqMID().trim() + ")");
            holder.requested_by.setText("Requested by user "
                    + request.getReqByUser().trim());
        }
        // Example: status " r " with reason "Wrong amount" trims and upper-cases to "R", so the
        // reason is shown; status "A" hides it. The else branch matters because recycled holders
        // may still show a previous row's reason.
        if (request.getReqstatus().trim().toUpperCase().equals("R")
                && !request.getReqrejectedreason().trim().equals("")) {

            if (request.getReqstatus().trim().toUpperCase().equals("R")
                    && !request.getReqrejectedreason().trim().equals("")) {
                holder.rejectreason.setText(request.getReqrejectedreason());
                holder.rejectreason.setVisibility(View.VISIBLE);
            }
        } else {
            holder.rejectreason.setVisibility(View.GONE);

        }
    }

    /**
     * Confirming with 'A' records the request and starts RequestAction with an empty reason; 'R'
     * opens the reason prompt; any other character only closes the dialog.
     */
    void ApproveOrReject(String title, final BalanceRequestInfo request,
                         final char actionType) {
        new SweetAlertDialog(mcontext, SweetAlertDialog.WARNING_TYPE)
                .setTitleText(title)
                .setConfirmText(mcontext.getString(R.string.ok))
                .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                    @Override
                    public void onClick(SweetAlertDialog sDialog) {
                        sDialog.dismissWithAnimation();
                        switch (actionType) {
                            case 'A':
                                requestInfo = request;
                                action = "A";
                                // Argument order matches doInBackground's params[0] to params[6]:
                                // user id, reference id, request id, action, reason, language, app
                                // version.
                                new RequestAction().execute(user_entity.getID(),
                                        user_entity.getReferenceID(),
                                        request.getReqid(), "A", "",
                                        Utility.getCurrentLanguage(mcontext), Utility.getAppVersion(mcontext));
                                break;
                            case 'R':
                                askUserForRejectionReason(request);
                                break;

                        }
                    }
                })
                .setCancelButton(mcontext.getString(R.string.cancel), new SweetAlertDialog.OnSweetClickListener() {
                    @Override
                    public void onClick(SweetAlertDialog sweetAlertDialog) {
                        sweetAlertDialog.dismissWithAnimation();
                    }
                })
                .show();
    }

    // Return the size arrayList
    @Override
    public int getItemCount() {
        return requestslist.size();
    }


    /**
     * A blank or whitespace-only reason closes the dialog without sending anything.
     */
    void askUserForRejectionReason(final BalanceRequestInfo request) {
        AlertDialog.Builder builder = new AlertDialog.Builder(mcontext);
        builder.setTitle(mcontext.getString(R.string.enterrejectionreason));

        final EditText input = new EditText(mcontext);
        input.setInputType(InputType.TYPE_CLASS_TEXT);
        input.setLines(4);
        input.setSingleLine(false);
        builder.setView(input);

        builder.setPositiveButton("OK",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        String reason = input.getText().toString().trim();
                        if (!reason.equals("")) {
                            requestInfo = request;
                            action = "R";
                            new RequestAction().execute(
                                    user_entity.getID(),
                                    user_entity.getReferenceID(),
                                    request.getReqid(), "R", reason,
                                    Utility.getCurrentLanguage(mcontext), Utility.getAppVersion(mcontext));

                        }
                    }
                });
        builder.setNegativeButton("Cancel",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                });

        builder.show();
    }

    /**
     * The first permission whose function name matches, ignoring case, decides: access "1" grants,
     * anything else denies and ends the search; no match denies. Example: [("check balance","0"),
     * ("Check Balance","1")] gives false, because the first match has "0".
     */
    private boolean CheckPermission(String functionName) {
        boolean granted = false;
        for (int i = 0; i < user_entity.getPermissions().getPermission()
                .size(); i++) {
            Permission permission = user_entity.getPermissions().getPermission()
                    .get(i);
            if (permission.getFunctionName().equalsIgnoreCase(functionName)) {
                if (permission.getAccess().equals("1")) {
                    granted = true;
                }
                break;
            }
        }
        return granted;
    }


    /**
     * Does nothing offline; otherwise shows a progress dialog that completion or error dismisses.
     */
    private void checkBalanceOperation() {
        if (Utility.isConnected(mcontext)) {
            progress = MyProgressDialog.show(mcontext, null, null, true, false,
                    null);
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
                    // -1 shows a connection error; otherwise a non-empty error description is
                    // shown, or else the amount goes to Main.tv_Balance and the message is shown
                    // in English for "en" and in Arabic for any other language.
                    int status = (int) o;

                    if (status == -1)
                        Utility.showAlert((Activity) mcontext,
                                mcontext.getString(R.string.connectionerror));
                    else {

                        if (!balance_Entity.getErrorDesc().equals(""))
                            Utility.showAlert((Activity) mcontext,
                                    balance_Entity.getErrorDesc());
                        else {

                            Main.tv_Balance.setText(balance_Entity.getAmount()
                                    + " BD");
                            if (Utility.getCurrentLanguage((Activity) mcontext)
                                    .equalsIgnoreCase("en"))
                                Utility.normal((Activity) mcontext,
                                        balance_Entity.getMsgEn()).show();
                            else
                                Utility.normal((Activity) mcontext,
                                        balance_Entity.getMsgAr()).show();
                        }

                    }

                }
            });


        }
    }

    /**
     * Returns WebService.CheckBalance's code, or -1 if anything throws, including the Activity
     * cast.
     */
    private Integer BalanceOperation() {
        int result = -1;
        try {
            balance_Entity = new Balance();

            String ver = Utility.getAppVersion((Activity) mcontext);
            String language = Utility.getCurrentLanguage((Activity) mcontext);
            result = WebService.CheckBalance(user_entity.getID(), ver, language, balance_Entity);
            return result;
        } catch (Exception ex) {
            return result;
        }

    }


    /**
     * onPreExecute creates a fresh response on the main thread, doInBackground fills it through
     * WebService.requestAction, and onPostExecute reads it.
     */
    class RequestAction extends AsyncTask<String, Void, Integer> {
        RequestResponse response;
        MyProgressDialog progress;

        @Override
        protected void onPreExecute() {
            progress = MyProgressDialog.show(mcontext,
                    null, null, true, false,
                    null
            );

            progress.show();
            response = new RequestResponse();
        }

        @Override
        protected Integer doInBackground(String... params) {
            return WebService.requestAction(params[0],
                    params[1], params[2], params[3], params[4], params[5], params[6],
                    response
            );
        }

        @Override
        protected void onPostExecute(Integer result) {
            // -1 means the call did not get through; a non-empty error description means the
            // server refused the action.
            if (result == -1)
                Utility.showToast(mcontext,
                        mcontext.getString(R.string.connectionerror));
            else {
                if (!response.getErrorDesc().equals(""))
                    Utility.showToast(mcontext,
                            response.getErrorDesc());
                else {
                    SweetAlertDialog dialog2 = new SweetAlertDialog(
                            mcontext,
                            SweetAlertDialog.SUCCESS_TYPE);

                    dialog2.setTitleText(response.getMessage());
                    dialog2.setConfirmText(mcontext.getString(R.string.ok));
                    dialog2.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                        @Override
                        public void onClick(SweetAlertDialog sDialog) {
                            sDialog.dismissWithAnimation();

                            // The loop does not stop at the first hit, so every row with the
                            // acted-on request id gets the new status and updater name.
                            for (int i = 0; i < requestslist.size(); i++) {
                                if (requestslist.get(i).getReqid()
                                        .equals(requestInfo.getReqid())) {

                                    requestslist.get(i).setReqstatus(action);
                                    requestslist.get(i).setReqUpdatedBy(user_entity.getUserName());
                                    notifyDataSetChanged();
                                }

                            }
                            // The balance is refreshed only for approvals, when online and when
                            // the user holds "Check Balance".
                            if (Utility.isConnected(mcontext)) {
                                if (action.equals("A") && CheckPermission("Check Balance")) {

                                    checkBalanceOperation();
                                }


                            }
                        }
                    });
                    dialog2.show();

                }
            }
            // Runs on every outcome, right after the success dialog is shown rather than when it
            // is confirmed.
            progress.dismiss();

        }
    }


}
