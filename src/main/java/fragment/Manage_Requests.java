/*
 * Lists merchants' balance requests and filters them by merchant, date range and status.
 * onCreateView wires a collapsible search panel, date pickers that fill the from and to fields,
 * and a submit button. Each search goes through getMerchantRequests, which starts a
 * GetMerchantsRequests AsyncTask. The task calls the web service off the main thread, filling a
 * BigRequestInfo, then on the main thread replaces blist and rebuilds the RecyclerView through
 * refreshContent. A first search runs at creation with the fields as they stand.
 */
package fragment;

import adapter.BalanceRequestAdapter;

import android.animation.Animator;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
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

public class Manage_Requests extends Fragment{

    View myFragmentView;
    User user_Entity;
    /**
     * Flipped at the end of each panel animation, not when the controller is tapped.
     */
    Boolean search_hidden;
    public RecyclerView list;
    List<BalanceRequestInfo>blist;
    /**
     * Holds only the newest search; starting another overwrites it without cancelling the earlier
     * one.
     */
    GetMerchantsRequests task;


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The view is built once and reused when the fragment returns from the back stack.
        if (myFragmentView == null) {
            myFragmentView = inflater.inflate(R.layout.manage_requests, container, false);

            // Requires a "user_entity" argument; its ID and reference ID go into every search.
            user_Entity = getArguments().getParcelable("user_entity");

            final RelativeLayout search_view =  myFragmentView.findViewById(R.id.searchview);

            search_hidden = false;

            final ImageView controller = myFragmentView.findViewById(R.id.controller);
            final EditText merchant_edt = myFragmentView.findViewById(R.id.merchant_edt);
            final EditText from_edt = myFragmentView.findViewById(R.id.from_edt);
            final EditText to_edt = myFragmentView.findViewById(R.id.to_edt);
            ImageButton from_img =myFragmentView.findViewById(R.id.from_img);
            final ImageView clear_from = myFragmentView.findViewById(R.id.clear_from);
            final ImageView clear_to = myFragmentView.findViewById(R.id.clear_to);


            // Clearing empties the field and hides the clear icon; each picker is given its field
            // and the matching clear icon.
            clear_from.setOnClickListener(new View.OnClickListener(){

                @Override
                public void onClick(View v) {
                    from_edt.setText("");
                    v.setVisibility(View.GONE);
                }
            });


            clear_to.setOnClickListener(new View.OnClickListener(){

                @Override
                public void onClick(View v) {
                    to_edt.setText("");
                    v.setVisibility(View.GONE);
                }
            });

            from_img.setOnClickListener(new View.OnClickListener(){

                @Override
                public void onClick(View v) {

                    try {
                        Calendar cl = Calendar.getInstance();
                        // The from picker opens one month before today. Calendar.add clamps the
                        // day, so 31 March becomes the last day of February; m is Calendar's
                        // zero-based month.
                        cl.add(Calendar.MONTH, -1); // one month back
                        int year = cl.get(Calendar.YEAR);
                        int m = cl.get(Calendar.MONTH);
                        int day = cl.get(Calendar.DAY_OF_MONTH);
                        DialogFragment newFragment = new DatePickerFragment(from_edt, clear_from,year,m,day);
                        newFragment.show(getFragmentManager(), "datePicker");
                    } catch (Exception e)
                    {
                        e.printStackTrace();
                    }

                }
            });

            ImageButton to_img =myFragmentView.findViewById(R.id.to_img);
            to_img.setOnClickListener(new View.OnClickListener(){

                @Override
                public void onClick(View v) {

                    try {
                        // The to picker uses the constructor without a starting date.
                        DialogFragment newFragment = new DatePickerFragment(to_edt,clear_to);
                        newFragment.show(getFragmentManager(), "datePicker");

                    } catch (Exception e)
                    {

                    }

                }
            });

            list = myFragmentView.findViewById(R.id.list);




            controller.setOnClickListener(new View.OnClickListener(){

                @Override
                public void onClick(View v) {

                    // Hiding slides the panel up 1000 px over 500 ms, moves the controller to its
                    // resting position and switches it to the down arrow.
                    if(!search_hidden)
                    {
                        search_view.animate().translationY(-1000f).setDuration(500)
                                .setListener(new Animator.AnimatorListener() {
                                    @Override
                                    public void onAnimationStart(Animator animation) {

                                    }

                                    @Override
                                    public void onAnimationEnd(Animator animation) {
                                        // At this point search_hidden is still false only after a
                                        // hide, so the panel is removed from the layout only then.
                                        if(!search_hidden)
                                            search_view.setVisibility(View.GONE);

                                        search_hidden = !search_hidden;
                                    }

                                    @Override
                                    public void onAnimationCancel(Animator animation) {

                                    }

                                    @Override
                                    public void onAnimationRepeat(Animator animation) {

                                    }
                                });
                        v.animate().translationY(0f).setDuration(500);
                        ((ImageView) v).setImageDrawable(getResources().getDrawable(R.drawable.down));

                    }
                    else
                    {
                        // Made visible before the slide so the panel is drawn as it moves back to
                        // 0 together with the controller and the list.
                        search_view.setVisibility(View.VISIBLE);
                        // No listener is set here. The listener attached to this view's animator
                        // during the hide stays in place, so its onAnimationEnd runs after this
                        // slide too and sets search_hidden back to false.
                        search_view.animate().translationY(0).setDuration(500);
                        v.animate().translationY(0).setDuration(500);
                        list.animate().translationY(0).setDuration(500);
                        ((ImageView) v).setImageDrawable(getResources().getDrawable(R.drawable.up));

                    }

                }
            });






            // Starts empty so the list has an adapter before any result arrives.
            blist = new ArrayList<>();
            refreshContent();


            Button btn_Submit = myFragmentView.findViewById(R.id.btn_Submit);
            btn_Submit.setOnClickListener(new View.OnClickListener(){

                @Override
                public void onClick(View v) {

                    // With both dates empty, the raw empty strings are sent, with no formatting
                    // and no order check.
                    if(from_edt.getText().toString().equals("")&&to_edt.getText().toString().equals(""))
                    {
                        getMerchantRequests(user_Entity.getID(),user_Entity.getReferenceID(),from_edt.getText().toString(),to_edt.getText().toString(),
                                getCheckedStatus(),merchant_edt.getText().toString().trim(), Utility.getCurrentLanguage(getActivity()), Utility.getAppVersion(getActivity()));
                    }
                    else {
                        // The order check treats the formatted dates as integers, so
                        // formatWorkingDate must give digits whose numeric order matches date
                        // order. It runs only when both dates are given; a single date goes out
                        // with the other one empty.
                        String from = Utility.formatWorkingDate(from_edt.getText().toString());
                        String to = Utility.formatWorkingDate(to_edt.getText().toString());

                        // For example, if from formats to 20 and to formats to 10, the toast shows
                        // and no request goes out.
                        if(!from.equals("") && !to.equals("") && Integer.parseInt(from)>Integer.parseInt(to)) {

                            Toast.makeText(getActivity(), getString(R.string.fromgreaterthanto), Toast.LENGTH_LONG).show();
                        } else {
                            getMerchantRequests(user_Entity.getID(), user_Entity.getReferenceID(), Utility.formatWorkingDate(from_edt.getText().toString()), Utility.formatWorkingDate(to_edt.getText().toString()),
                                    getCheckedStatus(), merchant_edt.getText().toString().trim(), Utility.getCurrentLanguage(getActivity()), Utility.getAppVersion(getActivity()));
                        }
                    }
                }
            });



            // First search, using the status boxes and fields as they are at creation.
            getMerchantRequests(user_Entity.getID(), user_Entity.getReferenceID(), from_edt.getText().toString(), to_edt.getText().toString(), getCheckedStatus(),merchant_edt.getText().toString().trim(), Utility.getCurrentLanguage(getActivity()), Utility.getAppVersion(getActivity()));

        }


