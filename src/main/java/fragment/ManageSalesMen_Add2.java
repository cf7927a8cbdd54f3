/*
 * Shows the permission list from the arguments in a RecyclerView and lets one "all" checkbox grant
 * or revoke every permission that the parent user may pass on. The initial list and the "all"
 * handler both build AddPermissionAdapter with the static ManageSalesMen_Add.user_Entity, read at
 * the moment each adapter is made. The view is built once and reused on later onCreateView calls.
 */
package fragment;

import adapter.AddPermissionAdapter;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.welrario.R;

import entity.Permission;

import java.util.ArrayList;

import utility.Utility;

public class ManageSalesMen_Add2 extends Fragment {
    ArrayList<Permission> permissions;
    View myFragmentView;
    RecyclerView mRecyclerView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (myFragmentView == null) {
            myFragmentView = inflater.inflate(R.layout.manage_salesmen_infodetails2, container, false);
            permissions = getArguments().getParcelableArrayList("Permission_bundles");
            CheckBox all = myFragmentView.findViewById(R.id.all);
            all.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                    // Only permissions that Utility.checkPermission allows for the parent are
                    // changed, to "1" when checked and "0" when not. The rest keep their access
                    // value, and a new adapter is set so the rows show the new state.
                    for (int i = 0; i < permissions.size(); i++) {
                        if (Utility.checkPermission(permissions.get(i).getFunctionID(), ManageSalesMen_Add.user_Entity)) {
                            permissions.get(i).setAccess(b == true ? "1" : "0");

                        }
                        mRecyclerView.setAdapter(new AddPermissionAdapter(permissions, ManageSalesMen_Add.user_Entity));
                        mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
                        mRecyclerView.setItemAnimator(new DefaultItemAnimator());
                    }
                }
            });
            // The RecyclerView is looked up after the listener is registered, which works because
            // the listener runs only on a later tap.
            mRecyclerView = myFragmentView.findViewById(R.id.rv_List);
            mRecyclerView.setAdapter(new AddPermissionAdapter(permissions, ManageSalesMen_Add.user_Entity));
            mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
            mRecyclerView.setItemAnimator(new DefaultItemAnimator());
        }
        return myFragmentView;

    }
}
