/*
 * Lists the user's balance requests, filtered by an optional date range and a set of status
 * checkboxes. A collapsible search panel holds the date fields, which are filled through
 * DatePickerFragment, and the checkboxes. Submit builds seven string parameters and runs a
 * CheckBalanceRequest AsyncTask. Its result replaces blist, and refreshContent then rebuilds the
 * RecyclerView adapter from it. The list starts empty and is cleared whenever the server returns
 * an error description.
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
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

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

public class Follow_Request extends Fragment {
    /**
     * Caches the layout so views and listeners are set up only once across repeated onCreateView
     * calls.
     */
    View myFragmentView;
    User user_Entity;
    public RecyclerView list;
    List<BalanceRequestInfo> blist;
    CheckBalanceRequest task;
    /**
     * Tracks whether the search panel is collapsed; it is flipped only in the panel animation's
     * end callback.
     */
    Boolean search_hidden;
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        if(myFragmentView==null){
            myFragmentView=inflater.inflate(R.layout.follow_request, container, false);

            user_Entity=getArguments().getParcelable("user_entity");

            final RelativeLayout search_view=myFragmentView.findViewById(R.id.searchview);
            search_hidden=false;
            final ImageView controller=myFragmentView.findViewById(R.id.controller);
            final EditText from_edt=myFragmentView.findViewById(R.id.from_edt);
            final EditText to_edt=myFragmentView.findViewById(R.id.to_edt);
            final ImageView clear_from=myFragmentView.findViewById(R.id.clear_from);
            final ImageView clear_to=myFragmentView.findViewById(R.id.clear_to);

            clear_from.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Clearing a date also hides its clear icon. DatePickerFragment is handed the
                    // same icon together with the field.
                    from_edt.setText("");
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

            ImageButton from_img=myFragmentView.findViewById(R.id.from_img);
            LinearLayout reverse_check=myFragmentView.findViewById(R.id.reverse_check);
            from_img.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        Calendar cal = Calendar.getInstance();
                        // One month back, into the year before in January. For example, 15 Jan
                        // 2024 becomes 15 Dec 2023. This gives the default date offered in the
                        // from picker.
                        cal.add(Calendar.MONTH,-1);

                        int year = cal.get(Calendar.YEAR);
                        int month = cal.get(Calendar.MONTH);
                        int day = cal.get(Calendar.DAY_OF_MONTH);

                            // The from picker opens on the date one month back, while the to
                            // picker below uses the constructor without a preset date.
                            DatePickerFragment fragment = new DatePickerFragment(from_edt,clear_from,year, month, day);
                            fragment.show(getFragmentManager(), "datePicker");

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
            ImageButton to_img=myFragmentView.findViewById(R.id.to_img);
            to_img.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                            DatePickerFragment fragment = new DatePickerFragment(to_edt,clear_to);
                            fragment.show(getFragmentManager(), "datePicker");
                    } catch (Exception e) {
                    }
                }
            });

            list=myFragmentView.findViewById(R.id.list);

            controller.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if(!search_hidden)
                    {
                        // The listener stays attached to the panel's animator, so it also runs
                        // when the show animation ends. In that case search_hidden is true, so the
                        // panel is not hidden and the flag flips back to false.
                        search_view.animate().translationY(-1000).setDuration(500).setListener(new Animator.AnimatorListener() {
                            @Override
                            public void onAnimationStart(Animator animator) {

                            }

                            @Override
                            public void onAnimationEnd(Animator animator) {
                                if(!search_hidden)
                                {
                                    search_view.setVisibility(View.GONE);
                                }
                                search_hidden=!search_hidden;
                            }

                            @Override
                            public void onAnimationCancel(Animator animator) {

                            }

                            @Override
                            public void onAnimationRepeat(Animator animator) {

                            }

                        });

                        // The controller arrow is reset to its resting place, and its image shows
                        // that the panel can be opened again.
                        view.animate().translationY(0).setDuration(500);
                        ((ImageView)view).setImageDrawable(getResources().getDrawable(R.drawable.down));
                    }

                    else{
                        // The panel is made visible before it slides back to 0, since a GONE view
                        // would not be drawn during the animation; the list offset is reset as
                        // well.
                        search_view.setVisibility(View.VISIBLE);
                        search_view.animate().translationY(0).setDuration(500);
                        view.animate().translationY(0).setDuration(500);
                        list.animate().translationY(0).setDuration(500);
                        ((ImageView)view).setImageDrawable(getResources().getDrawable(R.drawable.up));
                    }


                }
            });

            // Starts with an empty list, and refreshContent gives the RecyclerView an adapter
            // before any search is made.
            blist=new ArrayList<>();
            refreshContent();

            final Button btn_Submit=myFragmentView.findViewById(R.id.btn_Submit);
            btn_Submit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Three cases: both dates empty sends the raw empty strings; both set compares
                    // them as integers from Utility.formatWorkingDate and refuses a from date
                    // after the to date; exactly one set sends both through formatWorkingDate.
                    if(from_edt.getText().toString().equals("")&&to_edt.getText().toString().equals("")){
                            // The argument order must match the indexes used in doInBackground:
                            // user ID, reference ID, from, to, status codes, language, app
                            // version.
                            checkMyRequests(user_Entity.getID(),user_Entity.getReferenceID(),from_edt.getText().toString(),
                                    to_edt.getText().toString(),getCheckedStatus(), Utility.getCurrentLanguage(getActivity()),
                                    Utility.getAppVersion(getActivity()));
                    }else if(!from_edt.getText().toString().equals("")&&!to_edt.getText().toString().equals("")) {
                        // Integer.parseInt requires formatWorkingDate to return only digits;
                        // otherwise this line throws NumberFormatException.
                        if (Integer.parseInt(Utility.formatWorkingDate(from_edt.getText().toString())) > Integer.parseInt(Utility.formatWorkingDate(to_edt.getText().toString()))) {
                            Toast.makeText(getActivity(),getString(R.string.fromgreaterthanto),Toast.LENGTH_LONG).show();
                        } else {
                            checkMyRequests(user_Entity.getID(), user_Entity.getReferenceID(), Utility.formatWorkingDate(from_edt.getText().toString()),
                                    Utility.formatWorkingDate(to_edt.getText().toString()), getCheckedStatus(),
                                    Utility.getCurrentLanguage(getActivity()), Utility.getAppVersion(getActivity()));
                        }
                    }else{
                        checkMyRequests(user_Entity.getID(), user_Entity.getReferenceID(), Utility.formatWorkingDate(from_edt.getText().toString()),
                                Utility.formatWorkingDate(to_edt.getText().toString()), getCheckedStatus(),
                                Utility.getCurrentLanguage(getActivity()), Utility.getAppVersion(getActivity()));
                    }
                }
            });
        }
        return myFragmentView;
    }

    /**
     * A fresh task is created each time because an AsyncTask runs only once; the field keeps the
     * latest task for onDestroy.
     */
    private void checkMyRequests(String... params){
        task = new CheckBalanceRequest();
        task.execute(params);
    }

    @Override
    public void onDestroy() {
        // A search still on its way is cancelled with its dialog; its result would reach a
        // detached fragment.
        if (task != null) {
            // After cancel, onPostExecute is not delivered, so the dialog has to be dismissed here
            // instead.
            task.cancel(true);
            task.progress.dismiss();
        }
        super.onDestroy();
    }

    class CheckBalanceRequest extends AsyncTask<String,Void,Integer>{
        /**
         * Each task owns its dialog; it is created in onPreExecute and is therefore set by the
         * time onDestroy can reach it.
         */
        MyProgressDialog progress;
        BigRequestInfo requestsInfo;
        @Override
        protected void onPreExecute() {
            progress= MyProgressDialog.show(getActivity(),null,null, true, false, null);
            progress.show();
            // Created on the main thread before doInBackground runs so that the web call can fill
            // it; onPostExecute then reads it.
            requestsInfo = new BigRequestInfo();
        }

        @Override
        protected Integer doInBackground(String... strings) {
            // Returns the web service code, with -1 handled as a connection failure in
            // onPostExecute.
            return WebService.getRequestsInfo(strings[0],strings[1],strings[2],strings[3],strings[4],strings[5],strings[6],requestsInfo);
        }

        @Override
        protected void onPostExecute(Integer integer) {

                // On -1 the current list is left as it is and only an alert is shown.
                if(integer==-1)
                {
                    Utility.showAlert(getActivity(),getString(R.string.connectionerror));
                }
                else {

                    // A server error description empties the list before the alert, so results
                    // from an earlier search do not remain on screen.
                    if (!requestsInfo.getErrorDesc().equals("")) {
                        blist=new ArrayList<>();
                        refreshContent();
                        Utility.showAlert(getActivity(), requestsInfo.getErrorDesc());
                    }
                    else {
                        blist= requestsInfo.getRequests();
                        refreshContent();
                    }
            }
            // The dialog is dismissed on every path of onPostExecute.
            progress.dismiss();
        }
    }

    /**
     * A new adapter and layout manager are built on each call instead of notifying the old
     * adapter, so the list always shows the current blist.
     */
    private void refreshContent(){
        BalanceRequestAdapter adapter=new BalanceRequestAdapter(blist,0,getActivity());

        LinearLayoutManager mLayoutManager=new LinearLayoutManager(getContext());

        list.setLayoutManager(mLayoutManager);
        list.setItemAnimator(new DefaultItemAnimator());
        list.setAdapter(adapter);
    }

    /**
     * Builds a comma-separated list of status codes in the fixed order A, P, R, V; for example,
     * approve and reject checked gives "A,R", and no box checked gives an empty string.
     */
    private String getCheckedStatus(){
        String s="";
        CheckBox approve = myFragmentView.findViewById(R.id.approve);
        CheckBox pending = myFragmentView.findViewById(R.id.pending);
        CheckBox reject = myFragmentView.findViewById(R.id.reject);
        CheckBox reversed = myFragmentView.findViewById(R.id.reversed);

        if (approve.isChecked()) s+="A";
        if (pending.isChecked()){
            // A comma is added only when a code is already present, so the string never starts
            // with one; the same check repeats for R and V.
            if(!s.equals(""))
            {
                s+=",P";
            }
            else{
                s+="P";
            }
        }
        if (reject.isChecked())
        {

            if(!s.equals(""))
            {
                s+=",R";
            }
            else{
                s+="R";
            }
        }
        if (reversed.isChecked())
        {

            if(!s.equals(""))
            {
                s+=",V";
            }
            else{
                s+="V";
            }
        }

        return s;
    }
}
