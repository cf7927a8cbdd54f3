/*
 * Shows a read-only profile screen for a User passed in under "user_entity", copying its reference
 * ID, phone numbers, names, email, type, terminal ID and daily limits into text views. The layout
 * is inflated and bound once and cached in myFragmentView, so later onCreateView calls return the
 * same view without reading the arguments again. The two daily limit rows are hidden when the
 * user's limit-checking flag is "0".
 */
package fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welrario.R;

import entity.User;

public class Info extends Fragment {


    /**
     * Cached root view; once set, onCreateView skips inflation and all binding and simply returns
     * it.
     */
    View myFragmentView;
    User user_Entity;
    TextView edt_ReferenceNo;
    TextView edt_username;
    TextView edt_Mobile;
    TextView edt_Email;
    
    LinearLayout ln_DailyLimitContainer;
    LinearLayout ln_DailyLimitPerTransactionContainer;
    
    TextView edt_commercial;
    TextView edt_TerminalID;
    TextView edt_TransactionMobile;
    TextView edt_UserType;
    TextView edt_DailyLimit;
    TextView edt_DailyLimitPerTransaction;

    public Info() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Runs only on the first call, so text set here reflects the User as it was when the view
        // was first built.
        if (myFragmentView == null) {
            myFragmentView = inflater.inflate(R.layout.info, container, false);
            // The fragment must be given arguments holding a User under "user_entity"; both the
            // arguments and the User are dereferenced without checks.
            user_Entity  = getArguments().getParcelable("user_entity");
            edt_ReferenceNo = myFragmentView.findViewById(R.id.edt_ReferenceNo);
            edt_ReferenceNo.setText(user_Entity.getReferenceID());
                edt_Mobile=myFragmentView.findViewById(R.id.edt_MobileNo);
               edt_Mobile.setText(user_Entity.getPhoneNumber());
                edt_commercial =myFragmentView.findViewById(R.id.edt_commercial);
                edt_commercial.setText(user_Entity.getCommercialName());
                edt_username=myFragmentView.findViewById(R.id.edt_username);
                edt_username.setText(user_Entity.getUserName());
                edt_TransactionMobile =myFragmentView.findViewById(R.id.edt_TransactionMobile);
                edt_TransactionMobile.setText(user_Entity.getTrnxMobile());
                edt_UserType =myFragmentView.findViewById(R.id.edt_UserType);
                edt_UserType.setText(user_Entity.getTypeName());
                edt_Email=myFragmentView.findViewById(R.id.edt_Email);
                edt_Email.setText(user_Entity.getEmail());
                edt_TerminalID=myFragmentView.findViewById(R.id.edt_TerminalID);
                edt_TerminalID.setText(user_Entity.getTID());
                edt_DailyLimit=myFragmentView.findViewById(R.id.edt_DailyLimit);
                edt_DailyLimit.setText(user_Entity.getUpperDailyLimit());
                edt_DailyLimitPerTransaction=myFragmentView.findViewById(R.id.edt_LimitPerTransaction);
                edt_DailyLimitPerTransaction.setText(user_Entity.getUpperDailyPerTransaction());
                ln_DailyLimitContainer=myFragmentView.findViewById(R.id.dailylimit_container) ;
                ln_DailyLimitPerTransactionContainer=myFragmentView.findViewById(R.id.dailylimitpertransaction_container);
                // The flag must be non-null because equals is called on it. Only the exact string
                // "0" hides both limit rows together; any other value, such as "1", leaves them
                // visible.
                if (user_Entity.getIsCheckingDailyLimit().equals("0")){
                    ln_DailyLimitContainer.setVisibility(View.GONE);
                    ln_DailyLimitPerTransactionContainer.setVisibility(View.GONE);
                }

        }

        return myFragmentView;
    }




}
