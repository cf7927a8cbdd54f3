/*
 * Shows the salesmen linked to the signed-in user in a RecyclerView, opens the add screen, and
 * deletes a salesman on request. onCreateView stores the user, the context and this fragment in
 * static fields. linkedUsersRequestOperation then runs the linked-users web call on an IO thread
 * and, back on the main thread, fills the list from the LinkedUser written into userreponse.
 * deleteCreatedUser runs the delete the same way and, after a success, reloads the list. One
 * static progress dialog is shared by both requests, and each path sets it to null after
 * dismissing it so the next request can show a new one.
 */
package fragment;

import adapter.ManageSalesMenAdapter;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.Fragment;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.welrario.R;

import entity.LinkedUser;
import entity.RequestResponse;
import entity.Terminal;
import entity.User;

import java.util.ArrayList;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

import utility.MyProgressDialog;
import utility.Utility;
import utility.WebService;

public class ManageSalesMen_List extends Fragment {



    View myFragmentView;

    /**
     * Static so the static observables and request methods can reach them; they hold whatever the
     * latest onCreateView stored.
     */
    static Context context;
    static MyProgressDialog progress;
    FloatingActionButton btn_Add;
    static RecyclerView mRecyclerView;
    static ManageSalesMen_List manageSalesMen_list;
    static User user_Entity;
    /**
     * Replaced by each linked-users request; it also supplies the terminals passed to the add
     * screen.
     */
    static LinkedUser userreponse;
    public static boolean bl_Refresh;

    static RequestResponse response;
    /**
     * Set by deleteCreatedUser before subscribing and read by DeleteUserOperation on the IO
     * thread.
     */
    static String Deleted_user_id;