        return myFragmentView;
    }

    /**
     * A new task is needed each time because an AsyncTask runs only once.
     */
    private void getMerchantRequests(String userid,String refID,String fromDate,String toDate,String selectedOption,String merchant,String language,String version) {

        task = new GetMerchantsRequests();
        task.execute(userid,refID,fromDate,toDate,selectedOption,merchant,language,version);
    }

    @Override
    public void onDestroy() {
        // A search still on its way is cancelled with its dialog; its result would reach a
        // detached fragment.
        if (task != null) {
            task.cancel(true);
            task.progress.dismiss();
        }
        super.onDestroy();
    }

    /**
     * Each run carries its own dialog and result object, so overlapping runs do not share them.
     */
    class GetMerchantsRequests extends AsyncTask<String,Void,Integer> {

        BigRequestInfo requestsInfo;
        MyProgressDialog progress;

        @Override
        protected void onPreExecute()
        {
            // Shown before the background work starts and dismissed at the end of onPostExecute on
            // every branch.
            progress = MyProgressDialog.show(getActivity(), null, null, true, false, null);
            progress.show();
            // A fresh BigRequestInfo per run, so one result never mixes with an earlier one.
            requestsInfo = new BigRequestInfo();

        }
        @Override
        protected Integer doInBackground(String... params) {

            // The params are in the order getMerchantRequests passes them: user id, reference id,
            // from, to, status, merchant, language, version.
            return  WebService.getMerchantsRequestsInfo(params[0],params[1],params[2],params[3],params[4],params[5],params[6],params[7],requestsInfo);
        }

        @Override
        protected void onPostExecute(Integer integer) {




            // -1 is treated as a connection error, and the list is left as it was.
            if(integer == -1)
            {
            Utility.showAlert(getActivity(), getString(R.string.connectionerror));
        }
        else if (!requestsInfo.getErrorDesc().equals("")) {
            // The list is cleared so old results do not stay on screen next to the error.
            blist = new ArrayList<>();
            refreshContent();
            Utility.showAlert(getActivity(), requestsInfo.getErrorDesc());

        } else {

            blist = requestsInfo.getRequests();
            refreshContent();

        }
            progress.dismiss();
        }
    }

    private void refreshContent(){

        // The adapter, layout manager and animator are rebuilt on each call, and this fragment is
        // passed to the adapter.
        BalanceRequestAdapter  adapter = new BalanceRequestAdapter(blist,1,getActivity(),user_Entity,this);
        LinearLayoutManager llm = new LinearLayoutManager(this.getContext());
        list.setLayoutManager(llm);
        list.setItemAnimator(new DefaultItemAnimator());
        list.setAdapter(adapter);
    }

    /**
     * Joins the letters of the checked boxes in the fixed order A, P, R with commas. For example,
     * approve and reject give "A,R", and no boxes give "".
     */
    private String getCheckedStatus() {

        String out = "";
        CheckBox approve =myFragmentView.findViewById(R.id.approve);
        CheckBox pending =myFragmentView.findViewById(R.id.pending);
        CheckBox reject =myFragmentView.findViewById(R.id.reject);

        if(approve.isChecked())
            out +="A";
        if (pending.isChecked())
        {
            // A comma is added only after an earlier letter, so the string never starts with one.
            if(!out.equals(""))
                out+=",P";
            else
                out+="P";

        }

        if(reject.isChecked())
        {
            if(!out.equals(""))
                out += ",R";
            else
                out+="R";

        }

        return out;
    }

}
