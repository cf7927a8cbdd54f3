/*
 * Hosts a two-page ViewPager for adding a salesman, fed by a User and a terminal list taken from
 * this fragment's arguments. Before inflating, it builds a permission list from the User's
 * entries, keeping only those whose IsMain value is "false". The values are held in static fields
 * so the static nested adapter can pass them to the pages it creates. onCreateView must therefore
 * run before the adapter's getItem, and every instance shares those fields, so the most recently
 * created instance's data is what new pages receive.
 */
package fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.welrario.R;

import entity.Permission;
import entity.Terminal;
import entity.User;

import java.util.ArrayList;

public class ManageSalesMen_Add extends Fragment{


     View myFragmentView;
     FragmentPagerAdapter adapterViewPager;
     /**
      * Static and shared across all instances; written only in onCreateView and read by
      * MyPagerAdapter.getItem.
      */
     static   ArrayList<Terminal> terminals ;
     static ArrayList<Permission> permissions;
     static  User user_Entity;




    public ManageSalesMen_Add() {
        // Required empty public constructor
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        if (myFragmentView == null) {
            user_Entity =  getArguments().getParcelable("user_entity");
            terminals = getArguments().getParcelableArrayList("terminals_bundles");
            // Only non-main permissions are offered for the new salesman
            permissions=new ArrayList<Permission>();
            // A new Permission is built for every entry, copying user ID, function name, function
            // ID and access, but it is added only when getIsMain() returns exactly "false". For
            // example, entries with IsMain "true", "false", "false" yield a list of two.
            // getIsMain() must not return null.
            for (int i=0;i<user_Entity.getPermissions().getPermission().size();i++){
                Permission permission=user_Entity.getPermissions().getPermission().get(i);
                Permission copy=new Permission();
                copy.setUserID(permission.getUserID());
                copy.setFunctionName(permission.getFunctionName());
                copy.setFunctionID(permission.getFunctionID());
                copy.setAccess(permission.getAccess());
                if (permission.getIsMain().equals("false"))
                permissions.add(copy);
            }
            myFragmentView = inflater.inflate(R.layout.manage_salesmen_info, container, false);
            ViewPager vpPager = myFragmentView.findViewById(R.id.vpPager);
            // The child fragment manager is used because the pages live inside this fragment.
            adapterViewPager = new MyPagerAdapter(getChildFragmentManager());
            vpPager.setAdapter(adapterViewPager);


        }


        return myFragmentView;
    }

    public static class MyPagerAdapter extends FragmentPagerAdapter {
        private static int NUM_ITEMS = 2;

        public MyPagerAdapter(FragmentManager fragmentManager) {
            super(fragmentManager);
        }

        @Override
        public int getCount() {
            return NUM_ITEMS;
        }

        // Returns the fragment to display for that page
        @Override
        public Fragment getItem(int position) {

            Bundle bundle=new Bundle();

            // Page 0 receives the permissions, terminals and user; page 1 receives only the
            // permissions. Both pages are given the same static permissions list.
            switch (position) {
                case 0:
                    Fragment frag1=new ManageSalesMen_Add1() ;
                    bundle.putParcelableArrayList("Permission_bundles",permissions);
                    bundle.putParcelableArrayList("terminals_bundles",terminals);
                    bundle.putParcelable("user_entity",user_Entity);
                    frag1.setArguments(bundle);

                    return frag1;

                case 1:
                    Fragment frag2=new ManageSalesMen_Add2();
                    bundle.putParcelableArrayList("Permission_bundles",permissions);
                    frag2.setArguments(bundle);
                    return frag2;


                // Not reached while getCount returns 2.
                default:
                    return null;
            }
        }

        // Returns the page title for the top indicator
        @Override
        public CharSequence getPageTitle(int position) {
            // Any position other than 0 is titled "Permissions".
            if (position==0)
                return "Info";
            else
                return "Permissions";
        }

    }





}
