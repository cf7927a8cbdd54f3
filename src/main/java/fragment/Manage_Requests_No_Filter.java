/*
 * Shows a user's balance requests in a list that can be filtered by merchant name, a date range
 * and approval status. The first onCreateView inflates the layout, reads the user from the
 * arguments, wires the search panel, attaches an empty list and starts a search. Later calls
 * return the same view. Every search, the first one included, sends both dates through
 * formatWorkingDate, and the date range is not checked. Each search runs on a GetMerchantsRequests
 * task whose reply rebuilds the adapter, and the adapter is given this fragment itself.
 */
package fragment;

import adapter.BalanceRequestAdapter;

import android.animation.Animator;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.welrario.R;

import entity.BalanceRequestInfo;
import entity.BigRequestInfo;
import entity.User;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import utility.DatePickerFragment;
import utility.MyProgressDialog;
import utility.Utility;
import utility.WebService;

public class Manage_Requests_No_Filter extends Fragment {
    /**
     * The submit button of this instance.
     */
    public Button submit;
    public RecyclerView list;
    View myFragmentView;
    List<BalanceRequestInfo> blist;
    /**
     * True while the search panel is slid away. It flips only when the slide-up animation ends.
     */
    Boolean search_hidden;
    User user_Entity;
    /**
     * Newest search task. Each search overwrites it, so onDestroy cancels only the latest.
     */
    GetMerchantsRequests task;

    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        // The view and its listeners are set up once per fragment instance. A later call hands
        // back the same view with its filters as typed, and no new search starts.
        if (myFragmentView == null) {
            myFragmentView = inflater.inflate(R.layout.manage_requests_no_filter, container, false);
            // A User parcel under "user_entity" is required, because every search sends its ID and
            // reference ID.
            user_Entity = getArguments().getParcelable("user_entity");
            final RelativeLayout search_view = myFragmentView.findViewById(R.id.searchview);
            search_hidden = false;
            final ImageView controller = myFragmentView.findViewById(R.id.controller);
            final EditText merchant_edt = myFragmentView.findViewById(R.id.merchant_edt);
            final EditText from_edt =  myFragmentView.findViewById(R.id.from_edt);
            final EditText to_edt = myFragmentView.findViewById(R.id.to_edt);
            final ImageButton from_date = myFragmentView.findViewById(R.id.from_img);
            final ImageView clear_from = myFragmentView.findViewById(R.id.clear_from);
            final ImageView clear_to = myFragmentView.findViewById(R.id.clear_to);
            clear_from.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    from_edt.setText("");
                    // Hides the clear icon once its field is empty; the date picker below is given
                    // the same icon.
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
            from_date.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        Calendar from = Calendar.getInstance();
                        // One month back, carrying into the year. For example, January 15 becomes
                        // December 15 of the year before.
                        from.add(Calendar.MONTH, -1);
                        int year = from.get(Calendar.YEAR);
                        int month = from.get(Calendar.MONTH);
                        int day = from.get(Calendar.DAY_OF_MONTH);
                        // The start date is one month back, and month is Calendar's zero-based
                        // value, so March arrives as 2.
                        DatePickerFragment frag = new DatePickerFragment(from_edt,clear_from, year, month, day);
                        frag.show(getFragmentManager(), "datePicker");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
            ImageButton to_date = myFragmentView.findViewById(R.id.to_img);
            to_date.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        // Only the field and its clear icon are passed here, with no start date.
                        DatePickerFragment frag = new DatePickerFragment(to_edt, clear_to);
                        frag.show(getFragmentManager(), "datePicker");
                    } catch (Exception e) {
                    }
                }
            });
            list = myFragmentView.findViewById(R.id.list);
            controller.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {

                    if (!search_hidden) {
                        // Slides the panel 1000 pixels up over 500 ms and sets it GONE only after
                        // the slide ends.
                        search_view.animate().translationY(-1000).setDuration(500).setListener(new Animator.AnimatorListener() {
                            @Override
                            public void onAnimationStart(Animator animator) {
                            }

                            @Override
                            public void onAnimationEnd(Animator animator) {
                                // The show branch never resets search_hidden. This listener stays
                                // attached to search_view's animator and fires when the slide-back
                                // ends, with search_hidden true. The panel then stays visible and the
                                // flag returns to false.
                                if (!search_hidden)
                                    search_view.setVisibility(View.GONE);
                                search_hidden = !search_hidden;
                            }

                            @Override
                            public void onAnimationCancel(Animator animator) {
                            }

                            @Override
                            public void onAnimationRepeat(Animator animator) {

                            }
                        });
                        // The toggle icon stays at translation 0, and its drawable changes to the
                        // down arrow while the panel is hidden.
                        v.animate().translationY(0).setDuration(500);
                        ((ImageView) v).setImageDrawable(getResources().getDrawable(R.drawable.down));
                    } else {
                        // The hide path left the panel GONE, so it must be made VISIBLE before it
                        // slides back.
                        search_view.setVisibility(View.VISIBLE);
                        search_view.animate().translationY(0).setDuration(500);
                        v.animate().translationY(0).setDuration(500);
                        list.animate().translationY(0).setDuration(500);
                        ((ImageView) v).setImageDrawable(getResources().getDrawable(R.drawable.up));
                    }
                }
            });
            blist = new ArrayList<>();
            // An empty adapter is attached before the first reply, so the list is ready when
            // results arrive.
            refreshContent();
            submit = myFragmentView.findViewById(R.id.btn_Submit);
            submit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Both date fields always pass through formatWorkingDate, blank or not, and no
                    // check compares them.
                    getMerchantRequests(user_Entity.getID(), user_Entity.getReferenceID(), Utility.formatWorkingDate(from_edt.getText().toString()), Utility.formatWorkingDate(to_edt.getText().toString()), getCheckedStatus(), merchant_edt.getText().toString().trim(),
                            Utility.getCurrentLanguage(getActivity()), Utility.getAppVersion(getActivity()));
                }
            });
            // The first search starts right away with blank dates, an empty merchant name and the
            // checkboxes as the layout sets them.
            getMerchantRequests(user_Entity.getID(), user_Entity.getReferenceID(), Utility.formatWorkingDate(from_edt.getText().toString()), Utility.formatWorkingDate(to_edt.getText().toString()), getCheckedStatus(), merchant_edt.getText().toString().trim(),
                    Utility.getCurrentLanguage(getActivity()), Utility.getAppVersion(getActivity()));
        }
        return myFragmentView;
    }
    private void getMerchantRequests(String userID, String referenceID, String dateFrom, String dateTo, String txnState, String merchantName, String language,String version){
        task = new GetMerchantsRequests();
        // Order must match doInBackground, which reads strings[0] to strings[7] and passes them to
        // the web service in this order.
        String requests[] = {userID, referenceID, dateFrom, dateTo, txnState, merchantName, language, version};
        task.execute(requests);
    }

    @Override
    public void onDestroy() {
        // A search still on its way is cancelled with its dialog; its result would reach a
        // detached fragment.
        if (task != null) {
            task.cancel(true);
            // onPreExecute has already set progress during execute. onPostExecute does not run
            // after a cancel, so the dialog is closed here.
            task.progress.dismiss();
        }
        super.onDestroy();
    }

    private void refreshContent() {
        // A new adapter is built on every call, and this fragment is passed to it along with the
        // rows and user.
        BalanceRequestAdapter adapter = new BalanceRequestAdapter(blist,1, getActivity(), user_Entity, this);
        LinearLayoutManager manager = new LinearLayoutManager(getContext());
        list.setLayoutManager(manager);
        list.setItemAnimator(new DefaultItemAnimator());
        list.setAdapter(adapter);
    }
    // Builds a comma-separated list of the checked status codes (A, P, R)
    private String getCheckedStatus(){
      // Checked codes are joined in the order A, P, R, with commas only between codes. Pending
      // alone gives "P", all three give "A,P,R", and none give an empty string.
      String finalStatus = "";
        CheckBox approve = myFragmentView.findViewById(R.id.approve);
        CheckBox pending = myFragmentView.findViewById(R.id.pending);
        CheckBox reject = myFragmentView.findViewById(R.id.reject);


        if(approve.isChecked())
        {
            finalStatus = finalStatus + "A";
        }
        if(pending.isChecked())
        {
           if(!finalStatus.equals("")){
               finalStatus = finalStatus + ",P";
           }
            else {
               finalStatus = finalStatus + "P";
           }
        }
        if(reject.isChecked())
        {

            if(!finalStatus.equals("")){
                finalStatus = finalStatus + ",R";
            }
            else
            {
                finalStatus = finalStatus + "R";
            }
        }

        return finalStatus;
    }

    /**
     * One search: a progress dialog, a background web service call that fills requestsInfo, then a
     * list update on the main thread.
     */
    class GetMerchantsRequests extends AsyncTask<String, Void, Integer>{
        MyProgressDialog progress;
        BigRequestInfo requestsInfo;
        @Override
        protected void onPreExecute() {
            progress = MyProgressDialog.show(getActivity(), null, null, true, false, null);
            progress.show();
            // The web service fills this object during the background call, and onPostExecute
            // reads it afterwards.
            requestsInfo = new BigRequestInfo();
        }

        @Override
        protected Integer doInBackground(String... strings) {
            // The result code picks the branch in onPostExecute, where -1 means the connection
            // failed.
            return WebService.getMerchantsRequestsInfo(strings[0],strings[1],strings[2],strings[3],strings[4],strings[5],strings[6],strings[7], requestsInfo);
        }

        @Override
        protected void onPostExecute(Integer integer) {
            if(integer == -1){
                // On a connection failure the current rows are left as they were.
                Utility.showAlert(getActivity(), getString(R.string.connectionerror));
            } else if(!requestsInfo.getErrorDesc().equals("")){

                // The list is emptied first, so an earlier search's rows are not shown under the
                // error.
                blist = new ArrayList<>();
                refreshContent();

                // Unlike the connection error branch, which only shows an alert, this hands the
                // message to Utility.normalAndFinish with the user and this fragment.
                Utility.normalAndFinish(getActivity(), requestsInfo.getErrorDesc(), user_Entity, Manage_Requests_No_Filter.this);
            } else {
                blist = requestsInfo.getRequests();
                refreshContent();
            }
            // The dialog is closed whichever branch ran.
            progress.dismiss();
        }
    }


}
