package fragment;

import adapter.PermissionAdapter;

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
import entity.User;

import utility.Utility;

/**
 * Lists linkedUser_Entity's permissions, with the adapter also given user_Entity's permissions.
 */
public class ManageSalesMen_InfoDetails2 extends Fragment{

	View myFragmentView;
	RecyclerView mRecyclerView;
	User user_Entity, linkedUser_Entity;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
	
		// The inflated view is kept, so the adapter and listener are set up once per fragment
		// instance.
		if (myFragmentView == null) {

			myFragmentView =  inflater.inflate(
					R.layout.manage_salesmen_infodetails2, container, false);


			user_Entity = getArguments().getParcelable("user_entity");
			linkedUser_Entity = getArguments().getParcelable("user_entity2");

			mRecyclerView =  myFragmentView.findViewById(R.id.rv_List);
			//Creating our menu list adapter and setting to recycler view
			PermissionAdapter myMenuListAdapter = new PermissionAdapter(user_Entity.getPermissions().getPermission(),linkedUser_Entity.getPermissions().getPermission());
			mRecyclerView.setAdapter(myMenuListAdapter);

			//Creating our list layout manager and setting to recycler view
			final LinearLayoutManager myLayoutManager = new LinearLayoutManager(getActivity());
			mRecyclerView.setLayoutManager(myLayoutManager);

			//Creating default item animator and setting to recycler view
			mRecyclerView.setItemAnimator(new DefaultItemAnimator());
			
			
			
			CheckBox cb_All = myFragmentView.findViewById(R.id.all);
			// Sets access to "1" or "0" only for functions that Utility.checkPermission allows for
			// user_Entity. All other entries keep their current access value.
			cb_All.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				
				@Override
				public void onCheckedChanged(CompoundButton buttonView,
						boolean isChecked) {
					
					for (int i=0;i<linkedUser_Entity.getPermissions().getPermission().size();i++)
					{
						// Each Permission object in linkedUser_Entity's list is changed in place.
						Permission permission = linkedUser_Entity.getPermissions().getPermission().get(i);
						if (Utility.checkPermission(permission.getFunctionID(), user_Entity))
						{
							permission.setAccess(isChecked == true ? "1" : "0");
						}
					}
					
					// A new adapter is built from the updated lists so the rows show the new
					// access values.
					PermissionAdapter myMenuListAdapter = new PermissionAdapter(user_Entity.getPermissions().getPermission(),linkedUser_Entity.getPermissions().getPermission());
					mRecyclerView.setAdapter(myMenuListAdapter);

					//Creating our list layout manager and setting to recycler view
					final LinearLayoutManager myLayoutManager = new LinearLayoutManager(getActivity());
					mRecyclerView.setLayoutManager(myLayoutManager);

					//Creating default item animator and setting to recycler view
					mRecyclerView.setItemAnimator(new DefaultItemAnimator());
				}
			});
			
			
		} 

		return myFragmentView;
	}


}
