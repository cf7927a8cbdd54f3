/*
 * Builds a menu of up to three balance actions (balance request, transfer and manage requests),
 * keeping only those the user's permission list grants, and opens the matching fragment on tap.
 * Each candidate is added in a fixed order with the next colour from allColors. GridItem_List then
 * turns the items into text and colour arrays for MenuGridAdapter. The click handler identifies
 * the tapped label and checks the permission and the connection again. It then replaces
 * fl_Container with the target fragment on the back stack, passing on the same user_entity
 * parcelable.
 */
package fragment;

import adapter.MenuGridAdapter;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import com.welrario.R;

import entity.GridItem;
import entity.GridItem_List;
import entity.Permission;
import entity.User;

import java.util.ArrayList;

import utility.Utility;

public class BalanceTransfer extends Fragment {
    View myFragmentView;
    GridView gridView;
    MenuGridAdapter adapter;
    User user_Entity;


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        // Read on every call, unlike the view, because the CheckPermission calls below need the
        // user before any item is built.
        user_Entity = getArguments().getParcelable("user_entity");

        // Nine colours are listed, but with at most three items only the first three indexes can
        // ever be reached.
        final String[] allColors = {"#459dd8","#b80054",
                "#852cad", "#3f124c"
                , "#d7c90d",
                "#4fac1d",

                "#3f124c","#852cad","#4fac1d"
        };


        GridItem_List gridItem_list = new GridItem_List();
        ArrayList<GridItem> gridItems = new ArrayList<>();
        int colorCounter=0;
        GridItem gridItem;

        // Function IDs used by this menu: "22" for balance request, "25" for transfer and "24" for
        // manage requests. Each item appears only when its ID is granted.
        if (CheckPermission("22") ) {
            gridItem = new GridItem();
            gridItem.setGridText(getString(R.string.balance_request));
            gridItem.setGridColor(allColors[colorCounter]);
            // The counter advances per added item and wraps from the last index back to 0. For
            // example, if only "22" and "24" are granted, they get #459dd8 and #b80054.
            colorCounter = colorCounter == (allColors.length - 1) ? 0 : colorCounter + 1;
            gridItems.add(gridItem);
        }

        if (CheckPermission("25") ) {
            gridItem = new GridItem();
            gridItem.setGridText(getString(R.string.transfer));
            gridItem.setGridColor(allColors[colorCounter]);
            colorCounter = colorCounter == (allColors.length - 1) ? 0 : colorCounter + 1;
            gridItems.add(gridItem);
        }

        if (CheckPermission("24")) {
            gridItem = new GridItem();
            gridItem.setGridText(getString(R.string.managerequests));
            gridItem.setGridColor(allColors[colorCounter]);
            colorCounter = colorCounter == (allColors.length - 1) ? 0 : colorCounter + 1;
            gridItems.add(gridItem);
        }

        gridItem_list.setGridItems(gridItems);

       final String[] colors = gridItem_list.getItemsColors();
        final String[] gridText = gridItem_list.getItemsTexts();


        // The items are rebuilt on every call, but only the arrays from the first call reach the
        // adapter and the listener, because the view is reused afterwards.
        if (myFragmentView == null) {
            myFragmentView = inflater.inflate(R.layout.menu, container, false);
            adapter = new MenuGridAdapter(getActivity(), gridText, colors);
            gridView = myFragmentView.findViewById(R.id.gv_Menu);

            gridView.setAdapter(adapter);
            gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Items are matched by label rather than position because positions shift with
                    // the granted set. For example, if only "25" is granted, position 0 is
                    // transfer.
                    if (gridText[position].equals(getString(R.string.balance_request))){
                        // The permission is checked again at tap time. Without it the user sees
                        // the no_access message, and without a connection a toast.
                        if (CheckPermission("22")) {
                            if (Utility.isConnected(getActivity())) {
                                Fragment fragment = new Balance_Request();
                                Bundle bundle = new Bundle();
                                bundle.putParcelable("user_entity", user_Entity);
                                fragment.setArguments(bundle);
                                // Adding to the back stack lets Back return to this menu.
                                getFragmentManager().beginTransaction()
                                        .replace(R.id.fl_Container, fragment)
                                        .addToBackStack(null)
                                        .commit();

                            } else
                                Utility.showToast(getActivity(), getResources().getString(R.string.alert_need_internet_connection));
                        } else
                            Utility.normal(getActivity(), getString(R.string.no_access)).show();
                    } else if (gridText[position].equals(getString(R.string.transfer))) {
                        if (CheckPermission("25")) {
                            if (Utility.isConnected(getActivity())) {
                                Fragment fragment = new Transfer();
                                Bundle bundle = new Bundle();
                                bundle.putParcelable("user_entity", user_Entity);
                                fragment.setArguments(bundle);
                                getFragmentManager().beginTransaction()
                                        .replace(R.id.fl_Container, fragment)
                                        .addToBackStack(null)
                                        .commit();

                            } else
                                Utility.showToast(getActivity(), getResources().getString(R.string.alert_need_internet_connection));
                        } else
                            Utility.normal(getActivity(), getString(R.string.no_access)).show();
                    } else if (gridText[position].equals(getString(R.string.managerequests))){
                        if (CheckPermission("24")) {
                            if (Utility.isConnected(getActivity())) {
                                Fragment fragment = new Manage_Requests_No_Filter  ();
                                Bundle bundle = new Bundle();
                                bundle.putParcelable("user_entity", user_Entity);
                                fragment.setArguments(bundle);
                                getFragmentManager().beginTransaction()
                                        .replace(R.id.fl_Container, fragment)
                                        .addToBackStack(null)
                                        .commit();

                            } else
                                Utility.showToast(getActivity(), getResources().getString(R.string.alert_need_internet_connection));
                        } else
                            Utility.normal(getActivity(), getString(R.string.no_access)).show();
                    }
                }

            });
        }
        return myFragmentView;
    }

    /**
     * Scans the user's permissions in order and stops at the first entry whose function ID equals
     * key, ignoring case. The result is true only when that entry's access is exactly "1". No
     * match or an empty list gives false, and later entries with the same ID are never looked at.
     */
    private boolean CheckPermission(String key) {
        boolean result=false;
        Permission permission;
        for(int i=0;i<user_Entity.getPermissions().getPermission().size();i++){
            permission= user_Entity.getPermissions().getPermission().get(i);
            if (permission.getFunctionID().equalsIgnoreCase(key)) {
                if (permission.getAccess().equals("1")) {
                    result= true;

                }
                break;
            }
        }
        return result;
    }
}
