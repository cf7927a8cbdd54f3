/*
 * Shows one linked salesman in a two-page ViewPager, an info page and a permissions page.
 * onCreateView copies the signed-in user, the linked user and the terminal list from its arguments
 * into static fields. MyPagerAdapter reads those fields when it builds each page's arguments.
 * Because the fields are static, pages built later read what the most recent onCreateView stored.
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

import entity.Terminal;
import entity.User;

import java.util.ArrayList;

public class ManageSalesMen_Update extends Fragment {
    View myFragmentView;
    public static User user_Entity;
    static User linkedUser_Entity;
    static ArrayList<Terminal> terminals;
    FragmentPagerAdapter adapterViewPager;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The view is kept across back-stack returns, so arguments are read and the pager is set
        // up only once.
        if(myFragmentView == null) {
            myFragmentView = inflater.inflate(R.layout.manage_salesmen_info, container, false);
            // Arguments are read under "user_Entity" and "user_Entity2", but the pages receive
            // them under lowercase "user_entity" and "user_entity2".
            user_Entity = getArguments().getParcelable("user_Entity");
            linkedUser_Entity = getArguments().getParcelable("user_Entity2");
            terminals = getArguments().getParcelableArrayList("terminals_bundles");

            ViewPager vpPager = myFragmentView.findViewById(R.id.vpPager);

            // The child fragment manager ties the page fragments to this fragment.
            adapterViewPager = new MyPagerAdapter(getChildFragmentManager());
            vpPager.setAdapter(adapterViewPager);


        }
        return myFragmentView;
    }

    public static class MyPagerAdapter extends FragmentPagerAdapter {
        /**
         * Must match the cases in getItem; any position past 1 gets null.
         */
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
            switch (position) {
                case 0:
                    Fragment fragment = new ManageSalesMen_InfoDetails1();
                    Bundle args = new Bundle();
                    args.putParcelable("user_entity", user_Entity);
                    args.putParcelable("user_entity2", linkedUser_Entity);
                    // Only the info page receives the terminal list.
                    args.putParcelableArrayList("terminals_bundles", terminals);

                    fragment.setArguments(args);
                    return fragment; // fragment 1 is instantiated in the first position
                case 1: // if the position is 1 we are returning the Second fragment
                    Fragment fragment2 = new ManageSalesMen_InfoDetails2();
                    Bundle args2 = new Bundle();
                    args2.putParcelable("user_entity", user_Entity);
                    args2.putParcelable("user_entity2", linkedUser_Entity);
                    fragment2.setArguments(args2);
                    return fragment2; // fragment 2 is instantiated in the second position
                default:
                    return null;
            }
        }

        // Returns the page title for the top indicator
        @Override
        public CharSequence getPageTitle(int position) {
            // Every position other than 0 gets "Permissions".
            if (position == 0)
                return "Info";
            else
                return "Permissions";
        }
    }
}