    /**
     * Code of the last delete, written in onNext and read in onCompleted.
     */
    static int res;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is kept when the fragment comes back from the back stack, so inflation,
        // listeners and the first load happen only once; returning from the add screen does not
        // reload the list.
        if(myFragmentView == null) {
            myFragmentView = inflater.inflate(R.layout.manage_salesmen, container, false);
            // Requires a "user_entity" argument; every request reads its ID and reference ID, and
            // the list request also reads its TID.
            user_Entity = getArguments().getParcelable("user_entity");
            context = getActivity();
            manageSalesMen_list = this;

            mRecyclerView = myFragmentView.findViewById(R.id.rv_List);
            btn_Add = myFragmentView.findViewById(R.id.btn_Add);


            btn_Add.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Fragment fragment = new ManageSalesMen_Add();
                    Bundle args = new Bundle();
                    args.putParcelable("user_entity", user_Entity);
                    // The terminals come from the last linked-users response; before any has run
                    // (the list opened offline) there are none.
                    args.putParcelableArrayList("terminals_bundles", userreponse == null ? new ArrayList<Terminal>() : userreponse.getTerminal());
                    fragment.setArguments(args);
                    getFragmentManager().beginTransaction().replace(R.id.fl_Container, fragment).addToBackStack(null).commit();
                }
            });


            // When offline no request is made and the list stays empty.
            if (Utility.isConnected(getActivity())) {
                linkedUsersRequestOperation();
            }
        }
        return myFragmentView;
    }
    /**
     * Observable.create makes a cold observable, so each subscribe runs call again and makes a
     * fresh web call, with the work on the IO scheduler and the callbacks on the main thread.
     */
    final static Observable LinkedUsersObservable = Observable.create(new Observable.OnSubscribe() {
        @Override
        public void call(Object o) {
            Subscriber s = (Subscriber) o;
            // Emits exactly one code and then completes; failures inside the web call arrive here
            // as -1 rather than through onError.
            s.onNext(LinkedUsersRequestOperation());
            s.onCompleted();
        }
    }).subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread());

    public static void linkedUsersRequestOperation() {
        if (Utility.isConnected(context)) {
            // A dialog is shown only if none is open, so a request started while another dialog is
            // up does not stack a second one.
            if (progress == null)
                progress = MyProgressDialog.show(context, null, null, true, false, null);

            LinkedUsersObservable.subscribe(new Subscriber() {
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

                @Override
                public void onNext(Object response) {
                    // -1 marks a thrown exception; any other code is judged by errorDesc, where an
                    // empty string means success.
                    if ((int) response == -1)
                        Utility.showToast(context, context.getString(R.string.connectionerror));
                    else if (!userreponse.getErrorDesc().equals("")) {
                        Utility.showToast(context, userreponse.getErrorDesc());
                    } else {

                        // A new adapter is built on every load, and this fragment is passed to it
                        // so it can call back.
                        mRecyclerView.setAdapter(new ManageSalesMenAdapter(userreponse.getUser(), userreponse.getTerminal(), context, manageSalesMen_list, user_Entity));
                        mRecyclerView.setLayoutManager(new LinearLayoutManager(context));
                        mRecyclerView.setItemAnimator(new DefaultItemAnimator());

                    }


                }
            });
        }

    }

    private static Integer LinkedUsersRequestOperation() {
        int res;
        try {
            // A fresh LinkedUser per call, so onNext reads only this request's response, which
            // WebService fills in.
            userreponse = new LinkedUser();
            String version = Utility.getAppVersion(context);
            String language = Utility.getCurrentLanguage(context);
            res = WebService.GetLinkedUsers(user_Entity.getID(),
                    user_Entity.getReferenceID(), user_Entity.getTID(), "", version, language, userreponse);

        } catch (Exception e) {

            if (progress != null) {
                progress.dismiss();
                progress = null;
            }
            res = -1;
        }
        return res;
    }

    /**
     * Reloads the list when connected and does nothing offline.
     */
    void Refresh()
    {
        if (Utility.isConnected(getActivity())) {
            linkedUsersRequestOperation();
        }

    }


    /**
     * Same cold pattern: each deleteCreatedUser call subscribes once and runs one delete.
     */
    static Observable DeleteUserObservable = Observable.create(new Observable.OnSubscribe() {
        @Override
        public void call(Object o) {
            Subscriber s = (Subscriber) o;
            s.onNext(DeleteUserOperation());

            // Complete the sequence.

            s.onCompleted();
        }
    }).subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread());

    /**
     * Relies on Deleted_user_id having been set before the subscription.
     */
    private static Object DeleteUserOperation() {
        int res;
        try {

            String version = Utility.getAppVersion(context);
            String language = Utility.getCurrentLanguage(context);

            response = new RequestResponse();
            res = WebService.DeleteUser(user_Entity.getID(), user_Entity.getReferenceID(), Deleted_user_id, version, language,response);

        } catch (Exception e) {
            Utility.showToast(context, e.getMessage());
            if (progress != null) {
                progress.dismiss();
                progress = null;
            }
            res = -1;
        }
        return res;
    }

    /**
     * For example, deleteCreatedUser("42") stores "42", shows the dialog and runs the delete for
     * 42 on the IO thread. onNext stores the code in res, and onCompleted dismisses the dialog and
     * reports the result.
     */
    public static void deleteCreatedUser(String userid) {
        Deleted_user_id = userid;
        if (progress == null)
            progress = MyProgressDialog.show(context, null, null, true, false, null);

        DeleteUserObservable.subscribe(new Subscriber() {
            @Override
            public void onCompleted() {
                if (progress != null) {
                    progress.dismiss();
                    progress = null;
                }

                // onNext always runs before onCompleted here, so res holds this request's code.
                if (res == -1)
                    Utility.showToast(context, context.getString(R.string.connectionerror));
                else if (!response.getErrorDesc().equals("")) {
                    Utility.showAlert((Activity) context, response.getErrorDesc());
                } else {
                    SweetAlertDialog pDialog = new SweetAlertDialog(context, SweetAlertDialog.SUCCESS_TYPE);
                    pDialog.setTitleText(response.getMessage())
                            .setConfirmText(context.getString(R.string.ok))
                            .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                @Override
                                public void onClick(SweetAlertDialog sDialog) {
                                    sDialog.dismissWithAnimation();
                                }
                            })
                            .show();
                    // Reloads so the deleted salesman leaves the list; the dialog is already null
                    // here, so the reload shows its own.
                    linkedUsersRequestOperation();
                }

                }

            @Override
            public void onError(Throwable e) {
                Utility.showToast(context, e.getMessage());
                if (progress != null) {
                    progress.dismiss();
                    progress = null;
                }

            }

            @Override
            public void onNext(Object response) {
                res = (int) response;
            }
        });

    }

}
