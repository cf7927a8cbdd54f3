/*
 * Shows a form for requesting a balance: an amount and a remark. A non-blank amount starts a
 * BalanceRequest task, which sends both values with the app version and language through
 * WebService.requestBalance. The task shows a progress dialog before the call and fills a
 * RequestResponse during it. Back on the main thread it shows a connection error, the service's
 * error text, or the success message through Utility.normalAndFinish, which receives the fragment
 * stored in context.
 */
package fragment;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.welrario.R;

import entity.RequestResponse;
import entity.User;

import utility.MyProgressDialog;
import utility.Utility;
import utility.WebService;

public class Balance_Request extends Fragment {
    View myFragmentView;
    User user_Entity;
    Fragment context;
    BalanceRequest task;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {


        if (myFragmentView == null) {

            myFragmentView = inflater.inflate(R.layout.balance_request, container, false);
            user_Entity = getArguments().getParcelable("user_entity");
            final EditText amount = myFragmentView.findViewById(R.id.edt_amount);
            final EditText remark = myFragmentView.findViewById(R.id.remark);
            final Button submit = myFragmentView.findViewById(R.id.btn_Submit);
            submit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String errorMsg = "";
                    int toastLength = Toast.LENGTH_LONG;
                    // An amount that is blank after trimming only shows a toast and sends nothing;
                    // the remark may be empty and is sent untrimmed.
                    if (amount.getText().toString().trim().equals("")) {
                        errorMsg = getString(R.string.emptyamount);
                        Toast.makeText(getActivity(), errorMsg, toastLength).show();
                    } else {
                        String version = Utility.getAppVersion(getActivity());
                        String language = Utility.getCurrentLanguage(getActivity());
                        task = new BalanceRequest();
                        // Arguments are passed in the order amount, remark, version, language;
                        // doInBackground reads them by these indexes.
                        task.execute(amount.getText().toString().trim(),remark.getText().toString(), version, language);
                    }
                }
            });
            // Stored so the task can hand this fragment to Utility.normalAndFinish on success.
            context = this;
        }
        return myFragmentView;
    }

    @Override
    public void onDestroy() {
        // A request still on its way is cancelled with its dialog; its result would reach a
        // detached fragment.
        if (task != null) {
            task.cancel(true);
            task.progress.dismiss();
        }
        super.onDestroy();
    }


    /**
     * The Integer result of -1 signals a connection failure; any other value means the service
     * answered and response holds the details.
     */
    class BalanceRequest extends AsyncTask<String, Void, Integer> {

        MyProgressDialog progress;
        RequestResponse response;

        @Override
        protected void onPreExecute() {
            progress = MyProgressDialog.show(getActivity(), null, null, true, false, null);
            progress.show();
            // A fresh response object is made for each run and filled by WebService.requestBalance
            // during doInBackground.
            response = new RequestResponse();
        }

        @Override
        protected Integer doInBackground(String... params) {
            // Language (params[3]) is passed before version (params[2]), in the order the web
            // service call's parameters take them.
            return WebService.requestBalance(user_Entity.getID(), user_Entity.getReferenceID(),params[0],params[1],params[3],params[2], response);
        }

        @Override
        protected void onPostExecute(Integer integer) {
            if (integer == -1) {
                Utility.showAlert(getActivity(), getString(R.string.connectionerror));
            } else {

                // An empty error description means success, so only then is the service's message
                // shown and the screen finished.
                if (!response.getErrorDesc().equals("")) {
                    Utility.showAlert(getActivity(), response.getErrorDesc());
                } else {
                    Utility.normalAndFinish(getActivity(), response.getMessage(), user_Entity, context);

                }
            }
            // The dialog is dismissed after any of the three outcomes.
            progress.dismiss();
        }
    }
}
